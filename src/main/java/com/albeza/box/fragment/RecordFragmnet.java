/*
 * Lists payment records for one chosen month under two tabs: rb_jy requests searchType "recharge"
 * and rb_dz requests "extraction", each with its own adapter swapped into listAdapter. A
 * horizontal month strip built by loadData and a date panel shown in layout_fc set year and month.
 * Each change clears the list, shows a progress dialog and calls sendHttpRequest again. A reply
 * fills the current adapter and writes a total into the header row. A local broadcast with action
 * "com.cn.albeza.record" also triggers a reload; its receiver is registered in initWidget and
 * unregistered in onDestroy.
 */
package com.albeza.box.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.div.android.adapter.ABBaseAdapter;
import com.div.android.api.HttpTaskUtil;
import com.div.android.api.RequestCallBack;
import com.div.android.api.Task;
import com.div.android.ui.ABBaseRefreshFragment;
import com.albeza.box.adapter.PayOverRecordAdapter;
import com.albeza.box.adapter.PayRecordAdapter;
import com.albeza.box.adapter.ScrollAdapter;
import com.albeza.box.api.ApiUtil;
import com.albeza.box.app.R;
import com.albeza.box.app.RecordInfoActivity;
import com.albeza.box.app.RecordOverInfoActivity;
import com.albeza.box.bean.PayRecord;
import com.albeza.box.util.ParseUtil;
import com.albeza.box.util.UserData;
import com.albeza.box.view.DateDialog;
import com.albeza.box.view.ScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordFragmnet extends ABBaseRefreshFragment<PayRecord>
		implements RadioGroup.OnCheckedChangeListener, ScrollView.ScrollOnClickListener,
		DateDialog.DateDialogBack {
	// 左右滑动
	ScrollView scrollView;
	ScrollAdapter scrollAdapter;
	// 交易记录和结算记录
	RadioGroup radio_group;
	RadioButton rb_jy, rb_dz;

	PayRecordAdapter payAdapter;
	PayOverRecordAdapter payOverAdapter;

	TextView tv_head;
	/**
	 * month is 1-based (Calendar.MONTH + 1), and curr is the index of the current month in the
	 * list from loadData.
	 */
	int month, year, curr = 0;
	LinearLayout layout_fc;
	String searchType;

	private LocalReceiver localReceiver;
	private LocalBroadcastManager localBroadcastManager;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_record;
	}

	@Override
	protected void initWidget() {
		super.initWidget();

		localReceiver = new LocalReceiver();
		localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.cn.albeza.record");
		localBroadcastManager.registerReceiver(localReceiver, intentFilter);

		// The list stays hidden until the first reply or failure makes it visible.
		listView.setVisibility(View.INVISIBLE);
		// 获取年月的初始值
		Calendar cal = Calendar.getInstance();
		month = cal.get(Calendar.MONTH) + 1;
		year = cal.get(Calendar.YEAR);
		layout_fc = getViewById(R.id.layout_fc);
		scrollView = getViewById(R.id.scrollView);
		radio_group = getViewById(R.id.radio_group);
		rb_jy = getViewById(R.id.rb_jy);
		rb_dz = getViewById(R.id.rb_dz);

		// loadData must run before initDatas, because it is what sets curr.
		scrollAdapter = new ScrollAdapter(mContext, loadData());
		scrollView.initDatas(scrollAdapter, curr);

	}

	private ArrayList<String> loadData() {
		ArrayList<String> list = new ArrayList<String>();
		Calendar cal = Calendar.getInstance();
		int _year = cal.get(Calendar.YEAR);
		int _month = cal.get(Calendar.MONTH) + 1;
		int index = -1;
		// The strip holds 12 months for each year from 2015 up to the current one. In 2016, count
		// is 2, giving 24 entries from 2015/1 to 2016/12, and March 2016 sits at index 12+3-1 =
		// 14. When count is 0 the list is empty and curr stays 0.
		int count = _year - 2014;
		for (int i = 0; i < count; i++) {
			for (int j = 1; j < 13; j++) {
				index++;
				// With i running from 0 to count-1, y runs from _year-count+1 up to _year, so the
				// last 12 entries are the current year.
				int y = _year - (count - i - 1);
				int m = j;
				list.add(String.format(getString(R.string.year_month), y, m));
				if (_year == y && _month == m) {
					curr = index;
				}
			}
		}
		return list;
	}

	@Override
	protected void eventOnClick() {
		super.eventOnClick();
		// The tab is checked before the listener is set at the end of this method, so no
		// onCheckedChanged fires here and the first request is sent directly.
		rb_jy.setChecked(true);
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		searchType = "recharge";
		sendHttpRequest(11);
		radio_group.setOnCheckedChangeListener(this);
		scrollView.setScrollOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		PayRecord payRecord = (PayRecord) parent.getItemAtPosition(position);
		Bundle bundle = new Bundle();
		bundle.putSerializable("list", payRecord);
		// The checked tab, not the record itself, chooses which detail screen opens.
		if (rb_jy.isChecked()) {
			goActivity(RecordInfoActivity.class, bundle);
		} else {
			goActivity(RecordOverInfoActivity.class, bundle);
		}
	}

	@Override
	public PullToRefreshBase.Mode setPullToRefreshBase() {
		return PullToRefreshBase.Mode.DISABLED;
	}

	@Override
	public ABBaseAdapter<PayRecord> getListAdapter() {
		// Both adapters are created here but only payAdapter is returned; onCheckedChanged later
		// swaps payOverAdapter into listAdapter.
		payAdapter = new PayRecordAdapter(mContext);
		payOverAdapter = new PayOverRecordAdapter(mContext);
		return payAdapter;
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

	@Override
	protected void sendHttpRequest(int taskId) {
		Task task = ApiUtil.getTask(ApiUtil.get_record_url, taskId);
		task.addParam("mobileNo", UserData.getInstance().getPhone());
		task.addParam("searchType", searchType);
		task.addParam("year", String.valueOf(year));
		task.addParam("month", String.valueOf(month));
		// The tab asked for: a reply that comes after a switch to the other tab is dropped.
		final ABBaseAdapter<PayRecord> tab = listAdapter;
		HttpTaskUtil.getInstance().doHttpTask(task, new RequestCallBack() {

			@Override
			public void onComplete(String result, int requestTag) {
				if (tab != listAdapter) {
					return;
				}
				listView.onRefreshComplete();
				listView.setVisibility(View.VISIBLE);
				dismissProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(result);
					// A missing or non-numeric allAmount or orderMapList throws JSONException,
					// which is caught before setList, so the list stays empty.
					String allAmount = jsonObject.getDouble("allAmount") + "";
					List<PayRecord> mList = ParseUtil
							.getPayRecordList(jsonObject
									.getString("orderMapList"));
					listAdapter.setList(mList);
					// getString needs the fragment to be attached, so the header update is skipped
					// once it is detached.
					if (isAdded()) {
						tv_head.setText(String.format(
								getString(R.string.tv_head_text), allAmount));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onException(int requestTag) {
				dismissProgressDialog();
				listView.onRefreshComplete();
				listView.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public View getEmptyView() {
		return View.inflate(mContext, R.layout.empty_item_record, null);
	}

	@Override
	public View getHeadView() {
		View view = View.inflate(mContext, R.layout.head_item_record, null);
		tv_head = view.findViewById(R.id.tv_head);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		localBroadcastManager.unregisterReceiver(localReceiver);
	}

	@Override
	public void OnClick(int y, int m) {
		this.year = y;
		this.month = m;
		if (layout_fc.getVisibility() == View.GONE) {
			DateDialog dateDialog = new DateDialog();
			dateDialog.Builder(mContext);
			dateDialog.Builder(year, month);
			dateDialog.setDateDialogBack(this);
			dateDialog.createCustomFullDialog(layout_fc);
			layout_fc.setVisibility(View.VISIBLE);
			scrollView.setEnable(false);
		} else {
			layout_fc.setVisibility(View.GONE);
			scrollView.setEnable(true);
		}
	}

	@Override
	public void OnSelectClick(int y, int m) {
		this.year = y;
		this.month = m;
		listAdapter.removeAll();
		showProgressDialog();
		listView.setVisibility(View.GONE);
		sendHttpRequest(11);
	}

	@Override
	public void onDateBack(int y, int m, int index) {
		this.year = y;
		this.month = m;
		layout_fc.setVisibility(View.GONE);
		// The index returned by the dialog moves the strip onto the chosen month, so strip and
		// data stay in step.
		scrollView.setMoothScrollTo(index);
		scrollView.setEnable(true);
		listAdapter.removeAll();
		showProgressDialog();
		listView.setVisibility(View.GONE);
		sendHttpRequest(11);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_jy:
			// The tab being left is emptied before the swap, so switching back shows no stale rows
			// until its new reply arrives.
			payOverAdapter.removeAll();
			listAdapter = payAdapter;
			searchType = "recharge";
			break;
		case R.id.rb_dz:
			payAdapter.removeAll();
			listAdapter = payOverAdapter;
			searchType = "extraction";
			break;
		}
		// The list view must be given the swapped adapter, because assigning listAdapter alone
		// does not change what is displayed.
		listView.setAdapter(listAdapter);
		showProgressDialog();
		listView.setVisibility(View.GONE);
		sendHttpRequest(11);
	}

	public class LocalReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.cn.albeza.record".equals(action)) {
				// The reload uses whatever tab, year and month are current, and does not clear the
				// list or show a progress dialog.
				sendHttpRequest(11);
			}
		}
	}
}
