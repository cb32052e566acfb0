/*
 * Shows the message screen with a radio group for system and user messages. initWidget binds the
 * views, and eventOnClick wires the back button and the two item rows to onClick, then checks the
 * system-message button so that option starts selected.
 */
package com.albeza.box.app;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.div.android.ui.ABBaseActivity;

/**
 * @说明 消息界面
 */
public class MessageActivity extends ABBaseActivity implements View.OnClickListener {
	RadioGroup radio_group;
	RadioButton rb_msg_sys,rb_msg_user;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_message;
	}

	@Override
	protected void initWidget() {
		radio_group = getViewById(R.id.radio_group);
		rb_msg_sys = getViewById(R.id.rb_msg_sys);
		rb_msg_user = getViewById(R.id.rb_msg_user);

	}

	@Override
	protected void eventOnClick() {
		getViewById(R.id.tv_back).setOnClickListener(this);
		getViewById(R.id.layout_item1).setOnClickListener(this);
		getViewById(R.id.layout_item2).setOnClickListener(this);
		radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
			}
		});
		
		// This runs after the change listener is attached, so the listener also receives this
		// initial selection.
		rb_msg_sys.setChecked(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
			
		case R.id.layout_item1:
			if(rb_msg_sys.isChecked()){
				
			}
			break;
		case R.id.layout_item2:
			if(rb_msg_sys.isChecked()){
				
			}
			break;
			
		}
	}
}
