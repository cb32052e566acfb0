/*
 * Shows an authentication example screen and hides its three bryzz views when FaceInfo's automatic
 * check switch is "1". Both click methods are empty, so the screen does nothing on click.
 */
package com.albeza.box.app;

import android.view.View;
import android.widget.TextView;

import com.div.android.ui.ABBaseActivity;
import com.div.android.view.RoundAngleImageView;
import com.albeza.box.bean.FaceInfo;

public class AuthExamActivity extends ABBaseActivity implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_auth_exam;
    }

    @Override
    protected void initWidget() {
        iv_bryzz = getViewById(R.id.iv_bryzz);
        tv_bryzz = getViewById(R.id.tv_bryzz);
        tv2_bryzz = getViewById(R.id.tv2_bryzz);
        // Any other switch value, including null, leaves the three views as the layout defines
        // them.
        if("1".equals(FaceInfo.getInstance().getAutoCheckSwitch())){
            iv_bryzz.setVisibility(View.GONE);
            tv_bryzz.setVisibility(View.GONE);
            tv2_bryzz.setVisibility(View.GONE);
        }
    }

    RoundAngleImageView iv_bryzz;
    TextView tv_bryzz;
    TextView tv2_bryzz;
    
    @Override
    protected void eventOnClick() {

    }

    @Override
    public void onClick(View v) {
        
    }
}
