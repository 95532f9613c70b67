/*
 * Loads GDT unified native ads for a given placement and passes them into the AdLoader pipeline.
 * getOrCreate caches one loader per appid and posid pair. Each loader owns a NativeUnifiedAD whose
 * listener wraps the returned data as GdtAdItem objects, or forwards the SDK error code to the
 * callback stored by the most recent requestAds.
 */
package com.melnodex.duoduocartoon.ad;

import android.content.Context;

import com.melnodex.duoduocartoon.MyApplication;
import com.melnodex.duoduocartoon.ad.item.AdItem;
import com.melnodex.duoduocartoon.ad.item.GdtAdItem;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lib.common.core.callback.AdCallback2;
import base.core.app.log.Logger;
import lib.core.common.util.CollectionUtils;

public class GdtUnifiedLoader extends AdLoader {
    private static final String LOG_TAG = "c";
    /**
     * The key is appid and posid concatenated with no separator; for example, appid "100" and
     * posid "200" give "100200".
     */
    private static HashMap<String, GdtUnifiedLoader> instances = new HashMap<>();

    private static final int AD_COUNT = 1;

    private AdCallback2 latestCallback;

    private NativeUnifiedAD unifiedAd;
    private String posId = null;

    public static GdtUnifiedLoader getOrCreate(Context context, String appid, String posid) {
        String key = buildKey(appid, posid);
        if (instances.get(key) == null) {
            GdtUnifiedLoader loader = new GdtUnifiedLoader(context, null, appid, posid);
            instances.put(key, loader);
        }
        return instances.get(key);
    }

    private static String buildKey(String appid, String posid) {
        return appid + posid;
    }

    private GdtUnifiedLoader(Context context, List<AdItem> list, String appid, String posid) {
        super(list);

        initAd(context, appid, posid);
    }

    private void initAd(Context context, String appid, String posid) {
        this.posId = posid;
        // The SDK object is built from MyApplication.AppContext and posid. The Context passed in
        // is not stored, so the loader does not keep the caller's Activity.
        unifiedAd = new NativeUnifiedAD(MyApplication.AppContext, posid, new NativeADUnifiedListener() {
            @Override
            public void onADLoaded(List<NativeUnifiedADData> list) {
                // Logs 0 for a null or empty list. In that case the batch stays empty, and
                // addLoadedItems still receives it.
                int size = CollectionUtils.isEmpty(list) ? 0 : list.size();
                Logger.log("AD_DEMO", "gdt onADLoaded:" + size + " posid: " + posId);

                List<AdItem> items = new ArrayList<>();
                if (list != null) {
                    for (NativeUnifiedADData d : list) {
                        items.add(new GdtAdItem(d));
                    }
                }
                addLoadedItems(items, latestCallback);
            }

            @Override
            public void onNoAD(AdError adError) {
                Logger.log("AD_DEMO", String.format("gdt onNoAD, error code: %d, error msg: %s, posId: %s",
                        adError.getErrorCode(), adError.getErrorMsg(), posId));
                // Errors carry the SDK's code to whichever callback the last requestAds stored.
                notifyError(latestCallback, adError.getErrorCode());
            }
        });
    }

    @Override
    protected void requestAds(AdCallback2 loadCallback) {
        if (unifiedAd != null) {
            // The callback is stored before loadData because the listener reads latestCallback when
            // results arrive.
            latestCallback = loadCallback;
            // AD_COUNT asks the SDK for one ad per request.
            unifiedAd.loadData(AD_COUNT);
        } else {
            if (loadCallback != null) {
                loadCallback.onError(-1000);
            }
        }
    }
}
