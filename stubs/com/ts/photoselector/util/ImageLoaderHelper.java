/*
 * Stand-in for the photo-selector library's ImageLoaderHelper (see com.ts.photoselector.model.
 * PhotoModel): sets up Universal Image Loader for the picker's thumbnails, once per process.
 */
package com.ts.photoselector.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ImageLoaderHelper {

    public static void initImageLoader(Context context) {
        if (ImageLoader.getInstance().isInited()) {
            return;
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .considerExifParams(true)
                .cacheInMemory(true)
                .resetViewBeforeLoading(true)
                .build();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                .defaultDisplayImageOptions(options)
                .threadPoolSize(3)
                .build());
    }
}
