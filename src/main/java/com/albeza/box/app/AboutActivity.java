/*
 * Shows the app version on the about screen and opens the feedback screen when the feedback button
 * is tapped.
 */
package com.albeza.box.app;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.div.android.ui.ABBaseActivity;
import com.albeza.box.util.ConfigPorperties;
import com.albeza.box.util.UserData;
import com.albeza.box.util.Util;

public class AboutActivity extends ABBaseActivity implements View.OnClickListener{
    TextView tv_version;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initWidget() {
        tv_version=getViewById(R.id.tv_version);
        tv_version.setText(String.format(getString(R.string.version_text), ConfigPorperties.getInstance().getVersionName()));
        // The "provided by" line is written only for the app type that Util.isSQB accepts, and
        // only when the saved merchant name is non-empty; otherwise the layout's own text stays.
        if (Util.isSQB(ConfigPorperties.getInstance().getApptype())) {
        	String msgVerDesc = UserData.getInstance().getMerchangName();
        	if (!TextUtils.isEmpty(msgVerDesc)) {
        		setText(R.id.tv_new_funciton, "由" +msgVerDesc+"提供服务");
        	}
		}
    }

    @Override
    protected void eventOnClick() {
        // Only the feedback button is wired, so onClick needs no check of the view id.
        getViewById(R.id.btn_fankui).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        goActivity(FeedbackActivity.class);
    }
}
