/*
 * Supplies product settings and base server URLs from a properties file in the app's assets, plus
 * the version name and a device identifier. getInstance creates the singleton with built-in
 * defaults. While no load has happened, each call tries to load the assets file, so values read
 * before any application context exists come from the defaults and later calls pick up the file.
 * The getters read the shared Properties at call time. getImei caches the first non-empty
 * identifier it finds.
 */
package com.albeza.box.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.div.android.application.ABApplication;
import com.albeza.box.app.BuildConfig;
import com.albeza.box.app.CustomApplcation;

import java.io.InputStream;
import java.util.Properties;

/**
 * 读取 assets/config.properties 中的产品配置（apptype、postype、服务器地址）。
 * ApiUtil 静态初始化时就会调用，所以不带 Context；Application 还没创建时先用默认值，之后再读取配置文件。
 */
public class ConfigPorperties {

    private static final String FILE_NAME = "config.properties";
    private static ConfigPorperties instance;

    private final Properties properties = new Properties();
    /**
     * Stays false until a context has been available, so a getInstance call without a context
     * leaves the next call to try loading again.
     */
    private boolean loaded = false;
    private String imei;

    /**
     * Properties.load only adds or replaces keys, so these keys always have a value and getInt and
     * getUrl never receive null for them.
     */
    private ConfigPorperties() {
        // 默认值与 assets/config.properties 相同
        properties.setProperty("apptype", "81");
        properties.setProperty("postype", "11");
        properties.setProperty("coreUrl", "https://api-core.merchant.example/");
        properties.setProperty("clientUrl", "https://api-client.merchant.example/");
        properties.setProperty("walletUrl", "https://api-wallet.merchant.example/");
    }

    /**
     * Synchronized so that concurrent first calls cannot build two instances or load the file
     * twice at once.
     */
    public static synchronized ConfigPorperties getInstance() {
        if (instance == null) {
            instance = new ConfigPorperties();
        }
        if (!instance.loaded) {
            instance.load(getContext());
        }
        return instance;
    }

    private static Context getContext() {
        Context context = CustomApplcation.getInstance();
        // Falls back to ABApplication's context when CustomApplcation has no instance yet; returns
        // null if neither has one.
        return context != null ? context : ABApplication.getAppContext();
    }

    private void load(Context context) {
        if (context == null) {
            return;
        }
        // Set before the file is opened, so a missing or unreadable file is not retried and the
        // defaults stay in use.
        loaded = true;
        InputStream in = null;
        try {
            in = context.getAssets().open(FILE_NAME);
            // Values in the file replace the defaults key by key; any key the file leaves out
            // keeps its default.
            properties.load(in);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private int getInt(String key) {
        // Trimming lets a value such as "12 " parse; a non-numeric value throws
        // NumberFormatException to the caller.
        return Integer.parseInt(properties.getProperty(key).trim());
    }

    private String getUrl(String key) {
        String url = properties.getProperty(key).trim();
        // Guarantees one trailing slash so callers can append relative paths, e.g. "x" becomes
        // "x/" and "x/" stays "x/".
        return url.endsWith("/") ? url : url + "/";
    }

    public int getApptype() {
        return getInt("apptype");
    }

    public int getPostype() {
        return getInt("postype");
    }

    public String getCoreUrl() {
        return getUrl("coreUrl");
    }

    public String getClientUrl() {
        return getUrl("clientUrl");
    }

    public String getWalletUrl() {
        return getUrl("walletUrl");
    }

    public String getVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    /**
     * 设备唯一标识：优先 IMEI，无权限或系统不允许（Android 10 起）时用 ANDROID_ID，不抛异常
     */
    public String getImei() {
        // Only a non-empty cached value short-circuits, so an empty result is looked up again on
        // the next call.
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }
        Context context = getContext();
        if (context == null) {
            return "";
        }
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // getDeviceId can throw without the phone-state permission or on newer Android
                // versions; the catch sends it to the fallback below.
                id = tm.getDeviceId();
            }
        } catch (Exception e) {
            id = null;
        }
        if (TextUtils.isEmpty(id)) {
            try {
                id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                id = null;
            }
        }
        imei = id;
        // Never returns null; an id that is still null becomes "".
        return id == null ? "" : id;
    }
}
