/*
 * A single wrapper, created lazily. The first loadImage call also sets up the shared
 * Universal-Image-Loader with memory and disk caching, using the image view's application context.
 */
package com.cy.imagelib;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 图片加载：网络地址或者file://地址，交给Universal-Image-Loader异步加载并显示
 */
public class ImageLoaderUtils {
    private static ImageLoaderUtils instance;

    public static synchronized ImageLoaderUtils getInstance() {
        if (instance == null) {
            instance = new ImageLoaderUtils();
        }
        return instance;
    }

    public void loadImage(String uri, ImageView imageView) {
        ImageLoader loader = ImageLoader.getInstance();
        // Setup happens only once. Later calls skip it and keep the first configuration, whatever
        // view they pass.
        if (!loader.isInited()) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).cacheOnDisk(true).build();
            loader.init(new ImageLoaderConfiguration.Builder(imageView.getContext().getApplicationContext())
                    .defaultDisplayImageOptions(options).build());
        }
        loader.displayImage(uri, imageView);
    }
}
