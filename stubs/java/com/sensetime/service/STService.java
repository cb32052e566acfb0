/* Stand-in for the SenseTime SDK's STService: the SDK must be activated with the app's id and secret before its
   recognisers start. There is no licence server here, so activation only needs both credentials to be given. */
package com.sensetime.service;

import android.content.Context;
import android.text.TextUtils;

public class STService {
    private static STService instance;
    private volatile boolean activated;

    private STService() {
    }

    public static synchronized STService getInstance(Context context) {
        if (instance == null) {
            instance = new STService();
        }
        return instance;
    }

    public void activateInBackground(String appId, String appSecret) {
        activated = !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appSecret);
    }

    /** 识别器初始化前检查 */
    public boolean isActivated() {
        return activated;
    }
}
