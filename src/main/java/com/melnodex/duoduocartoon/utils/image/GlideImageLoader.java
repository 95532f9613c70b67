package com.melnodex.duoduocartoon.utils.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.o.j_2;
import com.bumptech.glide.load.o.q;
import com.bumptech.glide.load.q.c.l;
import com.bumptech.glide.t.g_2;
import com.bumptech.glide.t.h_2;
import com.bumptech.glide.t.l.p;
import com.melnodex.duoduocartoon.R;

import lib.common.base.log.Logger;

import java.io.File;

/**
 * ImageEngine built on Glide. Each load is skipped when its context is an Activity that is
 * finishing or destroyed.
 */
public class GlideImageLoader implements ImageEngine {

    private static final String TAG = "GlideUtils";

    /**
     * Null options give defaultOptions(). Placeholder and error are applied only when above 0, so
     * the Builder's -1 means none. A circle crop wins over a round radius.
     */
    private h_2 buildRequestOptions(ImageOptions imgOption) {
        if (imgOption == null){
            return defaultOptions();
        } else {
           h_2 options = new h_2();
            if (imgOption.getPlaceholderRes() > 0)
                options.x0(imgOption.getPlaceholderRes());
            if (imgOption.getErrorRes() > 0)
                options.y(imgOption.getErrorRes());
            // buildOptions passes its crossFade flag to this same call.
            if (imgOption.isDontAnimate())
                options.H0(true);
            else options.H0(false);
            if (imgOption.isCircleCrop())
                options.K0(new l());
            else if (imgOption.getRoundRadius() > 0)
                options.K0(new RoundedCornersTransformation(imgOption.getRoundRadius()));
            return options;
        }
    }


    public static h_2 defaultOptions() {
        // Uses the story drawable for both placeholder and error, with a 2 dp corner radius.
        return buildOptions(R.drawable.default_story, R.drawable.default_story, 2, false);
    }

    public static h_2 optionsWithPlaceholder(int placeHolder) {
        return buildOptions(placeHolder, placeHolder, 2, false);
    }

    public static h_2 optionsWithPlaceholderAndRadius(int placeHolder, int radiusDp) {
        return buildOptions(placeHolder, placeHolder, radiusDp, false);
    }

    public static h_2 createOptions(int placeHolder, int errorHolder, int radius,
                                                      boolean isCrossFade) {
        return buildOptions(placeHolder, errorHolder, radius, isCrossFade);
    }

    public static h_2 errorOptions(int errorHolder) {
        return new h_2().y(errorHolder);
    }

    /**
     * Each value is applied only when it is above 0. radiusDp is in dp, not pixels.
     */
    private static h_2  buildOptions(int placeHolder, int errorHolder, int radiusDp,
                                                   boolean crossFade) {
        h_2 op = new h_2().H0(crossFade);

        if (placeHolder > 0) {
            op.x0(placeHolder);
        }

        if (errorHolder > 0) {
            op.y(errorHolder);
        }

        if (radiusDp > 0) {
            op.K0(new RoundedCornersTransformation(radiusDp));
        }
        return op;
    }

    public static boolean isActivityDestroyed(Activity activity) {
        // isDestroyed only exists from API 17, so older devices check only isFinishing.
        if (activity == null || activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && activity.isDestroyed())) {
            return true;
        }
        return false;
    }

    @Override
    public void loadImage(ImageView imageView, String path, ImageOptions imgOption) {

        // path is a local file path and is loaded through a File, not as a URL.
        if (imageView == null || TextUtils.isEmpty(path)){
            return;
        }
        if (!isContextAlive(imageView.getContext())) {
            return;
        }
        h_2 options = buildRequestOptions(imgOption);
        try{
            com.bumptech.glide.d_2.C(imageView.getContext()).g(new File(path)).b(options)
                    .j1(imageView);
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
        // Resource ids of 0 or below are skipped without a request.
        if (null == imageView || imgRes <= 0) {
            return;
        }
        if (!isContextAlive(imageView.getContext())) {
            return;
        }
        try{
            com.bumptech.glide.d_2.C(imageView.getContext())
                    .m(imgRes)
                    .j1(imageView);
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
        com.bumptech.glide.d_2.C(context)
                .u()
                .a(url)
                .b(new h_2().s(j_2.DATA)).l1(new g_2<Bitmap>() {
            @Override
            public boolean a(@Nullable q e, Object model, p<Bitmap> target,
                                        boolean isFirstResource) {
                if (listener != null) {
                    listener.onLoadFailed(url, null);
                }
                return false;
            }

            @Override
            public boolean d(Bitmap resource, Object model,
                              p<Bitmap> target, com.bumptech.glide.load.a dataSource,
                              boolean isFirstResource) {
                if (listener != null) {
                    listener.onLoadSuccess(url, null, resource);
                }
                return false;
            }
        }).x1();
    }

    @Override
    public void loadImageDefault(ImageView view, String url) {
        loadWithOptions(view, url, defaultOptions());
    }

    public boolean isContextAlive(Context context) {
        // Contexts that are not Activities, such as the application context, always count as
        // alive.
        return context != null && !(context instanceof Activity && isActivityDestroyed((Activity) context));
    }

    public void loadWithOptions(final ImageView view, final String url,
                                          h_2 opt) {
        loadWithOptionsAndListener(view, url, opt, null);
    }

    public void loadWithOptionsAndListener(final ImageView view, final String url,
                                                     h_2 opt, final ImageLoadListener listener){

        if (opt == null) {
            opt = defaultOptions();
        }

        // With an empty URL but a valid view, the view gets opt.P() directly if it is above 0, and
        // no request is made.
        if (view == null || TextUtils.isEmpty(url)) {
            if (view != null && opt != null && opt.P() > 0) {
                view.setImageResource(opt.P());
            }
            return;
        }

        if (!isContextAlive(view.getContext())) {
            return;
        }
        // Glide exceptions are logged, not rethrown, so the caller cannot tell the load failed.
        try{
            com.bumptech.glide.d_2.C(view.getContext())
                    .u().a(url)
                    .b(opt == null ? defaultOptions() : opt)
                    .l1(new g_2<Bitmap>() {
                        @Override
                        public boolean a(@Nullable q e, Object model,
                                                    p<Bitmap> target, boolean isFirstResource) {
                            if (listener != null) {
                                listener.onLoadFailed(url, view);
                            }
                            return false;
                        }

                        @Override
                        public boolean d(Bitmap resource,
                                          Object model, p<Bitmap> target, com.bumptech.glide.load.a dataSource,
                                          boolean isFirstResource) {
                            if (listener != null) {
                                listener.onLoadSuccess(url, view, resource);
                            }
                            return false;
                        }
                    }).j1(view);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d("GlideUtils", "loadImageF e: " + e);
        }
    }

}
