/*
 * Collects a handwritten signature. Each stroke is built as a smoothed Path shown live in onDraw
 * and, on finger-up, drawn permanently into a white backing Bitmap of the size given to the
 * constructor. isSignature reports whether any touch stroke happened; isSignOk counts pure-black
 * pixels in the Bitmap as a rough size check. cleanSignStatus erases back to white. recyBitp
 * releases the Bitmap, after which only the live path is drawn and isSignOk returns false.
 */
package com.albeza.box.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

/**
 * 电子签名板：手指轨迹画在白底的Bitmap上（黑色笔迹），可清除；
 * 签名界面通过本View的绘图缓存把签名保存成图片上传。
 */
public class ElectronWriteName extends View {

    private Bitmap mBitmap;
    private Canvas mCanvas;
    private Path mPath = new Path();
    private Paint mPaint = new Paint();
    private float lastX, lastY;
    /** 是否已经签过名 */
    private boolean isSign = false;

    public ElectronWriteName(Context context, int screenWidth, int screenHeight) {
        super(context);
        // 白底：否则透明像素读出来也是RGB(0,0,0)，签名检测就失效了
        mBitmap = Bitmap.createBitmap(Math.max(screenWidth, 1), Math.max(screenHeight, 1), Bitmap.Config.ARGB_8888);
        mBitmap.eraseColor(Color.WHITE);
        mCanvas = new Canvas(mBitmap);
        // 不抗锯齿，笔迹像素是纯黑，和签名检测的规则一致
        mPaint.setAntiAlias(false);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(8);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            canvas.drawBitmap(mBitmap, 0, 0, null);
        }
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPath.reset();
                mPath.moveTo(x, y);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Using the previous point as the control point and the midpoint as the end
                // smooths the corners between move samples.
                mPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                lastX = x;
                lastY = y;
                isSign = true;
                break;
            case MotionEvent.ACTION_UP:
                mPath.lineTo(x, y);
                if (mCanvas != null) {
                    // The finished stroke is committed to the Bitmap and the path is then reset,
                    // so onDraw does not draw it twice.
                    mCanvas.drawPath(mPath, mPaint);
                }
                mPath.reset();
                // A tap with no movement also sets the flag, so isSignature can be true while
                // isSignOk is false.
                isSign = true;
                break;
            default:
                // Other actions, including ACTION_CANCEL, return without invalidating; an
                // unfinished path stays until the next down resets it.
                return false;
        }
        invalidate();
        return true;
    }

    /**
     * 清除签名
     */
    public void cleanSignStatus() {
        mPath.reset();
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.eraseColor(Color.WHITE);
        }
        isSign = false;
        invalidate();
    }

    /**
     * 是否签过名
     */
    public boolean isSignature() {
        return isSign;
    }

    /**
     * 简单检测签名是否合法：黑色像素数要大于 2*(宽+高)
     */
    public boolean isSignOk() {
        if (mBitmap == null || mBitmap.isRecycled()) {
            return false;
        }
        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();
        // Allocates one int per pixel, e.g. 1080×1920 is about 2.07 million ints, roughly 8 MB.
        int[] pixels = new int[width * height];
        mBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int black_n = 0;
        for (int rgb : pixels) {
            // Alpha is ignored. With an opaque white background and black strokes drawn without
            // anti-aliasing, only stroke pixels match.
            if (Color.red(rgb) == 0 && Color.green(rgb) == 0 && Color.blue(rgb) == 0) {
                black_n++;
            }
        }
        // E.g. a 1080×600 bitmap needs more than 3360 black pixels; one 8-pixel-wide line across
        // its width gives about 8640.
        return black_n > (width + height) * 2;
    }

    /**
     * 回收签名Bitmap
     */
    public void recyBitp() {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        mBitmap = null;
        // With both set to null, onDraw skips the Bitmap and finger-up no longer commits strokes.
        mCanvas = null;
    }
}
