/*
 * Lists the merchants of one grade for the signed-in merchant number. eventOnClick reads "grade"
 * from the launching bundle and sends request 205, whose reply is parsed into shAdapter through
 * listAdapter. The month scroll bar, the date panel and a local broadcast each reload the list
 * through that same request. The top-right view opens TuiSearchActivity for a result, and a
 * returned list replaces the rows. The receiver registered in initWidget is removed in onDestroy.
 */
package com.albeza.box.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.div.android.adapter.ABBaseAdapter;
import com.div.android.api.HttpTaskUtil;
import com.div.android.api.RequestCallBack;
import com.div.android.api.Task;
import com.div.android.ui.ABBaseRefreshActivity;
import com.albeza.box.adapter.SHRecordAdapter;
import com.albeza.box.adapter.ScrollAdapter;
import com.albeza.box.api.ApiUtil;
import com.albeza.box.bean.IRecord;
import com.albeza.box.util.ParseUtil;
import com.albeza.box.util.UserData;
import com.albeza.box.view.DateDialog;
import com.albeza.box.view.ScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TuiSHRecordActivity extends ABBaseRefreshActivity<IRecord>
		implements ScrollView.ScrollOnClickListener, DateDialog.DateDialogBack, View.OnClickListener {
	SHRecordAdapter shAdapter;
	LinearLayout layTXArea, layTXShangHu, layout_fc;
	ScrollView scrollView;
	ScrollAdapter scrollAdapter;
	TextView tv_head,tv_right;
	String searchType, grade;
	/**
	 * curr is set by loadData before initDatas positions the bar; year and month take the last
	 * month chosen.
	 */
	int month, year, curr = 0;
	private LocalReceiver localReceiver;
	private LocalBroadcastManager localBroadcastManager;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_tui_sh_record;
	}

	@Override
	protected void initWidget() {
		super.initWidget();
		localReceiver = new LocalReceiver();
		localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.cn.albeza.record");
		// Any local broadcast with this action reloads the list through request 205 until
		// onDestroy unregisters the receiver.
		localBroadcastManager.registerReceiver(localReceiver, intentFilter);
		listView.setVisibility(View.INVISIBLE);
		Calendar cal = Calendar.getInstance();
		month = cal.get(Calendar.MONTH) + 1;
		year = cal.get(Calendar.YEAR);
		layout_fc = getViewById(R.id.layout_fc);
		layTXArea = getViewById(R.id.lay_tixian_area);
		layTXShangHu = getViewById(R.id.lay_shanghu_area);
		tv_right = getViewById(R.id.tv_right);
		scrollView = getViewById(R.id.scrollView);
		// loadData must run first, since it sets curr, which initDatas uses as the starting index.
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
		// Produces count × 12 month labels for the years after 2014 up to the current one; curr
		// ends at the current month's index, or stays 0 when count is not positive.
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
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		searchType = "recharge";
		scrollView.setScrollOnClickListener(this);
		tv_right.setOnClickListener(this);
		listView.onRefreshComplete();
		listView.setVisibility(View.VISIBLE);
		// grade must be read before the request, because 205 sends it as a parameter; the count
		// views of TuiRecordActivity pass "1" to "3".
		grade = bundle.getString("grade");
		sendHttpRequest(205);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,

			long id) {
		
	}

	@Override
	public PullToRefreshBase.Mode setPullToRefreshBase() {
		return PullToRefreshBase.Mode.DISABLED;
	}

	@Override
	public ABBaseAdapter<IRecord> getListAdapter() {
		// This is the only adapter, so listAdapter is filled both by 205 replies and by search
		// results.
		shAdapter = new SHRecordAdapter(mContext);
		return shAdapter;
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	protected void sendHttpRequest(int taskId) {
		// The dialog is dismissed in onComplete for tag 205 and in onException.
		showProgressDialog();
		Task task = null;
		switch (taskId) {
		// Only 205 builds a task: it sends the merchant number, page 1 and the grade read in
		// eventOnClick.
		case 205:
			task = ApiUtil.getTask(ApiUtil.TUI_SH_RECORD_URL, taskId);
			task.addParam("merchantNo", UserData.getInstance().getMerchantNo());
			task.addParam("p", "1");
			task.addParam("grade", grade);
			break;
		}
		HttpTaskUtil.getInstance().doHttpTask(task, new RequestCallBack() {
			@Override
			public void onComplete(String str, int tag) {
				switch (tag) {
				case 205:
					System.out.println("商户查询>>" + str);
					listView.onRefreshComplete();
					listView.setVisibility(View.VISIBLE);
					dismissProgressDialog();
					try {
						JSONObject jsonObject = new JSONObject(str);
						if (jsonObject != null) {
							String success = "" + jsonObject.get("success");
							// The text comparison accepts a boolean or a string true; a missing
							// success or mers key throws JSONException and ends in the parse-error
							// toast.
							if ("true".equals(success)) {
								JSONArray jsAry = jsonObject.getJSONArray("mers");

								if (jsAry != null) {
									List<IRecord> mList = ParseUtil.getSHRecordList(jsAry);
									// Replaces the rows with the parsed merchants.
									listAdapter.setList(mList);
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
				// Unlike the merchant-count tab of TuiRecordActivity, this always makes the list
				// visible again after a failure.
				listView.setVisibility(View.VISIBLE);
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
				sendHttpRequest(205);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		localBroadcastManager.unregisterReceiver(localReceiver);
	}
	@Override
	public void OnClick(int y, int m) {
		year = y;
		month = m;
		// Toggles the date panel: the first tap builds a DateDialog in layout_fc, seeded with the
		// tapped month, and locks the bar; the next tap hides the panel and unlocks the bar.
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
		// Clears and hides the list; the 205 reply or onException shows it again.
		listAdapter.removeAll();
		showProgressDialog();
		listView.setVisibility(View.GONE);
		sendHttpRequest(205);
	}

	@Override
	public void onDateBack(int y, int m, int index) {
		year = y;
		month = m;
		layout_fc.setVisibility(View.GONE);
		// Moves the bar to the index the dialog returned, then reloads the same way as
		// OnSelectClick.
		scrollView.setMoothScrollTo(index);
		scrollView.setEnable(true);
		listAdapter.removeAll();
		showProgressDialog();
		listView.setVisibility(View.GONE);
		sendHttpRequest(205);
	}

	@Override
	public void onClick(View v) {
		Intent mIntent;
		switch (v.getId()) {
		case R.id.tv_right:
			mIntent = new Intent(mContext, TuiSearchActivity.class);
			// 666 is the request code that onActivityResult checks before taking the search
			// result.
			startActivityForResult(mIntent, 666);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK replaces the rows, using the serializable "resultList" extra; any other
		// result code leaves the list as it was.
		if (requestCode == 666) {
			switch (resultCode) {
			// 如果是RESULT_OK
			case RESULT_OK:
				listView.onRefreshComplete();
				listView.setVisibility(View.VISIBLE);
				List<IRecord> mList = (List<IRecord>) data
						.getSerializableExtra("resultList");
				listAdapter.setList(mList);
				break;
			default:
				break;
			}
		}
	}
}
