/*
 * Shows a branch list passed in by the caller, lets the user narrow it by typing, and hands the
 * choice back as an activity result. Tapping a row records that branch and copies its name into
 * the box. The text watcher drops that record again once the text no longer matches the name
 * exactly. The next button returns the picked branch's cnaps_no and name; with no pick, it returns
 * the typed text with an empty tag, unless the auto-check switch is "1".
 */
package com.albeza.box.app;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.div.android.ui.ABBaseActivity;
import com.albeza.box.adapter.BankAdapter;
import com.albeza.box.bean.BankInfo;
import com.albeza.box.bean.FaceInfo;
import com.albeza.box.util.BaseCons;

import java.util.List;

/**
 * 分行列表
 * 
 */
public class NoteSetp5Activity extends ABBaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

	private EditText et_zh;
	private ListView listview;
	private Button btn_next;
	
	private BankAdapter listAdapter;
	private List<BankInfo> branchList;
	
	/**
	 * Branch picked from the list; null while the text is free input.
	 */
	private BankInfo bankInfo = null;
	private Intent mIntent;
	
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_notesetp5;
	}

	@Override
	protected void initWidget() {
		mContext=this;
		//获取到分行
		branchList = (List<BankInfo>) getIntent().getExtras().getSerializable("list");
		et_zh=getViewById(R.id.note5_et_zh);
		listview=getViewById(R.id.note5_listview);
		btn_next=getViewById(R.id.note5_btn_next);
	}

	@Override
	protected void eventOnClick() {
		listAdapter = new BankAdapter(mContext);
		listAdapter.setAllList(branchList);
		listAdapter.addAll(branchList);
		listview.setAdapter(listAdapter);
		listview.setOnItemClickListener(this);
		//搜索
		et_zh.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// Both branches re-filter; an empty box filters with the empty string. Text edited
				// away from the picked branch's name drops the pick.
				if (bankInfo != null && !bankInfo.getBank_name().equals(s.toString())) {
					bankInfo = null;
				}
				if (!TextUtils.isEmpty(s)) {
					listAdapter.getFilter().filter(s);
				} else {
					listAdapter.getFilter().filter("");
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		btn_next.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.note5_btn_next:
			// Trimmed only for the emptiness check; a pick survives only while the untrimmed text
			// still equals its name.
			String branch = et_zh.getText().toString().trim();
				if (branch.length() > 0) {
					mIntent = new Intent();
					if (bankInfo != null) {
						mIntent.putExtra("tag", bankInfo.getCnaps_no());
						mIntent.putExtra("text", bankInfo.getBank_name());
					}else {
						//开关打开时不允许用户自己进行输入
						if ("1".equals(FaceInfo.getInstance().getAutoCheckSwitch())) {
							showToast("您输入的支行信息无效，请在列表中选择!");
							// Leaves the switch without setResult or finish, so the screen stays
							// open until a list row is chosen.
							break;
						} else {
							mIntent.putExtra("tag", "");
							mIntent.putExtra("text", branch);
						}
					}
					setResult(BaseCons.RESULTCODE_103, mIntent);
					finish();
				}else {
					Toast.makeText(mContext, "请选择支行", Toast.LENGTH_LONG).show();
				}
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		bankInfo = (BankInfo) parent.getItemAtPosition(position);
		// Setting the text fires onTextChanged, which keeps bankInfo because the text now equals
		// its name; that is why bankInfo is assigned before this call.
		et_zh.setText(bankInfo.getBank_name().toString());
		listAdapter.getFilter().filter("*");
	}

}
