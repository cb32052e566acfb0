/*
 * Shows a finance screen with a five-image banner carousel and three tiles. The loan tile starts
 * an external app by explicit component when its package is installed; otherwise it downloads that
 * app's installer and hands the file to the system installer. Download progress reaches the
 * fragment as messages 0, 1 and 2 to the handler. The isRuning flag, shared by onClick, onStart
 * and the handler, stops a second download from starting while one runs. The other two tiles send
 * a request carrying the merchant number and a businessType of "1" or "2", then open a
 * WebViewActivity page without waiting for the reply.
 */
package com.albeza.box.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.div.android.api.HttpTaskUtil;
import com.div.android.api.RequestCallBack;
import com.div.android.api.Task;
import com.div.android.ui.ABBaseFragment;
import com.div.android.util.ABAppUtil;
import com.div.android.util.ABFileUtil;
import com.albeza.box.api.ApiUtil;
import com.albeza.box.app.R;
import com.albeza.box.app.WebViewActivity;
import com.albeza.box.util.LoanAppLoadUtil;
import com.albeza.box.util.UserData;
import com.albeza.box.util.Util;
import com.albeza.box.view.AuotViewPager;
import com.albeza.box.view.Banner;
import com.albeza.box.view.ValueView;

import java.util.ArrayList;
import java.util.List;

public class FinanceFragmnetSQBSHB extends ABBaseFragment implements
		View.OnClickListener {
	String yiyuanURL = "http://m.partner-lottery.example/index.html?uid=";
	String pinganURL = "http://www.payhost.example/pabx_h5/index.html";
	String moneyURL = "http://www.loan-partner.example/h5/project/fast-loan/fast150.html?s=10000";
	String moneyExplainURL="http://m.quickloan.example/jsjk/index.html";
	String creditURL = "http://www.payhost.example/card/card.html";
	String creditExplainURL = "http://www.payhost.example/card/card.html";
	
	Banner buBanner;
	ImageView iv_notice_icon;
	LinearLayout layout_notice;
	ImageView mlayoutMoney,mlayoutCredit;
	RelativeLayout mlayoutLoan;
	ProgressBar progress;
	String phoneNo;
	ValueView tv_view_lxwm;
	View view_lxwm;
	View view_notice_line;
	private AuotViewPager banner_viewpaper;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_finance_sqbshb;
	}

	@Override
	protected void initWidget() {
		banner_viewpaper = getViewById(R.id.banner_viewPager);
		mlayoutLoan = getViewById(R.id.finance_loan_money);
		mlayoutMoney = getViewById(R.id.finance_money);
		mlayoutCredit = getViewById(R.id.finance_credit);
		progress = getViewById(R.id.progress_loan);
		initBanner();
		
		
		int w = ABAppUtil.getDeviceWidth(mContext);
		// The height keeps a 750:200 ratio to the device width, with integer division truncating:
		// a 1080-pixel-wide screen gives 1080*200/750 = 288 pixels.
		int h = w*200/750;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
		banner_viewpaper.setLayoutParams(lp);
	}

	@Override
	protected void eventOnClick() {
		mlayoutLoan.setOnClickListener(this);
		mlayoutMoney.setOnClickListener(this);
		mlayoutCredit.setOnClickListener(this);
	}

	/**
	 * onClick assigns this field and sendHttpRequest then sends it, so it must be set before every
	 * sendHttpRequest call; the taskId argument does not select the request.
	 */
	Task task = null;
	String albezaLoanPackage = "cn.albeza.credit";
	String lanucherAct = "cn.albeza.credit.activity.SplashActivity";
	String loadUrl = "http://203.0.113.10:5080/epay/appdownload?type=Android";
	Intent mIntent = null;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.finance_loan_money:
			// The installed-package check decides between launching the app directly and
			// downloading its installer.
			if (Util.isMobile_spExist(mContext, albezaLoanPackage)) {
				ComponentName comp = new ComponentName(
						albezaLoanPackage,
						lanucherAct);
				mIntent = new Intent();
				mIntent.setComponent(comp);
				// The merchant number travels as the "merchantNo" extra to the launched activity.
				mIntent.setAction("android.intent.action.VIEW");
				mIntent.putExtra("merchantNo", UserData.getInstance()
						.getMerchantNo());
				startActivity(mIntent);
			} else {
				// apk下载代码
				if (!isRuning) {
					// Only handler messages 1 (done) and 2 (error) clear isRuning, so taps made
					// during a download are ignored.
					progress.setVisibility(View.VISIBLE);
					isRuning = true;
					LoanAppLoadUtil.downLoanFile(mContext, handler,
							loadUrl);
				}
			}
			break;

		case R.id.finance_money:
			
			task = ApiUtil.getTask(ApiUtil.LOANSTAT_CODE, 112);
			task.addParam("merchantNo", UserData.getInstance().getMerchantNo());
			task.addParam("businessType", "1");
			// Both callbacks in sendHttpRequest are empty, so the reply is discarded and the web
			// page opens at once.
			sendHttpRequest(112);
			
			bundle = new Bundle();
			bundle.putString("title", getString(R.string.main_tab_text_jr));
			// A hyphen and the merchant number are appended to the end of moneyURL, after its
			// existing query value.
			bundle.putString("url", moneyURL+"-"+UserData.getInstance().getMerchantNo());
			goActivity(WebViewActivity.class, bundle);
			break;

		case R.id.finance_credit:
			
			task = ApiUtil.getTask(ApiUtil.LOANSTAT_CODE, 112);
			task.addParam("merchantNo", UserData.getInstance().getMerchantNo());
			task.addParam("businessType", "2");
			sendHttpRequest(112);
			
			bundle = new Bundle();
			bundle.putString("title", getString(R.string.main_tab_text_jr));
			bundle.putString("url", creditURL);
			goActivity(WebViewActivity.class, bundle);
			break;
		}
	}
	
	private void initBanner(){
		
		List<Banner> list = new ArrayList<Banner>();
		
		Banner banner = new Banner();
		// The first banner has an empty link, unlike the other four.
		banner.link = "";
		banner.resId = R.drawable.banner0;
		list.add(banner);
		
		Banner banner1 = new Banner();
		// The merchant number is appended as the value of the uid query parameter, followed by a
		// publicKey parameter.
		banner1.link = yiyuanURL
				+ UserData.getInstance().getMerchantNo()
				+ "&publicKey=YOUR_PUBLIC_KEY";
		banner1.resId = R.drawable.banner1;
		list.add(banner1);
		
		Banner banner2 = new Banner();
		banner2.link = pinganURL;
		banner2.resId = R.drawable.banner2;
		list.add(banner2);
		
		Banner banner3 = new Banner();
		banner3.link = moneyExplainURL;
		banner3.resId = R.drawable.banner3;
		list.add(banner3);
		
		Banner banner4 = new Banner();
		banner4.link = creditExplainURL;
		banner4.resId = R.drawable.banner4;
		list.add(banner4);
		banner_viewpaper.bindData(list);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (Util.isMobile_spExist(mContext, albezaLoanPackage)) {
			// The bar stays visible only when the package is absent and a download is still
			// running, so returning to the screen mid-download keeps the progress shown.
			progress.setVisibility(View.INVISIBLE);
		} else {
			if (!isRuning) {
				progress.setVisibility(View.INVISIBLE);
			}
		}
	}

	boolean isRuning = false;
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the fragment, and
	 * the download reports progress by sending it messages.
	 */
	final Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// For message 0, obj must hold an Integer progress value, or the cast throws.
				int pro = (Integer) msg.obj;
				progress.setProgress(pro);
				break;
			case 1:
				// 完成后置为0
				progress.setProgress(0);
				progress.setVisibility(View.INVISIBLE);
				isRuning = false;
				// 自动安装
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The finished download at LoanAppLoadUtil.cacheFile is opened with the
				// package-archive MIME type, so the system installer handles it.
				intent.setDataAndType(Uri.fromFile(LoanAppLoadUtil.cacheFile),
						"application/vnd.android.package-archive");
				mContext.startActivity(intent);
				break;
			case 2:
				showToast("下载异常，请检查网络是否正常");
				progress.setVisibility(View.INVISIBLE);
				isRuning = false;
				// On failure the cached file is deleted, so a partial file is not left behind for
				// the next attempt.
				ABFileUtil.deleteFile(LoanAppLoadUtil.cacheFile);
				break;
			}
		}
	};

	@Override
	protected void sendHttpRequest(int taskId) {
		// The same shared task field is sent whatever taskId is passed.
		HttpTaskUtil.getInstance().doHttpTask(task, new RequestCallBack() {

			@Override
			public void onException(int requestTag) {
				

			}

			@Override
			public void onComplete(String result, int requestTag) {
				
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
	}

}
