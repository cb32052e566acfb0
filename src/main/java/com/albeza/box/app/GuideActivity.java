package com.albeza.box.app;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.div.android.ui.ABBaseActivity;
import com.div.android.util.ABAppUtil;
import com.div.android.util.ABPreferenceUtils;
import com.albeza.box.adapter.ItemViewPagerAdapter;
import com.albeza.box.util.BaseCons;

import java.util.ArrayList;

/**
 * 引导页：首次安装或版本更新后显示，最后一页点“立即体验”记下当前版本并进入登录
 */
public class GuideActivity extends ABBaseActivity implements View.OnClickListener {

    private static final String[] PAGES = {
            "刷卡收款\n\n连接刷卡器，随时随地收款",
            "订单快付\n\n绑定信用卡，无需刷卡也能收款",
            "资金到账\n\n交易记录、结算记录随时查看"
    };

    ViewPager viewPager;
    Button btn_start;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    protected void initWidget() {
        viewPager = getViewById(R.id.guide_viewpager);
        btn_start = getViewById(R.id.btn_start);

        ArrayList<TextView> pages = new ArrayList<TextView>();
        for (String text : PAGES) {
            TextView page = new TextView(mContext);
            page.setText(text);
            page.setGravity(Gravity.CENTER);
            page.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            page.setTextColor(Color.WHITE);
            page.setBackgroundResource(R.color.style_color);
            pages.add(page);
        }
        viewPager.setAdapter(new ItemViewPagerAdapter(mContext, pages));
    }

    @Override
    protected void eventOnClick() {
        btn_start.setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // 最后一页才显示“立即体验”
                btn_start.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start:
                // 记下已看过引导的版本，SplashActivity据此直接进入登录
                ABPreferenceUtils.saveParam(BaseCons.KEY_IS_USE, ABAppUtil.getAppVersion());
                goActivity(LoginActivity.class);
                finish();
                break;
        }
    }
}
