package com.melnodex.duoduocartoon.utils.image;

import android.content.Context;
import android.widget.ImageView;

/**
 * Singleton front for image loading: every call is forwarded to the current engine, so a setEngine
 * call changes the behaviour of all later loads app-wide.
 */
public class ImageLoader2 implements ImageEngine {

    private static final int modeOne = 1;

    private static final int modeTwo = 2;
    private final static ImageLoader2 INSTANCE = new ImageLoader2();
    
    /**
     * 当前使用的图片加载引擎
     */
    private ImageEngine engine;
    private int corner = DEFAUT_CORNER;

    /**
     * Private constructor initializes the default engine.
     * You can change the engine on fly with setEngine().
     */
    private ImageLoader2() {
        // Initialize with default engine
        if (DEFAUT_CORNER == modeOne) {
            engine = new GlideImageLoader();
        } else {
            engine = new GlideImageLoader();
        }
    }
    
    public static ImageLoader2 getInstance() {
        return INSTANCE;
    }
    
    /**
     * Create ImageOptions with common configurations
     *
     * @param placeholder Default placeholder resource
     * @return Image options
     */
    public static ImageOptions createOptions(int placeholder) {
        return createOptionsWithCorner(placeholder, DEFAUT_CORNER);
    }
    
    /**
     * Create ImageOptions with corner radius
     *
     * @param placeholder Default placeholder resource
     * @param cornerRadius Corner radius to apply
     * @return Image options
     */
    public static ImageOptions createOptionsWithCorner(int placeholder, int cornerRadius) {
        ImageOptions.Builder builder = new ImageOptions.Builder();

        // A placeholder of 0 or below leaves the builder's default placeholder in place.
        if (placeholder > 0) {
            builder.setPlaceholderRes(placeholder);
        }
        // The radius is always set, so 0 is passed through as well.
        builder.setRoundRadius(cornerRadius);

        return builder.build();
    }
    
    /**
     * Create ImageOptions with circle crop
     *
     * @param placeholder Default placeholder resource
     * @param fitInside Whether to apply circle crop
     * @return Image options
     */
    public static ImageOptions createOptionsWithCircle(int placeholder, boolean fitInside) {
        ImageOptions.Builder builder = new ImageOptions.Builder();

        if (placeholder > 0) {
            builder.setPlaceholderRes(placeholder);
        }

        // When fitInside is false, only the placeholder is applied and no circle crop is added.
        if (fitInside) {
            builder.setCircleCrop();
        }

        return builder.build();
    }
    
    /**
     * Load image into ImageView
     *
     * @param imageView The ImageView to load image into
     * @param url Image URL
     * @param options Image loading options
     */
    @Override
    public void loadImage(ImageView imageView, String url, ImageOptions options) {
        engine.loadImage(imageView, url, options);
    }
    
    /**
     * Load image with custom options
     *
     * @param imageView The ImageView to load image into
     * @param url Image URL
     * @param options Image loading options
     */
    @Override
    public void loadImageWithOptions(ImageView imageView, String url, ImageOptions options) {
        engine.loadImageWithOptions(imageView, url, options);
    }
    
    /**
     * Load image with callback
     *
     * @param imageView ImageView
     * @param url Image URL
     * @param options Image options
     * @param listener Load listener
     */
    @Override
    public void loadImageWithCallback(ImageView imageView, String url, ImageOptions options, ImageLoadListener listener) {
        engine.loadImageWithCallback(imageView, url, options, listener);
    }

    @Override
    public void loadResource(ImageView view, int resource) {
        engine.loadResource(view, resource);
    }

    /**
     * Preload image to cache
     *
     * @param context Context
     * @param url Image URL
     * @param listener Load listener
     */
    @Override
    public void preload(Context context, String url, ImageLoadListener listener) {
        engine.preload(context, url, listener);
    }
    
    // Convenience methods
    
    @Override
    public void loadImageDefault(ImageView view, String url) {
        engine.loadImageDefault(view, url);
    }

    /**
     * If resId is not 0, set resId to view, otherwise load url
     * @param resId resId
     * @param dest imageView
     * @param next image url
     */
    public void loadImageOrResource(int resId, ImageView dest, String next) {
        // A nonzero resId wins and the url is ignored; the url is loaded with default settings
        // only when resId equals RES_NULL (0).
        if (resId != RES_NULL) {
            dest.setImageResource(resId);
        } else {
            engine.loadImageDefault(dest, next);
        }
    }

    public void setEngine(ImageEngine engine) {
        // A null engine is ignored, so engine is never null after construction.
        if (engine != null) {
            this.engine = engine;
        }
    }
}
