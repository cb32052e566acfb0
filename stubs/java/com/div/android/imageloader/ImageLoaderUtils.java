/* Stand-in for the div base framework: Universal-Image-Loader wrapper. */
package com.div.android.imageloader;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ImageLoaderUtils {

    private static ImageLoader loader(ImageView iv) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(iv.getContext().getApplicationContext()));
        }
        return loader;
    }

    public static void loadBitmap(String url, ImageView iv) {
        loader(iv).displayImage(url, iv, new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).build());
    }

    /** defaultResId is shown while loading, for an empty url and on failure */
    public static void loadBitmap(String url, ImageView iv, int defaultResId) {
        loader(iv).displayImage(url, iv, new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultResId).showImageForEmptyUri(defaultResId).showImageOnFail(defaultResId)
                .cacheInMemory(true).cacheOnDisk(true).build());
    }

    public static void loadBitmapFromDrawable(int resId, ImageView iv) {
        loader(iv).displayImage("drawable://" + resId, iv);
    }
}
