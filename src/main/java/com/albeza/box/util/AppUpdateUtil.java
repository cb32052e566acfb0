/*
 * Drives an app update. doNewVersionUpdate shows a prompt built from the static downFlag and
 * verDesc, and its confirm button calls downFile, which streams downloadUrl into cacheFile on a
 * worker thread. The thread reports back through a Handler using message codes 0 (percent done), 1
 * (finished, launch the package installer) and 2 (failed or cancelled, delete the file). The
 * static down flag is shared between the dialog's cancel button and the download loop. The three
 * public strings are read at call time, so they need to be filled in beforehand.
 */
package com.albeza.box.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.div.android.dialog.CustomDialog;
import com.div.android.util.ABFileUtil;
import com.albeza.box.app.CustomApplcation;
import com.albeza.box.app.LoginActivity;
import com.albeza.box.app.R;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * APP更新管理
 */
public class AppUpdateUtil {

	/**
	 * "2" makes the update mandatory, so the dialogs cannot be cancelled. "1" makes it optional
	 * and adds ignore and cancel buttons. Any other value gives neither.
	 */
	public static String downFlag = "";
	public static String downloadUrl = "";
	public static String verDesc = "";
	/**
	 * Chosen once, when the class loads: a fixed path on external storage when that is mounted,
	 * otherwise the app cache directory obtained through Universal Image Loader.
	 */
	static File cacheFile;
	static {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			cacheFile = new File(ABFileUtil.SD_CARD_PATH + File.separator + "albeza" + File.separator + "albeza.apk");
		} else {
			cacheFile = new File(StorageUtils.getCacheDirectory(CustomApplcation.getInstance()).getPath(), "albeza.apk");
		}
	}
	/**
	 * Set true when a download starts; the cancel button clears it, and the read loop checks it
	 * after every chunk.
	 */
	static boolean down = false;

	public static void doNewVersionUpdate(final Context mContext) {

		final CustomDialog dialog = new CustomDialog(mContext);
		dialog.setTitles(mContext.getResources().getString(R.string.update_title)).setMessage(verDesc);
		dialog.setMsgGravity(Gravity.LEFT);
		dialog.setPositiveButton("立即体验", new OnClickListener() {
			@Override
			public void onClick(View v) {
				downFile(mContext);
			}
		});
		// For a mandatory update, back cannot close the prompt and no negative button is added, so
		// only the download button remains.
		if ("2".equals(downFlag)) {
			dialog.setCancelable(false);
		} else if ("1".equals(downFlag)) {// 可选更新
			dialog.setNegativeButton("忽略", null);
		}
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private static void downFile(final Context mContext) {
		down = true;
		View view = View.inflate(mContext, R.layout.app_update, null);
		final ProgressBar progress = view.findViewById(R.id.progress);
		final TextView tv_progress = view.findViewById(R.id.tv_progress);
		final CustomDialog dialog = new CustomDialog(mContext);
		dialog.setTitles(mContext.getResources().getString(R.string.update_title)).setMessage(verDesc).setView(view);
		if ("2".equals(downFlag)) {
			dialog.setCancelable(false);
		} else if ("1".equals(downFlag)) {
			dialog.setNegativeButton(mContext.getResources().getString(R.string.cancel), new OnClickListener() {
				public void onClick(View v) {
					down = false;
				}
			});
		}
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// Created on the calling thread, which must have a Looper (normally the UI thread) so the
		// worker's messages run there and can update the views.
		final Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 0:
					long pro = (Long) msg.obj;
					progress.setProgress((int) pro);
					tv_progress.setText(pro + "%");
					break;
				case 1:
					dialog.dismiss();
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(cacheFile), "application/vnd.android.package-archive");
					mContext.startActivity(intent);
					// A mandatory update started from the login screen closes that screen once the
					// installer has been launched.
					if (mContext instanceof LoginActivity) {
						if ("2".equals(downFlag)) {
							((Activity) mContext).finish();
						}
					}
					break;
				case 2:
					dialog.dismiss();
					// Removes whatever was written; after a cancel, this is a partial file.
					ABFileUtil.deleteFile(cacheFile);
					break;
				default:
					break;
				}
			};
		};

		new Thread() {
			public void run() {
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(downloadUrl);
				HttpResponse response;
				try {
					response = httpClient.execute(httpGet);
					// 错误页不是安装包
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						throw new IOException("HTTP " + response.getStatusLine().getStatusCode());
					}
					HttpEntity entity = response.getEntity();
					// getContentLength is negative when the server sends no length, which turns
					// off both the progress updates and the size check below.
					long length = entity.getContentLength();
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {
						if (cacheFile.exists()) {
							cacheFile.delete();
						}
						cacheFile.createNewFile();
						fileOutputStream = new FileOutputStream(cacheFile);

						byte[] buf = new byte[1024];
						int ch = -1;
						long count = 0;
						while ((ch = is.read(buf)) != -1) {
							if (!down) {
								break;
							}
							fileOutputStream.write(buf, 0, ch);
							count += ch;
							if (length > 0) {
								// Multiplying before dividing keeps integer precision: 307200
								// bytes read of 1228800 gives 307200*100/1228800 = 25.
								long pro = (count * 100) / length;
								Message message = handler.obtainMessage();
								message.what = 0;
								message.obj = pro;
								handler.sendMessage(message);
							}
						}
					}

					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
					// 下载不完整的包不交给安装器
					if (down && (length <= 0 || cacheFile.length() == length)) {
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(2);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2);
				}

			};
		}.start();
	}
}
