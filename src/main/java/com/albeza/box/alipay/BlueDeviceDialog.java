/*
 * Shows a dialog for choosing and opening a payment device, either a Bluetooth device found by
 * discovery or a wired audio reader. The constructor builds the view and sets which sections are
 * visible from configuration and stored user data. It wires the click handlers, then either tears
 * down an existing connection or starts discovery. A click asks the shared PayMangerUtil to create
 * a manager for a device type, registers the single UINotifyListener and starts the connection.
 * That listener receives discovery results and the connect, sign-in and bind outcomes, and dismiss
 * detaches it.
 */
package com.albeza.box.alipay;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.div.android.dialog.CustomDialog;
import com.div.android.dialog.DialogUtil;
import com.div.android.log.LogUtils;
import com.albeza.box.adapter.BlueAdapter;
import com.albeza.box.app.CustomApplcation;
import com.albeza.box.app.DeviceUseGuideActivity;
import com.albeza.box.app.R;
import com.albeza.box.util.BaseCons;
import com.albeza.box.util.ConfigPorperties;
import com.albeza.box.util.UserData;

public class BlueDeviceDialog extends Dialog {
	/**
	 * Manager for the device being opened. It is replaced on each device or audio click, and it is
	 * null until then unless an existing connection is found at construction.
	 */
	PayManger payManger = null;

	/**
	 * Discovered devices keyed by address, so a device reported more than once by discovery adds
	 * only one list row. Dismiss clears it and sets it to null.
	 */
	ArrayMap<String, BluetoothDevice> hashMap = null;

	private Context mContext;
	private View _view;
	PayMangerUtil payMangerUtil;
	protected BlueAdapter arrayAdapter;
	protected CustomDialog progressDialog;
	/**
	 * When a caller sets this, reading the device identifier leads to binding instead of sign-in,
	 * and a successful bind is forwarded here.
	 */
	UINotifyListener listenerBind;

	public BlueDeviceDialog(Context context) {
		super(context, R.style.dialog_custom_style);
		mContext = context;
        LayoutInflater inflater = LayoutInflater.from(mContext);  
        _view = inflater.inflate(R.layout.bluetooth_device_list_dialog, null);
        hashMap = new ArrayMap<String, BluetoothDevice>();
        payMangerUtil=CustomApplcation.getInstance().getPayMangerUtil();
        // Field initializers run before this body, so listener is already non-null when it is
        // registered. Dismiss unregisters it.
        payMangerUtil.registerListener(listener);
        arrayAdapter = new BlueAdapter(context);
        TextView txtHint = _view.findViewById(R.id.txt_deviceguide);
        TextView txtBlueHint = _view.findViewById(R.id.txt_blueguide);
        View viewLine = _view.findViewById(R.id.blue_list_item_listup_line);
        LinearLayout deviceLayout = _view.findViewById(R.id.layout_audio);
        TextView cjsView = _view.findViewById(R.id.cjs_view);
        TextView cjs2View = _view.findViewById(R.id.cjs2_view);
        String terminal_Status = UserData.getInstance().getTerminal_Status();
        String model = UserData.getInstance().getModel();
        // In the DF POS type or the CJK app version, the two audio entries are labelled with the
        // app name plus 1 or 2. Which entry shows depends on whether terminal status is the string
        // "true" and on the stored model. Every other configuration shows only the Bluetooth hint
        // and hides the audio section and its divider.
        if(BaseCons.POSTYPE_DF == ConfigPorperties.getInstance().getPostype() || BaseCons.CJK_VERSION == ConfigPorperties.getInstance().getApptype()){
        	txtBlueHint.setVisibility(View.GONE);
        	cjsView.setText(mContext.getResources().getString(R.string.device_audio,mContext.getResources().getString(R.string.app_name))+"1");
        	cjs2View.setText(mContext.getResources().getString(R.string.device_audio,mContext.getResources().getString(R.string.app_name))+"2");
        	if ("true".equals(terminal_Status)) {
        		txtHint.setVisibility(View.VISIBLE);
        		if("SPOS".equals(model)) {
        			cjsView.setVisibility(View.VISIBLE);
        			cjs2View.setVisibility(View.GONE);
        		}else if("SPOS_2".equals(model)) {
        			cjsView.setVisibility(View.GONE);
        			cjs2View.setVisibility(View.VISIBLE);
        		}else {
        			// A terminal whose status is "true" but whose model is neither SPOS nor SPOS_2
        			// hides the whole audio section.
        			deviceLayout.setVisibility(View.GONE);
        		}
        	} else {
        		txtHint.setVisibility(View.GONE);
        		if (BaseCons.POSTYPE_YLSTSFB_I == ConfigPorperties.getInstance().getPostype()) {//音频设备隐藏
        			deviceLayout.setVisibility(View.GONE);
				}else {
					deviceLayout.setVisibility(View.VISIBLE);
				}
        		
        	}
        }else {
        	txtHint.setVisibility(View.GONE);
        	txtBlueHint.setVisibility(View.VISIBLE);
        	deviceLayout.setVisibility(View.GONE);
        	viewLine.setVisibility(View.GONE);
        }
        
        ListView listView = _view.findViewById(R.id.discoveredDeviceList);
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
            	showProgressDialog("打开设备中");
                // The item is the BluetoothDevice that the blue_200 case added to the adapter.
                BluetoothDevice device = (BluetoothDevice)av.getItemAtPosition(pos);
                
				// 按设备名称选择机具类型；没有名称的设备不连接
				if (device.getName() == null) {
					dismissProgressDialog();
					showToast("不支持的设备");
					return;
				} else if (device.getName().startsWith("M188")) {
					payMangerUtil.createPayManger(3);
				} else if (device.getName().startsWith("TY63250")) {
					payMangerUtil.createPayManger(4);
				} else if (device.getName().startsWith("TY633")) {
					payMangerUtil.createPayManger(12);
				} else if (device.getName().contains(
						"ME15")) {
					payMangerUtil.createPayManger(5);

				} else if (device.getName().contains("P27")) {
					payMangerUtil.createPayManger(6);

				} else if (device.getName().startsWith("M198")) {
					payMangerUtil.createPayManger(7);
				} else if (device.getName().contains("YPOS_10")) {
					payMangerUtil.createPayManger(8);
				} else if (device.getName().contains("YPOS_8")
						|| device.getName().contains("MiniPOS")) {
					payMangerUtil.createPayManger(9);
				} else if (device.getName().contains("M368")) {
					payMangerUtil.createPayManger(10);
				} else if (device.getName().contains("P8")) {
					payMangerUtil.createPayManger(11);
				} else {
					// 名称不属于任何机具类型，不连接（否则会用到上一台的管理对象）
					dismissProgressDialog();
					showToast("不支持的设备");
					return;
				}
                // The manager for the chosen type gets the dialog listener before connecting, so
                // that the connection results reach this dialog.
                payManger = payMangerUtil.getPayManger();
				payManger.addUINotifyListener(listener);
				payManger.connectionDevice(device);
            }
        });
        _view.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {//取消
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
        txtHint.setOnClickListener(new View.OnClickListener() {//使用指南
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, DeviceUseGuideActivity.class);
				((Activity)mContext).startActivity(intent);
			}
		});
        cjsView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An audio reader is opened only when the util reports one plugged in. This entry
				// uses type 1, and it reads the identifier directly instead of calling
				// connectionDevice.
				if(payMangerUtil.isAudioDeviceConnected()){
					showProgressDialog("打开设备中");
					payMangerUtil.createPayManger(1);
					payManger = payMangerUtil.getPayManger();
					payManger.addUINotifyListener(listener);
					payManger.getSKN();
				} else {
					showToast("请插入音频刷卡器");
				}
			}
		});
        cjsView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// A long press creates the same type 1 manager but runs autoConfig with the
				// context instead of reading the identifier, and it shows no progress dialog.
				if(payMangerUtil.isAudioDeviceConnected()){
					payMangerUtil.createPayManger(1);
					payManger = payMangerUtil.getPayManger();
					payManger.addUINotifyListener(listener);
					payManger.autoConfig(mContext);
				} else {
					showToast("请插入音频刷卡器");
				}
				return false;
			}
		});
        cjs2View.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same flow as the first audio entry, but with type 2.
				if(payMangerUtil.isAudioDeviceConnected()){
					showProgressDialog("打开设备中");
					payMangerUtil.createPayManger(2);
					payManger = payMangerUtil.getPayManger();
					payManger.addUINotifyListener(listener);
					payManger.getSKN();
				} else {
					showToast("请插入音频刷卡器");
				}
			}
		});
        
        LogUtils.write("device connect state:" + payMangerUtil.isDeviceConnected());
		// When a device is already connected as the dialog opens, a broadcast with state false is
		// sent and the connection flag is cleared. An existing manager has its connection stopped;
		// with no manager, discovery starts directly.
		if (payMangerUtil.isDeviceConnected()) {
			mContext.sendBroadcast(new Intent("com.cn.albeza.device.blue").putExtra("state", false));
			payManger = payMangerUtil.getPayManger();
			if(payManger !=null){
				payManger.stopConnectionDevice();
				payMangerUtil.setDeviceConnected(false);
			}else{
				payMangerUtil.setDeviceConnected(false);
				payMangerUtil.startDiscovery();
			}
		} else {
			// With no connection, discovery starts only when the stored model is neither SPOS nor
			// SPOS_2.
			if(!"SPOS_2".equals(model) && !"SPOS".equals(model)){
				payMangerUtil.startDiscovery();
			}
		}
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(_view);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        DisplayMetrics metric = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;  // 屏幕宽度（像素）
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		// The dialog takes 90 percent of the screen width, for example (int)(0.9f × 720) = 648 px
		// on a 720 px wide display.
		lp.width = (int) (0.9f * width);// 设置宽度
		this.getWindow().setAttributes(lp);
    }
    
    @Override
	public void dismiss() {
		// Discovery stops, and the listener is detached from both the manager and the util before
		// the window closes.
		payMangerUtil.cancelDiscovery();
		if (payManger!=null) {
			payManger.removeUINotifyListener(listener);
		}
        if (payMangerUtil!=null) {
        	payMangerUtil.unregisterListener(listener);
		}
        if (hashMap!=null) {
			hashMap.clear();
			hashMap = null;
		}
		super.dismiss();
	}

	/**
	 * Single callback for discovery and device events from the util and the manager. The value of
	 * what picks the event, and object carries its payload.
	 */
	UINotifyListener listener = new UINotifyListener() {
		@Override
		public void onUINotify(int what, Object object) {
			LogUtils.d("what="+what+"obj="+object);
			switch (what) {
			case SwipeConfig.blue_200: {
				// 搜索到新设备
				if (arrayAdapter != null) {
					BluetoothDevice device = (BluetoothDevice) object;
					// Skips any address already recorded, so repeated discovery reports add one
					// row per device.
					if (!hashMap.containsKey(device.getAddress())) {
						arrayAdapter.add(device);
						hashMap.put(device.getAddress(),device);
					}
				}
				break;
			}
			case SwipeConfig.blue_204://搜索结束
				LogUtils.d("搜索结束");

				break;
			case SwipeConfig.blue_206:
				LogUtils.d("蓝牙断开");
				dismissProgressDialog();
				// After a disconnect, discovery restarts only in plain connect mode, not when a
				// bind listener is set.
				if (listenerBind == null) {
					payMangerUtil.startDiscovery();
				}
				break;
			case SwipeConfig.getksn://连接成功
				// Once the identifier is read, the dialog signs in if no bind listener is set and
				// binds the device otherwise.
				if (listenerBind == null) {
					payManger.doTask(SwipeConfig.do_task_sign);
				} else {
					payManger.doTask(SwipeConfig.do_task_bind_device);
				}
				break;
			case SwipeConfig.device_error://失败
				dismissProgressDialog();
				// For device_error the payload must be a String message, or this cast throws.
				Toast.makeText(mContext, (String)object,Toast.LENGTH_SHORT).show();
				break;
			case SwipeConfig.device_sign_fail://签到失败
				dismissProgressDialog();
				showToast("签到失败");
				break;
			case SwipeConfig.bind_device_succ://绑定成功
				// A successful bind closes this dialog first, then passes the payload on to the
				// bind listener as a getksn event.
				dismissProgressDialog();
				dismiss();
				showToast("绑定机具成功 ");
				if (listenerBind != null) {
					listenerBind.onUINotify(SwipeConfig.getksn, object);
				}
				break;

			case SwipeConfig.bind_device_err://绑定失败
				dismissProgressDialog();
				dismiss();
				showToast("绑定机具失败");
				break;

			case SwipeConfig.connect_ok://设备连接成功
				dismissProgressDialog();
				dismiss();
				showToast("设备连接成功");
				break;	
			case SwipeConfig.open_device_ok://采集SKN
				// An opened device goes on to read its identifier, which then arrives in the
				// getksn case.
				payManger.getSKN();
				break;
			case SwipeConfig.blue_stop_search:
				dismissProgressDialog();
				break;	
			default:
				break;
			}
		}
	};

	public UINotifyListener getListenerBind() {
		return listenerBind;
	}

	public void setListenerBind(UINotifyListener listenerBind) {
		this.listenerBind = listenerBind;
	}

	public void showProgressDialog(String msg) {
		// The progress dialog is created once with the first message and then reused, so the
		// message passed on later calls is not applied.
		if (progressDialog == null) {
			progressDialog = DialogUtil.getHorizontalProgressDialog(mContext, msg);
		}
		progressDialog.show();
	}

	public void dismissProgressDialog() {
		// Does nothing if the progress dialog was never created or is already hidden.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void showToast(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}
}
