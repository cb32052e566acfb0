package com.albeza.box;

import com.albeza.box.app.GuideActivity;
import com.albeza.box.app.LoginActivity;
import com.albeza.box.app.MainActivity;
import com.albeza.box.app.R;
import com.albeza.box.app.SplashActivity;
import com.div.android.util.ABPreferenceUtils;

import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J1 start and J3 log in, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartShowsTheGuideThenLoginAndTheSecondGoesStraightToLogin() {
        Host.backend();
        Host h = new Host();
        h.launch(SplashActivity.class, null);
        h.until(GuideActivity.class);
        ViewPager pager = (ViewPager) h.view(R.id.guide_viewpager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1); // the start button shows on the last page
        assertTrue(h.view(R.id.btn_start).isShown());
        h.click(R.id.btn_start);
        h.until(LoginActivity.class);
        assertEquals("1.24", ABPreferenceUtils.getStringParam("isUse", ""));

        Host second = new Host();
        second.launch(SplashActivity.class, null);
        second.until(LoginActivity.class);
    }

    @Test
    public void aRegisteredMerchantLogsInToMain() {
        String phone = Merchants.register();
        Host h = new Host();
        MainActivity main = Merchants.login(h, phone, Merchants.PASSWORD);
        assertTrue(Host.texts(main).toString(), Host.texts(main).contains("收款"));
    }
}
