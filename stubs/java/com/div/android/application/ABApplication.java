/* Stand-in for the div base framework: the base Application (static context, image loader, file-URI policy). */
package com.div.android.application;

import android.app.Application;
import android.content.Context;
import android.os.StrictMode;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ABApplication extends Application {

    private static Context appContext;

    /** The application context, set in onCreate; used by the static helpers that take no Context. */
    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // 相机 EXTRA_OUTPUT 使用 file:// Uri, 放开 FileUriExposure 检查
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        if (!ImageLoader.getInstance().isInited()) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).cacheOnDisk(true).build();
            ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(appContext)
                    .defaultDisplayImageOptions(options).build());
        }
    }
}
