/*
 * A banner carousel that shows one clickable image per Banner, with a row of dots marking the
 * current page. bindData builds the pages and dots, attaches a page listener that moves the
 * focused dot, and starts a background timer thread. Every two seconds the thread bumps
 * currentItem and posts it to the main-thread handler, which wraps it by the banner count and
 * turns the pager. A finger dragging on the pager restarts the countdown. Detaching from the
 * window stops the thread through mAutoScroll, and attaching again starts a new one.
 */
package com.albeza.box.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.div.android.imageloader.ImageLoaderUtils;
import com.albeza.box.adapter.ItemViewPagerAdapter;
import com.albeza.box.app.R;
import com.albeza.box.app.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

public class AuotViewPager extends LinearLayout {
    private Context mContext;
    private AdvViewPager viewPager;
    private boolean mOnTouch = false;
    private LinearLayout layout_dog;
    private int points;
    private int currentItem = 0;
    private int oldPosition = 0;
    private volatile boolean mAutoScroll = true;
    private volatile Thread mScrollThread;
    private ArrayList<ImageView> image_points = new ArrayList<ImageView>();
    private ArrayList<ImageView> pageViews = new ArrayList<ImageView>();

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 设置当前显示的页数
            currentItem = msg.arg1 % points;
            viewPager.setCurrentItem(currentItem);
        }
    };

    public AuotViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.item_viewpager, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        layout_dog = findViewById(R.id.layout_dog);
        viewPager = findViewById(R.id.viewPager);
    }

    /**
     * Each call appends to the existing dot and page lists and starts a new timer thread, which
     * ends the previous one.
     */
    public void bindData(List<Banner> list) {
        points = list.size();
        for (int i = 0; i < points; i++) {
            final Banner banner = list.get(i);
            ImageView image_point = new ImageView(mContext);
            image_point.setScaleType(ImageView.ScaleType.FIT_XY);
            LayoutParams params = new LayoutParams(15, 15);
            params.leftMargin = 10;
            params.rightMargin = 10;
            image_point.setLayoutParams(params);
            image_points.add(image_point);

            // Only the dot whose index matches the pager's current item starts in the focused
            // style.
            image_point.setBackgroundResource((i == viewPager.getCurrentItem()) ? R.drawable.dot_focused: R.drawable.dot_normal);
            layout_dog.addView(image_point);

            ImageView image = new ImageView(mContext);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            image.setClickable(true);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Banners with an empty or null link do nothing on tap. Otherwise
                    // WebViewActivity opens with a fixed title and the banner's link as the url.
                    if (!TextUtils.isEmpty(banner.getLink())) {
                        Bundle bundle = new Bundle();
                        bundle.putString("title",mContext.getString(R.string.main_tab_text_jr));
                        bundle.putString("url", banner.getLink());
                        Intent intent = new Intent(mContext,WebViewActivity.class);
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                    }
                }
            });

            ImageLoaderUtils.loadBitmapFromDrawable(banner.getResId(), image);
            pageViews.add(image);
        }
        ItemViewPagerAdapter adapter = new ItemViewPagerAdapter(mContext, pageViews);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // oldPosition holds the last focused dot, so each page change restyles just two
                // dots: the old one back to normal and the new one to focused.
                currentItem = position % points;
                image_points.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
                image_points.get(currentItem).setBackgroundResource(R.drawable.dot_focused);
                oldPosition = currentItem;
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}
            @Override
            public void onPageScrollStateChanged(int arg0) {}
        });


        // 接触事件
        viewPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_MOVE) {
                    // 只要用户有滑动就不自动刷新
                    mOnTouch = true;
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) { // 松开或被父控件拦截
                    mOnTouch = false;
                }
                // Returning false leaves the event unconsumed, so the ViewPager still handles the
                // swipe itself.
                return false;
            }
        });

        // 开启自动刷新（没有轮播图时不开启）
        if (points > 0) {
            startAutoScroll();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 重新显示时恢复自动刷新
        if (!mAutoScroll && points > 0) {
            mAutoScroll = true;
            startAutoScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // 离开窗口时停止计时线程，不再持有本View
        mAutoScroll = false;
        super.onDetachedFromWindow();
    }

    private void startAutoScroll() {
        // A new thread replaces mScrollThread, so any older thread fails its identity check and
        // stops after its current cycle.
        mScrollThread = new Thread() {
            @Override
            public void run() {
                while (mAutoScroll && mScrollThread == this) {
                    int i = 0;
                    // Ten 200 ms sleeps make a wait of about two seconds.
                    while (i < 10) {
                        i++;
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        // 如果用户在滑动了，则重新计时
                        if (mOnTouch) {
                            // While mOnTouch stays true the count resets every 200 ms, so the two
                            // seconds start again only after the finger is lifted.
                            i = 0;
                        }
                    }
                    // Incremented on the timer thread; the handler applies the modulo and writes
                    // back the wrapped value.
                    currentItem += 1;
                    Message msg = handler.obtainMessage(0, currentItem, 0);
                    handler.sendMessage(msg);
                }
            }

        };
        mScrollThread.start();
    }
}
