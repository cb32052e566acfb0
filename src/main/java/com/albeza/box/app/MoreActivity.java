/*
 * Builds the "more" screen, whose weixin and spjc rows are shown or hidden by the configured app
 * type and wired to onClick together with the about and help rows. Each click branches on app type
 * again. A click opens an in-app screen, a help page in WebViewActivity, or a page in an external
 * viewer, or it shows a hotline dialog. Dialling needs CALL_PHONE, which is requested through
 * CheckPermissionUtil with request code 100, and the grant results come back through
 * onRequestPermissionsResult.
 */
package com.albeza.box.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.div.android.dialog.CustomDialog;
import com.div.android.ui.ABBaseActivity;
import com.albeza.box.util.BaseCons;
import com.albeza.box.util.CheckPermissionUtil;
import com.albeza.box.util.ConfigPorperties;
import com.albeza.box.util.UserData;
import com.albeza.box.util.Util;
import com.albeza.box.view.ValueView;

/**
 * @说明 更多
 */
public class MoreActivity extends ABBaseActivity implements View.OnClickListener {

	ValueView value_weixin, value_spjc, value_help;
	View view_weixin, view_spjc, view_help;
	CustomDialog mCustomDialog;
	/**
	 * Permissions passed to CheckPermissionUtil before dialling; holds only CALL_PHONE.
	 */
	private static final String[] PERMISSION = {
			android.Manifest.permission.CALL_PHONE,
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_more;
	}

	@Override
	protected void initWidget() {
		value_weixin = getViewById(R.id.value_weixin);
		value_spjc = getViewById(R.id.value_spjc);
		value_help = getViewById(R.id.value_help);
		view_weixin = getViewById(R.id.view_weixin);
		view_spjc = getViewById(R.id.view_spjc);
		view_help = getViewById(R.id.view_help);
	}

	@Override
	protected void eventOnClick() {
		// The weixin row and its companion view stay only for CJK_VERSION and
		// SHENGQIANBAO_VERSION; every other type hides both.
		if (ConfigPorperties.getInstance().getApptype() != BaseCons.CJK_VERSION && BaseCons.SHENGQIANBAO_VERSION != ConfigPorperties.getInstance().getApptype()) {
			value_weixin.setVisibility(View.GONE);
			view_weixin.setVisibility(View.GONE);
		}

		// The spjc row is always shown for these four app types, one of them the literal 94; for
		// all other types it depends on Util.isDF_Devices.
		if (ConfigPorperties.getInstance().getApptype() == BaseCons.CJK_VERSION || ConfigPorperties.getInstance().getApptype() == 94 || BaseCons.SHENGQIANBAO_VERSION == ConfigPorperties.getInstance().getApptype() || BaseCons.SHENGQIANBAO_SHB_VERSION == ConfigPorperties.getInstance().getApptype()) {
			value_spjc.setVisibility(View.VISIBLE);
			view_spjc.setVisibility(View.VISIBLE);
		} else {
			if (Util.isDF_Devices()) {
				value_spjc.setVisibility(View.VISIBLE);
				view_spjc.setVisibility(View.VISIBLE);
			} else {
				value_spjc.setVisibility(View.GONE);
				view_spjc.setVisibility(View.GONE);
			}
		}
		getViewById(R.id.value_about).setOnClickListener(this);
		value_weixin.setOnClickListener(this);
		value_help.setOnClickListener(this);
		value_spjc.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.value_weixin:
			// Types CJK_VERSION and 94 go straight to AboutWeixinActivity. SHENGQIANBAO_VERSION
			// first needs completed profile data and a non-empty QR code, and shows a toast
			// otherwise. All remaining types get the hotline dialog.
			if (ConfigPorperties.getInstance().getApptype() == BaseCons.CJK_VERSION || ConfigPorperties.getInstance().getApptype() == 94) {
				goActivity(AboutWeixinActivity.class);
			} else {
				if (BaseCons.SHENGQIANBAO_VERSION == ConfigPorperties.getInstance().getApptype()) {
					if (!UserData.getInstance().getImprove()) {
						showToast("请完善资料");
					} else {
						if (TextUtils.isEmpty(UserData.getInstance().getQrCode())) {
							showToast("敬请期待");
						} else {
							goActivity(AboutWeixinActivity.class);
						}
					}
				} else {
					// Only the positive button acts, by requesting the call permission; the dialog
					// shows the same lib_telephone number that will be dialled.
					mCustomDialog = new CustomDialog(mContext);
					mCustomDialog.setTitles("客服热线");
					mCustomDialog.setMessage(getString(R.string.lib_telephone));
					mCustomDialog.setPositiveButton("拨打", new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							reqCallPhonePermission();
						}
					}).setNegativeButton("取消", new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {

						}
					}).show();
				}

			}
			break;
		case R.id.value_about:
			goActivity(AboutActivity.class);
			break;
		case R.id.value_help:
			// Only SHENGQIANBAO_SHB_VERSION gets the sqb help page; both branches pass url and
			// title extras to WebViewActivity.
			if (ConfigPorperties.getInstance().getApptype() == BaseCons.SHENGQIANBAO_SHB_VERSION) {
				Bundle bundle1 = new Bundle();
				bundle1.putString("url", "http://m.vendor-a.example/question_sqb.html");
				bundle1.putString("title", "帮助中心");
				goActivity(WebViewActivity.class, bundle1);
			} else {
				Bundle bundle1 = new Bundle();
				bundle1.putString("url", "http://m.vendor-a.example/question.html");
				bundle1.putString("title", "帮助中心");
				goActivity(WebViewActivity.class, bundle1);
			}
			break;

		case R.id.value_spjc:
			// Each branch builds an ACTION_VIEW intent for a page chosen by app type, with a
			// default page for types not listed; startActivity hands it to whichever app handles
			// the URL.
			if (ConfigPorperties.getInstance().getApptype() == BaseCons.CJK_VERSION) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse("http://m.vendor-a.example/video.html");
				intent.setData(content_url);
				startActivity(intent);
			} else if (ConfigPorperties.getInstance().getApptype() == BaseCons.SHENGQIANBAO_SHB_VERSION) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse("http://m.vendor-a.example/video_sqb.html");
				intent.setData(content_url);
				startActivity(intent);
			} else if (ConfigPorperties.getInstance().getApptype() == 126) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse("http://m.vendor-b.example/stsfb.html");
				intent.setData(content_url);
				startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse("http://m.vendor-a.example/video3.html");
				intent.setData(content_url);
				startActivity(intent);
			}
			break;
		}
	}

	/**
	 * 请求电话权限
	 */
	private void reqCallPhonePermission() {
		try {
			// The callback is stored in a static field of CheckPermissionUtil before the check
			// starts, so it replaces any listener set earlier.
			CheckPermissionUtil.listener = new CheckPermissionUtil.onPermissionListener() {
				@Override
				public void onSuccess() {
					// ACTION_CALL places the call directly rather than opening the dialer, which
					// is why the CALL_PHONE grant is needed first.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + getString(R.string.lib_telephone)));
					mContext.startActivity(intent);
				}

				@Override
				public void onFailure() {
					Toast.makeText(mContext, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
				}
			};
			// Request code 100 here must match the branch in onRequestPermissionsResult.
			CheckPermissionUtil.checkPermission(this, PERMISSION, null, 100);
		} catch (Exception e) {
			e.printStackTrace();
			showToast(getString(R.string.permission_exception));
		}
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Codes 100 and 101 both pass the grant results to verifyPermissions; this screen itself
		// only issues 100.
		if (requestCode == 100) {
			CheckPermissionUtil.verifyPermissions(grantResults);
		} else if (requestCode == 101) {
			CheckPermissionUtil.verifyPermissions(grantResults);
		}
	}
}
