/* Stand-in for Chris Banes' Android-PullToRefresh (com.handmark.pulltorefresh.library), which no registry serves:
 * the base container (modes, pull gesture, refresh callbacks) as far as the app uses it. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical layout of a header label, a FrameLayout holding the refreshable view, and a footer
 * label. A vertical drag past the touch slop, at an edge the subclass reports as ready, grows the
 * label to half the drag distance; a release beyond 60dp calls the listener. Unlike the library,
 * this stub shows plain text labels with fixed Chinese strings, snaps back without animation, and
 * reads no mode from XML attributes.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * The library's Mode also has MANUAL_REFRESH_ONLY, which this stub lacks.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {
        /** 下拉 (从顶部) */
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        /** 上拉 (从底部) */
        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final FrameLayout refreshableViewWrapper;
    private final TextView headerLabel;
    private final TextView footerLabel;
    private final int touchSlop;
    private final int threshold;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private boolean refreshing;
    /** 0: not pulling, 1: from start, -1: from end */
    private int pulling;
    private float downY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
        headerLabel = label(context);
        footerLabel = label(context);
        refreshableView = createRefreshableView(context, attrs);
        refreshableViewWrapper = new FrameLayout(context);
        refreshableViewWrapper.addView(refreshableView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(headerLabel, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        addView(refreshableViewWrapper, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footerLabel, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** 是否已到顶部, 可以下拉 */
    protected abstract boolean isReadyForPullStart();

    /** 是否已到底部, 可以上拉 */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    /** Holds the refreshable view (and an empty view added by subclasses). */
    protected FrameLayout getRefreshableViewWrapper() {
        return refreshableViewWrapper;
    }

    public final Mode getMode() {
        return mode;
    }

    public final void setMode(Mode mode) {
        this.mode = mode == null ? Mode.DISABLED : mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /** 刷新结束, 收起提示 */
    public final void onRefreshComplete() {
        refreshing = false;
        pulling = 0;
        // Both labels collapse to zero height at once, where the library scrolls the header back
        // with an animation.
        setLabelHeight(headerLabel, 0);
        setLabelHeight(footerLabel, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!pullable()) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulling = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            checkPull(ev.getY() - downY);
        }
        return pulling != 0;
    }

    /** Also gets the gesture when no child takes it (e.g. over an empty view). */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pullable()) {
            return false;
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulling = 0;
            return true;
        }
        if (pulling == 0 && action == MotionEvent.ACTION_MOVE) {
            checkPull(ev.getY() - downY);
        }
        if (pulling == 0) {
            return true;
        }
        int distance = (int) Math.max(0, (ev.getY() - downY) * pulling / 2);
        TextView label = pulling > 0 ? headerLabel : footerLabel;
        if (action == MotionEvent.ACTION_MOVE) {
            label.setText(distance >= threshold ? "松开刷新" : pulling > 0 ? "下拉刷新" : "上拉加载更多");
            setLabelHeight(label, distance);
        } else if (action == MotionEvent.ACTION_UP && distance >= threshold) {
            refreshing = true;
            label.setText("正在加载...");
            setLabelHeight(label, threshold);
            if (listener != null) {
                if (pulling > 0) {
                    listener.onPullDownToRefresh(this);
                } else {
                    listener.onPullUpToRefresh(this);
                }
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            onRefreshComplete();
        }
        return true;
    }

    private boolean pullable() {
        return isEnabled() && !refreshing && mode != Mode.DISABLED;
    }

    private void checkPull(float dy) {
        if (dy > touchSlop && mode.permitsPullFromStart() && isReadyForPullStart()) {
            pulling = 1;
        } else if (dy < -touchSlop && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
            pulling = -1;
        }
    }

    private static TextView label(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    private static void setLabelHeight(TextView label, int height) {
        ViewGroup.LayoutParams lp = label.getLayoutParams();
        if (lp != null && lp.height != height) {
            lp.height = height;
            label.setLayoutParams(lp);
        }
    }
}
