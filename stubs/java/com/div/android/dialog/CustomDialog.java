/* Stand-in for the div base framework: a title/message/view/buttons dialog built in code. */
package com.div.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CustomDialog extends Dialog {

    private final TextView tvTitle;
    private final TextView tvMessage;
    private final LinearLayout content;
    private final LinearLayout buttons;
    private Button btnNegative;
    private Button btnPositive;

    public CustomDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(8));
        root.setBackground(bg);
        root.setPadding(dp(20), dp(16), dp(20), dp(12));

        tvTitle = text(context, 18, Color.BLACK);
        tvTitle.setGravity(Gravity.CENTER);
        root.addView(tvTitle);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(0, dp(12), 0, dp(12));
        tvMessage = text(context, 15, Color.DKGRAY);
        tvMessage.setGravity(Gravity.CENTER);
        content.addView(tvMessage);
        root.addView(content);
        buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setVisibility(View.GONE);
        root.addView(buttons);
        setContentView(root);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.85f);
        getWindow().setAttributes(lp);
    }

    public CustomDialog setTitles(String title) {
        tvTitle.setText(title);
        tvTitle.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
        return this;
    }

    public CustomDialog setMessage(String msg) {
        tvMessage.setText(msg);
        tvMessage.setVisibility(msg == null || msg.length() == 0 ? View.GONE : View.VISIBLE);
        return this;
    }

    public void setMsgGravity(int gravity) {
        tvMessage.setGravity(gravity);
    }

    /** 在消息下方显示自定义 View */
    public CustomDialog setView(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        content.addView(view);
        return this;
    }

    /** The button runs the listener (if any) and always dismisses the dialog. */
    public CustomDialog setPositiveButton(String text, View.OnClickListener l) {
        btnPositive = button(btnPositive, text, l, true);
        return this;
    }

    public CustomDialog setNegativeButton(String text, View.OnClickListener l) {
        btnNegative = button(btnNegative, text, l, false);
        return this;
    }

    private Button button(Button b, String text, final View.OnClickListener l, boolean positive) {
        if (b == null) {
            b = new Button(getContext());
            b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // 取消在左, 确定在右
            buttons.addView(b, positive ? buttons.getChildCount() : 0,
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            buttons.setVisibility(View.VISIBLE);
        }
        b.setText(text);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (l != null) {
                    l.onClick(v);
                }
                dismiss();
            }
        });
        return b;
    }

    private TextView text(Context context, int sp, int color) {
        TextView tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(color);
        tv.setVisibility(View.GONE);
        return tv;
    }

    private int dp(int dp) {
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
