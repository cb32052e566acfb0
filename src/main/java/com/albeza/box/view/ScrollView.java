/*
 * A horizontal LinearLayout shows a row of tabs built from a ScrollAdapter, each one third of the
 * screen wide, and scrolls so the selected tab sits in the middle slot. initDatas must run before
 * any click: it adds one child per adapter item with an id equal to its index, colors the current
 * one and jumps the scroll position. A click parses the item's text into a year and month and
 * reports them through ScrollOnClickListener. When a different tab is clicked and isEnable is
 * true, a Scroller animation driven by computeScroll moves the row and the new tab is recolored.
 */
package com.albeza.box.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.div.android.util.ABPixelUtil;
import com.albeza.box.adapter.ScrollAdapter;
import com.albeza.box.app.R;

import java.util.regex.Pattern;

public class ScrollView extends LinearLayout implements View.OnClickListener {

    // 每行有三个tab
    private static final int TAB_NUM = 3;
    /**
     * Index of the selected tab, which the scroll offset keeps in the second of the three visible
     * slots.
     */
    int curr = 0;
    /**
     * When false, clicks on other tabs do nothing at all, while a click on the current tab still
     * reports OnClick.
     */
    boolean isEnable = true;
    ScrollAdapter mAdapter;
    // tab的宽
    int tabWidth;
    // 创建滚动动画实例
    Scroller mScroller;
    ScrollOnClickListener onScrollListener;
    Context mContext;

    public interface ScrollOnClickListener {
        void OnClick(int year, int month);

        void OnSelectClick(int year, int month);
    }

    public void setEnable(boolean isEnable) {
        this.isEnable = isEnable;
    }

    public ScrollView(Context context, AttributeSet attr) {
        super(context, attr);
        mContext = context;
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // Based on the full display width, not the view's own width; a 1080 px screen gives tabs
        // 360 px wide.
        tabWidth = outMetrics.widthPixels / TAB_NUM;
        mScroller = new Scroller(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // Every child is forced to exactly tabWidth by 48 dp, whatever its layout params say.
            int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(tabWidth,
                    MeasureSpec.EXACTLY);
            int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    ABPixelUtil.dp2px(48), MeasureSpec.EXACTLY);
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            // Children sit side by side at i times their width, so with 360 px tabs, child 3 spans
            // 1080 to 1440 and is reached only by scrolling.
            childView
                    .layout(childView.getMeasuredWidth() * i, 0, childView
                                    .getMeasuredWidth()
                                    * (i + 1), childView.getMeasuredHeight()
                    );
        }
    }

    public void setScrollOnClickListener(ScrollOnClickListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public void initDatas(ScrollAdapter mAdapter, int curr) {

        this.mAdapter = mAdapter;
        this.curr = curr;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View view = mAdapter.getView(i, null, this);
            // The id is the adapter position, and onClick uses it to fetch the item text.
            view.setId(i);
            view.setOnClickListener(this);
            if (i == curr) {
                ((TextView)view).setTextColor(mContext.getResources().getColor(R.color.anhei));
            } else {
                ((TextView)view).setTextColor(mContext.getResources().getColor(R.color.huise));
            }
            addView(view);
        }
        requestLayout();
        // Offset (curr-1)*tabWidth puts curr in the middle slot: curr 5 at 360 px gives scrollX
        // 1440, showing tabs 4, 5 and 6, while curr 0 gives a negative offset that leaves the
        // first slot empty.
        scrollTo((curr - 1) * tabWidth, 0);

    }


    @Override
    public void onClick(View v) {
        int index = v.getId();
        String str = mAdapter.getItem(index);
        // Each run of CJK characters becomes a comma, so text such as 12, a CJK word, 3 and
        // another CJK word turns into "12,3,". split drops the trailing empty field and leaves
        // ["12","3"]; text without two numeric parts throws.
        Pattern p = Pattern.compile("([\u4e00-\u9fa5]+)");
        String[] result = p.matcher(str).replaceAll(",").split(",");
        int year = Integer.valueOf(result[0]);
        int month = Integer.valueOf(result[1]);
        // Clicking the current tab only reports OnClick and does not scroll.
        if (index == curr) {
            if (onScrollListener != null) {
                onScrollListener.OnClick(year, month);
            }
            return;
        } else {
            if (isEnable) {
                curr = index;
                if (onScrollListener != null) {
                    onScrollListener.OnSelectClick(year, month);

                }
                smoothScrollTo((index - 1) * tabWidth, 0);
            }
        }

    }

    /**
     * 传入一个tab坐标
     *
     * @param index
     */
    public void setMoothScrollTo(int index) {
        // Moves the selection without checking isEnable and without notifying the listener.
        curr = index;
        smoothScrollTo((index - 1) * tabWidth, 0);
    }

    @Override
    public void computeScroll() {
        // Each frame takes the interpolated position, and postInvalidate triggers another
        // computeScroll until the animation ends.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    /**
     * 平滑滚动到指定坐标
     *
     * @param destX
     * @param destY
     */
    private void smoothScrollTo(int destX, int destY) {
        int scrollX = getScrollX();
        int delta = destX - scrollX;
        // A 500 ms horizontal animation from the current scrollX; a negative delta scrolls left.
        mScroller.startScroll(scrollX, 0, delta, 0, 500);
        invalidate();
        // getChildAt returns null past either end, hence the null checks on the neighbours; only
        // the tabs directly beside curr are greyed, and curr itself must exist.
        TextView textView1 = (TextView) getChildAt(curr - 1);
        TextView textView = (TextView) getChildAt(curr);
        TextView textView2 = (TextView) getChildAt(curr + 1);
        if (textView1 != null) {
            textView1.setTextColor(mContext.getResources().getColor(R.color.huise));
        }
        if (textView2 != null) {
            textView2.setTextColor(mContext.getResources().getColor(R.color.huise));
        }
        textView.setTextColor(mContext.getResources().getColor(R.color.anhei));
    }

}
