/*
 * Implements ImageEngine on Glide: it turns the engine-neutral ImageOptions into Glide
 * RequestOptions and starts loads into ImageViews or into Glide's cache. Each load first checks
 * that its view or context is present and that any Activity behind it is neither finishing nor
 * destroyed, since Glide.with refuses a destroyed Activity. URL loads from loadImageWithOptions,
 * loadImageWithCallback and loadImageDefault all end in loadWithOptionsAndListener, which decodes
 * a Bitmap and reports success or failure to an optional ImageLoadListener. Every static factory
 * except errorOptions builds through buildOptions and needs no instance.
 */
package com.melnodex.duoduocartoon.utils.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.melnodex.duoduocartoon.R;

import base.core.app.log.Logger;

import java.io.File;

public class GlideImageLoader implements ImageEngine {

    private static final String TAG = "GlideUtils";

    /**
     * Only placeholder, error, dontAnimate, circle crop and roundRadius are copied from
     * ImageOptions; its other settings have no effect through this loader.
     */
    private RequestOptions buildRequestOptions(ImageOptions imgOption) {
        if (imgOption == null){
            return defaultOptions();
        } else {
           RequestOptions options = new RequestOptions();
            // A resource id counts only when above 0, so the Builder's default of -1 sets nothing.
            if (imgOption.getPlaceholderRes() > 0)
                options.placeholder(imgOption.getPlaceholderRes());
            if (imgOption.getErrorRes() > 0)
                options.error(imgOption.getErrorRes());
            // buildOptions passes its crossFade flag to skipMemoryCache.
            if (imgOption.isDontAnimate())
                options.dontAnimate();
            else options.skipMemoryCache(false);
            // Circle crop wins over a radius: circle crop with roundRadius 8 applies only
            // CircleCrop.
            if (imgOption.isCircleCrop())
                options.transform(new CircleCrop());
            else if (imgOption.getRoundRadius() > 0)
                options.transform(new RoundedCornersTransformation(imgOption.getRoundRadius()));
            return options;
        }
    }


    /**
     * Uses default_story as both placeholder and error image, with 2 dp corners and the memory
     * cache in use.
     */
    public static RequestOptions defaultOptions() {
        return buildOptions(R.drawable.default_story, R.drawable.default_story, 2, false);
    }

    /**
     * The given drawable serves as both placeholder and error image, with the default 2 dp
     * corners.
     */
    public static RequestOptions optionsWithPlaceholder(int placeHolder) {
        return buildOptions(placeHolder, placeHolder, 2, false);
    }

    /**
     * RoundedCornersTransformation turns radiusDp into pixels using the display density.
     */
    public static RequestOptions optionsWithPlaceholderAndRadius(int placeHolder, int radiusDp) {
        return buildOptions(placeHolder, placeHolder, radiusDp, false);
    }

    public static RequestOptions createOptions(int placeHolder, int errorHolder, int radius,
                                                      boolean isCrossFade) {
        return buildOptions(placeHolder, errorHolder, radius, isCrossFade);
    }

    /**
     * Sets only an error drawable, with no placeholder, corner rounding or cache setting.
     */
    public static RequestOptions errorOptions(int errorHolder) {
        return new RequestOptions().error(errorHolder);
    }

    /**
     * Any value at or below 0 leaves that option unset. For example, (someDrawable, 0, 0, false)
     * gives a placeholder only, with no error image and square corners.
     */
    private static RequestOptions  buildOptions(int placeHolder, int errorHolder, int radiusDp,
                                                   boolean crossFade) {
        RequestOptions op = new RequestOptions().skipMemoryCache(crossFade);

        if (placeHolder > 0) {
            op.placeholder(placeHolder);
        }

        if (errorHolder > 0) {
            op.error(errorHolder);
        }

        if (radiusDp > 0) {
            op.transform(new RoundedCornersTransformation(radiusDp));
        }
        return op;
    }

    public static boolean isActivityDestroyed(Activity activity) {
        // isDestroyed exists only from API 17, so on older versions only a finishing activity
        // counts as destroyed.
        if (activity == null || activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && activity.isDestroyed())) {
            return true;
        }
        return false;
    }

    @Override
    public void loadImage(ImageView imageView, String path, ImageOptions imgOption) {

        if (imageView == null || TextUtils.isEmpty(path)){
            return;
        }
        if (!isContextAlive(imageView.getContext())) {
            return;
        }
        RequestOptions options = buildRequestOptions(imgOption);
        try{
            // The path is wrapped in a File, so it must name a local file; a URL is not fetched
            // here.
            Glide.with(imageView.getContext()).load(new File(path)).apply(options)
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d("GlideUtils", "loadImageF e: " + e);
        }
    }

    @Override
    public void loadImageWithOptions(ImageView imageView, String url, ImageOptions options) {
        loadWithOptions(imageView, url, buildRequestOptions(options));
    }

    @Override
    public void loadImageWithCallback(ImageView imageView, String url, ImageOptions options, ImageLoadListener imgLoadListener) {
        loadWithOptionsAndListener(imageView, url, buildRequestOptions(options), imgLoadListener);
    }

    @Override
    public void loadResource(ImageView imageView, int imgRes) {
        // Ids of 0 or below are ignored, and no request is made for them.
        if (null == imageView || imgRes <= 0) {
            return;
        }
        if (!isContextAlive(imageView.getContext())) {
            return;
        }
        try{
            Glide.with(imageView.getContext())
                    .load(imgRes)
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d("GlideUtils", "loadImageF e: " + e);
        }
    }

    @Override
    public void preload(final Context context, final String url, final ImageLoadListener listener) {
        if (!isContextAlive(context)) {
            return;
        }
        // DATA caches the fetched bytes on disk, and the load runs without any view, so the
        // listener gets a null view.
        Glide.with(context)
                .asBitmap()
                .load(url)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA)).listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target,
                                        boolean isFirstResource) {
                if (listener != null) {
                    listener.onLoadFailed(url, null);
                }
                // Returning false leaves Glide's own handling of the result in place.
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model,
                              Target<Bitmap> target, DataSource dataSource,
                              boolean isFirstResource) {
                if (listener != null) {
                    listener.onLoadSuccess(url, null, resource);
                }
                return false;
            }
        }).preload();
    }

    @Override
    public void loadImageDefault(ImageView view, String url) {
        loadWithOptions(view, url, defaultOptions());
    }

    public boolean isContextAlive(Context context) {
        // Non-Activity contexts, such as the application context, always count as alive.
        return context != null && !(context instanceof Activity && isActivityDestroyed((Activity) context));
    }

    public void loadWithOptions(final ImageView view, final String url,
                                          RequestOptions opt) {
        loadWithOptionsAndListener(view, url, opt, null);
    }

    public void loadWithOptionsAndListener(final ImageView view, final String url,
                                                     RequestOptions opt, final ImageLoadListener listener){

        if (opt == null) {
            // A null opt falls back to defaultOptions, so opt is non-null from here on.
            opt = defaultOptions();
        }

        // With an empty URL but a valid view, the view gets opt.getPlaceholderId() directly if it is above 0, and
        // no request is made.
        if (view == null || TextUtils.isEmpty(url)) {
            if (view != null && opt != null && opt.getPlaceholderId() > 0) {
                view.setImageResource(opt.getPlaceholderId());
            }
            return;
        }

        if (!isContextAlive(view.getContext())) {
            return;
        }
        try{
            Glide.with(view.getContext())
                    .asBitmap().load(url)
                    .apply(opt == null ? defaultOptions() : opt)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                    Target<Bitmap> target, boolean isFirstResource) {
                            if (listener != null) {
                                listener.onLoadFailed(url, view);
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource,
                                          Object model, Target<Bitmap> target, DataSource dataSource,
                                          boolean isFirstResource) {
                            if (listener != null) {
                                listener.onLoadSuccess(url, view, resource);
                            }
                            return false;
                        }
                    }).into(view);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d("GlideUtils", "loadImageF e: " + e);
        }
    }

}
