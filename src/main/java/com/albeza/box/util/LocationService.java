/*
 * Wraps one Baidu LocationClient. The constructor applies the default options, callers register
 * listeners and then start and stop the client. The setters return false instead of passing null
 * to the client, so callers can tell the call was ignored.
 */
package com.albeza.box.util;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位封装
 */
public class LocationService {

    private LocationClient client;

    public LocationService(Context context) {
        client = new LocationClient(context);
        // Options are applied before any start, so the first location request already uses them.
        client.setLocOption(getDefaultLocationClientOption());
    }

    public boolean registerListener(BDLocationListener listener) {
        if (listener == null) {
            return false;
        }
        client.registerLocationListener(listener);
        return true;
    }

    public boolean setLocationOption(LocationClientOption option) {
        if (option == null) {
            return false;
        }
        client.setLocOption(option);
        return true;
    }

    /**
     * 默认参数：百度经纬度坐标，需要地址信息（调用处用 getAddrStr 判断是否定位成功），每 5 秒定位一次
     */
    public LocationClientOption getDefaultLocationClientOption() {
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        option.setScanSpan(5000);
        option.setIsNeedAddress(true);
        return option;
    }

    public void start() {
        client.start();
    }

    public void stop() {
        client.stop();
    }
}
