/*
 * A password field with a show/hide toggle. The layout supplies a ClearEditText and an eye icon,
 * and tapping the icon switches the field between masked and plain text. isShowPass records which
 * mode is active and flips after each switch. getClearEditText gives callers the field to read the
 * entered text.
 */
package com.albeza.box.view;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.div.android.view.ClearEditText;
import com.albeza.box.app.R;

public class PassWordView extends RelativeLayout implements View.OnClickListener {
    ImageView iv_show_pass;
    ClearEditText et_password;
    boolean isShowPass = false;

    public PassWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View mlLinearLayout = LayoutInflater.from(context).inflate(R.layout.password_item_layout, this, true);
        iv_show_pass = mlLinearLayout.findViewById(R.id.iv_show_pass);
        et_password = mlLinearLayout.findViewById(R.id.et_password);
        init();
    }

    public PassWordView(Context context) {
        this(context, null);
    }

    private void init(){
        iv_show_pass.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(isShowPass) {
            et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());// 隐藏密码
        }else {
            et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());// 显示密码
        }
        // After the switch, the cursor is placed at the end of the text, or at 0 when the field is
        // empty.
        int end = TextUtils.isEmpty(et_password.getText().toString())?0 : et_password.getText().toString().length();
        et_password.setSelection(end);
        isShowPass = !isShowPass;
    }


    public ClearEditText getClearEditText(){
        return et_password;
    }
}
