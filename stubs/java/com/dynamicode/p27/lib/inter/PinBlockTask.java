package com.dynamicode.p27.lib.inter;

import com.dynamicode.p27.lib.util.DCCharUtils;

public class PinBlockTask implements Runnable {

    public PinBlockTask(CDCSwiperController controller, int pinType) {
        this.controller = controller;
        this.pinType = pinType;
    }

    final CDCSwiperController controller;
    private final int pinType;

    @Override
    public void run() {
        // Uses the card type left by the last swipe or card read. Without a manager, nothing is
        // posted and 1032 never arrives.
        if (controller.m_blueManager != null) {
            controller.resMap = controller.m_blueManager.getPinBlock(pinType, controller.m_cardType, controller.m_transType, controller.m_amount);
            controller.mHandler.sendEmptyMessage(1032);
        } else {
            DCCharUtils.showLogE("CDCSwiperController", "startCSwiper... m_blueManager is null");
        }
    }

}
