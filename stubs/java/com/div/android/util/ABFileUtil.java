/* Stand-in for the div base framework: file helper on external storage. */
package com.div.android.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ABFileUtil {

    /** SD 卡根目录, 末尾不带分隔符 */
    public static final String SD_CARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

    public static void deleteFile(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * Saves bitmap as SD_CARD_PATH + dir + fileName (PNG for a .png name, JPEG otherwise), lowering the
     * quality and then the size until the file is at most capacityKb KB.
     */
    public static void saveBitmap2SDWithCapacity(String dir, String fileName, Bitmap bitmap, int capacityKb)
            throws IOException {
        File folder = new File(SD_CARD_PATH + dir);
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("cannot create " + folder);
        }
        Bitmap.CompressFormat format = fileName.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        Bitmap bmp = bitmap;
        int quality = 100;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(format, quality, out);
        while (out.size() > capacityKb * 1024L && bmp.getWidth() > 1 && bmp.getHeight() > 1) {
            if (format == Bitmap.CompressFormat.JPEG && quality > 30) {
                quality -= 10;
            } else {
                bmp = Bitmap.createScaledBitmap(bmp, Math.max(1, bmp.getWidth() * 4 / 5),
                        Math.max(1, bmp.getHeight() * 4 / 5), true);
            }
            out.reset();
            bmp.compress(format, quality, out);
        }
        FileOutputStream fos = new FileOutputStream(new File(folder, fileName));
        try {
            out.writeTo(fos);
        } finally {
            fos.close();
        }
    }
}
