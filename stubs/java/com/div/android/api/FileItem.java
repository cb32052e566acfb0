/* Stand-in for the div base framework: a file to upload as one multipart part. */
package com.div.android.api;

public class FileItem {

    private final String filePath;
    private final String fileName;

    /**
     * @param filePath 本地文件路径 (may be null: the request then fails with onException)
     * @param fileName 上传时使用的文件名
     */
    public FileItem(String filePath, String fileName) {
        this.filePath = filePath;
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }
}
