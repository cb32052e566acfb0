/*
 * A ViewPager that, at each finger-down, asks its parent chain not to intercept the rest of the
 * gesture, so a scrolling container around it cannot take over horizontal swipes. Android clears
 * this request when the gesture ends, so it is renewed on every down.
 */
package com.albeza.box.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 广告轮播用的ViewPager：手指按下时不让外层滚动控件抢走横向滑动
 */
public class AdvViewPager extends ViewPager {

    public AdvViewPager(Context context) {
        super(context);
    }

    public AdvViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // getParent is null while the view is not attached.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }
}
