/*
 * Loads feed ads from the ByteDance ad SDK for one placement and feeds them into AdLoader.
 * getInstance keeps one loader per appId and posId pair. init builds the SDK client and an AdSlot.
 * requestAds turns each reply into TtAdItem objects for addLoadedItems, or reports errors through
 * notifyError. isLoopEnabled and getMaxCount keep AdLoader's defaults, so dispatched items leave
 * the queue.
 */
package com.melnodex.duoduocartoon.ad;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.melnodex.duoduocartoon.MyApplication;
import com.melnodex.duoduocartoon.ad.item.AdItem;
import com.melnodex.duoduocartoon.ad.item.TtAdItem;
import com.melnodex.video.sdk.AdSdkManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import base.core.app.log.Logger;
import lib.core.common.util.CollectionUtils;
import lib.common.core.callback.AdCallback2;

public class TtAdLoader extends AdLoader {
    private final static String TAG = "f";
    private TTAdNative adNative;
    private AdSlot adSlot;
    private String posId;
    private AdCallback2 callback;
    private static final int AD_COUNT = 3;//每次广告加载的个数

    /**
     * Loaders keyed by buildKey; nothing shown here removes an entry.
     */
    private static HashMap<String, TtAdLoader> instances = new HashMap<>();

    private TtAdLoader(Activity activity, List<AdItem> items, String appId, String posId) {
        super(items);
        init(activity, appId, posId);
    }

    /**
     * The SDK gets the application context; activity and appId are not read here.
     */
    private void init(Activity activity, String appId, String posId) {
        AdSdkManager.init(MyApplication.AppContext);
        this.posId = posId;
        adNative = AdSdkManager.getAdManager().createAdNative(MyApplication.AppContext);
        // Each request asks for AD_COUNT ads, with images of 640 by 320 and deep-link support.
        adSlot = new AdSlot.Builder().setCodeId(posId).setSupportDeepLink(true).setImageAcceptedSize(640, 320).setAdCount(AD_COUNT).build();
    }

    /**
     * The first call for a key creates a loader with an empty queue; later calls return that same
     * loader, whatever activity is passed.
     */
    public static TtAdLoader getInstance(Activity activity, String appId, String posId) {
        String key = buildKey(appId, posId);
        if (instances.get(buildKey(appId, posId)) == null) {
            TtAdLoader loader = new TtAdLoader(activity, null, appId, posId);
            instances.put(key, loader);
        }
        return instances.get(key);
    }

    private static String buildKey(String appId, String posId) {
        return appId + posId;
    }

    @Override
    protected void requestAds(AdCallback2 callback) {
        // With no SDK client nothing is requested and the callback is never called.
        if (adNative != null) {
            // The SDK listener reads this field when it fires, so a reply reports to the callback
            // of the latest request.
            this.callback = callback;
            adNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
                @Override
                public void onError(int i, String s) {
                    Logger.log("AD_DEMO", "tt onNoAD, error msg: " + s + ", posId: " + posId);
                    // SDK errors reach AdLoader as code 0, and only the message is logged.
                    notifyError(TtAdLoader.this.callback, 0);
                }

                @Override
                public void onFeedAdLoad(List<TTFeedAd> ads) {
                    // An empty result is reported as an error, as in onError.
                    if (ads == null || ads.isEmpty()) {
                        notifyError(TtAdLoader.this.callback, 0);
                        return;//过滤掉这种情况
                    }

                    Logger.log("AD_DEMO", "pangolin onADLoaded: " + (CollectionUtils.isEmpty(ads) ? 0 : ads.size()) + " posId: " + posId);

                    List<AdItem> items = new ArrayList<>();
                    if (ads != null) {
                        // Example: three ads, one with image mode 5, yield two items; if every ad
                        // is skipped, the empty list makes addLoadedItems report -4321.
                        for (TTFeedAd ad : ads) {
                            //跳过交互类型为5或图片模式为5的广告
                            if (ad.getInteractionType() == 5) {
                                continue;
                            }
                            if (ad.getImageMode() == 5) {
                                continue;
                            }

                            //当前为了区分不同广告商的广告，进行了这层封装
                            //不同的广告平台放到不同的Item中，用到的时候instance强转成平台对应的广告对象
                            Logger.d(TAG, "pangolin: " + "title: " + ad.getTitle());
                            Logger.d(TAG, "pangolin: " + "desc: " + ad.getDescription());
                            Logger.d(TAG, "pangolin: " + "source: " + ad.getSource());
                            Logger.d(TAG, "pangolin: " + "InteractionType: " + ad.getInteractionType());
                            Logger.d(TAG, "pangolin: " + "ImageMode: " + ad.getImageMode());
                            items.add(new TtAdItem(ad));
                        }
                    }

                    // addLoadedItems then drops items with neither image nor icon URL, and app ads
                    // when allowAppAds is false.
                    addLoadedItems(items, TtAdLoader.this.callback);
                }
            });
        }
    }
}
