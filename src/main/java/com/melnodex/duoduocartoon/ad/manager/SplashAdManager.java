/*
 * Shows one native splash ad picked from several ad sources. loadAds maps each position to a
 * loader by source type, starts every distinct loader at once and records each loader's first item
 * or failure by its index. update then shows the first index whose item arrived once all earlier
 * indexes have failed, or reports onAllAdsFailed when every index failed, and showReadyAd lets the
 * caller stop waiting early. Once shown, the ad ends on a hint tap or after the configured
 * timeout. The state only moves forward, from LOADING to SHOWING to DONE.
 */
package com.melnodex.duoduocartoon.ad.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.melnodex.duoduocartoon.ad.AdLoader;
import com.melnodex.duoduocartoon.ad.BaiduFeedLoader;
import com.melnodex.duoduocartoon.ad.GdtUnifiedLoader;
import com.melnodex.duoduocartoon.ad.TtAdLoader;
import com.melnodex.duoduocartoon.ad.item.AdItem;
import com.melnodex.duoduocartoon.ad.item.AdItemListener;
import com.melnodex.duoduocartoon.ad.item.GdtAdItem;
import com.melnodex.duoduocartoon.ad.item.TtAdItem;
import com.melnodex.duoduocartoon.adconfig.AppConfig;
import com.melnodex.duoduocartoon.data.gson.PosIdBean;
import com.melnodex.duoduocartoon.utils.image.ImageLoader2;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lib.common.core.text.StringUtils;

/**
 * Splash ads: every position is loaded at once. A position's ad shows as soon as all positions
 * before it have failed; showReadyAd shows the first one ready. The ad ends after the configured
 * duration or a tap on the hint.
 */
public class SplashAdManager {
    /**
     * LOADING while waiting for ads, SHOWING once one ad is on screen, DONE after it ends, after
     * every position fails, after showReadyAd finds nothing, or after destroy.
     */
    private static final int LOADING = 0;
    private static final int SHOWING = 1;
    private static final int DONE = 2;

    /**
     * Main-looper handler for the display timeout; finish and destroy clear everything posted to
     * it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Distinct loaders in the order posIds first yields them; a loader's index here is its
     * priority and its slot in items and failed.
     */
    private final List<AdLoader> loaders = new ArrayList<>();
    /**
     * First item each loader delivered, null until then.
     */
    private AdItem[] items;
    /**
     * Set when a loader failed before delivering an item; together with items it lets update tell
     * a waiting slot from a failed one.
     */
    private boolean[] failed;
    private int state = LOADING;
    private RelativeLayout adLayout;
    private TextView hintView;
    private Activity activity;
    private SplashListener listener;

    /**
     * Returns the number of positions requested; positions sharing a loader count once.
     */
    public int loadAds(RelativeLayout adLayout, RelativeLayout topLayout, TextView hintView, List<PosIdBean> posIds,
                       Activity activity, SplashListener listener) {
        // The context, views and listener are kept for show, which may run later from a loader
        // callback.
        this.adLayout = adLayout;
        this.hintView = hintView;
        this.activity = activity;
        this.listener = listener;
        for (PosIdBean bean : posIds) {
            AdLoader loader = null;
            // When a factory returns a loader that is already listed, the contains check below
            // keeps a single entry, so those positions share one slot.
            switch (bean.getSrcType()) {
                case BAIDU:
                    loader = BaiduFeedLoader.getOrCreate(bean.getAppid(), bean.getPosid());
                    break;
                case TOUTIAO:
                    loader = TtAdLoader.getInstance(activity, bean.getAppid(), bean.getPosid());
                    break;
                case GDT:
                    loader = GdtUnifiedLoader.getOrCreate(activity, bean.getAppid(), bean.getPosid());
                    break;
                // Source types other than these three add no loader.
                default:
                    break;
            }
            if (loader != null && !loaders.contains(loader)) {
                loaders.add(loader);
            }
        }
        // Both arrays are sized after deduplication, so their indexes line up with loaders; with
        // no loaders they are empty, no callback ever comes, and only showReadyAd or destroy moves
        // the state on.
        items = new AdItem[loaders.size()];
        failed = new boolean[loaders.size()];
        for (int i = 0; i < loaders.size(); i++) {
            // The index is copied into a final local so that each anonymous listener writes its
            // own slot.
            final int index = i;
            loaders.get(i).start2(new AdItemListener() {
                @Override
                public void onItemSelected(AdItem item) {
                    // Only the first item per loader is kept; later selections from the same
                    // loader are ignored.
                    if (items[index] == null) {
                        items[index] = item;
                        update();
                    }
                }

                @Override
                public void onLoadFailed(int errorCode) {
                    // A failure after an item has arrived is ignored, so a slot holding an item is
                    // never also marked failed.
                    if (items[index] == null) {
                        failed[index] = true;
                        update();
                    }
                }
            });
        }
        return loaders.size();
    }

    /**
     * Walks the slots in priority order: the first slot with an item is shown, and a slot that is
     * still waiting stops the walk. Example with three loaders: if slot 0 failed and slot 1 holds
     * an item, slot 1 shows even while slot 2 is still loading; if slot 0 were still waiting,
     * nothing would show yet.
     */
    private void update() {
        if (state != LOADING) {
            return;
        }
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                show(items[i]);
                return;
            }
            if (!failed[i]) {
                return;
            }
        }
        // Reached only when every slot has failed.
        state = DONE;
        listener.onAllAdsFailed();
    }

    /**
     * True when an ad shows; otherwise ads arriving later are not shown.
     */
    public boolean showReadyAd() {
        // Unlike update, this shows the first item in slot order without waiting for earlier
        // slots; if none has arrived, DONE makes update ignore every later callback.
        if (state == LOADING) {
            for (AdItem item : items) {
                if (item != null) {
                    show(item);
                    return true;
                }
            }
            state = DONE;
        }
        // Also true when an ad was already showing before the call.
        return state == SHOWING;
    }

    private void show(final AdItem item) {
        // The state changes first, so callbacks arriving while the views are built return at
        // update's LOADING check.
        state = SHOWING;
        NativeAdContainer container = new NativeAdContainer(activity);
        final ImageView image = new ImageView(activity);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        adLayout.addView(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Uses the large image URL and falls back to the icon URL when it is empty.
        ImageLoader2.getInstance().loadImageDefault(image,
                StringUtils.isEmpty(item.getImageUrl2()) ? item.getIconUrl2() : item.getImageUrl2());
        // GDT and Toutiao items get their own SDK's click binding on the image; other items report
        // the show and the click themselves, with -1 as the second argument.
        if (item instanceof GdtAdItem) {
            ((GdtAdItem) item).getGdtAd().setNativeAdEventListener(new NativeADEventListener() {
                @Override
                public void onADExposed() {
                }

                @Override
                public void onADClicked() {
                    listener.onAdClick();
                }

                @Override
                public void onADError(AdError error) {
                }

                @Override
                public void onADStatusChanged() {
                }
            });
            ((GdtAdItem) item).getGdtAd().bindAdToView(activity, container, null, Collections.<View>singletonList(image));
        } else if (item instanceof TtAdItem) {
            ((TtAdItem) item).getTtFeedAd().registerViewForInteraction(container, Collections.<View>singletonList(image),
                    Collections.<View>emptyList(), new TTNativeAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, TTNativeAd ad) {
                            listener.onAdClick();
                        }

                        @Override
                        public void onAdCreativeClick(View view, TTNativeAd ad) {
                            listener.onAdClick();
                        }

                        @Override
                        public void onAdShow(TTNativeAd ad) {
                        }
                    });
        } else {
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.reportClick(v, -1);
                    listener.onAdClick();
                }
            });
            item.reportShow(image, -1);
        }
        // The hint becomes visible and acts as the skip control.
        hintView.setVisibility(View.VISIBLE);
        hintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Ends the ad after the configured timeout unless a hint tap ends it first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, AppConfig.SPLASH_AD_CONF.getTimeout());
    }

    private void finish() {
        // The SHOWING check makes onAdFinished fire once even when the timer and a hint tap both
        // arrive; removing the handler's callbacks drops the pending timer.
        if (state == SHOWING) {
            state = DONE;
            handler.removeCallbacksAndMessages(null);
            listener.onAdFinished();
        }
    }

    public void destroy() {
        // DONE is set first, so loader callbacks that still arrive are ignored by update and a
        // later hint tap does nothing; then each loader is released.
        state = DONE;
        handler.removeCallbacksAndMessages(null);
        for (AdLoader loader : loaders) {
            loader.release();
        }
    }

    /**
     * Callbacks to the splash screen for a click on the ad, for the end of the ad and for every
     * position failing.
     */
    public interface SplashListener {
        void onAdClick();

        void onAdFinished();

        void onAllAdsFailed();
    }
}
