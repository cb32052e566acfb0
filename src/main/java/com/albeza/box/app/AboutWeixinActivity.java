package com.albeza.box.app;

import android.widget.ImageView;

import com.div.android.imageloader.ImageLoaderUtils;
import com.div.android.ui.ABBaseActivity;
import com.albeza.box.util.BaseCons;
import com.albeza.box.util.ConfigPorperties;
import com.albeza.box.util.UserData;

/**
 * 关注微信公众号：apptype 200 显示登录时下发的服务商二维码（网络图片），其它显示内置的公众号图片
 */
public class AboutWeixinActivity extends ABBaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_weixin;
    }

    @Override
    protected void initWidget() {
        ImageView iv_qrcode = getViewById(R.id.iv_qrcode);
        if (BaseCons.SHENGQIANBAO_VERSION == ConfigPorperties.getInstance().getApptype()) {
            ImageLoaderUtils.loadBitmap(UserData.getInstance().getQrCode(), iv_qrcode, R.drawable.icon_weixin_gz_bg);
            setText(R.id.tv_weixin_text, "微信扫一扫，关注服务商公众号");
        }
    }

    @Override
    protected void eventOnClick() {
    }
}
