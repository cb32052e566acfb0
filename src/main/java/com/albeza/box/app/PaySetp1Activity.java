/*
 * Drives a card swipe for the amount taken from the bundle. It registers a listener on the pay
 * manager held by the application, starts the swipe, and moves a progress bar as reader events
 * arrive. A successful read stores the card data in the bundle and posts it to the server, whose
 * reply chooses between PaySetp2Activity and PaySetp3Activity. Leaving through the title bar or
 * the back key cancels the swipe and sets isBack, so later failure notices show no toast.
 */
package com.albeza.box.app;

import android.graphics.drawable.AnimationDrawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.div.android.api.HttpTaskUtil;
import com.div.android.api.RequestCallBack;
import com.div.android.api.Task;
import com.div.android.log.LogUtils;
import com.div.android.util.ABAppUtil;
import com.div.android.util.ABPixelUtil;
import com.div.android.view.TitleBar;
import com.albeza.box.alipay.PayManger;
import com.albeza.box.alipay.UINotifyListener;
import com.albeza.box.api.ApiUtil;
import com.albeza.box.util.UserData;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 刷卡的界面
 * 
 */
public class PaySetp1Activity extends DeviceActivity {
	
	ImageView iv_anim;
	AnimationDrawable anim;
	ProgressBar progress;
	CountDownTimer mCountDownTimer;
	
	/**
	 * Progress is counted in eighths and shown as a percentage: the starting 4 gives 4*100/8 = 50.
	 */
	int intProgress = 4,intTotalProgress = 8;
	boolean isSwipering = true;
	/**
	 * Set when the user leaves, to silence the failure toast.
	 */
	boolean isBack = false;

	String money;
	
	Map<String , String> cardInfo;
	PayManger payManger;
	
	UINotifyListener listener = new UINotifyListener(){

		@Override
		public void onUINotify(int what, Object object) {
			LogUtils.d("what="+what+"obj="+object);
			
			// Each 9 event adds one eighth; for example, 4 becomes 5, which shows 62 after integer
			// division.
			if(what==9){
				//连接上并在进度上走一格
				isSwipering = true;
				intProgress++;
				int tempPrg=intProgress*100/intTotalProgress;
				LogUtils.d("tempPrg="+tempPrg);
				progress.setProgress(tempPrg);
			}else if(what==8){
				isSwipering = false;
				//刷卡成功
				cardInfo = (Map<String, String>) object;
				bundle.putSerializable("cardinfo", (Serializable)cardInfo);
				sendHttpRequest(103);
				//判断用户是否是IC卡
				if("No".equals(cardInfo.get("isICcard"))){
					intProgress+=3;
				}else{
					intProgress++;
				}
				int tempPrg = intProgress*100/intTotalProgress;
				progress.setProgress(tempPrg);
				intProgress=0;
			}else{
				isSwipering = false;
				//刷卡出错或失败
				intProgress=0;
				progress.setProgress(intProgress);
				if(!isBack){
					showToast((String) object);
				}
				// A failure ends this swipe; onDestroy removes the listener as well.
				payManger.removeUINotifyListener(listener);
			}
		}
	};
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_paysetp1;
	}

	@Override
	protected void initWidget() {

		money = bundle.getString("money");
		
		iv_anim=getViewById(R.id.iv_anim);
		anim=(AnimationDrawable) iv_anim.getBackground();
		
		progress=getViewById(R.id.progress);
		titleBar=getViewById(R.id.titleBar);
		
		// The image spans the screen width less 30dp, with a fixed aspect ratio; for example, a
		// 990 px width gives a height of 744 px.
		int width = ABAppUtil.getDeviceWidth(mContext)-ABPixelUtil.dp2px(30);
		int height=(int) (0.7521*width);
		
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv_anim.getLayoutParams();
		lp.width = width;
		lp.height = height;
		iv_anim.setLayoutParams(lp);
	}

	@Override
	protected void onStart() {
		super.onStart();
		anim.start();
		
		progress.setProgress(intProgress*100/intTotalProgress);
	}

	@Override
	protected void onPause() {
		super.onPause();
		anim.stop();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The pay manager comes from the application rather than this screen, so the listener is
		// detached here to stop callbacks after the screen is gone.
		payManger.removeUINotifyListener(listener);
	}

	@Override
	protected void eventOnClick() {
		super.eventOnClick();
		titleBar.setShowRight(View.INVISIBLE);
		
		payManger = CustomApplcation.getInstance().getPayMangerUtil().getPayManger();
		payManger.addUINotifyListener(listener);
		
		HashMap<String , String> data = new HashMap<String, String>();
		data.put("money", money);
		data.put("md5", money);
		payManger.swiperCard(data);
		isSwipering = true;
		
		titleBar.setLeftOnClickListener(new TitleBar.LeftBtnOnClickListener() {
			
			@Override
			public void onLeftClick(View view) {
				isBack = true;
				payManger.cancelswiperCard();
				finish();
			}
		});
	}

	/**
	 * 按下系统返回键时
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			//不管在不在刷卡都取消刷卡
			isBack = true;
			payManger.cancelswiperCard();
			
			result = super.onKeyDown(keyCode, event);
			break;

		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
	
	@Override
	protected void sendHttpRequest(final int taskId) {
		Task task = null;
		switch (taskId) {
			case 103:
				//卡号被屏蔽时，需要用刷卡信息去换取卡bin信息
				task = ApiUtil.getTask(ApiUtil.SWIPER_AUTH_COOD, taskId);
				// Without a card number, no request is sent and the screen stays on the swipe
				// step.
				if (TextUtils.isEmpty(cardInfo.get("cardNo"))) {
					showToast("刷卡数据异常");
					return;
				}
				String cardno = cardInfo.get("cardNo");
				// For a masked number (containing *, x or X), every field the reader returned is
				// sent; a plain number is sent on its own.
				if(TextUtils.isEmpty(cardno) || cardno.contains("*") || cardno.contains("x") || cardno.contains("X")){
					for(Map.Entry<String, String> entry : cardInfo.entrySet()){
						task.addParam(entry.getKey(), entry.getValue());
					}
					task.addParam("amount", money);
					// Only an exact "Yes" maps to "true"; any other value, including a missing
					// key, sends "false".
					task.addParam("isIccard", "Yes".equals(cardInfo.get("isICcard"))?"true":"false");
					
				}else{
					task.addParam("cardNo", cardInfo.get("cardNo"));
					task.addParam("amount", money);
					task.addParam("isIccard", "Yes".equals(cardInfo.get("isICcard"))?"true":"false");
				}
				task.addParam("merchantNo", UserData.getInstance().getMerchantNo());
		}
		
		HttpTaskUtil.getInstance().doHttpTask(task, new RequestCallBack() {
			@Override
			public void onComplete(String str, int tag) {
				switch (tag) {
				case 103:
					dismissProgressDialog();
					try {
						JSONObject jsonObject = new JSONObject(str);
						boolean state = jsonObject.getBoolean("success");
						if (state) {
							boolean mustValidate = jsonObject.getBoolean("mustValidate");
							// When mustValidate is true, the server's cardBin number and bank name
							// are added to the bundle before opening step 2; otherwise step 3 gets
							// the bundle as it is.
							if (mustValidate) {
								JSONObject cardbin = (JSONObject) jsonObject.get("cardBin");
								bundle.putString("cardNo", cardbin.getString("cardNo"));
								bundle.putString("bankName", cardbin.getString("bankName"));
								goActivity(PaySetp2Activity.class,bundle);
							} else {
								goActivity(PaySetp3Activity.class,bundle);
							}
						} else {
							String msg = jsonObject.getString("msg");
							showToast(msg);
						}
					} catch (Exception e) {
						showToast("请求数据异常");
					}
					break;
				}

			}

			@Override
			public void onException(int tag) {
				dismissProgressDialog();
				showToast(getString(R.string.network_err));
			}
		});
	}
	
}
