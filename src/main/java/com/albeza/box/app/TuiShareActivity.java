/*
 * Builds the texts for inviting new merchants, with the current merchant number as the invite
 * code. It stores them in the shared ShareInfo instance and shows them on screen. Both share
 * buttons send the same link and description as a web card through the Umeng share library; only
 * the target platform and the title differ. The listener reports the outcome as a toast, and
 * sharing is refused while the merchant number is empty.
 */
package com.albeza.box.app;

import android.text.TextUtils;
import android.view.View;

import com.div.android.ui.ABBaseActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.albeza.box.bean.ShareInfo;
import com.albeza.box.util.AppUpdateUtil;
import com.albeza.box.util.UserData;

/**
 * 邀请商户：本商户编号就是邀请码（新商户完善资料时填写或扫码），
 * 分享内容放在 ShareInfo 里，通过友盟分享给微信好友（titleFriend）或朋友圈（titleZone），微信经 wxapi.WXEntryActivity 返回
 */
public class TuiShareActivity extends ABBaseActivity implements View.OnClickListener {

    ShareInfo shareInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tui_share;
    }

    @Override
    protected void initWidget() {
        // Read once, when the screen is built, so the description reflects the merchant number at
        // that moment.
        String inviteCode = UserData.getInstance().getMerchantNo();
        shareInfo = ShareInfo.getInstance();
        shareInfo.setTitleFriend("邀请您使用" + getString(R.string.app_name));
        shareInfo.setTitleZone(getString(R.string.app_name) + "：手机刷卡收款，资金快速到账");
        shareInfo.setDes("下载" + getString(R.string.app_name) + "，完善资料时填写邀请码 " + inviteCode);
        // 下载地址来自启动时的公共数据（merPubData）
        shareInfo.setShareurl(AppUpdateUtil.downloadUrl);

        // An empty code is shown on screen as "--", while the description text still embeds the
        // code as it is.
        setText(R.id.tv_invite_code, TextUtils.isEmpty(inviteCode) ? "--" : inviteCode);
        setText(R.id.tv_share_des, shareInfo.getDes() + "\n" + shareInfo.getShareurl());
    }

    @Override
    protected void eventOnClick() {
        getViewById(R.id.btn_share).setOnClickListener(this);
        getViewById(R.id.btn_share_zone).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_share:
            case R.id.btn_share_zone:
                if (TextUtils.isEmpty(UserData.getInstance().getMerchantNo())) {
                    showToast("请先完善资料");
                    break;
                }
                // Any id other than btn_share here is btn_share_zone, so false selects the
                // WEIXIN_CIRCLE platform and the zone title.
                boolean friend = v.getId() == R.id.btn_share;
                UMWeb web = new UMWeb(shareInfo.getShareurl());
                web.setTitle(friend ? shareInfo.getTitleFriend() : shareInfo.getTitleZone());
                web.setDescription(shareInfo.getDes());
                new ShareAction(this).setPlatform(friend ? SHARE_MEDIA.WEIXIN : SHARE_MEDIA.WEIXIN_CIRCLE)
                        .withMedia(web).setCallback(shareListener).share();
                break;
        }
    }

    /**
     * Assigned when the activity object is constructed, so it exists before any click. onStart
     * does nothing; each of the other three callbacks shows one toast.
     */
    UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            showToast("分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            showToast("分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            showToast("分享已取消");
        }
    };
}
