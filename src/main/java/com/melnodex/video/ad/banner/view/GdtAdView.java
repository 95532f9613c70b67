/*
 * Behaves exactly like its parent banner. The caller's AdShowListener is adapted into the parent's
 * AdLoadListener, so onSuccess arrives as onAdShow.
 */
package com.melnodex.video.ad.banner.view;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.melnodex.duoduocartoon.adconfig.BannerAdConfig.BannerItem;

/**
 * GDT picture banner.
 */
public class GdtAdView extends BaiduAdView {
    public interface AdShowListener {
        void onAdShow();
    }

    public GdtAdView(Activity activity, BannerItem item, AdShowListener listener, RelativeLayout container) {
        super(activity, item, listener::onAdShow, container);
    }
}
