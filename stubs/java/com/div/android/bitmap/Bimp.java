/* Stand-in for the div base framework: bitmap decoding/scaling helper. */
package com.div.android.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class Bimp {

    /**
     * Decodes the file sampled down and then scaled to fit within reqWidth x reqHeight (aspect kept).
     * @return null when the file cannot be decoded
     */
    public static Bitmap compressBitmap(String path, int reqWidth, int reqHeight) {
        int w = Math.max(1, reqWidth), h = Math.max(1, reqHeight);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = caculateInSampleSize(options, w, h);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        if (scale < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        return bitmap;
    }

    /** 2 的幂采样率, 保证采样后宽高不小于所需宽高 */
    public static int caculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int sample = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return sample;
        }
        int halfW = options.outWidth / 2, halfH = options.outHeight / 2;
        while (halfW / sample >= reqWidth && halfH / sample >= reqHeight) {
            sample *= 2;
        }
        return sample;
    }
}
