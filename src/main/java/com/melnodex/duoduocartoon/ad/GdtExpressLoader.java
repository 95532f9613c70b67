/*
 * Loads GDT native express ads of a fixed size for the AppConfig.VBANNER placement and passes them
 * into the AdLoader pipeline. create builds a new loader on every call. It carries over the
 * previous instance's item list and stores the requested width and height in static fields, which
 * the constructor reads when it builds the NativeExpressAD. requestAds records the callback and
 * asks the SDK for one ad. The SDK listener wraps each returned view as a GdtExpressAdItem, or
 * forwards the error code to that callback.
 */
package com.melnodex.duoduocartoon.ad;

import android.content.Context;

import com.melnodex.duoduocartoon.ad.item.AdItem;
import com.melnodex.duoduocartoon.ad.item.GdtExpressAdItem;
import com.melnodex.duoduocartoon.adconfig.AppConfig;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

import lib.common.core.callback.AdCallback2;
import base.core.app.log.Logger;

public class GdtExpressLoader extends AdLoader {
    private static final String LOG_TAG = "GdtExpressUtils";

    //广告所显示的宽度
    private static int adWidth;
    //广告所显示的高度
    private static int adHeight;

    private static final int LOAD_COUNT = 1;

    /**
     * Holds the loader most recently built by create. Earlier loaders keep their own SDK objects
     * but are no longer returned.
     */
    private static GdtExpressLoader instance;

    private AdCallback2 latestCallback;

    /**
     * Typed as Object, but initAd only ever assigns a NativeExpressAD.
     */
    private Object adProvider;

    /**
     * Width and height are stored before construction because initAd reads them through
     * buildAdSize. For example, create(context, 300, 200) builds a 300 by 200 ADSize for the new
     * loader.
     */
    public static GdtExpressLoader create(Context context, int w, int h) {
        // The previous instance's item list is passed to the new loader, so its ads carry over.
        List<AdItem> list = instance == null ?
                new ArrayList<AdItem>() : instance.getItems();
        adWidth = w;
        adHeight = h;
        instance = new GdtExpressLoader(context, list);
        return instance;
    }

    private GdtExpressLoader(Context context, List<AdItem> list) {
        super(list);

        initAd(context);
    }

    private ADSize buildAdSize() {
        ADSize adSize = new ADSize(adWidth, adHeight);
        return adSize;
    }

    private void initAd(Context context) {
        adProvider = new NativeExpressAD(context, buildAdSize(),
                AppConfig.VBANNER.getNativePosId(), new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onNoAD(AdError adError) {
                Logger.log("AD_DEMO", String.format("onNoAD, error code: %d, error msg: %s",
                        adError.getErrorCode(), adError.getErrorMsg()));
                // The SDK error code is forwarded unchanged to the callback of the latest request.
                notifyError(latestCallback, adError.getErrorCode());
            }

            @Override
            public void onADLoaded(List<NativeExpressADView> adList) {
                List<AdItem> items = new ArrayList<AdItem>();
                if (adList != null) {
                    for (NativeExpressADView ad : adList) {
                        items.add(new GdtExpressAdItem(ad));
                    }
                }
                // The results go to the callback of the latest request, because latestCallback is
                // read when they arrive.
                addLoadedItems(items, latestCallback);
                Logger.log("AD_DEMO", "onADLoaded");
            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                // Render, exposure and the other view events are only logged or ignored; none of
                // them reaches the load callback.
                Logger.log("AD_DEMO", "onRenderSuccess");
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {
                Logger.log("AD_DEMO", "onRenderFail");
            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {
                Logger.log("AD_DEMO", "onADExposure");
            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {
            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
            }

            @Override
            public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
            }

            @Override
            public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
            }
        });
    }

    @Override
    protected void requestAds(AdCallback2 loadCallback) {
        if (adProvider != null) {
            // The callback is stored before loading because the SDK listener reads latestCallback
            // when results or errors arrive.
            latestCallback = loadCallback;

            // Each request asks for LOAD_COUNT ads, which is one.
            if (adProvider instanceof NativeExpressAD) {
                ((NativeExpressAD) adProvider).loadAD(LOAD_COUNT);
            } else {
                if (loadCallback != null) {
                    loadCallback.onError(-1000);
                }
            }
        }
    }
}
