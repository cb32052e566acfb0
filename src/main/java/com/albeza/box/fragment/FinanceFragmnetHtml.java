/*
 * Renders the finance screen as a web page rather than native tiles. eventOnClick requests this
 * month's recharge total and configures the WebView. The request callback then loads the page with
 * the merchant number, the formatted amount and the theme color as hex query parameters. The
 * WebViewClient intercepts every clicked link: loan app download links open the installed app or
 * load in place, and all others go to parseLoadURL, which opens them in WebViewActivity. Location
 * requests from the page are answered through a dialog, and onDestroy clears and destroys the
 * WebView.
 */
package com.albeza.box.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.div.android.api.HttpTaskUtil;
import com.div.android.api.RequestCallBack;
import com.div.android.api.Task;
import com.div.android.dialog.CustomDialog;
import com.div.android.log.LogUtils;
import com.div.android.ui.ABBaseFragment;
import com.div.android.util.ScreenSwitch;
import com.albeza.box.api.ApiUtil;
import com.albeza.box.app.R;
import com.albeza.box.app.WebViewActivity;
import com.albeza.box.util.MoneyTools;
import com.albeza.box.util.UserData;
import com.albeza.box.util.Util;

import java.net.URLDecoder;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 理财/金融Fragment
 */
public class FinanceFragmnetHtml extends ABBaseFragment
{

	WebView mWebView;

	/**
	 * Ends in "?" so the callback can append "merchantNo=..." directly.
	 */
	String url = "http://www.finance-portal.example/chaojikuai-jinrong/view-html/financial.html?";

	String loadUrl = "http://203.0.113.10:5080/epay/appdownload?type=Android";
	/**
	 * Either this substring or loadApkFlag in a clicked URL marks it as a loan app download link.
	 */
	String loadTypeFlag = "epay/appdownload?type=Android";
	String loadApkFlag = "epay/upload/app";
	/**
	 * Marker looked for in clicked URLs; the text starting one character after it becomes the page
	 * title.
	 */
	String tempTitle = "yfbTitle";
	String albezaLoanPackage = "cn.albeza.credit";
	String lanucherAct = "cn.albeza.credit.activity.SplashActivity";
	Intent mIntent = null;

	// 处理 webview的下载
	private class MyWebViewDownLoadListener implements DownloadListener
	{

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength)
		{

			// Hands each download URL to whichever app handles ACTION_VIEW for it instead of
			// downloading inside the WebView.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.fragment_finance_h5;
	}

	@Override
	protected void initWidget()
	{
		mWebView = getViewById(R.id.webView);
	}

	@Override
	protected void eventOnClick()
	{
		// Runs before the WebView is set up, but the page itself loads only from this request's
		// callback, so a failed request leaves it blank.
		sendHttpRequest(11);

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// 支持多窗口
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// 启用地理定位
		webSettings.setDatabaseEnabled(true);

		// getDir returns an app-private directory, creating it if needed, and its path serves as
		// the geolocation database location.
		String dir = getActivity().getApplicationContext()
				.getDir("database", Context.MODE_PRIVATE).getPath();
		webSettings.setGeolocationDatabasePath(dir);

		webSettings.setGeolocationEnabled(true); // 启用地理定位

		webSettings.setDomStorageEnabled(true);

		// Closed when page progress reaches 80 or when the request completes or fails, whichever
		// comes first.
		showProgressDialog();

		// 下载链接：已安装借款应用则直接打开，否则在当前页加载；其余链接用新页面打开
		mWebView.setWebViewClient(new WebViewClient()
		{
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				LogUtils.d("点击的url=" + url);

				if (url.contains(loadTypeFlag) || url.contains(loadApkFlag))
				{
					if (Util.isMobile_spExist(mContext, albezaLoanPackage))
					{
						ComponentName comp = new ComponentName(
								albezaLoanPackage, lanucherAct);
						mIntent = new Intent();
						mIntent.setComponent(comp);
						mIntent.setAction("android.intent.action.VIEW");
						mIntent.putExtra("merchantNo", UserData.getInstance()
								.getMerchantNo());
						startActivity(mIntent); // 已安装则直接打开借款应用
					}
					else
					{
						// Not installed: the download URL loads in this WebView, where a download
						// response is handed to MyWebViewDownLoadListener.
						view.loadUrl(url);
					}
				}
				else
				{
					parseLoadURL(url);
				}

				// Returning true for every URL stops the WebView navigating by itself; each link
				// is handled only by the branches above.
				return true;
			}
		});

		mWebView.setWebChromeClient(new WebChromeClient()
		{

			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
				if (newProgress >= 80)
				{
					dismissProgressDialog();
				}
			}

			@Override
			public void onReceivedIcon(WebView view, Bitmap icon)
			{
				super.onReceivedIcon(view, icon);
			}

			@Override
			public void onGeolocationPermissionsShowPrompt(final String origin,
					final GeolocationPermissions.Callback callback)
			{
				// 页面要取位置时先问用户，只对这一次请求有效
				CustomDialog dialog = new CustomDialog(mContext).setTitles("获取位置")
						.setMessage(origin + " 请求获取您的位置信息")
						.setPositiveButton("允许", new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								// The third argument false means the choice is not retained, so
								// the page is asked again on its next request.
								callback.invoke(origin, true, false);
							}
						}).setNegativeButton("拒绝", new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								callback.invoke(origin, false, false);
							}
						});
				dialog.setCancelable(false);
				dialog.show();
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}
		});

		mWebView.setDownloadListener(new MyWebViewDownLoadListener());
	}

	/**
	 * @Description 用 WebViewActivity 打开链接，链接带 yfbTitle 时取其值作标题
	 * @param url
	 */
	private void parseLoadURL(String url)
	{
		String title;
		if (url.contains(tempTitle))
		{
			int size = url.indexOf(tempTitle);
			// Skips the marker's 8 characters plus one more; e.g. "a?yfbTitle=My%20Page" leaves
			// "My%20Page", decoded to "My Page". If decoding throws, the title is left out but the
			// page still opens.
			title = url.substring(size + 9);

			bundle = new Bundle();
			try
			{
				bundle.putString("title", URLDecoder.decode(title, "utf-8"));
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			bundle.putString("url", url);
			ScreenSwitch
					.switchActivity(mContext, WebViewActivity.class, bundle);
		}
		else
		{
			bundle = new Bundle();
			// URLs without the marker open with an empty title.
			bundle.putString("title", "");
			bundle.putString("url", url);
			ScreenSwitch
					.switchActivity(mContext, WebViewActivity.class, bundle);
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	/**
	 * 把颜色资源转成 RRGGBB 形式的十六进制串
	 * @param context
	 * @param id
	 * @return
	 */
	public String changeColor(Context context, int id)
	{

		StringBuffer stringBuffer = new StringBuffer();
		int color = context.getResources().getColor(id);
		// The masks drop alpha; e.g. 0xFF3399CC gives red 0x33, green 0x99 and blue 0xCC, returned
		// as "3399cc".
		int red = (color & 0xff0000) >> 16;
		int green = (color & 0x00ff00) >> 8;
		int blue = (color & 0x0000ff);
		stringBuffer.append(toHexString(red));
		stringBuffer.append(toHexString(green));
		stringBuffer.append(toHexString(blue));
		LogUtils.d("changecolor=" + stringBuffer.toString());
		return stringBuffer.toString();
	}

	private String toHexString(int color)
	{
		// Pads values below 16 to two digits, e.g. 5 becomes "05", so the result is always six
		// characters.
		return color < 0x10 ? "0" + Integer.toHexString(color) : Integer
				.toHexString(color);
	}

	@Override
	protected void sendHttpRequest(int taskId)
	{
		Task task = null;
		switch (taskId)
		{
			case 11:
				Calendar cal = Calendar.getInstance();
				int month = cal.get(Calendar.MONTH) + 1;
				int year = cal.get(Calendar.YEAR);
				task = ApiUtil.getTask(ApiUtil.get_record_url, taskId);
				task.addParam("mobileNo", UserData.getInstance().getPhone());
				task.addParam("searchType", "recharge");
				task.addParam("year", String.valueOf(year));
				task.addParam("month", String.valueOf(month));
				break;
			default:
				break;
		}

		HttpTaskUtil.getInstance().doHttpTask(task, new RequestCallBack()
		{

			@Override
			public void onComplete(String response, int tag)
			{
				dismissProgressDialog();
				switch (tag)
				{
					case 11: // 加载webview 的url
						JSONObject obj;
						try
						{
							obj = new JSONObject(response);
							double allAmount = obj.getDouble("allAmount");
							String temp = MoneyTools.double2Point(allAmount);
							// Produces e.g. "...financial.html?merchantNo=123&amount=<formatted
							// total>&bgcolor=3399cc".
							mWebView.loadUrl(url + "merchantNo="
									+ UserData.getInstance().getMerchantNo()
									+ "&amount=" + temp + "&bgcolor="
									+ changeColor(mContext, R.color.style_color));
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

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Clears cached content, history and child views first; destroy comes last because the
		// WebView cannot be used after it.
		mWebView.freeMemory();
		mWebView.clearSslPreferences();

		mWebView.clearView();
		mWebView.clearFormData();
		mWebView.clearHistory();
		mWebView.clearCache(true);// 清缓存
		mWebView.clearMatches();

		mWebView.removeAllViews();
		mWebView.destroy();
		dismissProgressDialog();
	}

}
