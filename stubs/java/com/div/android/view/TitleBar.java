/* Stand-in for the div base framework: title bar built in code (left back, centre title, right image/text).
 * XML: android:text = title, android:hint = right text, android:src = right image; the background comes from
 * android:background like any view. */
package com.div.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TitleBar extends RelativeLayout {

    /** Sorted ascending, as obtainStyledAttributes needs. */
    private static final int[] ATTRS = {android.R.attr.src, android.R.attr.text, android.R.attr.hint};

    public interface LeftBtnOnClickListener {
        void onLeftClick(View v);
    }

    public interface RightBtnOnClickListener {
        void onRightClick(View v);
    }

    private final TextView left;
    private final TextView title;
    private final LinearLayout right;
    private final ImageView rightImage;
    private final TextView rightText;
    private LeftBtnOnClickListener leftListener;
    private RightBtnOnClickListener rightListener;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        left = new TextView(context);
        left.setText("\u3008");
        left.setTextColor(Color.WHITE);
        left.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        left.setGravity(Gravity.CENTER);
        left.setPadding(pad, 0, pad, 0);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_LEFT);
        addView(left, lp);

        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setSingleLine(true);
        lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(title, lp);

        right = new LinearLayout(context);
        right.setGravity(Gravity.CENTER_VERTICAL);
        right.setPadding(pad, 0, pad, 0);
        rightImage = new ImageView(context);
        rightImage.setVisibility(GONE);
        right.addView(rightImage);
        rightText = new TextView(context);
        rightText.setTextColor(Color.WHITE);
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        rightText.setVisibility(GONE);
        right.addView(rightText);
        lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_RIGHT);
        addView(right, lp);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
            Drawable src = a.getDrawable(0);
            if (src != null) {
                rightImage.setImageDrawable(src);
                rightImage.setVisibility(VISIBLE);
            }
            title.setText(a.getText(1));
            CharSequence hint = a.getText(2);
            if (hint != null) {
                rightText.setText(hint);
                rightText.setVisibility(VISIBLE);
            }
            a.recycle();
        }

        // 默认返回: 关闭所在的 Activity
        left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftListener != null) {
                    leftListener.onLeftClick(v);
                } else if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
        right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightListener != null) {
                    rightListener.onRightClick(v);
                }
            }
        });
    }

    public void setLeftOnClickListener(LeftBtnOnClickListener l) {
        leftListener = l;
    }

    public void setRightOnClickListener(RightBtnOnClickListener l) {
        rightListener = l;
    }

    public void setRightResource(int resId) {
        rightImage.setImageResource(resId);
        rightImage.setVisibility(VISIBLE);
    }

    public void setRightTextViewSize(float sp) {
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void setShowRight(int visibility) {
        right.setVisibility(visibility);
    }

    public void setShowLeft(int visibility) {
        left.setVisibility(visibility);
    }
}
