/*
 * Runs the account page of the app: a masked phone number, an avatar, the account-review status, a
 * notice row, a WeChat-unbind banner and the "super push" rows. onStart loads the avatar from
 * disk, then either shows the cached open status or starts the request chain 12 then 201, which
 * refreshes FaceInfo and UserData before showStatus runs. For CJK_VERSION apps it also asks for
 * notices (19), merchant push data (207) and, when enough days have passed, the WeChat binding
 * state (111). Every response comes back through one callback keyed by task id. Red-dot state
 * lives in preferences under the user's phone plus a suffix, and showTag merges it with isRead
 * into a broadcast.
 */
package com.albeza.box.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.div.android.api.HttpTaskUtil;
import com.div.android.api.RequestCallBack;
import com.div.android.api.Task;
import com.div.android.bitmap.Bimp;
import com.div.android.dialog.CustomDialog;
import com.div.android.imageloader.ImageLoaderUtils;
import com.div.android.ui.ABBaseFragment;
import com.div.android.util.ABFileUtil;
import com.div.android.util.ABPreferenceUtils;
import com.div.android.view.CircleImageView;
import com.albeza.box.api.ApiUtil;
import com.albeza.box.app.AccActivity;
import com.albeza.box.app.MoreActivity;
import com.albeza.box.app.NoteSetp1Activity;
import com.albeza.box.app.NoticeActivity;
import com.albeza.box.app.R;
import com.albeza.box.app.SettingActivity;
import com.albeza.box.app.TuiShareActivity;
import com.albeza.box.app.TuiShouYiActivity;
import com.albeza.box.app.WebViewActivity;
import com.albeza.box.bean.FaceInfo;
import com.albeza.box.bean.Notice;
import com.albeza.box.bean.ParseResult;
import com.albeza.box.bean.TuiSHInfo;
import com.albeza.box.util.BaseCons;
import com.albeza.box.util.CardTools;
import com.albeza.box.util.ConfigPorperties;
import com.albeza.box.util.ParseUtil;
import com.albeza.box.util.TimeUtil;
import com.albeza.box.util.UserData;
import com.albeza.box.util.Util;
import com.albeza.box.view.ValueView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every tappable row; onClick dispatches on the view id, and the
 * dialogs add their own anonymous listeners.
 */
public class UserFragmnet extends ABBaseFragment implements OnClickListener {

	CircleImageView iv_head;
	/**
	 * file is the capture target for the latest camera shot, renamed on each selectCamera call.
	 * fileCamera is the folder that holds captures and the avatar saved as <phone>.jpg.
	 */
	File file, fileCamera;
	String phoneNo;
	ImageButton ibtn_x;
	/**
	 * Both come from a task 111 response in which the account is not bound. The URL opens from the
	 * banner, and the day count is stored when the banner is closed.
	 */
	String weixinUnBindNoticeUrl, weixinUnBindNoticeBlankDays;

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult: camera
	 * capture, album pick, crop.
	 */
	private final int PHOTO_PZ = 10;
	private final int PHOTO_XC = 20;
	private final int PHOTO_CJ = 30;

	ValueView tv_view_zhzl;
	ValueView tv_view_lxwm;
	ValueView tv_view_shouyi, tv_view_invite, tv_view_skq;
	View view_zhzl_line, view_lxwm;
	TextView tv_weixinhint;// 微信
	TextView tv_weixinDetail;// 微信
    private static final String[] PERMISSION = new String[]{
            Manifest.permission.CALL_PHONE,
    };
    //0 客服热线 1 收款器电话 拨号
    public int phone_flag = 0;
	LinearLayout layout_notice, layout_nobind_notice;
	ImageView iv_notice_icon;
	View view_shouyi_line, view_invite_line, view_skq_line, view_notice_line;
	/**
	 * Notices from task 19, handed whole to NoticeActivity; only the first entry decides the
	 * unread state.
	 */
	ArrayList<Notice> list = new ArrayList<Notice>();
	/**
	 * Holds the newest notice's preference flag, which defaults to true until the notice row is
	 * opened; true lights the red tag and the "hold" notice icon.
	 */
	boolean isRead;
	boolean weixinUnBindNoticeRed = false;
	/**
	 * These are key suffixes, not values. Each is appended to the user's phone number, so every
	 * account keeps its own banner and red-dot state.
	 */
	String weixinStartDate = "StartDate";
	String days = "weixinUnBindNoticeBlankDays";
	String redPoint = "redPoint";
	String redPoint_isused = "redPoint_isused";

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_user;
	}

	@Override
	protected void initWidget() {
		iv_notice_icon = getViewById(R.id.iv_notice_icon);
		tv_view_zhzl = getViewById(R.id.value_zhzl);
		view_zhzl_line = getViewById(R.id.view_zhzl_line);

		tv_view_shouyi = getViewById(R.id.value_shouyi);
		view_shouyi_line = getViewById(R.id.view_shouyi_line);
		tv_view_invite = getViewById(R.id.value_invite);
		view_invite_line = getViewById(R.id.view_invite_line);
		tv_view_skq = getViewById(R.id.value_skq);
		view_skq_line = getViewById(R.id.view_skq_line);

		iv_head = getViewById(R.id.iv_head);

		tv_view_lxwm = getViewById(R.id.value_lxwm);
		view_lxwm = getViewById(R.id.view_lxwm);
		getViewById(R.id.value_setting).setOnClickListener(this);
		getViewById(R.id.value_more).setOnClickListener(this);
		tv_view_lxwm.setOnClickListener(this);

		// 消息
		view_notice_line = getViewById(R.id.view_notice_line);
		layout_nobind_notice = getViewById(R.id.layout_weixin_nobind_notice);
		layout_notice = getViewById(R.id.layout_notice);
		layout_notice.setOnClickListener(this);
		tv_weixinhint = getViewById(R.id.tv_weixin_hint2);
		tv_weixinDetail = getViewById(R.id.tv_weixin_detail);
		ibtn_x = getViewById(R.id.ibtn_x);

		// The same folder serves camera captures, crop output and the avatar read in onStart.
		fileCamera = new File(ABFileUtil.SD_CARD_PATH, "albeza");

		// On DF devices the contact row and its divider are removed.
		if (Util.isDF_Devices()) {
			tv_view_lxwm.setVisibility(View.GONE);
			view_lxwm.setVisibility(View.GONE);
		}

		// For any app type other than CJK_VERSION the banner, the notice row and the push rows are
		// hidden. onStart sends none of the requests that could show them again.
		if (BaseCons.CJK_VERSION != ConfigPorperties.getInstance().getApptype()) {

			layout_nobind_notice.setVisibility(View.GONE);
			hideNoticeView();
			hideTuiView();
		}

	}

	@Override
	protected void eventOnClick() {
		// The setting, more, contact and notice rows already got this listener in initWidget.
		tv_view_zhzl.setOnClickListener(this);
		tv_view_shouyi.setOnClickListener(this);
		tv_view_invite.setOnClickListener(this);
		tv_view_skq.setOnClickListener(this);

		iv_head.setOnClickListener(this);

		tv_weixinhint.setOnClickListener(this);
		tv_weixinDetail.setOnClickListener(this);
		ibtn_x.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.value_shouyi:
			goActivity(TuiShouYiActivity.class);
			break;
		case R.id.value_invite:
			goActivity(TuiShareActivity.class);
			break;
		case R.id.value_skq:
			callPhoneGetSKQDialog();
			break;
		case R.id.layout_notice:
			Bundle bundle = new Bundle();
			// The whole list goes along, so NoticeActivity shows what the last task 19 returned.
			bundle.putParcelableArrayList("notice", list);
			goActivity(NoticeActivity.class,bundle);

			if (list.size() > 0) {
				Notice notice = list.get(0);
				// Saving false under title+id is the same key task 19 reads. The same newest
				// notice then stays read, while a new one has a new key and starts unread again.
				String key = notice.getNoticeTitle() + notice.getId();
				ABPreferenceUtils.saveParam(key, false);
				isRead = false;
				showTag();
			}

			break;
		case R.id.value_zhzl:
			// Users who have not finished their profile go to NoteSetp1Activity. DF pos types go
			// straight to AccActivity. All others need isCheck first, and while it is false a tap
			// only restarts the status check.
			if (UserData.getInstance().getImprove()) {
				if (BaseCons.POSTYPE_DF != ConfigPorperties.getInstance().getPostype()) {
					if (isCheck) {
						// 超过自动审核次数时提示人工审核
						if (overTime && "3".equals(UserData.getInstance().getOpenStatus())
								&& "2".equals(FaceInfo.getInstance().getCheckType())) {
							showAutoDialog();
						} else {
							goActivity(AccActivity.class);
						}
					} else {
						showToast("状态获取中请稍候");
						checkOpenStatus();
					}
				} else {
					goActivity(AccActivity.class);
				}

			} else {
				goActivity(NoteSetp1Activity.class);
			}
			break;
		case R.id.value_setting:
			goActivity(SettingActivity.class);
			break;
		case R.id.value_more:
			goActivity(MoreActivity.class);
			break;
		case R.id.value_lxwm:
			// SQB app types dial the merchant's own number, which requires a finished profile and
			// a non-empty number. Other types dial the number from the string resources.
			if (Util.isSQB(ConfigPorperties.getInstance().getApptype())) {
				if (!UserData.getInstance().getImprove()) {
					showToast("请完善资料");
				} else if (TextUtils.isEmpty(UserData.getInstance().getMerchangPhoneNo())) {
					showToast("敬请期待");
				} else {
					phoneNo = UserData.getInstance().getMerchangPhoneNo();
					callPhoneDialog();
				}
			} else {
				phoneNo = getString(R.string.lib_telephone);
				callPhoneDialog();
			}
			break;
		case R.id.tv_weixin_hint2:
			// 消红点
			ABPreferenceUtils.saveParam(UserData.getInstance().getPhone() + redPoint, false);
			ABPreferenceUtils.saveParam(UserData.getInstance().getPhone() + redPoint_isused, true);
			showTag();
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(weixinUnBindNoticeUrl);
			intent.setData(content_url);
			startActivity(intent);
			break;
		case R.id.tv_weixin_detail:
			// Same handling as the hint text: the dot is cleared for good and the unbind page
			// opens.
			ABPreferenceUtils.saveParam(UserData.getInstance().getPhone() + redPoint, false);
			ABPreferenceUtils.saveParam(UserData.getInstance().getPhone() + redPoint_isused, true);
			showTag();
			Intent intent2 = new Intent();
			intent2.setAction("android.intent.action.VIEW");
			Uri content_url2 = Uri.parse(weixinUnBindNoticeUrl);
			intent2.setData(content_url2);
			startActivity(intent2);
			break;
		case R.id.ibtn_x:
			// Closing the banner clears the dot without marking it used, so a later unbound reply
			// lights it again.
			ABPreferenceUtils.saveParam(UserData.getInstance().getPhone() + redPoint, false);
			ABPreferenceUtils.saveParam(UserData.getInstance().getPhone() + redPoint_isused, false);
			showTag();
			layout_nobind_notice.setVisibility(View.GONE);
			// The close time and the server's blank-day count are what onStart compares against.
			// For example, with "3" stored, task 111 is skipped until TimeUtil.getDayToDay reports
			// more than 3 days since this moment.
			ABPreferenceUtils.saveParam(UserData.getInstance().getPhone() + weixinStartDate,
					TimeUtil.getCurrentTime("yyyy-MM-dd HH:mm"));
			ABPreferenceUtils.saveParam(UserData.getInstance().getPhone() + days, weixinUnBindNoticeBlankDays);
			break;
		// 更换头像：拍照或相册，照片和裁剪结果都存到 fileCamera 下
		case R.id.iv_head:
			// Created before either choice so the camera and the avatar write can both use the
			// folder.
			fileCamera.mkdirs();
			new CustomDialog(mContext).setTitles("更换头像").setPositiveButton("拍照", new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectCamera();
				}
			}).setNegativeButton("相册", new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectAlbum();
				}
			}).show();
			break;
		}

	}

	/**
	 * Shows phoneNo as the hotline. "Dial" sets phone_flag 0 and asks for the phone permissions
	 * under request code 100. The result then reaches doSomething or doFailSomething through
	 * onRequestPermissionsResult.
	 */
	private void callPhoneDialog() {
		CustomDialog mCustomDialog = new CustomDialog(mContext);
		mCustomDialog.setTitles("客服热线");
		mCustomDialog.setMessage(phoneNo);
		mCustomDialog.setPositiveButton("拨打", new OnClickListener() {
			@Override
			public void onClick(View v) {
                phone_flag = 0;
                PermissionGen.needPermission(UserFragmnet.this, 100, new String[]{
                                Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.CALL_PHONE
                        }
                );
			}
		}).setNegativeButton("取消", null).show();

	}

	/**
	 * 申请购买刷卡器的提示
	 */
	private void callPhoneGetSKQDialog() {

        // OEM merchants get a dial button for the agent's phone, the others a button that opens
        // the mall page in WebViewActivity. In both cases JSONObject.get throws when "agent_name"
        // or "phone" is missing, so a toast appears in place of the dialog.
        if (TuiSHInfo.getInstance().isOem()) {
            try {
                CustomDialog mCustomDialog = new CustomDialog(mContext);
                mCustomDialog.setTitles("温馨提示");
                mCustomDialog.setMessage("申请购买刷卡器，请联系授权销售商:\n"
                        + TuiSHInfo.getInstance().getAgentInfo().get("agent_name")
                        + "\n联系电话:"
                        + TuiSHInfo.getInstance().getAgentInfo().get("phone")
                        + "\n服务时间:工作日9:00—18:00");
                mCustomDialog.setPositiveButton("拨打", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flag 1 makes doSomething read the agent phone again, not phoneNo.
                        phone_flag = 1;
                        PermissionGen.needPermission(UserFragmnet.this, 100, new String[]{
                                        Manifest.permission.READ_PHONE_STATE,
                                        Manifest.permission.CALL_PHONE
                                }
                        );

                    }
                }).setNegativeButton("取消", null).show();
            } catch (JSONException e) {
                showToast("解析异常，可能数据为空");
                e.printStackTrace();
            }
        } else {
            try {
                CustomDialog mCustomDialog = new CustomDialog(mContext);
                mCustomDialog.setTitles("温馨提示");
                mCustomDialog.setMessage("申请购买刷卡器，请联系授权销售商:\n"
                        + TuiSHInfo.getInstance().getAgentInfo().get("agent_name")
                        + "\n联系电话:"
                        + TuiSHInfo.getInstance().getAgentInfo().get("phone")
                        + "\n服务时间:工作日9:00—18:00");
                mCustomDialog.setPositiveButton("去商城", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle=new Bundle();
                        bundle.putString("url","http://shop.example/mall");
                        bundle.putString("title", "商城");
                        goActivity(WebViewActivity.class,bundle);
                    }
                }).setNegativeButton("取消", null).show();
            } catch (JSONException e) {
                showToast("解析异常，可能数据为空");
                e.printStackTrace();
            }
        }


    }

	/**
	 * "Manual review" restarts the profile flow at NoteSetp1Activity; cancel only closes the
	 * dialog.
	 */
	public void showAutoDialog() {
		CustomDialog mCustomDialog = new CustomDialog(mContext);
		mCustomDialog.setTitles("温馨提示");
		mCustomDialog.setMessage("您已超过最大自动审核次数，请使用'人工审核'申请方式");
		mCustomDialog.setPositiveButton("人工审核", new OnClickListener() {
			@Override
			public void onClick(View v) {
				goActivity(NoteSetp1Activity.class);
			}
		}).setNegativeButton("取消", new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		}).show();

	}

	/**
	 * isCheck is false while the status chain runs, and the account row waits for it. overTime is
	 * set by showStatus once the auto-review count reaches its limit.
	 */
	boolean overTime = false;
	boolean isCheck = false;

	@Override
	public void onStart() {
		super.onStart();

		// The phone number shown is masked by CardTools.
		setText(R.id.tv_phone, CardTools.hidePhoneNumWithStar(UserData.getInstance().getPhone()));
		// The path matches the file written in onActivityResult, so a saved avatar comes back on
		// each start. decodeFile yields null when the file is absent, and the default head is
		// shown.
		String head_url = fileCamera.getAbsolutePath() + File.separator + UserData.getInstance().getPhone() + ".jpg";
		Bitmap bitmap = BitmapFactory.decodeFile(head_url);
		if (bitmap != null) {
			iv_head.setImageBitmap(bitmap);
		} else {
            iv_head.setImageResource(R.drawable.default_head_bg);
		}

		// A cached success with a finished profile needs no network. Any other state runs the 12
		// then 201 chain, which ends in showStatus.
		if ("1".equals(UserData.getInstance().getOpenStatus())
				&& UserData.getInstance().getImprove()) {
			showStatus();
		} else {
			checkOpenStatus();
		}

		// The label is set at once from the cached status; showStatus may change it when the chain
		// ends.
		if ("1".equals(UserData.getInstance().getOpenStatus())
				&& UserData.getInstance().getImprove()) {
			tv_view_zhzl.setTextValue("审核成功");
		} else if ("3".equals(UserData.getInstance().getOpenStatus())) {
			tv_view_zhzl.setTextValue("审核失败");
		} else if ("10".equals(UserData.getInstance().getOpenStatus())) {
			tv_view_zhzl.setTextValue("待完善");
		} else {
			tv_view_zhzl.setTextValue("审核中");
		}

		// showTag runs first with the stored flags, then task 19 refreshes the notice state.
		if (BaseCons.CJK_VERSION == ConfigPorperties.getInstance().getApptype()) {
			showTag();
			sendHttpRequest(19);
			// When the banner was never closed, the default start time and "0" days are compared.
			if (TimeUtil.getDayToDay(TimeUtil.getCurrentTime("yyyy-MM-dd HH:mm"),
					ABPreferenceUtils.getStringParam(UserData.getInstance().getPhone() + weixinStartDate,
							"00-00-00 00:00"),
					"yyyy-MM-dd HH:mm") > Long
							.parseLong(ABPreferenceUtils.getStringParam(UserData.getInstance().getPhone() + days, "0"))) {
				// 走网络
				sendHttpRequest(111);
			} else {
				layout_nobind_notice.setVisibility(View.GONE);
			}
			// 超级推商户信息
			sendHttpRequest(207);
		}
	}

	/**
	 * Resetting both flags before the request makes account-row taps wait for this round's result
	 * and not reuse an old overTime.
	 */
	private void checkOpenStatus() {
		isCheck = false;
		overTime = false;
		sendHttpRequest(12);
	}

	/**
	 * Maps the open status to a label: "1" with a finished profile is success, "3" is failure,
	 * "10" is to be completed, and anything else is in review. The "3" branch leaves isCheck as it
	 * is; it is reached only from task 201, which sets isCheck first.
	 */
	private void showStatus() {
		if ("1".equals(UserData.getInstance().getOpenStatus())
				&& UserData.getInstance().getImprove()) {
			tv_view_zhzl.setTextValue("审核成功");
			isCheck = true;
		} else if ("3".equals(UserData.getInstance().getOpenStatus())) {
			tv_view_zhzl.setTextValue("审核失败");
			if ("2".equals(FaceInfo.getInstance().getCheckType())) {
				FaceInfo info = FaceInfo.getInstance();
				int times = 0;
				int number = 0;
				// A parse failure keeps 0 for what is left. For example, regCount "5" with an
				// unreadable limit gives 5 >= 0, so the quota counts as used up.
				try {
					times = Integer.parseInt(info.getRegCountHT());
					number = Integer.parseInt(info.getSingleMerchTimes());
				} catch (Exception e) {
				}

				// With the switch on and, say, times 3 against a limit of 3, the switch is turned
				// off here and overTime is set. Task 12 turns the switch on again for check type
				// "2".
				if ("1".equals(info.getAutoCheckSwitch()) && times >= number) {
					info.setAutoCheckSwitch("0");
					overTime = true;
				}
			}
		} else if ("10".equals(UserData.getInstance().getOpenStatus())) {
			tv_view_zhzl.setTextValue("待完善");
			isCheck = true;
		} else {
			isCheck = true;
			tv_view_zhzl.setTextValue("审核中");
		}
	}

	@Override
	protected void sendHttpRequest(int taskId) {
		Task task = null;
		switch (taskId) {
		case 12:
			task = ApiUtil.getTask(ApiUtil.get_accinfo_url, taskId);
            task.addParam("mobile", UserData.getInstance().getPhone());
            task.addParam("merchant_no", UserData.getInstance().getMerchantNo());

            // The HMAC is computed over the parameters added so far, so mobile and merchant_no
            // must be added before it and the hmac itself after it.
            String hmac = task.getHMACM("API", "ACCOUNTCLIENT", task.getParams());
            task.addParam("hmac", hmac);

			break;
		case 201:
			task = ApiUtil.getTask(ApiUtil.USER_FACE_CONFIG_URL, taskId);
			String sn = UserData.getInstance().getTerminal_no();
			// When no terminal number is stored, a fixed serial is sent in its place.
			if (TextUtils.isEmpty(sn)) {
				sn = "123321";
			}
			task.addParam("sn", sn);
			task.addParam("merchant_no", UserData.getInstance().getMerchantNo());
			break;
		case 19:
			task = ApiUtil.getTask(ApiUtil.get_notice_url, taskId);
            task.addParam("merchantNo", UserData.getInstance().getMerchantNo());
            // Asks for the first page of at most 10 notices.
            task.addParam("page", "1");
            task.addParam("count", "10");

			break;
		case 111:
            task = ApiUtil.getTask(ApiUtil.WEIXIN_BIND_CODE, taskId);
            task.addParam("mobile", UserData.getInstance().getPhone());

			break;
		case 207:
			task = ApiUtil.getTask(ApiUtil.TUI_STATE_URL, taskId);
			task.addParam("merchantNo", UserData.getInstance().getMerchantNo());
			break;
		}

		HttpTaskUtil.getInstance().doHttpTask(task, new RequestCallBack() {

			@Override
			public void onComplete(String str, int tag) {
				switch (tag) {
				// The check type is updated only on success, but task 201 follows in every case,
				// so the status is always refreshed.
				case 12:
					ParseResult result = ParseUtil.getParseResult(str);
					if(result.isSucceed()){
						if ("2".equals(ParseUtil.getAccount(result.getBody()).getCheck_type())) {
							FaceInfo.getInstance().setAutoCheckSwitch("1");
							FaceInfo.getInstance().setCheckType("2");
						} else {
							FaceInfo.getInstance().setAutoCheckSwitch("0");
							FaceInfo.getInstance().setCheckType("1");
						}
						UserData.getInstance().saveUserInfo();
					}
					sendHttpRequest(201);
					break;
				case 201:

					try {
						JSONObject js = new JSONObject(str);
						if (js != null) {
							JSONObject header = js.getJSONObject("header");
							JSONObject body = js.getJSONObject("body");
							// header.get returns the raw value, so this matches only when succeed
							// arrives as the string "true".
							if ("true".equals(header.get("succeed"))) {
								FaceInfo faceInfo = FaceInfo.getInstance();
								faceInfo.saveInfo(body);
								UserData.getInstance().setOpenStatus(body.getString("open_status"));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// Set even when parsing failed, so the account row becomes usable with
					// whatever status is cached.
					isCheck = true;
					showStatus();
					break;
				case 19:
					// The list is replaced each time. isRead is recomputed only when the list is
					// not empty; an empty reply keeps the previous value.
					list.clear();
					list.addAll(ParseUtil.getNoticeList(str));
					if (list.size() > 0) {
						Notice notice = list.get(0);
						String key = notice.getNoticeTitle() + notice.getId();
						isRead = ABPreferenceUtils.getBooleanParam(key, true);
					}
					showTag();
					break;
				case 111:
					try {
						JSONObject js = new JSONObject(str);
						if (js != null) {
							// A false success flag, a parse error or a network failure
							// (onException) all hide the banner and clear the dot. Only an unbound
							// reply shows the banner.
							String satus = js.getString("success");
							if ("true".equals(satus)) {
								String isBind = js.getString("isBind");
								if ("true".equals(isBind)) {
									// 绑定成功
									reSetWxRedPoint();

								} else {
									// 未绑定成功
									boolean isUsed = ABPreferenceUtils
											.getBooleanParam(UserData.getInstance().getPhone() + redPoint_isused, false);
									// A dot the user has already acted on stays off; otherwise a
									// fresh unbound state lights it.
									if (isUsed) {
										// 已经被使用过的红点，不予显示
										ABPreferenceUtils.saveParam(UserData.getInstance().getPhone() + redPoint,
												false);
									} else {
										// 未使用过的
										ABPreferenceUtils.saveParam(UserData.getInstance().getPhone() + redPoint,
												true);
									}
									showTag();

									layout_nobind_notice.setVisibility(View.VISIBLE);
									// Stored after the banner is shown but in the same callback,
									// before any tap can use it.
									weixinUnBindNoticeUrl = js.getString("weixinUnBindNoticeUrl");
									weixinUnBindNoticeBlankDays = js.getString("weixinUnBindNoticeBlankDays");

								}

							} else {
								reSetWxRedPoint();
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
						reSetWxRedPoint();
					}

					break;
				case 207:
					System.out.println("超级推商户状态查询》》》》" + str);
					try {
						// getJSONObject, getBoolean and getString throw when a key is missing. The
						// setters after that point are then skipped and showTuiView does not run.
						JSONObject jsonObject = new JSONObject(str);
						if (jsonObject != null) {
							JSONObject merInfo = jsonObject.getJSONObject("merInfo");
							if (merInfo != null) {

								TuiSHInfo.getInstance().setSuperPush(merInfo.getBoolean("superPush"));
								TuiSHInfo.getInstance().setMerPush(merInfo.getString("merPush"));
								TuiSHInfo.getInstance().setAgentInfo(merInfo.getJSONObject("agentInfo"));
								TuiSHInfo.getInstance().setAutoCheck(merInfo.getBoolean("autoCheck"));
								TuiSHInfo.getInstance().setOem(merInfo.getBoolean("isOem"));

								// An empty amount is stored as 0.00, a filled one parsed as a
								// double.
								if (TextUtils.isEmpty(merInfo.getString("minMoney"))) {
									TuiSHInfo.getInstance().setMinMoney(0.00);
								} else {
									TuiSHInfo.getInstance()
											.setMinMoney(Double.parseDouble(merInfo.getString("minMoney")));
								}

								if (TextUtils.isEmpty(merInfo.getString("cashFee"))) {
									TuiSHInfo.getInstance().setCashFee(0.00);
								} else {
									TuiSHInfo.getInstance().setCashFee(Double.parseDouble(merInfo.getString("cashFee")));
								}

								showTuiView();
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

					break;
				}

				

			}

			@Override
			public void onException(int tag) {
				// Only the WeChat check resets state on failure. Other failed tasks change nothing
				// here; for example, a failed task 12 leaves isCheck false until the next check.
				if (tag == 111) {
					reSetWxRedPoint();
				}
			}
		});
	}

	/**
	 * Hides the earnings, invite and card-reader rows together with their dividers.
	 */
	private void hideTuiView() {
		tv_view_shouyi.setVisibility(View.GONE);
		view_shouyi_line.setVisibility(View.GONE);
		tv_view_invite.setVisibility(View.GONE);
		view_invite_line.setVisibility(View.GONE);
		tv_view_skq.setVisibility(View.GONE);
		view_skq_line.setVisibility(View.GONE);

	}

	private void hideNoticeView() {

		layout_notice.setVisibility(View.GONE);
		view_notice_line.setVisibility(View.GONE);
	}

	protected void showTuiView() {

		// With super push on, the earnings and invite rows show. The card-reader row shows only
		// for non-OEM merchants, which matches the two dialog variants in callPhoneGetSKQDialog.
		if (TuiSHInfo.getInstance().isSuperPush()) {
			// 超级推开启
			tv_view_shouyi.setVisibility(View.VISIBLE);
			tv_view_invite.setVisibility(View.VISIBLE);
			if (TuiSHInfo.getInstance().isOem()) {
				tv_view_skq.setVisibility(View.GONE);
				view_skq_line.setVisibility(View.GONE);
			} else {
				tv_view_skq.setVisibility(View.VISIBLE);
				view_skq_line.setVisibility(View.VISIBLE);
			}
		} else {
			hideTuiView();
		}

	}

	/**
	 * Hides the banner and sets the dot and its "used" mark both to false, so a later unbound
	 * reply lights the dot again.
	 */
	private void reSetWxRedPoint() {
		layout_nobind_notice.setVisibility(View.GONE);
		ABPreferenceUtils.saveParam(UserData.getInstance().getPhone() + redPoint, false);
		ABPreferenceUtils.saveParam(UserData.getInstance().getPhone() + redPoint_isused, false);
		showTag();
	}

	private void showTag() {
		Intent intent = new Intent("com.albeza.box.notice.point");
		// The preference defaults to true, so before any task 111 answer this phone counts as
		// having the WeChat dot.
		weixinUnBindNoticeRed = ABPreferenceUtils.getBooleanParam(UserData.getInstance().getPhone() + redPoint, true);
		// Either source turns the tag on. Only an unread notice swaps the icon, so isRead false
		// with the WeChat dot on gives tag true with the normal icon.
		if (isRead||weixinUnBindNoticeRed) {
			intent.putExtra("tag", true);
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
			if(isRead){
				ImageLoaderUtils.loadBitmapFromDrawable(R.drawable.icon_notice_hold, iv_notice_icon);
			}else {
				ImageLoaderUtils.loadBitmapFromDrawable(R.drawable.icon_notice_normal, iv_notice_icon);

			}
		} else {
			intent.putExtra("tag", false);
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
			ImageLoaderUtils.loadBitmapFromDrawable(R.drawable.icon_notice_normal, iv_notice_icon);

		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case PHOTO_PZ:
			// The camera writes to file through EXTRA_OUTPUT, so data is not used here. The photo
			// is scaled to 120x120 and saved over the avatar file; a cancelled capture leaves it.
			if (resultCode == Activity.RESULT_OK && file != null) {
				try {
					// The capture is scaled to 120x120 and written as <phone>.jpg, replacing the
					// old avatar. The timestamped capture file itself stays on disk.
					Bitmap bitmap = Bimp.compressBitmap(file.getAbsolutePath(), 120, 120);
					File imageFile = new File(fileCamera, UserData.getInstance().getPhone() + ".jpg");
					FileOutputStream fos = new FileOutputStream(imageFile);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.flush();
					fos.close();
					selectPhotoPahtResult(bitmap, imageFile.getPath());
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case PHOTO_XC:
			// An album pick goes on to the crop screen at the same 120x120 size; a cancelled pick
			// returns no data and stops here.
			if (data != null) {
				startPhotoZoom(data.getData(), 120, 120);
			}
			break;
		case PHOTO_CJ:
			if (data != null) {
				File imageFile = null;
				Bitmap bitmap = null;
				Bundle bundle = data.getExtras();
				if (bundle != null && bundle.getParcelable("data") != null) {
					// The crop uses return-data, so the bitmap comes back in the "data" extra
					// rather than as a file; without it the avatar file is not opened.
					bitmap = (Bitmap) bundle.getParcelable("data");
					imageFile = new File(fileCamera, UserData.getInstance().getPhone() + ".jpg");
					try {
						imageFile.createNewFile();
						FileOutputStream fos = new FileOutputStream(imageFile);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						fos.flush();
						fos.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// file is set only by selectCamera, so this removes the capture left by the latest
				// camera use.
				if (file != null && file.exists()) {
					file.delete();
				}

				// A result without the image brings nothing, so the avatar stays as it is.
				if (imageFile != null) {
					selectPhotoPahtResult(bitmap, imageFile.getPath());
				}
			}
			break;
		}
		// The base class still gets every result after the avatar handling.
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void selectCamera() {
		// A timestamp name gives each capture its own file; the camera app writes the photo there
		// through EXTRA_OUTPUT.
		file = new File(fileCamera, new Date().getTime() + ".jpg");

		Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(intent1, PHOTO_PZ);

	}

	protected void selectAlbum() {

		// ACTION_PICK over external images; the chosen image's URI comes back as the result data.
		Intent intent2 = new Intent(Intent.ACTION_PICK, null);
		intent2.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent2, PHOTO_XC);

	}

	/**
	 * Shows the given bitmap or, when it is null, the default head.
	 */
	protected void selectPhotoPahtResult(Bitmap bitmap, String filepath) {
		if (bitmap != null) {
            iv_head.setImageBitmap(bitmap);
		} else {
			iv_head.setImageResource(R.drawable.default_head_bg);
		}
	}

	/**
	 * Aspect equals output size, so the crop is square. return-data makes the crop app put the
	 * bitmap in the "data" extra that PHOTO_CJ reads.
	 */
	private void startPhotoZoom(Uri uri, int outputX, int outputY) {
		Intent intent3 = new Intent("com.android.camera.action.CROP");
		intent3.setDataAndType(uri, "image/*");
		intent3.putExtra("crop", "true");
		intent3.putExtra("aspectX", outputX);
		intent3.putExtra("aspectY", outputY);
		intent3.putExtra("outputX", outputX);
		intent3.putExtra("outputY", outputY);
		intent3.putExtra("return-data", true);
		intent3.putExtra("scale", true);
		intent3.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent3, PHOTO_CJ);
	}
    /**
     * PermissionGen calls this once both permissions for request code 100 are granted. Flag 0
     * dials phoneNo from the hotline dialog, and flag 1 dials the agent phone, which can throw if
     * the key is gone.
     */
    @PermissionSuccess(requestCode = 100)
    public void doSomething() {
        if (phone_flag==0) {
            ActivityCompat.checkSelfPermission(mContext, "");
            Intent intent = new Intent(Intent.ACTION_CALL,
                    Uri.parse("tel:" + phoneNo));
            mContext.startActivity(intent);
        }else if(1== phone_flag){
            try {
                Intent intent2 = new Intent(Intent.ACTION_CALL,
                        Uri.parse("tel:"
                                + TuiSHInfo.getInstance()
                                .getAgentInfo().get("phone")));
                mContext.startActivity(intent2);
            } catch (JSONException e) {
                e.printStackTrace();
                showToast("拨打电话异常");
            }
        }
    }

    /**
     * Runs when permissions for code 100 are denied; "Go to settings" opens this app's details
     * page so the user can grant them.
     */
    @PermissionFail(requestCode = 100)
    public void doFailSomething() {
        CustomDialog mCustomDialog = new CustomDialog(mContext);
        mCustomDialog.setTitles("温馨提示");
        mCustomDialog.setMessage(getString(R.string.permission_denied));
        mCustomDialog.setPositiveButton("去设置", new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", "com.albeza.box.app", null);
                intent.setData(uri);
                startActivity(intent);
            }
        }).setNegativeButton("取消", null).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
