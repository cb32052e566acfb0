/*
 * Lets a user supply five account verification photos: ID card front, ID card back, a hand-held ID
 * photo, the bank card front, and a gesture or liveness photo. initWidget fills the slots from the
 * account's existing attachment URLs and marks empty or rejected ones as needing a new photo. A
 * slot click opens a card scanner or liveness screen when the auto-check switch is "1"; otherwise
 * it first shows AccPhotoDemoActivity, and when that returns it clicks the slot again so the base
 * class camera opens. Every capture path ends in selectPhotoPahtResult or setTakePhotoPicture,
 * which store the file, set the slot's upload flag and recheck the commit button. The shared field
 * index holds the clicked slot's view id, so the later result knows which slot to fill.
 */
package com.albeza.box.app;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.div.android.api.FileItem;
import com.div.android.api.HttpTaskUtil;
import com.div.android.api.RequestCallBack;
import com.div.android.api.Task;
import com.div.android.bitmap.Bimp;
import com.div.android.dialog.CustomDialog;
import com.div.android.imageloader.ImageLoaderUtils;
import com.albeza.box.api.ApiUtil;
import com.albeza.box.bean.Account;
import com.albeza.box.bean.FaceInfo;
import com.albeza.box.bean.ParseResult;
import com.albeza.box.util.BaseCons;
import com.albeza.box.util.ParseUtil;
import com.albeza.box.util.UserData;
import com.albeza.box.util.Utils;
import com.sensetime.bankcard.BankCard;
import com.sensetime.bankcard.BankCardActivity;
import com.sensetime.idcard.IDCard;
import com.sensetime.idcard.IDCardActivity;
import com.sensetime.idcard.IDCardRecognizer;
import com.sensetime.stlivenesslibrary.ui.LivenessActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.List;
import java.util.Random;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户上传照片Activity
 *
 */
public class AccPhotoActivity extends ABPhotoActivity implements View.OnClickListener{
	/**
	 * Slots 1 to 5 each have a clickable layout, an error marker and a photo view, in the same
	 * order as the account's attachment list.
	 */
	RelativeLayout layout_acc1, layout_acc2, layout_acc3, layout_acc4, layout_acc5;
	ImageView iv_acc_err1, iv_acc_err2, iv_acc_err3, iv_acc_err4, iv_acc_err5;
	ImageView iv_acc_photo1, iv_acc_photo2, iv_acc_photo3, iv_acc_photo4, iv_acc_photo5;
	/**
	 * Read from the intent bundle under the key "list"; its getAttas list gives one URL per slot,
	 * in slot order.
	 */
	Account mAccount;
	Button btn_commit;
	TextView tv_acc_tv5;
	/**
	 * View id of the slot being captured, or -1 before any slot is clicked; selectPhotoPahtResult
	 * ignores ids that match no slot.
	 */
	int index = -1;
	/**
	 * A flag is true when its slot has an accepted server photo or a photo taken in this session;
	 * setEnabled needs all five.
	 */
	boolean upload1 = false;
	boolean upload2 = false;
	boolean upload3 = false;
	boolean upload4 = false;
	boolean upload5 = false;
	/**
	 * Local files taken in this session; a null path keeps the server photo and sends no
	 * attachment for that slot.
	 */
	String file1Path; //身份证正面
	String file2Path; //身份证反面
	String file3Path; //持卡人人手身份证合影
	String file4Path; //银行卡正面
	String file5Path; //手势照片
	/**
	 * Gesture name from the demo screen's "text" extra; slot 5 uses it as both the saved file name
	 * and the upload field name.
	 */
	String gesture;
	/**
	 * When true, the next slot click shows the demo screen; a demo return sets it to false, and
	 * the camera branch of onClick sets it back to true.
	 */
	boolean hasIntent = true;	//用于是否需要跳转手势示例界面，银行卡，身份证界面
	int random = -1;
	@Override
	protected void onStart() {
		super.onStart();
		// A new value in 0..7 is drawn on every onStart, so each return to this screen can hand a
		// different value to the gesture demo.
		random = new Random().nextInt(8);
	};
	@Override
	protected int getLayoutId() {
		return R.layout.activity_acc_photo;
	}

	@Override
	protected void initWidget() {
		// getAttas is called straight away, so the bundle must always carry an Account under
		// "list".
		mAccount =  (Account) bundle.getSerializable("list");
		List<String> list = mAccount.getAttas();
		iv_acc_err1 = getViewById(R.id.iv_acc_err1);
		iv_acc_err2 = getViewById(R.id.iv_acc_err2);
		btn_commit = getViewById(R.id.btn_commit);
		iv_acc_err3 = getViewById(R.id.iv_acc_err3);
		iv_acc_err4 = getViewById(R.id.iv_acc_err4);
		iv_acc_err5 = getViewById(R.id.iv_acc_err5);
		iv_acc_photo1 = getViewById(R.id.iv_acc_photo1);
		iv_acc_photo2 = getViewById(R.id.iv_acc_photo2);
		iv_acc_photo3 = getViewById(R.id.iv_acc_photo3);
		iv_acc_photo4 = getViewById(R.id.iv_acc_photo4);
		iv_acc_photo5 = getViewById(R.id.iv_acc_photo5);
		layout_acc1 = getViewById(R.id.layout_acc1);
		layout_acc2 = getViewById(R.id.layout_acc2);
		layout_acc3 = getViewById(R.id.layout_acc3);
		layout_acc4 = getViewById(R.id.layout_acc4);
		layout_acc5 = getViewById(R.id.layout_acc5);
		tv_acc_tv5 = getViewById(R.id.tv_acc_tv5);
		// Check type "2" relabels slot 5 as a live-person photo instead of a hand-held ID photo.
		if ("2".equals(FaceInfo.getInstance().getCheckType())){	//1：手持身份证验证，2：真人验证
			tv_acc_tv5.setText("真人验证照片");
		}
		// Stores the first photo view's measured size in the base fields width and height before
		// every draw; setTakePhotoPicture scales the liveness image to it. Returning true lets
		// drawing go on.
		iv_acc_photo1.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				height = iv_acc_photo1.getMeasuredHeight();
				width = iv_acc_photo1.getMeasuredWidth();
				return true;
			}
		});
		// Only the first five entries map to slots. Slots beyond the list's length get no click
		// listener and keep upload false.
		for (int i = 0; i < list.size(); i++) {
			String str = list.get(i);
			if(i == 0) {
				// An empty URL means no photo exists yet: the slot is highlighted, its error
				// marker shown, and it becomes clickable for capture.
				if(TextUtils.isEmpty(str)) {
					layout_acc1.setBackgroundResource(R.drawable.acc_photo_corner_hold);
					iv_acc_err1.setVisibility(View.VISIBLE);
					layout_acc1.setOnClickListener(this);
					upload1 = false;
				}else {
					ImageLoaderUtils.loadBitmap(str, iv_acc_photo1, R.drawable.icon_sfzzm_bg);
					if (!TextUtils.isEmpty(mAccount.getFailed_item())) {
						// Derives the stored file name from the URL: cut at "Expires", take the
						// text after the last '/', then drop the last four characters. For
						// "x/y/front.jpg" this gives "front". The slot counts as rejected when
						// failed_item contains that name.
						String s = str.split("Expires")[0];
						String fileName = s.substring(s.lastIndexOf("/") + 1, s.length() - 4);
						if (mAccount.getFailed_item().contains(fileName)) {
							layout_acc1.setBackgroundResource(R.drawable.acc_photo_corner_hold);
							iv_acc_err1.setVisibility(View.VISIBLE);
							layout_acc1.setOnClickListener(this);
							upload1 = false;
						}else {
							iv_acc_err1.setBackgroundResource(R.drawable.acc_photo_corner_normal);
							upload1 = true;
						}
					}else {
						upload1 = true;
						iv_acc_err1.setBackgroundResource(R.drawable.acc_photo_corner_normal);
					}
				}
			}else if(i == 1) {
				if(TextUtils.isEmpty(str)) {
					layout_acc2.setBackgroundResource(R.drawable.acc_photo_corner_hold);
					iv_acc_err2.setVisibility(View.VISIBLE);
					layout_acc2.setOnClickListener(this);
					upload2 = false;
				}else {
					ImageLoaderUtils.loadBitmap(str, iv_acc_photo2, R.drawable.icon_sfzfm_bg);
					if (!TextUtils.isEmpty(mAccount.getFailed_item())) {
						String s = str.split("Expires")[0];
						String fileName = s.substring(s.lastIndexOf("/") + 1, s.length() - 4);
						if (mAccount.getFailed_item().contains(fileName)) {
							layout_acc2.setBackgroundResource(R.drawable.acc_photo_corner_hold);
							iv_acc_err2.setVisibility(View.VISIBLE);
							layout_acc2.setOnClickListener(this);
							upload2 = false;
						}else {
							iv_acc_err2.setBackgroundResource(R.drawable.acc_photo_corner_normal);
							upload2 = true;
						}
					}else {
						iv_acc_err2.setBackgroundResource(R.drawable.acc_photo_corner_normal);
						upload2 = true;
					}
				}
			}else if(i == 2) {
				if(TextUtils.isEmpty(str)) {
					layout_acc3.setBackgroundResource(R.drawable.acc_photo_corner_hold);
					iv_acc_err3.setVisibility(View.VISIBLE);
					layout_acc3.setOnClickListener(this);
					upload3 = false;
				}else {
					ImageLoaderUtils.loadBitmap(str, iv_acc_photo3, R.drawable.icon_scsfz_bg);
					if (!TextUtils.isEmpty(mAccount.getFailed_item())) {
						String s = str.split("Expires")[0];
						String fileName = s.substring(s.lastIndexOf("/") + 1, s.length() - 4);
						if (mAccount.getFailed_item().contains(fileName)) {
							layout_acc3.setBackgroundResource(R.drawable.acc_photo_corner_hold);
							iv_acc_err3.setVisibility(View.VISIBLE);
							layout_acc3.setOnClickListener(this);
							upload3 = false;
						}else {
							upload3 = true;
							iv_acc_err3.setBackgroundResource(R.drawable.acc_photo_corner_normal);
						}
					}else {
						upload3 = true;
						iv_acc_err3.setBackgroundResource(R.drawable.acc_photo_corner_normal);
					}
				}
			}else if(i == 3) {
				if(TextUtils.isEmpty(str)) {
					layout_acc4.setBackgroundResource(R.drawable.acc_photo_corner_hold);
					iv_acc_err4.setVisibility(View.VISIBLE);
					layout_acc4.setOnClickListener(this);
					upload4 = false;
				}else {
					ImageLoaderUtils.loadBitmap(str, iv_acc_photo4, R.drawable.icon_yhkzm_bg);
					if (!TextUtils.isEmpty(mAccount.getFailed_item())) {
						String s = str.split("Expires")[0];
						String fileName = s.substring(s.lastIndexOf("/") + 1, s.length() - 4);
						if (mAccount.getFailed_item().contains(fileName)) {
							layout_acc4.setBackgroundResource(R.drawable.acc_photo_corner_hold);
							iv_acc_err4.setVisibility(View.VISIBLE);
							layout_acc4.setOnClickListener(this);
							upload4 = false;
						}else {
							upload4 = true;
							iv_acc_err4.setBackgroundResource(R.drawable.acc_photo_corner_normal);
						}
					}else {
						iv_acc_err4.setBackgroundResource(R.drawable.acc_photo_corner_normal);
						upload4 = true;
					}
				}
			}else if(i == 4) {
				if(TextUtils.isEmpty(str)) {
					layout_acc5.setBackgroundResource(R.drawable.acc_photo_corner_hold);
					iv_acc_err5.setVisibility(View.VISIBLE);
					layout_acc5.setOnClickListener(this);
					upload5 = false;
				}else {
					ImageLoaderUtils.loadBitmap(str, iv_acc_photo5, R.drawable.icon_auth_shoushi0);
					if (!TextUtils.isEmpty(mAccount.getFailed_item())) {
						String s = str.split("Expires")[0];
						String fileName = s.substring(s.lastIndexOf("/") + 1, s.length() - 4);
						if (mAccount.getFailed_item().contains(fileName)) {
							layout_acc5.setBackgroundResource(R.drawable.acc_photo_corner_hold);
							iv_acc_err5.setVisibility(View.VISIBLE);
							layout_acc5.setOnClickListener(this);
							upload5 = false;
						}else {
							iv_acc_err5.setBackgroundResource(R.drawable.acc_photo_corner_normal);
							upload5 = true;
						}
					}else {
						iv_acc_err5.setBackgroundResource(R.drawable.acc_photo_corner_normal);
						upload5 = true;
					}
				}
			}
		}
	}

	@Override
	protected void eventOnClick() {
		// initWidget never calls setEnabled, so the button keeps its layout state until the first
		// photo result arrives.
		btn_commit.setOnClickListener(this);
		// Permission outcomes for request code 100 reach doSomething or doFailSomething through
		// onRequestPermissionsResult.
		PermissionGen.needPermission(mContext, 100,new String[] { Manifest.permission.READ_EXTERNAL_STORAGE,
				 Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA });
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_acc1:
			// nowPath is set before scanning so the rectified image is saved under this slot's
			// name; index records the slot for selectPhotoPahtResult.
			if ("1".equals(FaceInfo.getInstance().getAutoCheckSwitch())){	//1:开启  2：不开启
				setNowPath(getString(R.string.select_photo1));
	    		index = v.getId();
				Intent scanIntent = new Intent(AccPhotoActivity.this, IDCardActivity.class);

				scanIntent.putExtra("com.sensetime.card.orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//portrait为竖排,也可设置为landscape为横排
				scanIntent.putExtra("com.sensetime.idcard.recognizeMode", IDCardRecognizer.Mode.FRONT);
				scanIntent.putExtra("com.sensetime.idcard.face", true);	//设置true，则要求传入证件正面，且识别结果中包含人头像；设置false，则要求传入证件反面，且识别结果中不包含人头像
				scanIntent.putExtra("com.sensetime.card.image", true);	//设置true，当识别完成后，返回的识别结果包含原图；设置false，则不包含
				scanIntent.putExtra("com.sensetime.card.rectifiedImage", true); //设置true，当识别完成后，返回的识别结果包含矫正图；设置false，则不包含
				scanIntent.putExtra("com.sensetime.card.scanTips", "请将身份证与扫描边缘对齐，并保持设备稳定"); //设置扫描界面的提示文字信息
				scanIntent.putExtra("com.sensetime.card.backDrawable", R.drawable.scan_back); //设置返回键背景; R.drawable.scan_back自定义图片id
				startActivityForResult(scanIntent, 150);
			}else {
				// Two-click flow: the first click shows the example screen, and its return sets
				// hasIntent false and clicks again to reach the camera.
				if(hasIntent) {
					Bundle bundle = new Bundle();
					bundle.putString("tag", AccPhotoDemoActivity.SFZZM);
					goActivity(AccPhotoDemoActivity.class, bundle);
				}else {
					hasIntent = true;
					setNowPath(getString(R.string.select_photo1));
		    		index = v.getId();
					selectCamera();
				}
			}
			break;
		case R.id.layout_acc2:
			if ("1".equals(FaceInfo.getInstance().getAutoCheckSwitch())){	//1:开启  2：不开启
				setNowPath(getString(R.string.select_photo2));
	    		index = v.getId();
				Intent scanIntent = new Intent(AccPhotoActivity.this, IDCardActivity.class);

				scanIntent.putExtra("com.sensetime.card.orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//portrait为竖排,也可设置为landscape为横排
				// Shares request code 150 with the front scan; the stored index, not the request
				// code, decides which slot is filled.
				scanIntent.putExtra("com.sensetime.idcard.recognizeMode", IDCardRecognizer.Mode.BACK);
				scanIntent.putExtra("com.sensetime.card.image", true);	//设置true，当识别完成后，返回的识别结果包含原图；设置false，则不包含
				scanIntent.putExtra("com.sensetime.card.rectifiedImage", true); //设置true，当识别完成后，返回的识别结果包含矫正图；设置false，则不包含
				scanIntent.putExtra("com.sensetime.card.scanTips", "请将身份证与扫描边缘对齐，并保持设备稳定"); //设置扫描界面的提示文字信息
				scanIntent.putExtra("com.sensetime.card.backDrawable", R.drawable.scan_back); //设置返回键背景; R.drawable.scan_back自定义图片id
				startActivityForResult(scanIntent, 150);
			}else {
				if(hasIntent) {
					Bundle bundle = new Bundle();
					bundle.putString("tag", AccPhotoDemoActivity.SFZFM);
					goActivity(AccPhotoDemoActivity.class, bundle);
				}else {
					hasIntent = true;
					setNowPath(getString(R.string.select_photo2));
		    		index = v.getId();
					selectCamera();
				}
			}
			break;
		// The hand-held photo never uses the scanner, whatever the auto-check switch says.
		case R.id.layout_acc3:
			if(hasIntent) {
				Bundle bundle = new Bundle();
				bundle.putString("tag", AccPhotoDemoActivity.SCSFZ);
				goActivity(AccPhotoDemoActivity.class, bundle);
			}else {
				hasIntent = true;
				setNowPath(getString(R.string.select_photo3));
	    		index = v.getId();
				selectCamera();
			}
			break;
		case R.id.layout_acc4:
			// Request code 160 sends the result to the bank card branch of onActivityResult.
			if ("1".equals(FaceInfo.getInstance().getAutoCheckSwitch())){	//1:开启  2：不开启
				setNowPath(getString(R.string.select_photo4));
	    		index = v.getId();
				//扫描界面Activity
				Intent scanIntent4 = new Intent(AccPhotoActivity.this, BankCardActivity.class);

				scanIntent4.putExtra("com.sensetime.card.backDrawable", R.drawable.scan_back);	//设置返回键背景; R.drawable.scan_back自定义图片id
				scanIntent4.putExtra("com.sensetime.card.rectifiedImage", true);	//设置true，当识别完成后，返回的识别结果包含矫正图；设置false，则不包含
				scanIntent4.putExtra("com.sensetime.card.orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);   //portrait为竖排,也可设置为landscape为横排
				scanIntent4.putExtra("com.sensetime.card.scanTips", "请将银行卡与扫描边缘对齐，并保持设备稳定");  //设置扫描界面的提示文字信息
				startActivityForResult(scanIntent4,160);
			}else {
				if(hasIntent) {
					Bundle bundle = new Bundle();
					bundle.putString("tag", AccPhotoDemoActivity.YHKZM);
					goActivity(AccPhotoDemoActivity.class, bundle);
				}else {
					hasIntent = true;
					setNowPath(getString(R.string.select_photo4));
		    		index = v.getId();
					selectCamera();
				}
			}
			break;
		case R.id.layout_acc5:
			if ("1".equals(FaceInfo.getInstance().getAutoCheckSwitch())){	//1:开启  2：不开启
				// This path sets neither index nor nowPath; setTakePhotoPicture fills slot 5
				// directly.
				takeLivePhoto();
			}else {
				if(hasIntent) {
					Bundle bundle = new Bundle();
					bundle.putString("tag", AccPhotoDemoActivity.GESTURE_X);
					bundle.putInt("random", random);
					goActivity(AccPhotoDemoActivity.class, bundle);
				}else {
					hasIntent = true;
					// The gesture name returned by the demo screen becomes the camera file name
					// for this slot.
					setNowPath(gesture);
		    		index = v.getId();
					selectCamera();
				}
			}
			break;
		case R.id.btn_commit:
			// Task 17 uploads the captured files and account parameters.
			sendHttpRequest(17);
			break;
		default:
			break;
		}
	}

	String picturePath;
	/**
	 * Request code for the liveness screen, matched in onActivityResult.
	 */
	private static final int CAMERA_WITH_LIVE = 3024;
	/**
	 * Needs mounted external storage. The motion sequence is "BLINK" plus one random action; for
	 * example, nextInt(3) returning 1 gives "BLINK MOUTH".
	 */
	private void takeLivePhoto() {
		if (!Environment.getExternalStorageState().equals(  //存储卡(SD卡)是否可用
				Environment.MEDIA_MOUNTED)) {
			Log.v("TestFile", "SD card is not avaiable/writeable right now.");
			showToast("未检测到sdcard");
			return;
		}

		Intent intent = new Intent();
		intent.setClass(mContext, LivenessActivity.class);
        Random rd = new Random();

		String sequence = "BLINK";

		//添加随机顺序
        String rdAction = faceActions[rd.nextInt(3)];
		sequence = sequence + " " + rdAction;

		intent.putExtra("com.sensetime.liveness.motionSequence", sequence);
		//是否需要播放声音
		intent.putExtra("soundNotice", true);
		//保存的图片参数
		intent.putExtra(LivenessActivity.OUTPUT_TYPE, "singleImg");
		//设置检查的复杂度
		intent.putExtra(LivenessActivity.COMPLEXITY, "normal");

		// The folder is created and emptied before launch, so the only image showLivePhoto finds
		// afterwards comes from this run.
		File livenessFolder = new File(storageFolder);
		if (!livenessFolder.exists()) {
			livenessFolder.mkdirs();
		}
		//清空本地保存的图片
		deleteFiles(storageFolder);
		//string类型，收集图片保存到本地的路径，带/结尾,做文件path
		intent.putExtra(LivenessActivity.EXTRA_RESULT_PATH, storageFolder);
		
		startActivityForResult(intent, CAMERA_WITH_LIVE);
	}


	/**
	 * Deletes only the regular files directly inside the folder; subfolders and their contents
	 * stay. A missing path or a non-folder path does nothing.
	 */
	public static void deleteFiles(String folderName) {
		File folderFile = new File(folderName);
		if (folderFile != null && folderFile.exists() && folderFile.isDirectory()) {
			File[] files = folderFile.listFiles();
			if (files != null) {
				for (File file : files) {
					if (file.isFile()) {
						file.delete();
					}
				}
			}
		}
	}

	String faceActions[] = new String[]{"NOD", "MOUTH", "YAW"};
	/**
	 * The path ends with a separator, so showLivePhoto can append file names to it directly.
	 */
	String storageFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "liveness" + File.separator; //指定本地存储目录

	@Override
	protected String getPhotoPath() {
		return "albeza";
	}
	@Override
	protected void setNowPath(String nowPath) {
		// The base class reads nowPath as the file name for the next photo; onActivityResult also
		// uses it to name scanned images.
		this.nowPath = nowPath;
	}
	@Override
	protected void selectPhotoPahtResult(Bitmap bitmap, String filepath) {
		// Fills the slot chosen by index. With index -1 nothing is stored, but setEnabled still
		// runs.
		switch (index) {
		case R.id.layout_acc1:
			upload1 = true;
			file1Path = filepath;
			iv_acc_photo1.setImageBitmap(bitmap);
			iv_acc_err1.setVisibility(View.GONE);
			break;
		case R.id.layout_acc2:
			upload2 = true;
			file2Path = filepath;
			iv_acc_photo2.setImageBitmap(bitmap);
			iv_acc_err2.setVisibility(View.GONE);
			break;
		case R.id.layout_acc3:
			upload3 = true;
			file3Path = filepath;
			iv_acc_photo3.setImageBitmap(bitmap);
			iv_acc_err3.setVisibility(View.GONE);
			break;
		case R.id.layout_acc4:
			upload4 = true;
			file4Path = filepath;
			iv_acc_photo4.setImageBitmap(bitmap);
			iv_acc_err4.setVisibility(View.GONE);
			break;
		case R.id.layout_acc5:
			upload5 = true;
			file5Path = filepath;
			iv_acc_photo5.setImageBitmap(bitmap);
			iv_acc_err5.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		setEnabled();
	}
	@Override
	protected void sendHttpRequest(int taskId) {
		Task task = null;
		switch (taskId) {
		// Task 201 fetches the face check settings for this terminal and merchant.
		case 201: //通过接口获取活体检测信息
			task = ApiUtil.getTask(ApiUtil.USER_FACE_CONFIG_URL, taskId);
			task.addParam("sn", UserData.getInstance().getTerminal_no());
			task.addParam("merchant_no", UserData.getInstance().getMerchantNo());
			break;
		case 17:
			showProgressDialog();
			// Each attachment's field is the slot's name string and its file name is that string
			// plus ".jpg"; slot 5 uses gesture for both.
			task = ApiUtil.getTask(ApiUtil.updata_acc_info_url, taskId, true);
			try {
				if(file1Path != null) {
					task.addAttachment(getString(R.string.select_photo1), new FileItem(file1Path, getString(R.string.select_photo1) + ".jpg"));
				}
				if(file2Path != null) {
					task.addAttachment(getString(R.string.select_photo2), new FileItem(file2Path, getString(R.string.select_photo2) + ".jpg"));
				}
				if(file3Path != null) {
					task.addAttachment(getString(R.string.select_photo3), new FileItem(file3Path, getString(R.string.select_photo3) + ".jpg"));
				}
				if(file4Path != null) {
					task.addAttachment(getString(R.string.select_photo4), new FileItem(file4Path, getString(R.string.select_photo4) + ".jpg"));
				}
				if (file5Path != null){
					task.addAttachment(gesture, new FileItem(file5Path, gesture + ".jpg"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast("上传图片异常");
				dismissProgressDialog();
			}
			// The auto-check switch is sent with the upload as well as the merchant number.
			task.addParam("auto_check_switch", FaceInfo.getInstance().getAutoCheckSwitch());
			task.addParam("merchant_no", UserData.getInstance().getMerchantNo());
			break;
		default:
			break;
		}
		HttpTaskUtil.getInstance().doHttpTask(task,new RequestCallBack() {
			@Override
			public void onException(int requestCode) {
				// The progress dialog is dismissed on failure for either task.
				dismissProgressDialog();
			}
			@Override
			public void onComplete(String str, int requestCode) {
				switch (requestCode) {
					case 17:
						dismissProgressDialog();
						ParseResult result = ParseUtil.getParseResult(str);
						// The server message from getError is shown on both success and failure.
						if(result.isSucceed()) {
							btn_commit.setBackgroundResource(R.drawable.btn_enabled_select_bg);
							// On success the button stays disabled, and the user data is updated
							// and saved before moving to MainActivity.
							btn_commit.setEnabled(false);
							showToast(result.getError());
							//更新userdata的信息
							UserData.getInstance().setImprove(true);
							UserData.getInstance().setOpenStatus("2");
							UserData.getInstance().saveUserInfo();
							goActivity(MainActivity.class);
						}else {
							showToast(result.getError());
						}
						break;
					//解析接口返回的是否开启人像验证info
					case 201:
						try {
							JSONObject js = new JSONObject(str);
							if (js != null){
								JSONObject header = js.getJSONObject("header");
								JSONObject body = js.getJSONObject("body");
								// Only a header "succeed" value that equals the string "true"
								// passes this check.
								if ("true".equals(header.get("succeed"))){
									FaceInfo faceInfo = FaceInfo.getInstance();
									faceInfo.saveInfo(body);

									try {
										Integer.parseInt(faceInfo.getRegCountHT());
										Integer.parseInt(faceInfo.getSingleMerchTimes());
									}catch (Exception e){
									}

									//这里用来覆盖商户激活成功的信息，
									UserData.getInstance().setOpenStatus(body.getString("open_status"));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					default:
						break;
				}

			}
		});
	}

	private void setEnabled() {
		// All five slots must have a photo, server or new, before committing is possible.
		if(upload1 && upload2 && upload3  && upload4 && upload5) { //5张图片必传
			btn_commit.setEnabled(true);
			btn_commit.setBackgroundResource(R.drawable.btn_lvse_select_bg);
		}else {
			btn_commit.setEnabled(false);
			btn_commit.setBackgroundResource(R.drawable.btn_enabled_select_bg);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The base class sees every result first; the branches below then run in order: scanner
		// codes, demo return, then camera results.
		super.onActivityResult(requestCode, resultCode, data);
		// Scanner results use the scanner's own codes (1 success, 0 cancelled, 2 camera
		// unavailable, 3 recognizer init failure), not RESULT_OK, and this branch always returns.
		if (requestCode == 150 || requestCode == 160) { //扫描识别身份证，银行卡
			switch (resultCode) {
				case 1:
					//扫描成功，结果保存在"com.sensetime.card.scanResult"对应的对象中
					if(requestCode==150){	//身份证
						IDCard idcard = data.getParcelableExtra("com.sensetime.card.scanResult");
						byte[] image = data.getByteArrayExtra("com.sensetime.card.rectifiedImage");
						// The slot is filled only when a rectified image came back; the IDCard
						// object only decides whether an error toast is shown.
						if(image != null) {
							//获取保存的身份证的图片
							Bitmap if_bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
							File file;
							// Saved as a JPEG at quality 100 in fileCamera, named after nowPath
							// or, if nowPath is empty, the current time in milliseconds.
							if(TextUtils.isEmpty(nowPath)) {
								file = new File(fileCamera, new Date().getTime() + ".jpg");
							}else {
								file = new File(fileCamera,nowPath+ ".jpg");
							}
							try {
								FileOutputStream fout = new FileOutputStream(file);
								if_bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
								fout.flush();
								fout.close();
								selectPhotoPahtResult(if_bitmap,file.getPath());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if (idcard == null) {
							Toast.makeText(getApplicationContext(), "身份证识别结果出现异常", Toast.LENGTH_SHORT).show();
						} else if (idcard.getSide() != IDCard.Side.FRONT && idcard.getSide() != IDCard.Side.BACK) {
							Toast.makeText(getApplicationContext(), "身份证识别结果出现异常", Toast.LENGTH_SHORT).show();
						}
					}else if(requestCode==160){//银行卡
						BankCard bankCard = data.getParcelableExtra("com.sensetime.card.scanResult");
						byte[] image = data.getByteArrayExtra("com.sensetime.card.rectifiedImage");
						if(image != null) {
							//获取保存的银行卡的图片
							Bitmap if_bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
							// The decoded image is copied into a mutable bitmap, using ARGB_8888
							// when the decoder reports no config.
							Bitmap.Config bitmapConfig = if_bitmap.getConfig();
							if (bitmapConfig == null){
								bitmapConfig = Bitmap.Config.ARGB_8888;
							}
							if_bitmap = if_bitmap.copy(bitmapConfig, true);
							File file;
							if(TextUtils.isEmpty(nowPath)) {
								file = new File(fileCamera, new Date().getTime() + ".jpg");
							}else {
								file = new File(fileCamera,nowPath+ ".jpg");
							}
							try {
								FileOutputStream fout = new FileOutputStream(file);
								if_bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
								fout.flush();
								fout.close();
								selectPhotoPahtResult(if_bitmap,file.getPath());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if(bankCard == null){
							Toast.makeText(this, "银行卡识别结果出现异常", Toast.LENGTH_LONG).show();
						}
					}
					break;
				case 0:	//取消扫描
					Toast.makeText(getApplicationContext(), "扫描被取消", Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(getApplicationContext(), "摄像头不可用，或用户拒绝授权使用", Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(getApplicationContext(), "Recognizer无法初始化", Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(getApplicationContext(), "未知结果", Toast.LENGTH_SHORT).show();
					break;
			}
			return;
		} else if(resultCode == BaseCons.RESULTCODE_100) {		//手势示例文件成功结果返回
				// Setting hasIntent false before performClick makes onClick take the camera
				// branch. gesture is stored before the slot 5 click because that branch reads it.
				hasIntent = false;
				String tag = data.getStringExtra("tag");
			    if (AccPhotoDemoActivity.SFZZM.equals(tag)) {	//身份证正面示例照
					layout_acc1.performClick();
				} else if (AccPhotoDemoActivity.SFZFM.equals(tag)) {
					layout_acc2.performClick();
				} else if (AccPhotoDemoActivity.SCSFZ.equals(tag)) {
					layout_acc3.performClick();
				} else if (AccPhotoDemoActivity.YHKZM.equals(tag)) {
					layout_acc4.performClick();
				} else if (AccPhotoDemoActivity.GESTURE_X.equals(tag)) {
					gesture = data.getStringExtra("text");
					layout_acc5.performClick();
				}
			return;
		}

		// Among RESULT_OK results, only the liveness request is handled here.
		if (resultCode == RESULT_OK) { //拍照
			switch (requestCode) {
				case CAMERA_WITH_LIVE://照相的Request码
					showLivePhoto();
					// With no image that loads the slot stays to be taken again.
					if (picturePath != null) {
						setTakePhotoPicture(picturePath);
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Takes the first image name listed in the liveness folder; picturePath is assigned only when
	 * that file decodes to a bitmap.
	 */
	private void showLivePhoto(){
    	if (Utils.getImageListName(storageFolder) != null && Utils.getImageListName(storageFolder).size() > 0
				&& Utils.getLoacalBitmap(storageFolder + Utils.getImageListName(storageFolder).get(0)) != null){
			picturePath = storageFolder + Utils.getImageListName(storageFolder).get(0);
		}
	}

	private void setTakePhotoPicture(String picturePath) {
		File tempFiles = new File(picturePath);
		// Scales to the photo view's measured size, using 100 when a size is still 0, and
		// overwrites the source file with that JPEG.
		Bitmap bitmap = Bimp.compressBitmap(tempFiles.getAbsolutePath(), width == 0 ? 100 : width, height == 0 ? 100 : height);
		//针对活体检测保存的照片，做了本地再保存处理
		File file;
		if(TextUtils.isEmpty(picturePath)) {
			file = new File(picturePath);
		}else {
			file = new File(picturePath);
		}
		try {
			FileOutputStream fout = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
			fout.flush();
			fout.close();

			// Reloads a thumbnail at 30% of the view size for display; for example, 300x200 gives
			// 90x60.
			bitmap = Bimp.compressBitmap(file.getPath(), (int) (width * 0.3), (int) (height * 0.3));
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		upload5 = true;
		file5Path =picturePath;
		iv_acc_photo5.setImageBitmap(bitmap);
		iv_acc_err5.setVisibility(View.GONE);

		// A fixed gesture name means the liveness photo is uploaded under "gesture_10".
		gesture = "gesture_10";
		setEnabled();
	}

	//获取权限成功
	@PermissionSuccess(requestCode = 100)
	public void doSomething() {
	}

	//获取权限失败
	@PermissionFail(requestCode = 100)
	public void doFailSomething() {
		// The dialog cannot be dismissed without a choice, and both buttons close this screen;
		// "去设置" also opens the app's system settings page.
		final CustomDialog mCustomDialog=new CustomDialog(mContext);
		mCustomDialog.setCancelable(false);
		mCustomDialog.setTitles("温馨提示");
		mCustomDialog.setMessage(getString(R.string.permission_camera_denied));
		mCustomDialog.setPositiveButton("去设置", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				Intent localIntent = new Intent();
				localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
				localIntent.setData(Uri.fromParts("package", "com.albeza.box.app", null));
				startActivity(localIntent);
			}
		}).setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}).show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Forwards to PermissionGen so the annotated success or fail method for request code 100
		// runs.
		PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}
}
