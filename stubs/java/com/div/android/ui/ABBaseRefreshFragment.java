/* Stand-in for the div base framework: base fragment holding one pull-to-refresh list. */
package com.div.android.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.div.android.adapter.ABBaseAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public abstract class ABBaseRefreshFragment<T> extends ABBaseFragment
        implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

    /** 布局中的 PullToRefreshListView */
    protected PullToRefreshListView listView;
    protected ABBaseAdapter<T> listAdapter;

    @Override
    protected void initWidget() {
        listView = ABBaseRefreshActivity.findList(rootView());
        listAdapter = ABBaseRefreshActivity.setUp(listView, setPullToRefreshBase(), this, getHeadView(), getEmptyView(),
                getListAdapter());
    }

    @Override
    protected void eventOnClick() {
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
