/* Stand-in for the div base framework: base screen holding one pull-to-refresh list. */
package com.div.android.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.div.android.adapter.ABBaseAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public abstract class ABBaseRefreshActivity<T> extends ABBaseActivity
        implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

    /** 布局中的 PullToRefreshListView */
    protected PullToRefreshListView listView;
    protected ABBaseAdapter<T> listAdapter;

    @Override
    protected void initWidget() {
        listView = findList(getWindow().getDecorView());
        listAdapter = setUp(listView, setPullToRefreshBase(), this, getHeadView(), getEmptyView(), getListAdapter());
    }

    @Override
    protected void eventOnClick() {
    }

    /** Shared with ABBaseRefreshFragment: mode, listeners, header (before the adapter), empty view, adapter. */
    static <T, L extends PullToRefreshBase.OnRefreshListener2<ListView> & AdapterView.OnItemClickListener>
    ABBaseAdapter<T> setUp(PullToRefreshListView list, PullToRefreshBase.Mode mode, L listener, View head, View empty,
                           ABBaseAdapter<T> adapter) {
        list.setMode(mode);
        list.setOnRefreshListener(listener);
        if (head != null) {
            list.getRefreshableView().addHeaderView(head);
        }
        if (empty != null) {
            list.setEmptyView(empty);
        }
        list.setAdapter(adapter);
        list.setOnItemClickListener(listener);
        return adapter;
    }

    /** The first PullToRefreshListView in the view tree. */
    static PullToRefreshListView findList(View view) {
        if (view instanceof PullToRefreshListView) {
            return (PullToRefreshListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                PullToRefreshListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        onRefresh();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        onLoadMore();
    }

    /** 初始刷新模式 */
    public abstract PullToRefreshBase.Mode setPullToRefreshBase();

    public abstract ABBaseAdapter<T> getListAdapter();

    /** 下拉刷新 */
    public abstract void onRefresh();

    /** 上拉加载更多 */
    public abstract void onLoadMore();

    /** 列表头, null 表示没有 */
    public View getHeadView() {
        return null;
    }

    /** 列表为空时显示的 View, null 表示没有 */
    public View getEmptyView() {
        return null;
    }
}
