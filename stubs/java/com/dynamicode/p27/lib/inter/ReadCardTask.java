package com.dynamicode.p27.lib.inter;

class ReadCardTask implements Runnable {

    ReadCardTask(CDCSwiperHandler handler) {
        this.handler = handler;
    }

    final CDCSwiperHandler handler;

    @Override
    public void run() {
        // Runs the blocking card read off the handler thread, then posts 1022 so the handler
        // consumes resMap.
        handler.controller.resMap = handler.controller.m_blueManager.readCardData();
        handler.controller.mHandler.sendEmptyMessage(1022);
    }

}
