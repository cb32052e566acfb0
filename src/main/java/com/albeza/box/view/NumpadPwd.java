/*
 * A password keypad that passes button presses to a TextView bound by the caller. Each Button's
 * integer tag becomes its id, and onClick maps ids 1–9 and 11 to digit key codes, 10 to the period
 * and 12 to delete. keyPressed builds a key-down event for that code and hands it to the
 * TextView's own onKeyDown, so the TextView applies the edit itself. A ToneGenerator and
 * AudioManager are created at construction, and the bound text is cleared when the keypad is
 * hidden.
 */
package com.albeza.box.view;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.div.android.log.LogUtils;
import com.albeza.box.app.R;

/**
 * 自定义⑨宫格键盘（只用于密码）
 */
public class NumpadPwd extends LinearLayout implements View.OnClickListener {
	private TextView textView;
	private AudioManager audioManager;
	private ToneGenerator mToneGenerator;
	private Object mToneGeneratorLock = new Object();
	public NumpadPwd(Context context, AttributeSet set) {
		super(context, set);
		LayoutInflater.from(context).inflate(R.layout.view_pwd_numpad, this, true);
		// If the ToneGenerator cannot be created, the RuntimeException is caught and
		// mToneGenerator stays null, which ThreadPlayTone checks before playing.
		synchronized (mToneGeneratorLock) {
            if (mToneGenerator == null) {
                try {
                    mToneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 60);
                } catch (RuntimeException e) {
                    mToneGenerator = null;
                }
            }
        }
		if(audioManager==null)
			audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	public NumpadPwd(Context context) {
		this(context, null);
	}

	@Override
	protected void onFinishInflate() {
		eventOnClick(this);
		super.onFinishInflate();
	}

	private void eventOnClick(ViewGroup vg) {
		int count = vg.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = vg.getChildAt(i);
			// Unlike Numpad, this recurses into any ViewGroup. Every Button inside must carry an
			// integer tag.
			if (view instanceof ViewGroup) {
				eventOnClick((ViewGroup) view);
			} else if (view instanceof Button ) {
				int id = Integer.parseInt(view.getTag().toString());
				view.setId(id);
				view.setOnClickListener(this);
			}
		}
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case 1:
			keyPressed(KeyEvent.KEYCODE_1);
			playTone(1);
			break;

		case 2:
			keyPressed(KeyEvent.KEYCODE_2);
			playTone(2);
			break;

		case 3:
			keyPressed(KeyEvent.KEYCODE_3);
			playTone(3);
			break;

		case 4:
			keyPressed(KeyEvent.KEYCODE_4);
			playTone(4);
			break;

		case 5:
			keyPressed(KeyEvent.KEYCODE_5);
			playTone(5);
			break;

		case 6:
			keyPressed(KeyEvent.KEYCODE_6);
			playTone(6);
			break;

		case 7:
			keyPressed(KeyEvent.KEYCODE_7);
			playTone(7);
			break;

		case 8:
			keyPressed(KeyEvent.KEYCODE_8);
			playTone(8);
			break;

		case 9:
			keyPressed(KeyEvent.KEYCODE_9);
			playTone(9);
			break;

		case 10:
			keyPressed(KeyEvent.KEYCODE_PERIOD);
			playTone(7);
			break;
		case 11:
			keyPressed(KeyEvent.KEYCODE_0);
			playTone(0);
			break;
		case 12:
			keyPressed(KeyEvent.KEYCODE_DEL);
			playTone(21);
			break;
		}

	}

	private void keyPressed(int keyCode) {
		// Only a key-down event is sent. When no TextView is bound, the press is just logged and
		// dropped.
		KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
		if(textView!=null){
			LogUtils.d("ok");
			textView.onKeyDown(keyCode, event);
		}else{
			LogUtils.d("err");
		}
	}

	private void playTone(int tone) {
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (visibility == View.GONE) {
			if (textView != null) {
				textView.setText("");
			}
		}
	}
	class ThreadPlayTone extends Thread{
		int tone =-1;
		public ThreadPlayTone(int tone){
			this.tone = tone;
		}
		@Override
		public void run() {
			if(tone>0){
				int ringerMode = audioManager.getRingerMode();
				if ((ringerMode == AudioManager.RINGER_MODE_SILENT)
						|| (ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
					return;
				}
				if (mToneGenerator == null) {
					return;
				}
				mToneGenerator.startTone(tone,100);
			}
		}
	}
}
