/*
 * Shows a finance screen whose tiles open web pages in WebViewActivity or launch or download a
 * separate loan app, and shows this month's recharge total. eventOnClick wires the listeners and
 * requests task 11, whose callback writes the formatted allAmount into tv_money. Tapping the loan
 * tile either starts the installed app's launcher activity with the merchant number or starts a
 * download through LoanAppLoadUtil. The download reports progress and its result as messages on
 * handler. isRuning is set before the download and cleared only by handler's success or failure
 * case, so repeat taps are ignored in between.
 */
package com.albeza.box.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import com.div.android.api.HttpTaskUtil;
import com.div.android.api.RequestCallBack;
import com.div.android.api.Task;
import com.div.android.ui.ABBaseFragment;
import com.div.android.util.ABFileUtil;
import com.div.android.util.ScreenSwitch;
import com.albeza.box.api.ApiUtil;
import com.albeza.box.app.R;
import com.albeza.box.app.WebViewActivity;
import com.albeza.box.util.LoanAppLoadUtil;
import com.albeza.box.util.MathUtil;
import com.albeza.box.util.UserData;
import com.albeza.box.util.Util;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 理财/金融Fragment
 */
public class FinanceFragmnet extends ABBaseFragment implements View.OnClickListener
{
	/**
	 * Loan app download bar: shown when a download starts, advanced by what 0 messages, hidden on
	 * success, on failure, or in onStart when no download is running.
	 */
	ProgressBar progress;

	String yiyuanURL = "http://m.yyyb.yibao88.com/index.html?uid=";
	String pinganURL = "http://www.finance-portal.example/pabx_h5/index.html";
	String moneyURL = "http://www.niiwoo.com/h5/project/fast-loan/fast150.html?s=10000-";
	String moneyExplainURL = "http://m.mupay.cn/jsjk/index.html";
	String creditURL = "http://www.finance-portal.example/card/card.html";
	String creditExplainURL = "http://www.finance-portal.example/card/card.html";
	String htzjURL = "https://m.zhangle.com/downloads/index.html?client=cft71&branch=HTC1-9000000251";
	/**
	 * Used both to test whether the loan app is installed and, with lanucherAct, to build the
	 * explicit intent that opens it.
	 */
	String albezaLoanPackage = "cn.albeza.credit";
	String lanucherAct = "cn.albeza.credit.activity.SplashActivity";
	/**
	 * Download address handed to LoanAppLoadUtil when the loan app is not installed.
	 */
	String loadUrl = "http://203.0.113.10:5080/epay/appdownload?type=Android";

	/**
	 * Rebuilt on each launch of the loan app; holds the last intent sent.
	 */
	Intent mIntent = null;

	// 是否正在下载安装包
	boolean isRuning = false;

	@Override
	protected int getLayoutId()
	{
		return R.layout.fragment_finance;
	}

	@Override
	protected void initWidget()
	{
		progress = getViewById(R.id.progress_loan);
	}

	@Override
	protected void eventOnClick()
	{
		// 飞贷
		getViewById(R.id.layout_fd).setOnClickListener(this);
		// 极速借
		getViewById(R.id.layout_jsj).setOnClickListener(this);
		// 还呗
		getViewById(R.id.layout_hb).setOnClickListener(this);

		// 申请信用卡
		getViewById(R.id.iv_xyksq).setOnClickListener(this);

		// 一元购
		getViewById(R.id.iv_qw).setOnClickListener(this);
		// 平安银行
		getViewById(R.id.iv_bx).setOnClickListener(this);
		// 借款应用
		getViewById(R.id.finance_loan_money).setOnClickListener(this);
		// 华泰证券开户点击事件
		getViewById(R.id.iv_zjkh).setOnClickListener(this);

		// Fetches this month's recharge total once the listeners are set; the callback below fills
		// tv_money.
		sendHttpRequest(11);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.finance_loan_money:
				// Checked on every tap, so an app installed after an earlier download is opened
				// directly the next time.
				if (Util.isMobile_spExist(mContext, albezaLoanPackage))
				{
					ComponentName comp = new ComponentName(albezaLoanPackage,
							lanucherAct);
					mIntent = new Intent();
					mIntent.setComponent(comp);
					mIntent.setAction("android.intent.action.VIEW");
					mIntent.putExtra("merchantNo", UserData.getInstance()
							.getMerchantNo());
					startActivity(mIntent); // 已安装则直接打开借款应用
				}
				else
				{
					// Ignores taps while a download is in progress; only handler's success and
					// failure cases clear the flag.
					if (!isRuning)
					{
						// 开启进度条
						progress.setVisibility(View.VISIBLE);
						isRuning = true;
						LoanAppLoadUtil.downLoanFile(mContext, handler,
								loadUrl);
					}
				}
				break;
			case R.id.layout_fd:
				Bundle bundle = new Bundle();
				bundle.putString("title", "飞贷");
				bundle.putString(
						"url",
						"http://xchannel.feidai.com/FeiDaiWebSite/feidai/down/sourcecount?code=96365");
				ScreenSwitch.switchActivity(mContext, WebViewActivity.class,
						bundle);
				break;
			// 极速借
			case R.id.layout_jsj:
				// Task 113 posts businessType 2 to the loan statistics endpoint; its tag matches
				// no case in onComplete, so the response is dropped.
				sendHttpRequest(113);// 用于极速借的数据点击统计,并不处理任何返回值
				bundle = new Bundle();
				bundle.putString("title", "极速借");
				// The merchant number is appended right after the "s=10000-" query value, e.g.
				// merchant 123 gives "...fast150.html?s=10000-123".
				bundle.putString("url",
						moneyURL + UserData.getInstance().getMerchantNo());
				ScreenSwitch.switchActivity(mContext, WebViewActivity.class,
						bundle);
				break;
			// 还呗
			case R.id.layout_hb:
				bundle = new Bundle();
				bundle.putString("title", "还呗");
				bundle.putString(
						"url",
						"http://c.lattebank.com/hbzc/i?p=j&channel=xmsd_landing01&utm_campaign=hb");
				ScreenSwitch.switchActivity(mContext, WebViewActivity.class,
						bundle);
				break;
			case R.id.iv_xyksq:
				sendHttpRequest(113);// 用于信用卡申请的数据点击统计
				bundle = new Bundle();
				bundle.putString("title", "信用卡申请");
				bundle.putString("url", creditURL);
				ScreenSwitch.switchActivity(mContext, WebViewActivity.class,
						bundle);
				break;
			case R.id.iv_qw:
				bundle = new Bundle();
				bundle.putString("title", "一元购");
				// The merchant number becomes the uid query value, followed by a publicKey
				// parameter.
				bundle.putString("url", yiyuanURL
						+ UserData.getInstance().getMerchantNo()
						+ "&publicKey=YOUR_PUBLIC_KEY");
				ScreenSwitch.switchActivity(mContext, WebViewActivity.class,
						bundle);
				break;
			case R.id.iv_bx:
				bundle = new Bundle();
				bundle.putString("title", "平安银行");
				bundle.putString("url", pinganURL);
				ScreenSwitch.switchActivity(mContext, WebViewActivity.class,
						bundle);
				break;

			// 华泰证券点击事件
			case R.id.iv_zjkh:
				bundle = new Bundle();
				bundle.putString("title", "华泰证券");
				bundle.putString("url", htzjURL);
				ScreenSwitch.switchActivity(mContext, WebViewActivity.class,
						bundle);
				break;
			default:
				break;
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// When the app is not installed, the bar stays visible if a download is still running, so
		// returning to the screen mid-download keeps showing progress.
		if (Util.isMobile_spExist(mContext, albezaLoanPackage))
		{
			progress.setVisibility(View.INVISIBLE);
		}
		else
		{
			if (!isRuning)
			{
				progress.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	protected void sendHttpRequest(int taskId)
	{
		Task task = null;
		switch (taskId)
		{
			case 11:
				Calendar cal = Calendar.getInstance();
				// Calendar.MONTH is zero-based, so March reads 2 and is sent as "3".
				int month = cal.get(Calendar.MONTH) + 1;
				int year = cal.get(Calendar.YEAR);
				task = ApiUtil.getTask(ApiUtil.get_record_url, taskId);
				task.addParam("mobileNo", UserData.getInstance().getPhone());
				task.addParam("searchType", "recharge");
				task.addParam("year", String.valueOf(year));
				task.addParam("month", String.valueOf(month));
				break;
			case 112:
				task = ApiUtil.getTask(ApiUtil.LOANSTAT_CODE, 112);
				task.addParam("merchantNo", UserData.getInstance()
						.getMerchantNo());
				task.addParam("businessType", "1");
				break;
			case 113:
				// Cases 112 and 113 build the same task with tag 112 and differ only in
				// businessType, "1" versus "2".
				task = ApiUtil.getTask(ApiUtil.LOANSTAT_CODE, 112);
				task.addParam("merchantNo", UserData.getInstance()
						.getMerchantNo());
				task.addParam("businessType", "2");
				break;
			default:
				break;
		}
		HttpTaskUtil.getInstance().doHttpTask(task, new RequestCallBack()
		{
			@Override
			public void onComplete(String response, int tag)
			{
				// Runs for every tag, so any request in flight closes the progress dialog when it
				// finishes.
				dismissProgressDialog();
				switch (tag)
				{
					// 交易流水单的合计
					case 11:
						JSONObject obj;
						try
						{
							obj = new JSONObject(response);
							// A missing allAmount key or malformed body throws JSONException,
							// which is only printed, leaving tv_money as it was.
							double allAmount = obj.getDouble("allAmount");
							setText(R.id.tv_money,
									MathUtil.twoNumber(allAmount));
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
						break;
					default:
						break;
				}
			}

			@Override
			public void onException(int tag)
			{
				dismissProgressDialog();
			}
		});
	}

	/**
	 * 处理借款应用安装包的下载进度与结果
	 */
	final Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Messages from LoanAppLoadUtil: what 0 carries the progress as an Integer in obj, 1
			// means the download succeeded, 2 means it failed.
			switch (msg.what)
			{
				// 下载成功
				case 1:
					progress.setProgress(0);
					progress.setVisibility(View.INVISIBLE);
					isRuning = false;
					// Opens the downloaded cacheFile with the package-archive MIME type so the
					// system installer takes it.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(
							Uri.fromFile(LoanAppLoadUtil.cacheFile),
							"application/vnd.android.package-archive");
					mContext.startActivity(intent);
					break;
				// 下载失败
				case 2:
					showToast("下载异常，请检查网络是否正常");
					progress.setVisibility(View.INVISIBLE);
					isRuning = false;
					// 删除文件
					ABFileUtil.deleteFile(LoanAppLoadUtil.cacheFile);
					break;
				case 0:
					// obj is cast to Integer, so a what 0 message without an Integer obj throws
					// ClassCastException.
					int pro = (Integer) msg.obj;
					progress.setProgress(pro);
					break;
			}
		};
	};

}
