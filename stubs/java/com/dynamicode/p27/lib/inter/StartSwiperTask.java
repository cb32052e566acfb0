package com.dynamicode.p27.lib.inter;

import com.dynamicode.p27.lib.util.DCCharUtils;

public class StartSwiperTask implements Runnable {

    public StartSwiperTask(CDCSwiperController controller, long timeout) {
        this.controller = controller;
        this.timeout = timeout;
    }

    final CDCSwiperController controller;
    private final long timeout;

    @Override
    public void run() {
        // The card type is forced to 0x03 even when no manager exists. The timeout is narrowed to
        // int. With no manager, 1014 is never posted, so the listener gets no reply.
        controller.m_cardType = 0x03;
        if (controller.m_blueManager != null) {
            controller.resMap = controller.m_blueManager.startSwiper(controller.m_transType, controller.m_amount, controller.m_cardType, (int) timeout);
            DCCharUtils.showLogD("CDCSwiperController", "startCSwiper end......");
            controller.mHandler.sendEmptyMessage(1014);
        } else {
            DCCharUtils.showLogE("CDCSwiperController", "startCSwiper... m_blueManager is null");
        }
    }

}
