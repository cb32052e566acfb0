/*
 * Shows the user's bound quick-pay cards and lets them unbind one. The list is filled from
 * QuickPayManger's list when listeners are set up, and filled again whenever a local broadcast
 * with the refresh.item action arrives. A long press stores the card's cid and asks for
 * confirmation. Confirming shows a progress dialog and sends task 215 with the cid and a mac; the
 * callback dismisses the dialog and toasts the server's result_msg. The receiver registered in
 * initWidget is removed in onDestroy.
 */
package com.albeza.box.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.div.android.api.HttpTaskUtil;
import com.div.android.api.RequestCallBack;
import com.div.android.api.Task;
import com.div.android.dialog.CustomDialog;
import com.div.android.dialog.DialogUtil;
import com.div.android.ui.ABBaseActivity;
import com.div.android.view.TitleBar;
import com.albeza.box.adapter.BankCardAdapter;
import com.albeza.box.api.ApiUtil;
import com.albeza.box.bean.QuickCardModel;
import com.albeza.box.util.QuickPayManger;

import org.json.JSONException;
import org.json.JSONObject;

/**我的交易卡
*/
public class BankCardActivity extends ABBaseActivity {
	TitleBar titleBar;
	ListView listView;
	BankCardAdapter listAdapter;
	LocalBroadcastManager broadcastManager;
	/**
	 * Set on each long press and read by sendHttpRequest only when the dialog is confirmed, so a
	 * later long press overwrites it and the request uses the last pressed card.
	 */
	String cid;  //卡cid
	@Override
	protected int getLayoutId() {
		return R.layout.activity_bankcard;
	}

	@Override
	protected void initWidget() {
		// Registration here is paired with unregisterReceiver in onDestroy, so the receiver stops
		// getting broadcasts once the activity is destroyed.
		broadcastManager = LocalBroadcastManager.getInstance(mContext);
		IntentFilter intentFilter = new IntentFilter();
		// Only this action is handled. The success broadcast after a delete uses a different
		// action, "com.albeza.bky.app.refresh".
		intentFilter.addAction("com.albeza.bky.app.refresh.item");
		broadcastManager.registerReceiver(localReceiver, intentFilter);
		titleBar = getViewById(R.id.titleBar);
		listView = getViewById(R.id.listView);
		// eventOnClick uses titleBar, listView and listAdapter, so it depends on this method
		// having run first.
		listAdapter  =  new BankCardAdapter(mContext);		
	}

	@Override
	protected void eventOnClick() {
		
		titleBar.setRightTextViewSize(25.0F);
		titleBar.setRightOnClickListener(new TitleBar.RightBtnOnClickListener() {
			
			@Override
			public void onRightClick(View v) {
				goActivity(AddQuickCardActivity.class);
			}
		});
		
		listView.setAdapter(listAdapter);
		// The list is filled once here from the shared manager; later changes show up only when
		// localReceiver receives the refresh.item action.
		listAdapter.setList(QuickPayManger.getInstance().getList());
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				
				QuickCardModel item  = (QuickCardModel) parent.getItemAtPosition(position);
				
				cid = item.getCid();
				
				CustomDialog dialog = DialogUtil.getDoubleCustomDialog(mContext, "删除", "您确定要删除该银行卡", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showProgressDialog();
						sendHttpRequest(215);
					}
				});
				dialog.show();
				return false;
			}
		});
	}

	@Override
	protected void sendHttpRequest(int taskId) {
		Task task = null;
		
		switch (taskId) {
		case 215://解绑银行卡
			task = ApiUtil.getTask(ApiUtil.GET_DELECT_URL, taskId);
			task.addParam("cid", cid);
			
			String[] str = new String[]  {
					"cid"
			};
			
			// The mac is added after cid so that getParams already holds cid when the task derives
			// the mac from it, the listed key array (only cid) and quick_pay_suffix.
			String mac = task.getHMACM(ApiUtil.quick_pay_suffix, task.getParams(), str);
			task.addParam("mac", mac);
			break;

		default:
			break;
		}
		HttpTaskUtil.getInstance().doHttpTask(task, new RequestCallBack() {
			@Override
			public void onComplete(String result, int tag) {
				switch (tag) {
				case 215:
					dismissProgressDialog();
					JSONObject jsonObj;
					try {
						jsonObj = new JSONObject(result);
						// Both branches read result_msg from head, and only SUCCESS also sends the
						// refresh broadcast. A body without head or result_code throws
						// JSONException, which is only logged; the progress dialog was already
						// dismissed before parsing.
						String resultcode = jsonObj.getJSONObject("head").getString("result_code");
						if("SUCCESS".equals(resultcode)){
							String message= jsonObj.getJSONObject("head").getString("result_msg");
							showToast(message);
							LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.albeza.bky.app.refresh"));
						}else{
							String message = jsonObj.getJSONObject("head").getString("result_msg");
							showToast(message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						break;
				}
				
				default:
					break;
				}
			}

			@Override
			public void onException(int tag) {
				dismissProgressDialog();
				showToast("网络异常");
			}
		});
		
		
	}
	
	BroadcastReceiver localReceiver =  new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.albeza.bky.app.refresh.item".equals(action)) {
				listAdapter.setList(QuickPayManger.getInstance().getList());
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		broadcastManager.unregisterReceiver(localReceiver);
	}
}
