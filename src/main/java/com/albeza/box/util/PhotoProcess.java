/*
 * Decodes an image file at a reduced size and returns it upright. A bounds-only decode comes first
 * and sets a sample factor, doubled until the longer side is at most 1280 pixels. The image is
 * then decoded, its EXIF orientation is read, and it is rotated by 90, 180 or 270 degrees when
 * that is set. An unreadable or undecodable file throws FileNotFoundException; an unreadable EXIF
 * header leaves the image unrotated.
 */
package com.albeza.box.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.FileNotFoundException;

/**
 * 相机 / 活体照片处理：按比例缩小（避免内存溢出）并按 EXIF 方向旋转
 */
public class PhotoProcess {

    private static final int MAX_SIDE = 1280;

    /**
     * @param context    未使用，可为 null
     * @param path       图片路径
     * @param sampleSize 最小缩小倍数（1 为原图大小，图片过大时再缩小）
     */
    public static Bitmap getPhoto(Context context, String path, int sampleSize) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds this call returns no bitmap and only fills outWidth and
        // outHeight; non-positive sizes mean the file could not be read as an image.
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new FileNotFoundException("not an image: " + path);
        }
        int sample = Math.max(1, sampleSize);
        // E.g. 4000×3000 with sampleSize 1: 4000 and 2000 are too large, 1000 fits, so the sample
        // is 4.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new FileNotFoundException("decode failed: " + path);
        }
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        try {
            orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, orientation);
        } catch (Exception e) {
            e.printStackTrace(); // 没有 EXIF 信息时不旋转
        }
        int degree = 0;
        // Mirrored orientations fall to the default case and are returned without rotation.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
            default:
                break;
        }
        if (degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can return the same object, so the source is recycled only when a new
        // bitmap was made.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}
