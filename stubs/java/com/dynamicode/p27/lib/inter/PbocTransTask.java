package com.dynamicode.p27.lib.inter;

class PbocTransTask implements Runnable {

    PbocTransTask(CDCSwiperHandler handler) {
        this.handler = handler;
    }

    final CDCSwiperHandler handler;

    @Override
    public void run() {
        // Runs the blocking PBOC transaction off the handler thread. resMap is set before 1067 is
        // posted.
        handler.controller.resMap = handler.controller.m_blueManager.pbocTrans(handler.controller.m_transType, handler.controller.m_amount);
        handler.controller.mHandler.sendEmptyMessage(1067);
    }

}
