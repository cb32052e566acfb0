/*
 * Downloads a file from a URL into the image loader's cache directory on a new background thread
 * and reports through the caller's Handler. Message 0 carries an Integer percent, 1 means done and
 * 2 means failure. The target path is stored in the static cacheFile before the thread starts, so
 * the handler can read it when message 1 arrives. Each call writes to the same file name and
 * replaces cacheFile.
 */
package com.albeza.box.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 借款应用安装包下载：handler 收到 what=0 进度（Integer 百分比），1 完成，2 失败
 */
public class LoanAppLoadUtil {

    public static File cacheFile;

    public static void downLoanFile(Context context, final Handler handler, final String url) {
        // Assigned on the calling thread before the download thread starts, so cacheFile is set by
        // the time any message is handled.
        cacheFile = new File(StorageUtils.getCacheDirectory(context), "loan.apk");
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                InputStream is = null;
                OutputStream os = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    // Any status other than 200 is turned into an exception, so the handler
                    // receives message 2.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + conn.getResponseCode());
                    }
                    // getContentLength returns -1 when the server sends no length; progress
                    // messages are then skipped, but completion is still reported.
                    long length = conn.getContentLength();
                    is = conn.getInputStream();
                    os = new FileOutputStream(cacheFile);
                    byte[] buf = new byte[4096];
                    long count = 0;
                    int last = -1;
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        os.write(buf, 0, len);
                        count += len;
                        if (length > 0) {
                            // The multiplication is done in long so large files cannot overflow,
                            // e.g. 2048 of 8192 bytes gives 25.
                            int pro = (int) (count * 100 / length);
                            // A message is sent only when the percent changes, so there are at
                            // most 101 progress messages however many chunks arrive.
                            if (pro != last) {
                                last = pro;
                                handler.sendMessage(handler.obtainMessage(0, Integer.valueOf(pro)));
                            }
                        }
                    }
                    // Closed before message 1 so the file is fully written when the receiver opens
                    // it; set to null so the finally block does not close it again.
                    os.close();
                    os = null;
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The partly written file is not deleted on failure.
                    handler.sendEmptyMessage(2);
                } finally {
                    try {
                        if (os != null) {
                            os.close();
                        }
                        if (is != null) {
                            is.close();
                        }
                    } catch (Exception ignored) {
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }.start();
    }
}
