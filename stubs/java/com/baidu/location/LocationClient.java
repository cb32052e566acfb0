/* Stand-in for the Baidu location SDK's LocationClient. There is no positioning service here: the position a device
   would find comes from the settings (system properties) location.lat, location.lng and, for the reverse-geocoded
   address, location.addr, location.province, location.city, location.district. Without location.lat/location.lng
   each request reports TypeCriteriaException (no usable positioning basis) and no address, as the SDK does. Results
   go to the registered listeners on the main thread: once on start(), then every scanSpan ms while started when the
   option's scanSpan is at least 1000. */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable request = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = locate();
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        // 定位结果来自设置, 不需要 Context
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(request);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(request);
    }

    public boolean isStarted() {
        return started;
    }

    /** 一次定位请求 */
    private BDLocation locate() {
        String lat = System.getProperty("location.lat");
        String lng = System.getProperty("location.lng");
        if (lat == null || lng == null) {
            return new BDLocation(BDLocation.TypeCriteriaException);
        }
        BDLocation location = new BDLocation(BDLocation.TypeNetWorkLocation);
        location.setLatLng(Double.parseDouble(lat.trim()), Double.parseDouble(lng.trim()));
        if (option.isNeedAddress) {
            location.setAddress(System.getProperty("location.addr"), System.getProperty("location.province"),
                    System.getProperty("location.city"), System.getProperty("location.district"));
        }
        return location;
    }
}
