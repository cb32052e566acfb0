/*
 * A numeric amount keypad that builds a sum expression in stringBuffer and mirrors it to a
 * TextView bound by the caller. Each key's integer tag becomes its view id, and onClick dispatches
 * on it. Keys 1–9 and 11 are digits, 10 is the decimal point, 12 deletes, 13 appends '+', 14
 * clears, 15 calls the pay listener and 16 totals the expression. keyPressed enforces the amount
 * format for each term. The pay and add buttons swap visibility, so the add button shows only
 * while the text holds a '+'. setTextView must be called before any digit or edit key is pressed.
 */
package com.albeza.box.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albeza.box.app.R;
import com.albeza.box.util.MathUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义数字键盘
 */
public class Numpad extends LinearLayout implements View.OnClickListener {
	StringBuffer stringBuffer = new StringBuffer();
	List<Float> list = new ArrayList<>();
	private TextView textView;
	Button btn_pay;
	Button btn_add;
	View.OnClickListener lis;
	public Numpad(Context context, AttributeSet set) {
		super(context, set);
		LayoutInflater.from(context).inflate(R.layout.view_numpad, this, true);
	}

	public Numpad(Context context) {
		this(context, null);
	}

	@Override
	protected void onFinishInflate() {
		eventOnClick(this);
		super.onFinishInflate();
	}

	/**
	 * Recurses only into LinearLayout children. Every Button or RelativeLayout found must carry an
	 * integer tag. Tags 15 and 16 mark the pay and add buttons.
	 */
	private void eventOnClick(ViewGroup vg) {
		int count = vg.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = vg.getChildAt(i);
			if (view instanceof LinearLayout) {
				eventOnClick((LinearLayout) view);
			} else if (view instanceof Button || view instanceof RelativeLayout) {
				int id = Integer.parseInt(view.getTag().toString());
				view.setId(id);
				view.setOnClickListener(this);
				if(id == 15){
					btn_pay = (Button) view;
				}else if(id==16){
					btn_add = (Button) view;
				}
			}
		}
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public void setPayCardListener(View.OnClickListener lis){
		this.lis = lis;
	}

	public void setTextPay(String str){
		if(btn_pay!=null)
			btn_pay.setText(str);
	}

	public void Restart(){
		if(textView!=null)
			textView.setText("");
		stringBuffer = new StringBuffer();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case 1:
				keyPressed("1");
				break;

			case 2:
				keyPressed("2");
				break;

			case 3:
				keyPressed("3");
				break;

			case 4:
				keyPressed("4");
				break;

			case 5:
				keyPressed("5");
				break;

			case 6:
				keyPressed("6");
				break;

			case 7:
				keyPressed("7");
				break;

			case 8:
				keyPressed("8");
				break;

			case 9:
				keyPressed("9");
				break;

			case 10:
				keyPressed(".");
				break;
			case 11:
				keyPressed("0");
				break;
			case 12:
				String str = stringBuffer.toString();
				if (!TextUtils.isEmpty(str)) {
					stringBuffer.deleteCharAt(str.length() - 1);
					textView.setText(stringBuffer.toString());
					str = stringBuffer.toString();
					// Once deleting removes the last '+', such as "5+" becoming "5", pay is shown
					// again in place of add.
					if(TextUtils.isEmpty(str)){
						btn_add.setVisibility(View.GONE);
						btn_pay.setVisibility(View.VISIBLE);
					}else if(!str.contains("+")){
						btn_add.setVisibility(View.GONE);
						btn_pay.setVisibility(View.VISIBLE);
					}
				}
				break;
			case 13:
				String str2 = stringBuffer.toString();
				// A '+' is added only after some input and never twice in a row, so "5++" cannot
				// form.
				if (!TextUtils.isEmpty(str2)&&!str2.endsWith("+")) {
					stringBuffer.append("+");
					textView.setText(stringBuffer.toString());
					btn_add.setVisibility(View.VISIBLE);
					btn_pay.setVisibility(View.GONE);
				}
				break;
			case 14:
				if(textView!=null)
					textView.setText("");
				stringBuffer = new StringBuffer();
				btn_add.setVisibility(View.GONE);
				btn_pay.setVisibility(View.VISIBLE);
				break;
			case 15:
				if(lis!=null){
					lis.onClick(v);
				}
				break;
			case 16:
				add();
				btn_add.setVisibility(View.GONE);
				btn_pay.setVisibility(View.VISIBLE);
				break;
		}

	}

	private void add() {
		String str = stringBuffer.toString();
		if (!TextUtils.isEmpty(str)){
			// '+' is swapped for '@' before split because split takes a regular expression, in
			// which '+' has a special meaning. Empty segments, such as after a trailing '+', are
			// skipped.
			String[] arrs = str.replace("+", "@").split("@");
			double sum = 0;
			for (String s : arrs) {
				if (!TextUtils.isEmpty(s)){
					sum = MathUtil.add(sum, Double.valueOf(s));
				}
			}
			str = MathUtil.twoNumber(sum);
			// Drops a zero fraction from the formatted sum, so "12.00" becomes "12". The total
			// then replaces the expression as the new starting value.
			str = str.replace(".00", "");
			textView.setText(str);
			stringBuffer = new StringBuffer(str);
		}
	}

	/**
	 * 当按钮键盘的时候，根据不同的按下情况对显示进行操作
	 */
	private void keyPressed(String words) {

		String str = stringBuffer.toString();
		if (TextUtils.isEmpty(str)) {
			if (words.equals(".")) {
				// A leading point becomes "0.". A term never starts with '.'.
				stringBuffer.append("0");
				stringBuffer.append(words);
				textView.setText(stringBuffer.toString());
				return;
			} else if (words.equals("0")) {
				stringBuffer.append("0");
				textView.setText(stringBuffer.toString());
				return;

			} else {
				stringBuffer.append(words);
				textView.setText(stringBuffer.toString());
				return;
			}

		} else if (str.contains("+")) {
			// With a '+' present, the rules apply only to the term after the last '+'.
			str = str.substring(str.lastIndexOf("+") + 1, str.length());
			if (TextUtils.isEmpty(str)) {
				if (words.equals(".")) {
					stringBuffer.append("0");
					stringBuffer.append(words);
					textView.setText(stringBuffer.toString());
					return;
				} else if (words.equals("0")) {
					stringBuffer.append("0");
					textView.setText(stringBuffer.toString());
					return;

				} else {
					stringBuffer.append(words);
					textView.setText(stringBuffer.toString());
					return;
				}
			}
			if (str.contains(".")) {
				if (words.equals(".")) {
					return;
				}
				int lxb = str.indexOf(".");
				int lxbcd = str.length();
				// endcd counts the point plus the digits after it. For "12.34", 5 − 2 = 3, which
				// is the limit, so no third decimal is accepted.
				int endcd = lxbcd - lxb;
				if (endcd == 3) {
					return;
				} else {
					stringBuffer.append(words);
					textView.setText(stringBuffer.toString());
					return;
				}
			} else {
				// The whole-number part is capped at 7 digits. After that, only a point is
				// accepted.
				if (str.length() == 7) {
					if (words.equals(".")) {
						stringBuffer.append(words);
						textView.setText(stringBuffer.toString());
						return;
					} else {
						return;
					}
				}
				// A lone "0" term followed by a digit is replaced rather than extended, so "3+0"
				// then "5" gives "3+5".
				if("0".equals(str)&&!".".equals(words)){
					stringBuffer.deleteCharAt(stringBuffer.length() - 1);
				}
				stringBuffer.append(words);
				textView.setText(stringBuffer.toString());
				return;
			}

		} else if (str.contains(".")) {
			if (words.equals(".")) {
				return;
			}
			int lxb = str.indexOf(".");
			int lxbcd = str.length();
			int endcd = lxbcd - lxb;
			if (endcd == 3) {
				return;
			} else {
				stringBuffer.append(words);
				textView.setText(stringBuffer.toString());
				return;
			}

		} else {
			if (str.length() == 7) {
				if (words.equals(".")) {
					stringBuffer.append(words);
					textView.setText(stringBuffer.toString());
					return;
				} else {
					return;
				}
			}

			// Same rule for the first term: "0" then "7" gives "7", while "0" then "." gives "0.".
			if ("0".equals(stringBuffer.toString()) && !".".equals(words)) {
				stringBuffer = new StringBuffer();
			}
			stringBuffer.append(words);
			textView.setText(stringBuffer.toString());
			return;
		}

	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Hiding the keypad discards the expression, but only when a TextView is bound.
		if (visibility == View.GONE) {
			if (textView != null) {
				textView.setText("");
				stringBuffer = new StringBuffer();
			}
		}
	}

}
