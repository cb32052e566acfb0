package com.dynamicode.p27.lib.inter;

import com.dynamicode.p27.lib.util.DCCharUtils;

class PbocStandTransTask implements Runnable {

    PbocStandTransTask(CDCSwiperHandler handler) {
        this.handler = handler;
    }

    final CDCSwiperHandler handler;

    @Override
    public void run() {
        DCCharUtils.showLogD("CDCSwiperController", "dealPBOCStandTrans before..." + String.valueOf(handler.controller.m_transType));
        // Runs the blocking standard PBOC transaction with the controller's current type and
        // amount. resMap is set before 1026 is posted, so the handler sees the result.
        handler.controller.resMap = handler.controller.m_blueManager.pbocStandTrans(handler.controller.m_transType, handler.controller.m_amount);
        handler.controller.mHandler.sendEmptyMessage(1026);
    }

}
