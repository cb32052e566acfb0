/*
 * A vertical wheel picker. It holds its own copy of a string list and a selected index. onDraw
 * paints the selected item in the middle with two neighbours each side, shifted by the drag offset
 * mMoveLen and scaled and faded with distance from the centre. Dragging adds to the offset and
 * steps the index each time the offset passes half a row, stopping at both ends. On finger-up or
 * cancel the offset snaps to zero and the listener gets the index and then the text. setSelected
 * also notifies; setData resets to the first item without notifying.
 */
package com.albeza.box.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：上下拖动选择，中间一项为选中项；松手时回调选中的下标和文字
 */
public class PickerView extends View {

    /** 中间选中项上下各显示几项 */
    private static final int SIDE_COUNT = 2;

    private List<String> mDataList = new ArrayList<String>();
    /**
     * Kept within the list's bounds while the list is non-empty; stays 0 when it is empty.
     */
    private int mCurrentSelected = 0;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mTextSize;
    /**
     * Row height is 2.2 times the text size, e.g. 18sp at density 3 is 54px text in 118.8px rows.
     */
    private float mItemHeight;
    /**
     * Pixel offset of the whole wheel from rest, positive when dragged down; touch handling keeps
     * it within half a row at either end of the list.
     */
    private float mMoveLen = 0;
    private float mLastDownY;
    private onSelectListener mSelectListener;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        mItemHeight = mTextSize * 2.2f;
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    public void setData(List<String> datas) {
        // Copying means later changes to the caller's list do not change the view.
        mDataList = datas == null ? new ArrayList<String>() : new ArrayList<String>(datas);
        mCurrentSelected = 0;
        mMoveLen = 0;
        invalidate();
    }

    /**
     * 选中第 selected 项（集合中的下标），并回调选中结果
     */
    public void setSelected(int selected) {
        // Out-of-range positions, including any position when the list is empty, are ignored
        // without a callback.
        if (selected < 0 || selected >= mDataList.size()) {
            return;
        }
        mCurrentSelected = selected;
        mMoveLen = 0;
        invalidate();
        performSelect();
    }

    private void performSelect() {
        if (mSelectListener != null && !mDataList.isEmpty()) {
            // Both overloads are called every time, the index first and then the text.
            mSelectListener.onSelect(mCurrentSelected);
            mSelectListener.onSelect(mDataList.get(mCurrentSelected));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Five rows tall, e.g. 118.8 × 5 = 594px, which resolveSize lets an exact or at-most
        // parent size override.
        int height = (int) (mItemHeight * (SIDE_COUNT * 2 + 1));
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDataList.isEmpty()) {
            return;
        }
        float centerY = getHeight() / 2f + mMoveLen;
        for (int i = -SIDE_COUNT; i <= SIDE_COUNT; i++) {
            int index = mCurrentSelected + i;
            // Positions past the list ends are left blank, so the first item shows empty space
            // above it.
            if (index < 0 || index >= mDataList.size()) {
                continue;
            }
            float y = centerY + i * mItemHeight;
            // 离中间越远字越小、越淡
            float scale = 1f - Math.min(Math.abs(y - getHeight() / 2f) / (mItemHeight * (SIDE_COUNT + 1)), 0.6f);
            mPaint.setTextSize(mTextSize * scale);
            mPaint.setColor(i == 0 ? Color.rgb(0x33, 0x33, 0x33) : Color.rgb(0x99, 0x99, 0x99));
            // Alpha is set after the colour because setColor also replaces the alpha with the
            // colour's own opaque value.
            mPaint.setAlpha((int) (255 * scale));
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            // Shifting by half of ascent plus descent centres the glyphs vertically on y instead
            // of sitting them on it.
            canvas.drawText(mDataList.get(index), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, mPaint);
        }
        // 选中框的上下两条线
        mPaint.setColor(Color.rgb(0xdd, 0xdd, 0xdd));
        mPaint.setAlpha(255);
        float top = getHeight() / 2f - mItemHeight / 2;
        canvas.drawLine(0, top, getWidth(), top, mPaint);
        canvas.drawLine(0, top + mItemHeight, getWidth(), top + mItemHeight, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The delta is measured from the previous move event, not from the down point.
                mMoveLen += event.getY() - mLastDownY;
                mLastDownY = event.getY();
                // 往下拖超过半项：选中上一项；往上拖超过半项：选中下一项；两端不再移动
                while (mMoveLen > mItemHeight / 2) {
                    if (mCurrentSelected == 0) {
                        // At the first item the offset is capped at half a row, so the list cannot
                        // be pulled further down.
                        mMoveLen = Math.min(mMoveLen, mItemHeight / 2);
                        break;
                    }
                    mCurrentSelected--;
                    mMoveLen -= mItemHeight;
                }
                while (mMoveLen < -mItemHeight / 2) {
                    if (mCurrentSelected >= mDataList.size() - 1) {
                        // At the last item the offset is held at minus half a row, so the list
                        // cannot be pushed further up.
                        mMoveLen = Math.max(mMoveLen, -mItemHeight / 2);
                        break;
                    }
                    mCurrentSelected++;
                    mMoveLen += mItemHeight;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps back without animation; the listener fires on every release, even when a
                // tap left the selection unchanged.
                mMoveLen = 0;
                invalidate();
                performSelect();
                break;
            default:
                break;
        }
        // Returning true for every action, including down, keeps the following events of the
        // gesture coming to this view.
        return true;
    }

    public interface onSelectListener {
        void onSelect(int position);

        void onSelect(String text);
    }
}
