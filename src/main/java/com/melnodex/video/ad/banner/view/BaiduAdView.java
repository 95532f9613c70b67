/*
 * Wraps a NativeAdLoader for one banner item. The constructor inserts a full-size FrameLayout at
 * index 0 of the RelativeLayout container and builds a single position id from the item's app id,
 * pid and source code. It then configures the loader with the LEFT layout, an ImageAdRenderer that
 * draws into that frame, and the given load listener. show and stop pass straight to the loader.
 */
package com.melnodex.video.ad.banner.view;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.melnodex.duoduocartoon.adconfig.BannerAdConfig.BannerItem;
import com.melnodex.duoduocartoon.data.gson.PosIdBean;
import com.melnodex.video.ad.banner.base.AdDisplay;
import com.melnodex.video.ad.common.base.AdLoadListener;
import com.melnodex.video.ad.feed.NativeAdLoader;
import com.melnodex.video.ad.render.AdViewConfig;
import com.melnodex.video.ad.render.ImageAdRenderer;

import java.util.Collections;
import java.util.List;

/**
 * Picture banner of the item's source, drawn under the other views of the banner container.
 */
public class BaiduAdView implements AdDisplay {
    private final NativeAdLoader loader;

    public BaiduAdView(Activity activity, BannerItem item, AdLoadListener listener, RelativeLayout container) {
        FrameLayout box = new FrameLayout(activity);
        // Index 0 makes the frame the first child, so the container's other children draw over it.
        // Each construction adds another frame, and stop does not remove it.
        container.addView(box, 0, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The same one-element list is given to both the loader and the renderer.
        List<PosIdBean> posIds = Collections.singletonList(new PosIdBean(item.getAppId(), item.getPid(), item.getSource().getCode()));
        loader = new NativeAdLoader.AdLoaderBuilder().setPosIds(posIds).setLayout(NativeAdLoader.AdLayout.LEFT)
                .setRenderer(new ImageAdRenderer(new AdViewConfig(box, null, 0), posIds)).setLoadListener(listener).build(activity);
    }

    @Override
    public void show(boolean animate) {
        loader.show(animate);
    }

    @Override
    public void stop() {
        loader.stop();
    }
}
