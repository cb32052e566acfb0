package com.dynamicode.p27.lib.inter;

import android.os.Handler;
import android.os.Message;

import com.dynamicode.p27.lib.util.DCCharUtils;

/**
 * Bound to the Looper of the thread that creates it. Codes 1066, 1025 and 1021 start a blocking
 * card operation on a new thread and set isTransfering. The result codes 1067, 1026 and 1022 clear
 * it and read what the worker left in resMap.
 */
public class CDCSwiperHandler extends Handler {

    public CDCSwiperHandler(CDCSwiperController controller) {
        this.controller = controller;
    }

    final CDCSwiperController controller;

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1001: {
                controller.m_swiperControllerListener.onDeviceConnected();
                break;
            }
            case 1002: {
                controller.isTransfering = false;
                controller.m_swiperControllerListener.onDeviceConnectedFailed();
                break;
            }
            case 1003: {
                controller.isTransfering = false;
                controller.m_swiperControllerListener.onWaitingForDevice();
                break;
            }
            case 1004: {
                controller.isTransfering = false;
                DCCharUtils.showLogD("CDCSwiperController", "DcConstant.STATE_DISCONNECTED");
                controller.m_swiperControllerListener.onDeviceDisconnected();
                break;
            }
            case 1064: {
                DCCharUtils.showLogD("CDCSwiperController", "DcConstant.STATE_SCAN_OVER");
                controller.m_swiperControllerListener.onDeviceScanStopped();
                break;
            }
            case 1063: {
                DCCharUtils.showLogD("CDCSwiperController", "DcConstant.STATE_SCAN_SUCCESS");
                // 将扫描结果传给listener
                controller.m_swiperControllerListener.onDeviceListRefresh(controller.list);
                break;
            }
            // 1014 and 1032 are posted by StartSwiperTask and PinBlockTask after they fill resMap.
            case 1014: {
                controller.isTransfering = false;
                controller.dealOpenDevice(controller.resMap);
                break;
            }
            case 1032: {
                controller.isTransfering = false;
                controller.dealPinBlockForListener(controller.resMap);
                break;
            }
            case 1066: {
                controller.isTransfering = true;
                new Thread(new PbocTransTask(this)).start();

                break;
            }
            case 1067: {
                controller.isTransfering = false;
                //这里代表 是PBOC 的数据
                controller.cardInfos = controller.dealPBOCTransTLV(controller.resMap);

                // A null result clears isTransfering but tells the listener nothing. m_cardType
                // and ICCARDFLAG always match: 03 here, 02 for 1026, 01 for 1022.
                if (controller.cardInfos != null) {
                    controller.m_cardType = 0x03;
                    controller.cardInfos.put("ICCARDFLAG", "03");
                    controller.m_swiperControllerListener.onReturnCardInfo(controller.cardInfos);
                }
                break;
            }
            case 1025: {
                controller.isTransfering = true;
                new Thread(new PbocStandTransTask(this)).start();

                break;
            }
            case 1026: {
                controller.isTransfering = false;
                //这里代表 是PBOC 的数据
                controller.cardInfos = controller.dealPBOCTransTLV(controller.resMap);

                if (controller.cardInfos != null) {
                    controller.m_cardType = 0x02;
                    controller.cardInfos.put("ICCARDFLAG", "02");
                    controller.m_swiperControllerListener.onReturnCardInfo(controller.cardInfos);
                }
                break;
            }
            case 1021: {
                controller.isTransfering = true;
                new Thread(new ReadCardTask(this)).start();
                break;
            }
            case 1022: {
                controller.isTransfering = false;
                controller.cardInfos = controller.getTrackInfoTLV(controller.resMap);

                if (controller.cardInfos != null) {
                    controller.m_cardType = 0x01;
                    controller.cardInfos.put("ICCARDFLAG", "01");
                    controller.m_swiperControllerListener.onReturnCardInfo(controller.cardInfos);
                }
                break;
            }
            default:
                break;
        }
    }
}
