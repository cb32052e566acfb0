/*
 * A vertical LinearLayout inflates a four-step progress layout into itself and marks progress up
 * to selectIndex, read once from XML. Each step has a CheckBox and a loading ImageView, with
 * connector views between steps. init checks every step up to and including the selected one,
 * shows the selected step's loading image and tints the connectors leading to it. Whether the
 * fourth step appears depends on the auto-check switch of the FaceInfo singleton, read only at
 * construction.
 */
package com.albeza.box.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.div.android.util.ABPixelUtil;
import com.albeza.box.app.R;
import com.albeza.box.bean.FaceInfo;

public class SetpView extends LinearLayout {

    private Context mContext;
    /**
     * Zero-based current step; values outside 0 to 3 match no case in init, leaving every step
     * unchecked and every loading image in its layout state.
     */
    int selectIndex;
    private View view_1;
    private View view_2;
    private View view_3;
    private View iv_view_4;
    private CheckBox tv_setp_1;
    private CheckBox tv_setp_2;
    private CheckBox tv_setp_3;
    private CheckBox tv_setp_4;

    private ImageView iv_load_1;
    private ImageView iv_load_2;
    private ImageView iv_load_3;
    private ImageView iv_load_4;

    public SetpView(Context context) {
        this(context, null);
    }

    public SetpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(context.getResources().getColor(R.color.white));
        // Insets the steps by 30 dp on the left and right only.
        setPadding(ABPixelUtil.dp2px(30), 0, ABPixelUtil.dp2px(30), 0);
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.SetpView);
        // When the attribute is absent the first step is selected.
        selectIndex = mTypedArray.getInteger(R.styleable.SetpView_selectIndex, 0);
        View mlLinearLayout = LayoutInflater.from(context).inflate(
                R.layout.setpview_item_layout, this, true);
        view_1 = mlLinearLayout.findViewById(R.id.view_1);
        view_2 = mlLinearLayout.findViewById(R.id.view_2);
        view_3 = mlLinearLayout.findViewById(R.id.view_3);
        iv_view_4 = mlLinearLayout.findViewById(R.id.iv_view_4);
        tv_setp_1 = mlLinearLayout.findViewById(R.id.tv_setp_1);
        tv_setp_2 = mlLinearLayout.findViewById(R.id.tv_setp_2);
        tv_setp_3 = mlLinearLayout.findViewById(R.id.tv_setp_3);
        tv_setp_4 = mlLinearLayout.findViewById(R.id.tv_setp_4);

        iv_load_1 = mlLinearLayout.findViewById(R.id.iv_load_1);
        iv_load_2 = mlLinearLayout.findViewById(R.id.iv_load_2);
        iv_load_3 = mlLinearLayout.findViewById(R.id.iv_load_3);
        iv_load_4 = mlLinearLayout.findViewById(R.id.iv_load_4);
        // Calling equals on the literal tolerates a null switch value, which hides the fourth
        // step.
        if ("1".equals(FaceInfo.getInstance().getAutoCheckSwitch())) {
            view_3.setVisibility(View.VISIBLE);
            tv_setp_4.setVisibility(View.VISIBLE);
            iv_view_4.setVisibility(View.VISIBLE);
        } else {
            // GONE removes the fourth step's connector, checkbox, loading image and icon from
            // layout space, not just from sight.
            view_3.setVisibility(View.GONE);
            tv_setp_4.setVisibility(View.GONE);
            iv_load_4.setVisibility(View.GONE);
            iv_view_4.setVisibility(View.GONE);
        }
        // Recycled after the only read, before init, which uses the copied selectIndex.
        mTypedArray.recycle();
        init();
    }

    private void init() {
        // Cases accumulate: case 2 checks steps 1 to 3, shows iv_load_3 and tints view_1 and
        // view_2; case 0 leaves every connector in its layout color.
        switch (selectIndex) {
            case 0:
                tv_setp_1.setChecked(true);
                iv_load_1.setVisibility(View.VISIBLE);
                break;
            case 1:
                iv_load_2.setVisibility(View.VISIBLE);
                tv_setp_1.setChecked(true);
                tv_setp_2.setChecked(true);
                view_1.setBackgroundColor(mContext.getResources().getColor(R.color.setpview_hold_color));
                break;
            case 2:
                iv_load_3.setVisibility(View.VISIBLE);
                tv_setp_1.setChecked(true);
                tv_setp_2.setChecked(true);
                tv_setp_3.setChecked(true);
                view_1.setBackgroundColor(mContext.getResources().getColor(R.color.setpview_hold_color));
                view_2.setBackgroundColor(mContext.getResources().getColor(R.color.setpview_hold_color));
                break;
            case 3:
                iv_load_4.setVisibility(View.VISIBLE);
                tv_setp_1.setChecked(true);
                tv_setp_2.setChecked(true);
                tv_setp_3.setChecked(true);
                tv_setp_4.setChecked(true);
                view_1.setBackgroundColor(mContext.getResources().getColor(R.color.setpview_hold_color));
                view_2.setBackgroundColor(mContext.getResources().getColor(R.color.setpview_hold_color));
                view_3.setBackgroundColor(mContext.getResources().getColor(R.color.setpview_hold_color));
                break;
        }


    }
}
