/*
 * Builds a settings row entirely in code: a horizontal, clickable LinearLayout holding an optional
 * 24dp icon, a title that takes the free width, a grey value text and a fixed " >" marker. The
 * constructor reads the XML attributes by their lowercased raw names rather than through a
 * styleable, so any attribute whose name contains "value", "title" or "icon" (or is exactly "text"
 * or "src") feeds a child. The children exist as soon as the constructor returns, so setTextValue
 * can change the value text any time after inflation.
 */
package com.albeza.box.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 设置项一行：左边图标和标题，右边数值和箭头。
 * XML里标题取 android:text（或名字含 title 的属性），图标取 android:src（或名字含 icon 的属性），
 * 右边的初始数值取名字含 value 的属性；代码里用 setTextValue 改右边的数值。
 */
public class ValueView extends LinearLayout {

    private ImageView iv_icon;
    private TextView tv_title;
    private TextView tv_value;

    public ValueView(Context context) {
        // Passes null attributes, so the row starts with both texts empty and the icon hidden.
        this(context, null);
    }

    public ValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        int pad = dp(12);
        setPadding(pad, pad, pad, pad);
        // super has already applied any XML background by this point, so a background set in the
        // layout is kept and white is only the fallback.
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }

        iv_icon = new ImageView(context);
        LayoutParams iconParams = new LayoutParams(dp(24), dp(24));
        iconParams.rightMargin = dp(10);
        addView(iv_icon, iconParams);

        tv_title = new TextView(context);
        tv_title.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // Zero width with weight 1 lets the title take all the leftover space, which pushes the
        // value and arrow to the right edge.
        addView(tv_title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        tv_value = new TextView(context);
        tv_value.setTextColor(Color.rgb(0x99, 0x99, 0x99));
        tv_value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(tv_value, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TextView tv_arrow = new TextView(context);
        tv_arrow.setText(" >");
        tv_arrow.setTextColor(Color.rgb(0x99, 0x99, 0x99));
        addView(tv_arrow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        int icon = 0;
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i).toLowerCase();
                // The checks run in this order, so a name such as "titleValue" goes to the value
                // text, not the title.
                if (name.contains("value")) {
                    tv_value.setText(readText(attrs, i));
                } else if (name.equals("text") || name.contains("title")) {
                    tv_title.setText(readText(attrs, i));
                } else if (name.equals("src") || name.contains("icon")) {
                    // Only a resource reference gives a non-zero id; a literal string leaves 0. If
                    // several icon-like attributes appear, the last one wins.
                    icon = attrs.getAttributeResourceValue(i, 0);
                }
            }
        }
        if (icon != 0) {
            iv_icon.setImageResource(icon);
        } else {
            // GONE, not INVISIBLE, so the icon's 24dp and its 10dp margin take no room.
            iv_icon.setVisibility(GONE);
        }
    }

    /**
     * 属性值可能是字符串资源引用，也可能是直接写的文字
     */
    private String readText(AttributeSet attrs, int index) {
        int res = attrs.getAttributeResourceValue(index, 0);
        // A reference such as @string/x resolves through the resources; plain text comes back as
        // written.
        return res != 0 ? getContext().getString(res) : attrs.getAttributeValue(index);
    }

    private int dp(int value) {
        // The float is truncated. For example, at density 2.75, dp(12) gives 33 and dp(10) gives
        // 27.5, which becomes 27.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * 设置右边显示的数值
     */
    public void setTextValue(String value) {
        tv_value.setText(value);
    }
}
