/*
 * Shows one merchant's records under three tabs: commissions (request 204), withdrawals (203) and
 * merchant counts per grade (202, whose reply is kept in the TuiSHInfo singleton). initWidget
 * registers a local broadcast receiver and builds a month scroll bar, then eventOnClick wires the
 * listeners and picks the first tab from the "showWhat" extra. Switching to the commissions or
 * withdrawals tab swaps listAdapter between frAdapter and txAdapter and calls sendHttpRequest,
 * whose callback parses the JSON reply into that tab's own adapter. A broadcast, a month chosen in
 * the bar or a date picked in the panel reloads whichever request tabTaskId reports for the
 * checked tab.
 */
package com.albeza.box.app;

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
import com.div.android.ui.ABBaseRefreshActivity;
import com.albeza.box.adapter.FRRecordAdapter;
import com.albeza.box.adapter.ScrollAdapter;
import com.albeza.box.adapter.TXRecordAdapter;
import com.albeza.box.api.ApiUtil;
import com.albeza.box.bean.IRecord;
import com.albeza.box.bean.TXRecord;
import com.albeza.box.bean.TuiSHInfo;
import com.albeza.box.util.ParseUtil;
import com.albeza.box.util.UserData;
import com.albeza.box.view.DateDialog;
import com.albeza.box.view.ScrollView;
import com.albeza.box.view.ValueView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TuiRecordActivity extends ABBaseRefreshActivity<IRecord> implements
		RadioGroup.OnCheckedChangeListener, ScrollView.ScrollOnClickListener, DateDialog.DateDialogBack,
		View.OnClickListener {
	RadioGroup radio_group;
	RadioButton rb_fr, rb_sh, rb_tx;
	ValueView valueSHOne, valueSHTwo, valueSHThree;
	TXRecordAdapter txAdapter;
	FRRecordAdapter frAdapter;
	LinearLayout layTXArea, layTXShangHu, layout_fc;
	ScrollView scrollView;
	ScrollAdapter scrollAdapter;
	TextView tv_back;
	String searchType;
	/**
	 * year and month take the last month chosen in the scroll bar or date panel; curr is the bar
	 * index of the current month, which loadData sets before initDatas reads it.
	 */
	int month, year, curr = 0;
	private LocalReceiver localReceiver;
	private LocalBroadcastManager localBroadcastManager;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_tui_tx_record;
	}

	@Override
	protected void initWidget() {
		super.initWidget();
		localReceiver = new LocalReceiver();
		localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.cn.albeza.record");
		// Any local broadcast with this action reloads the checked tab until onDestroy unregisters
		// the same receiver.
		localBroadcastManager.registerReceiver(localReceiver, intentFilter);
		// Stays hidden until eventOnClick makes it visible.
		listView.setVisibility(View.INVISIBLE);
		Calendar cal = Calendar.getInstance();
		month = cal.get(Calendar.MONTH) + 1;
		year = cal.get(Calendar.YEAR);
		layout_fc = getViewById(R.id.layout_fc);
		layTXArea = getViewById(R.id.lay_tixian_area);
		layTXShangHu = getViewById(R.id.lay_shanghu_area);
		tv_back = getViewById(R.id.tv_back);
		scrollView = getViewById(R.id.scrollView);
		radio_group = getViewById(R.id.radio_group);
		rb_fr = getViewById(R.id.rb_fr);
		rb_sh = getViewById(R.id.rb_sh);
		rb_tx = getViewById(R.id.rb_tx);
		valueSHOne = getViewById(R.id.value_shanghu_a);
		valueSHTwo = getViewById(R.id.value_shanghu_b);
		valueSHThree = getViewById(R.id.value_shanghu_c);
		// loadData must run before initDatas, because it sets curr and the bar opens at that
		// index.
		scrollAdapter = new ScrollAdapter(mContext, loadData());
		scrollView.initDatas(scrollAdapter, curr);
	}

	/**
	 * 加载滚动年月数据
	 */
	private ArrayList<String> loadData() {
		ArrayList<String> list = new ArrayList<String>();
		Calendar cal = Calendar.getInstance();
		int _year = cal.get(Calendar.YEAR);
		int _month = cal.get(Calendar.MONTH) + 1;
		int index = -1;
		// Builds count × 12 labels, one per month, for the years after 2014 up to the current
		// year: yearInt runs from _year - count + 1 up to _year. With count 2 and the current
		// month 3, the list holds 24 labels and curr ends at 12 + 2 = 14. If count is zero or
		// less, the list is empty and curr stays 0.
		int count = _year - 2014;
		for (int i = 0; i < count; i++) {
			for (int j = 1; j < 13; j++) {
				index++;
				int yearInt = _year - (count - i - 1);
				int monthInt = j;
				list.add(String.format(getString(R.string.year_month), yearInt,
						monthInt));
				if (_year == yearInt && _month == monthInt) {
					curr = index;
				}
			}
		}
		return list;
	}

	@Override
	protected void eventOnClick() {
		super.eventOnClick();
		// This is checked before the group listener is attached, so the commissions tab is marked
		// without firing onCheckedChanged or sending a request.
		rb_fr.setChecked(true);
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		searchType = "recharge";
		radio_group.setOnCheckedChangeListener(this);
		scrollView.setScrollOnClickListener(this);
		valueSHOne.setOnClickListener(this);
		valueSHTwo.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		valueSHThree.setOnClickListener(this);
		listView.onRefreshComplete();
		listView.setVisibility(View.VISIBLE);
		// "2" opens the merchant-count tab, which shows the counts already held in TuiSHInfo
		// without a request; any other value, or none, opens the withdrawals tab.
		String showWhat = bundle.getString("showWhat");
		if ("2".equals(showWhat)) {
			rb_sh.performClick();
		} else {
			listAdapter = txAdapter;
			// The rb_tx branch of onCheckedChanged, reached through performClick below, also sends
			// 203.
			sendHttpRequest(203);
			rb_tx.performClick();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,

	long id) {
		// Only withdrawal rows react: a row whose status equals the failure literal shows its
		// status message as a toast.
		IRecord rd = (IRecord) parent.getItemAtPosition(position);
		if (rd instanceof TXRecord) {
			TXRecord r = (TXRecord) rd;
			if ("到账失败".equals(r.getStatus())) {
				showToast(r.getStatusMsg());
			}
		}
	}

	@Override
	public PullToRefreshBase.Mode setPullToRefreshBase() {
		return PullToRefreshBase.Mode.DISABLED;
	}

	@Override
	public ABBaseAdapter<IRecord> getListAdapter() {
		txAdapter = new TXRecordAdapter(mContext);
		frAdapter = new FRRecordAdapter(mContext);
		// Both adapters live for the whole activity; the commissions one is shown first, and
		// onCheckedChanged swaps listAdapter between them.
		listAdapter = frAdapter;
		return listAdapter;
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}

	/**
	 * The request of the tab shown: 204 commissions, 203 withdrawals, 202 the merchant counts.
	 */
	private int tabTaskId() {
		return rb_fr.isChecked() ? 204 : rb_sh.isChecked() ? 202 : 203;
	}

	@Override
	protected void sendHttpRequest(int taskId) {
		// The dialog is dismissed in onComplete for tags 202/203/204 and in onException.
		showProgressDialog();
		// Only 202, 203 and 204 build a task; each one sends the merchant number, and the two list
		// requests also ask for page 1.
		Task task = null;
		switch (taskId) {
		case 202:
			task = ApiUtil.getTask(ApiUtil.TUI_SH_DATA_URL, taskId);
			task.addParam("merchantNo", UserData.getInstance().getMerchantNo());
			break;
		case 203:
			task = ApiUtil.getTask(ApiUtil.TUI_TX_RECORD_URL, taskId);
			task.addParam("merchantNo", UserData.getInstance().getMerchantNo());
			task.addParam("p", "1");
			break;
		case 204:
			task = ApiUtil.getTask(ApiUtil.TUI_FR_RECORD_URL, taskId);
			task.addParam("merchantNo", UserData.getInstance().getMerchantNo());
			task.addParam("p", "1");
			break;
		}
		HttpTaskUtil.getInstance().doHttpTask(task, new RequestCallBack() {
			@Override
			public void onComplete(String str, int tag) {
				// The reply is routed by tag to the branch for the request that produced it.
				switch (tag) {
				case 202:
					dismissProgressDialog();
					try {
						JSONObject jsonObject = new JSONObject(str);
						// Prepending "" turns the value into text, so both a boolean true and the
						// string "true" pass; a missing success key throws JSONException and ends
						// in the parse-error toast.
						if ("true".equals("" + jsonObject.get("success"))) {
							// The counts are stored in the singleton before showSHCount reads them
							// back; the list's visibility is left unchanged, so the merchant tab
							// keeps it hidden.
							TuiSHInfo.getInstance().saveInfo(jsonObject);
							showSHCount();
						} else {
							showToast(jsonObject.getString("msg"));
						}
					} catch (JSONException e) {
						showToast("解析异常");
						e.printStackTrace();
					}
					break;
				case 204:
					System.out.println("分润记录>>" + str);
					listView.onRefreshComplete();
					listView.setVisibility(View.VISIBLE);
					dismissProgressDialog();
					try {
						JSONObject jsonObject = new JSONObject(str);
						if (jsonObject != null) {
							String success = "" + jsonObject.get("success");
							if ("true".equals(success)) {
								JSONArray jsAry = jsonObject
										.getJSONArray("shares");

								if (jsAry != null) {
									List<IRecord> mList = ParseUtil
											.getFRRecordList(jsAry);
									// The commissions' own adapter: a reply that comes after a
									// switch to the withdrawals tab fills it, not their list.
									frAdapter.setList(mList);
								}
							} else {
								showToast(jsonObject.getString("msg"));
							}
						}
					} catch (JSONException e) {
						showToast("解析异常");
						e.printStackTrace();
					}
					break;
				case 203:
					System.out.println("提现记录>>" + str);
					listView.onRefreshComplete();
					listView.setVisibility(View.VISIBLE);
					dismissProgressDialog();
					try {
						JSONObject jsonObject = new JSONObject(str);
						if (jsonObject != null) {
							String success = "" + jsonObject.get("success");
							if ("true".equals(success)) {
								JSONArray jsAry = jsonObject
										.getJSONArray("cashs");

								if (jsAry != null) {
									List<IRecord> mList = ParseUtil
											.getTXRecordList(jsAry);
									// Like the commissions branch, this fills txAdapter itself,
									// whatever tab is showing.
									txAdapter.setList(mList);
								}
							} else {
								showToast(jsonObject.getString("msg"));
							}
						}
					} catch (JSONException e) {
						showToast("解析异常");
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			}

			@Override
			public void onException(int tag) {
				showToast("网络异常");
				System.out.println("商户分级结果>>网络异常");
				dismissProgressDialog();
				listView.onRefreshComplete();
				// The rb_sh tab keeps the list hidden.
				listView.setVisibility(tag == 202 ? View.GONE : View.VISIBLE);
			}
		});
	}

	@Override
	public View getHeadView() {
		return null;
	}

	@Override
	public View getEmptyView() {
		return View.inflate(mContext, R.layout.empty_item_record, null);
	}

	public class LocalReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.cn.albeza.record".equals(action)) {
				// Reloads whatever the checked tab shows, so on the merchant tab a broadcast
				// refreshes the grade counts through 202.
				sendHttpRequest(tabTaskId());
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initWidget.
		localBroadcastManager.unregisterReceiver(localReceiver);
	}

	@Override
	public void OnClick(int y, int m) {
		year = y;
		month = m;
		// Toggles the date panel: the first tap builds a DateDialog inside layout_fc, seeded with
		// the tapped year and month, and locks the scroll bar; the next tap hides the panel and
		// unlocks the bar.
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
		year = y;
		month = m;
		// Clears and hides the shown list; the 203 and 204 reply branches and onException make it
		// visible again, while the 202 branch leaves it hidden.
		listAdapter.removeAll();
		showProgressDialog();
		listView.setVisibility(View.GONE);
		sendHttpRequest(tabTaskId());
	}

	@Override
	public void onDateBack(int y, int m, int index) {
		year = y;
		month = m;
		layout_fc.setVisibility(View.GONE);
		// Moves the bar to the index the dialog returned and unlocks it, then reloads the same way
		// as OnSelectClick.
		scrollView.setMoothScrollTo(index);
		scrollView.setEnable(true);
		listAdapter.removeAll();
		showProgressDialog();
		listView.setVisibility(View.GONE);
		sendHttpRequest(tabTaskId());
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_fr:
			// The withdrawal rows are cleared before the commissions adapter takes over the list;
			// the 204 reply then fills frAdapter.
			txAdapter.removeAll();
			listAdapter = frAdapter;
			listView.setAdapter(listAdapter);
			searchType = "recharge";
			layTXArea.setVisibility(View.VISIBLE);
			layTXShangHu.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			sendHttpRequest(204);
			break;
		case R.id.rb_sh:
			// No request is sent here: the counts come from the last 202 reply held in TuiSHInfo,
			// which a broadcast or a date choice on this tab refreshes through tabTaskId.
			layTXArea.setVisibility(View.GONE);
			layTXShangHu.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			showSHCount();
			break;
		case R.id.rb_tx:
			// Mirrors the commissions branch: the commission rows are cleared and the 203 reply
			// fills txAdapter.
			frAdapter.removeAll();
			listAdapter = txAdapter;
			listView.setAdapter(listAdapter);
			searchType = "recharge";
			layTXArea.setVisibility(View.VISIBLE);
			layTXShangHu.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			sendHttpRequest(203);
			break;
		default:
			break;
		}
	}

	public void showSHCount() {
		// Appends 个 to each of the three grade counts read from TuiSHInfo.
		valueSHOne.setTextValue(TuiSHInfo.getInstance().getMerOne() + "个");
		valueSHTwo.setTextValue(TuiSHInfo.getInstance().getMerTwo() + "个");
		valueSHThree.setTextValue(TuiSHInfo.getInstance().getMerThree() + "个");
	}

	@Override
	public void onClick(View v) {
		Bundle bundle;
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		// Each of the three count views opens TuiSHRecordActivity with its own grade, "1" to "3",
		// which that activity sends as the grade parameter of request 205.
		case R.id.value_shanghu_a:
			bundle = new Bundle();
			bundle.putString("grade", "1");
			goActivity(TuiSHRecordActivity.class, bundle);
			break;
		case R.id.value_shanghu_b:
			bundle = new Bundle();
			bundle.putString("grade", "2");
			goActivity(TuiSHRecordActivity.class, bundle);
			break;
		case R.id.value_shanghu_c:
			bundle = new Bundle();
			bundle.putString("grade", "3");
			goActivity(TuiSHRecordActivity.class, bundle);
			break;
		default:
			break;
		}
	}
}
