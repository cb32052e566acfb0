/*
 * Collects the first-step binding details into the shared NoteBean, checks them, and moves on to
 * NoteSetp2Activity. initWidget resets the bean, copies its stored values into the views, then
 * applies checkAuto and checkTui. eventOnClick wires the listeners, loads the province list and
 * sets up the location service. The auto-review config request (task 201), sent from onStart and
 * after a device is bound in the dialog, decides through checkAuto whether layBtnAuto replaces
 * layBtnNext. Picker and scanner results return through onActivityResult, location results are
 * passed through mHandler, and onStop writes the field text back into the bean and saves it.
 */
package com.albeza.box.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.div.android.api.HttpTaskUtil;
import com.div.android.api.RequestCallBack;
import com.div.android.api.Task;
import com.div.android.log.LogUtils;
import com.div.android.ui.ABBaseActivity;
import com.div.android.view.ClearEditText;
import com.albeza.box.alipay.BlueDeviceDialog;
import com.albeza.box.alipay.UINotifyListener;
import com.albeza.box.api.ApiUtil;
import com.albeza.box.bean.FaceInfo;
import com.albeza.box.bean.NoteBean;
import com.albeza.box.bean.ParseResult;
import com.albeza.box.bean.ProvinceModel;
import com.albeza.box.bean.TuiSHInfo;
import com.albeza.box.util.BaseCons;
import com.albeza.box.util.ConfigPorperties;
import com.albeza.box.util.LocationService;
import com.albeza.box.util.ParseUtil;
import com.albeza.box.util.UserData;
import com.albeza.box.util.Util;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定信息设置界面
 *
 */
public class NoteSetp1Activity extends ABBaseActivity implements View.OnClickListener, BDLocationListener, UINotifyListener {

	/**
	 * btn_next lives in layBtnNext and btn_auto in layBtnAuto; checkAuto shows exactly one of the
	 * two layouts.
	 */
	Button btn_next, btn_quick, btn_auto;
	LinearLayout layBtnNext, layBtnAuto;
	RadioButton radioBtnDevice;
	BlueDeviceDialog mBlueDeviceDialog;
	TextView tv_ProvinceModel, tv_Citys, tv_key_hy, tv_key_jjbh, tv_bind;
	ClearEditText et_shmc, et_adds, et_yqm;
	/**
	 * Filled in eventOnClick; province_id indexes into it when the city picker is opened.
	 */
	List<ProvinceModel> lists;
	/**
	 * Starts as a placeholder and is replaced only by an address delivered through mHandler.
	 */
	String adds = "定位中...";
	LinearLayout layout_jjbh, layout_yqm;
	RadioGroup radiogroup_note;
	RelativeLayout tv_lock;
	private LocationService locationService;
	/**
	 * Counts consecutive location callbacks that came back without an address; mHandler resets it.
	 */
	private int count = 0;

	NoteBean noteBean;
	/**
	 * Set only by checkTui and never reset to false here; when true, the radio group and the
	 * invite-code and jjbh rows stay hidden and btn_next stays enabled.
	 */
	private boolean isSuperTui = false;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_notesetp1;
	}

	@Override
	protected void initWidget() {
		// Any local broadcast "com.cn.albeza.exit" closes this screen; the receiver is
		// unregistered in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.cn.albeza.exit");
		LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, filter);
		// 重置第一步的信息对象
		NoteBean.reSetBean();
		// Stored values are copied into the views only when non-empty, so empty fields keep their
		// layout defaults.
		noteBean = NoteBean.getInstance();

		layBtnNext = getViewById(R.id.lay_btn_next);
		layBtnAuto = getViewById(R.id.lay_btn_auto);
		tv_ProvinceModel = getViewById(R.id.tv_ProvinceModel);
		et_shmc = getViewById(R.id.et_shmc);
		tv_Citys = getViewById(R.id.tv_Citys);
		btn_next = getViewById(R.id.btn_next);
		btn_quick = getViewById(R.id.btn_quick);
		btn_auto = getViewById(R.id.btn_auto);
		tv_lock = getViewById(R.id.tv_lock);
		tv_key_hy = getViewById(R.id.tv_key_hy);
		tv_key_jjbh = getViewById(R.id.tv_key_jjbh);
		layout_yqm = getViewById(R.id.layout_yqm);
		layout_jjbh = getViewById(R.id.layout_jjbh);
		et_yqm = getViewById(R.id.et_yqm);
		radiogroup_note = getViewById(R.id.radiogroup_note);
		radioBtnDevice = getViewById(R.id.rb_sb);
		et_adds = getViewById(R.id.et_adds);
		tv_bind = getViewById(R.id.tv_bind);

		// checkTui runs later and may hide the group again even when Util.isCJK() is true.
		if (Util.isCJK()) {
			radiogroup_note.setVisibility(View.VISIBLE);
		} else {
			radiogroup_note.setVisibility(View.GONE);
		}

		radioBtnDevice.setText(getString(R.string.note_step1_device, getString(R.string.app_old_name)));

		if (!TextUtils.isEmpty(noteBean.getShmc())) {
			et_shmc.setText(noteBean.getShmc());
		}
		if (!TextUtils.isEmpty(noteBean.getProvince())) {
			tv_ProvinceModel.setText(noteBean.getProvince());
		}

		// A stored id of 0 is read as "no province" and mapped to -1, the value the tv_Citys click
		// checks.
		province_id = noteBean.getProvince_id() == 0 ? -1 : noteBean.getProvince_id();

		if (!TextUtils.isEmpty(noteBean.getCitys())) {
			tv_Citys.setText(noteBean.getCitys());
		}
		if (!TextUtils.isEmpty(noteBean.getAdds())) {
			et_adds.setText(noteBean.getAdds());
		}
		if (!TextUtils.isEmpty(noteBean.getSshy())) {
			tv_key_hy.setText(String.format(getString(R.string.select_hy_text), noteBean.getSshy()));
		}
		if (!TextUtils.isEmpty(noteBean.getJjbh())) {
			tv_key_jjbh.setText(String.format(getString(R.string.select_jjbh_text), noteBean.getJjbh()));
		}

		// checkTui runs last, so its hiding and enabling override the visibility set above.
		checkAuto();
		checkTui();
	}

	/**
	 * isSuperTui becomes true only when isSuperPush() is true and getMerPush() equals "superpush".
	 */
	public void checkTui() {
		if (TuiSHInfo.getInstance().isSuperPush()) {
			if("superpush".equals(TuiSHInfo.getInstance().getMerPush())){
				isSuperTui = true;
			}
		}
		if (isSuperTui) {
			radiogroup_note.setVisibility(View.GONE);
			layout_yqm.setVisibility(View.GONE);
			layout_jjbh.setVisibility(View.GONE);
			btn_next.setBackgroundResource(R.drawable.btn_lvse_select_bg);
			btn_next.setEnabled(true);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// POSTYPE_DF skips the config request; for that type checkAuto forces the switch to "0".
		if (BaseCons.POSTYPE_DF != ConfigPorperties.getInstance().getPostype()) {
			sendHttpRequest(201);
		}
	}

	/**
	 * Builds the task for id 25 (invite code bind) or 201 (auto-review config), and the callback
	 * branches on the same id.
	 */
	@Override
	protected void sendHttpRequest(int id) {
		Task mTask = null;
		switch (id) {
			case 25: {
				mTask = ApiUtil.getTask(ApiUtil.bindInviteCode_url, id);

				mTask.addParam("invite_code", noteBean.getYqm());
				mTask.addParam("merchant_no", UserData.getInstance().getMerchantNo());
				// The hmac is computed over the params present at this call, so it is added after
				// invite_code and merchant_no.
				String hmac = mTask.getHMACM("API", ApiUtil.bindInviteCode_suffix, mTask.getParams());
				mTask.addParam("hmac", hmac);

				break;
			}
			case 201: {
				mTask = ApiUtil.getTask(ApiUtil.USER_FACE_CONFIG_URL, id);
				// The sn sent is the bean's current jjbh, which onUINotify updates before it
				// requests again.
				mTask.addParam("sn", noteBean.getJjbh());
				mTask.addParam("merchant_no", UserData.getInstance().getMerchantNo());

				break;
			}
		}
		HttpTaskUtil.getInstance().doHttpTask(mTask, new RequestCallBack() {

			@Override
			public void onException(int taskid) {
				dismissProgressDialog();
				showToast(getString(R.string.network_err));
			}

			@Override
			public void onComplete(String response, int taskid) {
				switch (taskid) {
					case 25: {
						ParseResult pr = ParseUtil.getParseResult(response);
						// For task 25, a successful bind is the only way forward to step 2; a
						// failure shows the server's error text.
						if (pr.isSucceed()) {
							goActivity(NoteSetp2Activity.class);
						} else {
							showToast(pr.getError());
						}
						break;
					}
					case 201: {
						System.out.println("自动审件信息=" + response);
						try {
							// The response must hold header and body objects; a missing one throws
							// JSONException, which is caught, and checkAuto still runs.
							JSONObject js = new JSONObject(response);
							if (js != null) {
								JSONObject head = js.getJSONObject("header");
								JSONObject body = js.getJSONObject("body");
								FaceInfo faceInfo = FaceInfo.getInstance();

								// Matches only when succeed is the string "true"; any other value
								// turns the switch off.
								if ("true".equals(head.get("succeed"))) {
									faceInfo.saveInfo(body);
									UserData.getInstance().setOpenStatus(body.getString("open_status"));

									int regCountHT = 0;
									int regCountSM = 0;
									int singMerTimes = 0;

									// All three values are parsed in one try, so a failure leaves
									// that value and every later one at 0. Example: HT "2" with an
									// unparsable SM leaves singMerTimes 0, 2 < 0 fails, and the
									// switch is set to "0".
									try {
										regCountHT = Integer.parseInt(faceInfo.getRegCountHT());
										regCountSM = Integer.parseInt(faceInfo
												.getRegCountSM());
										singMerTimes = Integer.parseInt(faceInfo
												.getSingleMerchTimes());
									} catch (Exception e) {
									}

									// Example: switch "1", HT 1, times 5, SM 3, identity status
									// "0": auto stays on but btn_auto is disabled. With HT 5 and
									// times 5 the switch becomes "0" and checkAuto shows btn_next.
									if ("1".equals(faceInfo.getAutoCheckSwitch())) {
										if (regCountHT < singMerTimes) {
											if (regCountSM >= 3
													&& !"1".equals(faceInfo
													.getCheckIdentityStatus())
													&& !"2".equals(faceInfo
													.getCheckIdentityStatus())) {
												btn_auto.setBackgroundResource(R.drawable.btn_enabled_select_bg);
												btn_auto.setEnabled(false);
											}
										} else {
											faceInfo.setAutoCheckSwitch("0");
										}

									}

								} else {
									faceInfo.setAutoCheckSwitch("0");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// Runs after every task 201 response, including one whose JSON failed to
						// parse, so the buttons reflect the switch as it now stands.
						checkAuto();

						break;
					}
				}
			}
		});
	}

	/**
	 * Shows layBtnAuto only when the postype is not POSTYPE_DF and FaceInfo's switch is "1";
	 * otherwise shows layBtnNext, and for POSTYPE_DF also clears the switch.
	 */
	protected void checkAuto() {
		if (BaseCons.POSTYPE_DF != ConfigPorperties.getInstance().getPostype()) {
			if ("1".equals(FaceInfo.getInstance().getAutoCheckSwitch())) {
				layBtnNext.setVisibility(View.GONE);
				layBtnAuto.setVisibility(View.VISIBLE);
			} else {
				layBtnNext.setVisibility(View.VISIBLE);
				layBtnAuto.setVisibility(View.GONE);
			}

		} else {
			FaceInfo.getInstance().setAutoCheckSwitch("0");
			layBtnNext.setVisibility(View.VISIBLE);
			layBtnAuto.setVisibility(View.GONE);
		}
	}

	@Override
	protected void eventOnClick() {

		btn_next.setOnClickListener(this);
		btn_quick.setOnClickListener(this);
		btn_auto.setOnClickListener(this);
		tv_ProvinceModel.setOnClickListener(this);
		tv_Citys.setOnClickListener(this);
		tv_lock.setOnClickListener(this);
		getViewById(R.id.layout_ht).setOnClickListener(this);

		getViewById(R.id.iv_sm).setOnClickListener(this);
		tv_bind.setOnClickListener(this);

		// The province picker sends this list, so tv_ProvinceModel clicks depend on it being
		// loaded here.
		lists = ParseUtil.getProvinceModel(mContext);

		// With terminal status "true", the terminal number from UserData becomes jjbh and btn_next
		// is enabled. Otherwise btn_next is disabled unless isSuperTui, as set by checkTui, is
		// true, and tv_bind stays tappable to pick a device.
		if ("true".equals(UserData.getInstance().getTerminal_Status())) {
			tv_key_jjbh.setText(String.format(getString(R.string.select_jjbh_text),
					UserData.getInstance().getTerminal_no()));
			noteBean.setJjbh(UserData.getInstance().getTerminal_no());
			btn_next.setBackgroundResource(R.drawable.btn_lvse_select_bg);
			btn_next.setEnabled(true);
			tv_bind.setEnabled(false);
		} else {

			tv_key_jjbh.setText(R.string.select_getdeviceno_text);
			if (!isSuperTui) {
				btn_next.setBackgroundResource(R.drawable.btn_enabled_select_bg);
				btn_next.setEnabled(false);
			}
			tv_bind.setEnabled(true);

		}

		tv_bind.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线

		if (!isSuperTui) {
			// rb_sb enables btn_next only with a bound terminal and leaves its background as it
			// was; rb_kj always enables it and shows the invite-code row.
			radiogroup_note.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch (checkedId) {
						case R.id.rb_sb:
							layout_jjbh.setVisibility(View.VISIBLE);
							layout_yqm.setVisibility(View.GONE);
							if ("true".equals(UserData.getInstance().getTerminal_Status())) {
								btn_next.setEnabled(true);
							} else {
								btn_next.setEnabled(false);
							}
							break;
						case R.id.rb_kj:
							layout_jjbh.setVisibility(View.GONE);
							layout_yqm.setVisibility(View.VISIBLE);

							btn_next.setEnabled(true);
							btn_next.setBackgroundResource(R.drawable.btn_lvse_select_bg);

							break;
					}
				}
			});
		}

		// Only configured here; locating starts when tv_lock is tapped.
		locationService = new LocationService(getApplicationContext());
		// 注册监听
		locationService.registerListener(this);
		locationService.setLocationOption(locationService.getDefaultLocationClientOption());

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_next:
				// Values go into the bean before validation, so they are kept even if checkWidget
				// fails.
				String mAdds = et_adds.getText().toString();
				String yqm = et_yqm.getText().toString();
				noteBean.setYqm(yqm);
				noteBean.setAdds(mAdds);

				if (checkWidget()) {
					// A visible invite-code row means the server must accept the code (task 25)
					// before step 2. This path has no empty-code check, unlike btn_quick and
					// btn_auto.
					if (layout_yqm.getVisibility() == View.VISIBLE) {
						sendHttpRequest(25);
					} else {
						goActivity(NoteSetp2Activity.class);
					}
				}
				break;
			case R.id.tv_ProvinceModel:
				Bundle mBundle = new Bundle();
				// The tag tells SelectAddActivity which list it shows; the picked text returns to
				// onActivityResult, which branches on resultCode.
				mBundle.putInt("tag", 0);
				mBundle.putString("title", getString(R.string.text_select_p));
				mBundle.putSerializable("list", (Serializable) lists);
				goActivity(SelectAddActivity.class, mBundle);
				break;
			case R.id.tv_Citys:
				// -1 means no province has been picked, so there is no city list to show yet.
				if (province_id == -1) {
					showToast(getString(R.string.select_pro));
					break;
				}
				Bundle mBundle2 = new Bundle();
				mBundle2.putInt("tag", 1);
				mBundle2.putString("title", getString(R.string.text_select_c));
				// province_id is the position of the chosen province in lists, so it indexes that
				// province's city list.
				mBundle2.putSerializable("list", (Serializable) lists.get(province_id).getCitys());
				goActivity(SelectAddActivity.class, mBundle2);
				break;
			case R.id.tv_lock:
				// Each tap starts a new location run; mHandler stops it after one result.
				locationService.start();
				break;
			case R.id.layout_ht:
				String[] arr = getResources().getStringArray(R.array.hangye);
				List<String> mlist = Arrays.asList(arr);
				Bundle mBundle3 = new Bundle();
				mBundle3.putInt("tag", 2);
				mBundle3.putString("title", getString(R.string.select_hy));
				mBundle3.putSerializable("list", (Serializable) mlist);
				goActivity(SelectAddActivity.class, mBundle3);
				break;
			case R.id.tv_bind:
				// The device dialog opens only after both permissions are granted, through
				// doSomething.
				reqBlueRecordAudioPerm();
				break;

			case R.id.iv_sm:
				Intent intent = new Intent(this, CaptureActivity.class);
				// The scanner's RESULT_OK result fills et_yqm in onActivityResult.
				startActivityForResult(intent, 1000);
				break;
			case R.id.btn_quick:
				String mAdds1 = et_adds.getText().toString();
				if (checkWidget()) {
					// btn_quick stores switch "0" and btn_auto stores "1" in the shared FaceInfo,
					// so the chosen path outlives this screen.
					FaceInfo.getInstance().setAutoCheckSwitch("0");
					noteBean.setAdds(mAdds1);
					noteBean.setYqm(et_yqm.getText().toString());
					if (layout_yqm.getVisibility() == View.VISIBLE) {
						if (TextUtils.isEmpty(et_yqm.getText().toString())) {
							showToast("请输入激活码");
						} else {
							sendHttpRequest(25);
						}
					} else {
						goActivity(NoteSetp2Activity.class);
					}

				}
				break;
			case R.id.btn_auto:
				String mAdds2 = et_adds.getText().toString();
				if (checkWidget()) {
					FaceInfo.getInstance().setAutoCheckSwitch("1");
					noteBean.setAdds(mAdds2);
					noteBean.setYqm(et_yqm.getText().toString());
					if (layout_yqm.getVisibility() == View.VISIBLE) {
						if (TextUtils.isEmpty(et_yqm.getText().toString())) {
							showToast("请输入激活码");
						} else {
							sendHttpRequest(25);
						}
					} else {
						goActivity(NoteSetp2Activity.class);
					}
				}

				break;
		}

	}

	/**
	 * 验证输入信息的有效性
	 *
	 * @return true 有效
	 */
	private boolean checkWidget() {
		boolean isValid = false;
		String shmc = et_shmc.getText().toString();
		String reg1 = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
		String reg2 = "[0-9]*";
		String reg3 = "[a-zA-Z]+";
		if (TextUtils.isEmpty(shmc)) {
			showToast(getString(R.string.note_step1_merchantname));
		} else {
			Pattern p = Pattern.compile(reg1);
			Matcher m = p.matcher(shmc);
			Pattern p1 = Pattern.compile(reg2);
			Matcher m1 = p1.matcher(shmc);
			Pattern p2 = Pattern.compile(reg3);
			Matcher m2 = p2.matcher(shmc);

			if (m.find()) {
				showToast(getString(R.string.note_step1_merchantname1));
			} else if (m1.matches()) {
				showToast(getString(R.string.note_step1_merchantname1));
			} else if (m2.matches()) {
				showToast(getString(R.string.note_step1_merchantname1));
			} else if (TextUtils.isEmpty(tv_ProvinceModel.getText().toString())) {
				showToast(getString(R.string.note_step1_province));
			} else if (TextUtils.isEmpty(tv_Citys.getText().toString())) {
				showToast(getString(R.string.note_step1_city));
			} else if (TextUtils.isEmpty(et_adds.getText().toString())) {
				showToast(getString(R.string.note_step1_address));
			} else if ("所属行业:".equals(tv_key_hy.getText().toString())) {
				showToast(getString(R.string.note_step1_hangye));
			} else {
				isValid = true;
			}
		}

		return isValid;
	}

	/**
	 * 请求定位和录音权限
	 */
	private void reqBlueRecordAudioPerm() {
		PermissionGen.needPermission(mContext, 100, new String[]{"android.permission.ACCESS_COARSE_LOCATION",
				"android.permission.RECORD_AUDIO"});
	}

	/**
	 * A new dialog is built whenever none is showing; its bind result comes back to onUINotify
	 * with tag 6.
	 */
	private void showDeviceDialog() {
		if (null == mBlueDeviceDialog || (null != mBlueDeviceDialog && !mBlueDeviceDialog.isShowing())) {
			mBlueDeviceDialog = new BlueDeviceDialog(mContext);
			mBlueDeviceDialog.show();
			mBlueDeviceDialog.setListenerBind(this);
		}
	}

	/**
	 * Index into lists of the picked province, or -1 when none is picked.
	 */
	int province_id = -1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtils.d("resultCode:" + resultCode);
		if (resultCode == BaseCons.RESULTCODE_100) {
			// The picker returns the province's index in "tag"; it defaults to -1 when absent.
			province_id = data.getIntExtra("tag", -1);
			String province = data.getStringExtra("text");
			noteBean.setProvince(province);
			noteBean.setProvince_id(province_id);
			tv_ProvinceModel.setText(province);
			// Picking a province empties the city field, so its prompt shows, and drops the city
			// of the last province.
			tv_Citys.setText("");
			noteBean.setCitys("");
		} else if (resultCode == BaseCons.RESULTCODE_101) {
			String city = data.getStringExtra("text");
			noteBean.setCitys(city);
			tv_Citys.setText(city);
		} else if (resultCode == BaseCons.RESULTCODE_102) {
			tv_key_hy.setText(String.format(getString(R.string.select_hy_text), data.getStringExtra("text")));
			noteBean.setSshy(data.getStringExtra("text"));
		} else if (resultCode == Activity.RESULT_OK) {
			String result = data.getStringExtra("codedContent");
			LogUtils.d("resultCode:" + resultCode + "  codedContent:" + result);
			et_yqm.setText(result);
		}
	}

	@Override
	public void onReceiveLocation(BDLocation location) {

		// A null location is ignored and does not add to the failure count.
		if (null != location) {

			String addr = location.getAddrStr();
			if (TextUtils.isEmpty(addr)) {
				// count is kept across callbacks until a result is handled, and location stops
				// after the second callback in a row with no address.
				count++;
				if (count == 2) {// 连续定位2次都失败,则就放弃定位
					Message message = mHandler.obtainMessage();
					message.obj = "定位失败...";
					message.what = 1;
					mHandler.sendMessage(message);
					locationService.stop();
				}

			} else {
				// Coordinates are stored in UserData only when an address came back.
				UserData.getInstance().setLatitude(location.getLatitude());
				UserData.getInstance().setLongtitude(location.getLongitude());
				LogUtils.d("adds=" + addr);
				Message message = mHandler.obtainMessage();
				Bundle mBundle = new Bundle();
				mBundle.putString("adds", addr);
				message.setData(mBundle);
				message.what = 1;
				mHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Created with no Looper argument, so it runs on the thread that builds the activity, where
	 * the views are touched.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// A failure carries its text in obj and no address: the text is shown and the
					// address field keeps what it holds.
					if (msg.obj != null) {
						showToast((String) msg.obj);
					} else {
						Bundle mBundle = msg.getData();
						// A successful address replaces both the field and the bean's copy.
						adds = mBundle.getString("adds");
						et_adds.setText(adds);
						noteBean.setAdds(adds);
					}

					// Stops after the first result, so tapping the lock again is needed for a new
					// fix, which again gets two tries.
					count = 0;
					locationService.stop();

					break;

			}

		}
	};

	/**
	 * Location is stopped so no callback arrives while the screen is hidden. The name is saved
	 * with every space removed (" a b " becomes "ab"), and the address is only trimmed.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		locationService.stop();
		noteBean.setShmc(et_shmc.getText().toString().trim().replace(" ", ""));
		noteBean.setAdds(et_adds.getText().toString().trim());
		noteBean.save();
	}

	@Override
	public void onUINotify(int tag, Object msg) {

		// Tag 6 carries the bound device number as a String. It becomes jjbh, the config is
		// fetched again for that sn, and btn_next is enabled.
		if (tag == 6) {
			tv_key_jjbh.setText(String.format(getString(R.string.select_jjbh_text), (String) msg));
			noteBean.setJjbh((String) msg);

			if (BaseCons.POSTYPE_DF != ConfigPorperties.getInstance().getPostype()) {
				sendHttpRequest(201);
			}
			tv_bind.setEnabled(false);
			btn_next.setBackgroundResource(R.drawable.btn_lvse_select_bg);
			btn_next.setEnabled(true);
		}

	}

	/**
	 * Finishes this screen on the "com.cn.albeza.exit" broadcast registered in initWidget.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			NoteSetp1Activity.this.finish();

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in initWidget.
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
	}

	/**
	 * Called through PermissionGen once request 100 is granted.
	 */
	@PermissionSuccess(requestCode = 100)
	public void doSomething() {
		showDeviceDialog();
	}

	/**
	 * Called through PermissionGen when request 100 is denied; no dialog opens.
	 */
	@PermissionFail(requestCode = 100)
	public void doFailSomething() {
		showToast(getString(R.string.permission_denied));
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// PermissionGen dispatches the result to the annotated methods for request code 100.
		PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
