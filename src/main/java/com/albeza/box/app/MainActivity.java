/*
 * Hosts the four-tab home screen (card, finance, record and user), with each tab's fragment held
 * in the fragments array at the same position as its button in mTabs. initWidget picks the finance
 * fragment by app type, adds the fragments with only the starting one shown, and registers a local
 * broadcast receiver. onTabSelect then swaps the visible fragment and moves the selected state
 * between buttons, keeping currentTabIndex in step. eventOnClick starts location updates that
 * store coordinates in UserData, and onDestroy unregisters the receiver and stops location. The
 * back key asks for confirmation before clearing user data and ending the process.
 */
package com.albeza.box.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.div.android.dialog.CustomDialog;
import com.div.android.dialog.DialogUtil;
import com.div.android.ui.ABBaseActivity;
import com.div.android.util.ABPreferenceUtils;
import com.albeza.box.fragment.CardFragmnet;
import com.albeza.box.fragment.FinanceFragmnet;
import com.albeza.box.fragment.FinanceFragmnetHtml;
import com.albeza.box.fragment.FinanceFragmnetSQBSHB;
import com.albeza.box.fragment.RecordFragmnet;
import com.albeza.box.fragment.UserFragmnet;
import com.albeza.box.util.BaseCons;
import com.albeza.box.util.ConfigPorperties;
import com.albeza.box.util.LocationService;
import com.albeza.box.util.UserData;

/**
 * @说明 主页
 */
public class MainActivity extends ABBaseActivity implements BDLocationListener{
	@Override
	protected int getLayoutId() {
		return R.layout.activity_main;
	}

	private LocationService locationService;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Holds one fragment per tab in button order; slot 1 is the HTML finance fragment for the
	 * three app types tested in initWidget, and the SQBSHB one otherwise.
	 */
	private Fragment[] fragments;

	private UserFragmnet userFragmnet;
	private FinanceFragmnet financeFragmnet;
	private FinanceFragmnetHtml financeFragmnetH5;
	private FinanceFragmnetSQBSHB financeFragmnetSQBSHB;
	private CardFragmnet cardFragmnet;
	private RecordFragmnet recordFragmnet;
	private Button mTabs[];
	/**
	 * Position, in both fragments and mTabs, of the tab now shown; onTabSelect reads it to know
	 * which fragment to hide before overwriting it.
	 */
	private int currentTabIndex;
	/**
	 * Last position chosen by the view overload of onTabSelect; a view id matching no case leaves
	 * the earlier value in place.
	 */
	private int index;
	/**
	 * Number of location results that arrived without an address; it is never reset.
	 */
	private int count=0;
	private RelativeLayout notice_point;
	 /**
	  * One-shot flag read from preferences: when true, the screen opens on the finance tab instead
	  * of the card tab.
	  */
	 private boolean isExper =false;


	@Override
	protected void initWidget() {
		isExper = ABPreferenceUtils.getBooleanParam("is_show_jr", false);
		broadcastManager = LocalBroadcastManager.getInstance(mContext);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.cn.albeza.exit_app");
		intentFilter.addAction("com.cn.albeza.record");
		intentFilter.addAction("com.albeza.box.fragment.UserFragmnet");
		intentFilter.addAction("com.albeza.box.notice.point");
		broadcastManager.registerReceiver(localReceiver, intentFilter);
		
		notice_point = getViewById(R.id.notice_point);
		mTabs = new Button[4];
		mTabs[0] = getViewById(R.id.tab_btn_sk);
		mTabs[1] = getViewById(R.id.tab_btn_jr);
		mTabs[2] = getViewById(R.id.tab_btn_jl);
		mTabs[3] = getViewById(R.id.tab_btn_wo);
		
		cardFragmnet = new CardFragmnet();
		financeFragmnet = new FinanceFragmnet();
		financeFragmnetH5 = new FinanceFragmnetHtml();
		financeFragmnetSQBSHB = new FinanceFragmnetSQBSHB();
		recordFragmnet = new RecordFragmnet();
		userFragmnet = new UserFragmnet();


		// App type selects which finance fragment fills slot 1; the same three-way test is
		// repeated below, so every copy must change together.
		if(BaseCons.CJK_VERSION == ConfigPorperties.getInstance().getApptype() || BaseCons.SHENGQIANBAO_VERSION == ConfigPorperties.getInstance().getApptype() || BaseCons.SHENGQIANBAO_SHB_VERSION == ConfigPorperties.getInstance().getApptype()){
			fragments = new Fragment[] { cardFragmnet, financeFragmnetH5, recordFragmnet, userFragmnet };
		}else{
			fragments = new Fragment[] { cardFragmnet, financeFragmnetSQBSHB, recordFragmnet, userFragmnet };
		}

		if(isExper){ // 跳转到金融页
			// Clearing the preference makes the finance-first start happen only once; the next
			// launch opens the card tab.
			ABPreferenceUtils.saveParam("is_show_jr", false);
			currentTabIndex = 1;
			mTabs[1].setSelected(true);
			if(BaseCons.CJK_VERSION == ConfigPorperties.getInstance().getApptype() || BaseCons.SHENGQIANBAO_VERSION == ConfigPorperties.getInstance().getApptype() || BaseCons.SHENGQIANBAO_SHB_VERSION == ConfigPorperties.getInstance().getApptype()){
				// The card fragment is not added here; onTabSelect adds it the first time tab 0 is
				// chosen, through its isAdded check.
				getSupportFragmentManager().beginTransaction()
						.add(R.id.fragment_container, financeFragmnetH5)
						.add(R.id.fragment_container, recordFragmnet)
						.add(R.id.fragment_container, userFragmnet)
						.hide(recordFragmnet)
						.hide(userFragmnet)
						.show(financeFragmnetH5)
						.commit();
			} else {
				getSupportFragmentManager().beginTransaction()
						.add(R.id.fragment_container, financeFragmnetSQBSHB)
						.add(R.id.fragment_container, recordFragmnet)
						.add(R.id.fragment_container, userFragmnet)
						.hide(recordFragmnet)
						.hide(userFragmnet)
						.show(financeFragmnetSQBSHB)
						.commit();
			}
		} else {
			currentTabIndex = 0;
			mTabs[0].setSelected(true);
			if(BaseCons.CJK_VERSION == ConfigPorperties.getInstance().getApptype() || BaseCons.SHENGQIANBAO_VERSION == ConfigPorperties.getInstance().getApptype() || BaseCons.SHENGQIANBAO_SHB_VERSION == ConfigPorperties.getInstance().getApptype()){
				// All four fragments are added up front, with only the card fragment left visible.
				getSupportFragmentManager()
						.beginTransaction()
						.add(R.id.fragment_container, cardFragmnet)
						.add(R.id.fragment_container, financeFragmnetH5)
						.add(R.id.fragment_container, recordFragmnet)
						.add(R.id.fragment_container, userFragmnet)
						.hide(recordFragmnet)
						.hide(financeFragmnetH5)
						.hide(userFragmnet)
						.show(cardFragmnet).commit();
			} else {
				getSupportFragmentManager()
						.beginTransaction()
						.add(R.id.fragment_container, cardFragmnet)
						.add(R.id.fragment_container, financeFragmnetSQBSHB)
						.add(R.id.fragment_container, recordFragmnet)
						.add(R.id.fragment_container, userFragmnet)
						.hide(recordFragmnet)
						.hide(financeFragmnetSQBSHB)
						.hide(userFragmnet)
						.show(cardFragmnet).commit();
			}
		}
	}


	@Override
	protected void eventOnClick() {
		// 百度定位
		locationService = new LocationService(getApplicationContext());
		locationService.registerListener(this);
		locationService.setLocationOption(locationService.getDefaultLocationClientOption());
		locationService.start();// 定位SDK
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This action differs from "com.cn.albeza.exit_app", so this activity's own receiver
		// ignores it.
		broadcastManager.sendBroadcast(new Intent("com.cn.albeza.exit"));
	}

	/**
	 * Click handler for the four tab buttons; it maps each button id to its position in fragments
	 * and mTabs.
	 */
	public void onTabSelect(View view) {
		switch (view.getId()) {
		case R.id.tab_btn_sk:
			index = 0;
			break;
		case R.id.tab_btn_jr:
			index = 1;
			break;
		case R.id.tab_btn_jl:
			index = 2;
			break;
		case R.id.tab_btn_wo:
			index = 3;
			break;
		}
			onTabSelect(index);

	}

	public void onTabSelect(int index) {
	// Choosing the tab already shown skips the transaction but still refreshes the button
	// selection.
	if (currentTabIndex != index) {
			FragmentTransaction trx = getSupportFragmentManager()
					.beginTransaction();
			trx.hide(fragments[currentTabIndex]);
			// Adds fragments lazily, which covers any fragment initWidget left out, such as the
			// card fragment when the screen started on finance.
			if (!fragments[index].isAdded()) {
				trx.add(R.id.fragment_container, fragments[index]);
			}
			// commitAllowingStateLoss lets a switch requested by a broadcast go through even after
			// the activity state was saved, instead of throwing.
			trx.show(fragments[index]).commitAllowingStateLoss();
		}
		// For a switch from 0 to 3, button 0 is deselected and button 3 is selected before
		// currentTabIndex becomes 3.
		mTabs[currentTabIndex].setSelected(false);
		// 把当前tab设为选中状态
		mTabs[index].setSelected(true);
		currentTabIndex = index;
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		broadcastManager.unregisterReceiver(localReceiver);
		// 停止定位，已销毁的页面不再接收定位结果
		locationService.stop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Only the key-down event opens the dialog and consumes the key; other back-key
			// actions fall through to the default handling.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				CustomDialog exitDialog = DialogUtil.getDoubleCustomDialog(
						mContext, R.string.albeza_dialog_exit,R.string.app_dialog_exit_message,
						new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// Clears the in-memory user data first, then ends the whole
								// process rather than only finishing this activity.
								UserData.getInstance().clear();
								android.os.Process.killProcess(android.os.Process.myPid());
								System.exit(0);
								finish();
							}
						});
				exitDialog.show();
				return true;
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 接收定位SDK通知的地位信息
	 */
	@Override
	public void onReceiveLocation(BDLocation location) {
		// Results with an empty address count as failures, and location stops on the second one.
		// The count runs over the listener's lifetime, not in a row: empty, valid, empty gives
		// count 2 and stops; a third empty result raises count to 3 without calling stop again.
		if (null != location) {
			String str = location.getAddrStr();
			if(TextUtils.isEmpty(str)){
				count ++ ;
				if(count ==2){
					locationService.stop();  //  定位不成功，关闭定位 
				}
			}else{
				// Only a result with a non-empty address updates the stored coordinates.
				UserData.getInstance().setLatitude(location.getLatitude());
				UserData.getInstance().setLongtitude(location.getLongitude());
			}
		}
	}
	
	

	BroadcastReceiver localReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.cn.albeza.exit_app".equals(action)) {
				finish();
			} else if ("com.albeza.box.fragment.UserFragmnet".equals(action)) {
				// Routes through the view overload, so the user tab's button id maps to index 3.
				onTabSelect(mTabs[3]);
			}else if ("com.albeza.box.notice.point".equals(action)) {
				// The "tag" extra defaults to false, so a broadcast without it hides the notice
				// dot.
				boolean isShow =  intent.getBooleanExtra("tag", false);
				if(isShow){
					notice_point.setVisibility(View.VISIBLE);
				}else{
					notice_point.setVisibility(View.GONE);
				}
			}
		}
	};
}
