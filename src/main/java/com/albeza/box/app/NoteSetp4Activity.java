/*
 * Final step of the flow: it marks the user's info as improved with open status "2", saves it, and
 * routes to MainActivity or LoginActivity depending on FaceInfo's login flag. The next button, the
 * title bar's left button and the hardware back key all run the same save and route, and the
 * screen also closes on the shared exit broadcast.
 */
package com.albeza.box.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.div.android.ui.ABBaseActivity;
import com.div.android.view.TitleBar;
import com.albeza.box.bean.FaceInfo;
import com.albeza.box.util.UserData;

public class NoteSetp4Activity extends ABBaseActivity implements View.OnClickListener{

    Button btn_next;
    TitleBar titleBar;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notesetp4;
    }

    @Override
    protected void initWidget() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.cn.albeza.exit");
        // Same exit action as NoteSetp3Activity, so one broadcast can close both screens; it is
        // unregistered in onDestroy.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver,intentFilter);

        titleBar = getViewById(R.id.titleBar);
        btn_next = getViewById(R.id.btn_next);
        // Enabled from the start, since nothing on this screen has to be filled in.
        btn_next.setBackgroundResource(R.drawable.btn_lvse_select_bg);
        btn_next.setEnabled(true);
    }

    @Override
    protected void eventOnClick() {
        btn_next.setOnClickListener(this);
        getViewById(R.id.tv_info).setOnClickListener(this);

        titleBar.setLeftOnClickListener(new TitleBar.LeftBtnOnClickListener() {
            @Override
            public void onLeftClick(View view) {
                // performClick runs the save and navigation in onClick before this screen closes.
                btn_next.performClick();
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_next:
                UserData.getInstance().setImprove(true);
                UserData.getInstance().setOpenStatus("2");
                UserData.getInstance().saveUserInfo();
                // A user already logged in goes straight to MainActivity; otherwise to
                // LoginActivity.
                if ( FaceInfo.getInstance().isHasLogin()){
                    goActivity(MainActivity.class);
                }else {
                    goActivity(LoginActivity.class);
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is consumed by returning true, so the default back handling does not run;
            // leaving still goes through the same save and route.
            case KeyEvent.KEYCODE_BACK:
                btn_next.performClick();
                finish();
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
    }
}
