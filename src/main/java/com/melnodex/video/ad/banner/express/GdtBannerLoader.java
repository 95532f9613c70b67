/*
 * Shows an express ad in a given FrameLayout. The constructor creates a GdtExpressLoader for the
 * width and height. show starts a load whose listener swaps the selected item's express view into
 * the container and calls onSuccess, or calls onFail when loading fails. stop empties the
 * container.
 */
package com.melnodex.video.ad.banner.express;

import android.app.Activity;
import android.widget.FrameLayout;

import com.melnodex.duoduocartoon.ad.GdtExpressLoader;
import com.melnodex.duoduocartoon.ad.item.AdItem;
import com.melnodex.duoduocartoon.ad.item.AdItemListener;
import com.melnodex.duoduocartoon.ad.item.GdtExpressAdItem;
import com.melnodex.video.ad.banner.base.AdDisplay;

/**
 * GDT express ad of the given size in the container.
 */
public class GdtBannerLoader implements AdDisplay {
    /**
     * onSuccess comes after the ad view is in the container. onFail does not receive the loader's
     * error code.
     */
    public interface BannerLoadListener {
        void onSuccess();

        void onFail();
    }

    private final GdtExpressLoader loader;
    private final FrameLayout container;
    private final BannerLoadListener listener;

    public GdtBannerLoader(Activity activity, FrameLayout container, int width, int height, BannerLoadListener listener) {
        loader = GdtExpressLoader.create(activity, width, height);
        this.container = container;
        this.listener = listener;
    }

    @Override
    public void show(boolean animate) {
        // Every show starts a new load; the animate flag is not used.
        loader.start2(new AdItemListener() {
            @Override
            public void onItemSelected(AdItem item) {
                container.removeAllViews();
                // The cast expects a GdtExpressAdItem; any other item type throws
                // ClassCastException.
                container.addView(((GdtExpressAdItem) item).getExpressView());
                listener.onSuccess();
            }

            @Override
            public void onLoadFailed(int errorCode) {
                listener.onFail();
            }
        });
    }

    @Override
    public void stop() {
        // Only empties the container and leaves the loader untouched.
        container.removeAllViews();
    }
}
