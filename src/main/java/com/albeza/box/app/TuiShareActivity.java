package com.albeza.box.app;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.div.android.ui.ABBaseActivity;
import com.albeza.box.bean.ShareInfo;
import com.albeza.box.util.AppUpdateUtil;
import com.albeza.box.util.UserData;

/**
 * 邀请商户：本商户编号就是邀请码（新商户完善资料时填写或扫码），
 * 分享内容放在 ShareInfo 里，通过系统分享发给微信好友、朋友圈等
 */
public class TuiShareActivity extends ABBaseActivity implements View.OnClickListener {

    ShareInfo shareInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tui_share;
    }

    @Override
    protected void initWidget() {
        String inviteCode = UserData.getInstance().getMerchantNo();
        shareInfo = ShareInfo.getInstance();
        shareInfo.setTitleFriend("邀请您使用" + getString(R.string.app_name));
        shareInfo.setTitleZone(getString(R.string.app_name) + "：手机刷卡收款，资金快速到账");
        shareInfo.setDes("下载" + getString(R.string.app_name) + "，完善资料时填写邀请码 " + inviteCode);
        // 下载地址来自启动时的公共数据（merPubData）
        shareInfo.setShareurl(AppUpdateUtil.downloadUrl);

        setText(R.id.tv_invite_code, TextUtils.isEmpty(inviteCode) ? "--" : inviteCode);
        setText(R.id.tv_share_des, shareInfo.getDes() + "\n" + shareInfo.getShareurl());
    }

    @Override
    protected void eventOnClick() {
        getViewById(R.id.btn_share).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_share:
                if (TextUtils.isEmpty(UserData.getInstance().getMerchantNo())) {
                    showToast("请先完善资料");
                    break;
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, shareInfo.getTitleFriend());
                intent.putExtra(Intent.EXTRA_TEXT, shareInfo.getTitleZone() + "\n" + shareInfo.getDes() + "\n" + shareInfo.getShareurl());
                startActivity(Intent.createChooser(intent, "分享到"));
                break;
        }
    }
}
