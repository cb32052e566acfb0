/*
 * Lists notices handed over in the starting bundle and appends further pages when the user pulls
 * up from the end. Typing in the search box filters the loaded notices and turns pulling off.
 * Clearing the box, by hand or with the cancel button, turns pull-up back on. page starts at 1 and
 * is raised before each request, so the first pull-up asks for page 2, ten notices at a time.
 */
package com.albeza.box.app;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.div.android.adapter.ABBaseAdapter;
import com.div.android.api.HttpTaskUtil;
import com.div.android.api.RequestCallBack;
import com.div.android.api.Task;
import com.div.android.ui.ABBaseRefreshActivity;
import com.albeza.box.adapter.NoticeAdapter;
import com.albeza.box.api.ApiUtil;
import com.albeza.box.bean.Notice;
import com.albeza.box.util.ParseUtil;
import com.albeza.box.util.UserData;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;

import java.util.ArrayList;
import java.util.List;

public class NoticeActivity extends ABBaseRefreshActivity<Notice>{

	EditText et_search;
	String tag;
	/**
	 * Last page requested; lowered again when that request fails.
	 */
	int page=1;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_notice;
	}

	@Override
	protected void initWidget() {
		super.initWidget();
		et_search = getViewById(R.id.et_search);
	}

	@Override
	protected void eventOnClick() {
		super.eventOnClick();
		ArrayList<Notice> _list=bundle.getParcelableArrayList("notice");
		listAdapter.addAll(_list);
		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (TextUtils.isEmpty(s)) {
					listView.setMode(Mode.PULL_FROM_END);
				}else {
					listView.setMode(Mode.DISABLED);
				}
				((NoticeAdapter)listAdapter).getFilter().filter(s);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		getViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The empty text reaches the watcher, which restores PULL_FROM_END and filters
				// with the empty text.
				et_search.setText("");
			}
		});
			
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public Mode setPullToRefreshBase() {
		return Mode.PULL_FROM_END;
	}

	@Override
	public ABBaseAdapter<Notice> getListAdapter() {
		return new NoticeAdapter(mContext);
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		page++;
		// 19 is the task id that comes back as tag in the callback.
		sendHttpRequest(19);
	}
	
	@Override
	protected void sendHttpRequest(int taskId) {
		Task task = ApiUtil.getTask(ApiUtil.get_notice_url, taskId);
		task.addParam("merchantNo", UserData.getInstance().getMerchantNo());
		task.addParam("page", String.valueOf(page));
		task.addParam("count", "10");
		HttpTaskUtil.getInstance().doHttpTask(task, new RequestCallBack() {
			@Override
			public void onComplete(String str, int tag) {
				listView.onRefreshComplete();
				List<Notice> _list=ParseUtil.getNoticeList(str);
				listAdapter.addAll(_list);
				// An empty page ends paging by disabling pull-up; emptying the search box later
				// sets PULL_FROM_END again.
				if (_list.isEmpty()) {
					showToast("没有更多了...");
					listView.setMode(Mode.DISABLED);
				}
			}
			
			@Override
			public void onException(int tag) {
				listView.onRefreshComplete();
				// The page did not load, so the next pull asks for it again.
				page--;
			}
		});
	}

	

}
