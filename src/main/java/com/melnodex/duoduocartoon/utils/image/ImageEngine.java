package com.melnodex.duoduocartoon.utils.image;

import android.content.Context;
import android.widget.ImageView;

import com.melnodex.duoduocartoon.R;

/**
 * 图像加载引擎的接口
 */
public interface ImageEngine {
    /**
     * Shared constants for all engines. RES_NULL is 0 because Android never assigns 0 as a
     * resource id, so 0 can mean "no resource". DEFAUT_CORNER (2) is the round radius used by
     * ImageLoader2.createOptions.
     */
    int DEFAULT_RES = R.drawable.default_story;
    int RES_NULL = 0;
    int DEFAUT_CORNER = 2;

    /**
     * Whether to skip memory cache
     */
    boolean DEFAULT_SKIP_MEMORY = false;

    /**
     * Load image with default settings
     * @param imageView Target ImageView
     * @param url Image URL
     */
    void loadImageDefault(ImageView imageView, String url);

    /**
     * Load image into ImageView
     * @param imageView Target ImageView
     * @param url Image URL
     * @param options Loading options
     */
    void loadImage(ImageView imageView, String url, ImageOptions options);

    /**
     * Load image with custom options
     * @param imageView Target ImageView
     * @param url Image URL
     * @param options Custom options
     */
    void loadImageWithOptions(ImageView imageView, String url, ImageOptions options);

    /**
     * Load image with callback
     * @param imageView Target ImageView
     * @param url Image URL
     * @param options image options
     * @param listener Load result listener
     */
    void loadImageWithCallback(ImageView imageView, String url, ImageOptions options, ImageLoadListener listener);

    /**
     * Load image resource into ImageView
     * @param imageView Target ImageView
     * @param resId Image resource
     * */
    void loadResource(ImageView imageView, int resId);

    /**
     * Preload image to cache
     * @param context Context
     * @param url Image URL to preload
     */
    void preload(Context context, String url, ImageLoadListener listener);
}
