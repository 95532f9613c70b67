/*
 * Loads Baidu native feed ads through the Baidu SDK and feeds them into the shared AdLoader
 * pipeline. getOrCreate caches instances per posId, and getInstance builds one shared instance
 * from the AppConfig.VBANNER ids; both factories use video mode. Each requestAds rebuilds the
 * BaiduNativeManager, records the caller's callback and starts a feed load. The feed listener
 * wraps each NativeResponse as a BaiduAd and passes the batch to that callback through
 * addLoadedItems, or reports an error through notifyError.
 */
package com.melnodex.duoduocartoon.ad;

import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.RequestParameters;
import com.melnodex.duoduocartoon.MyApplication;
import com.melnodex.duoduocartoon.ad.item.AdItem;
import com.melnodex.duoduocartoon.ad.item.BaiduAd;
import com.melnodex.duoduocartoon.adconfig.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lib.common.core.callback.AdCallback2;
import lib.common.core.text.StringUtils;

public class BaiduFeedLoader extends AdLoader {
    private String appSid;
    private String posId;
    private boolean cacheable;

    private AdCallback2 latestCallback;
    private static final String appId = "YOUR_BAIDU_APP_ID";
    private static final String placeId = "YOUR_BAIDU_PLACE_ID";
    static private BaiduFeedLoader sharedInstance;
    /**
     * Keyed by posId alone, so the appId given in a later getOrCreate for an existing posId is not
     * used.
     */
    static private HashMap<String, BaiduFeedLoader> instances = new HashMap<>();

    private BaiduNativeManager nativeManager;
    private RequestParameters requestParams;
    private BaiduNativeManager.FeedAdListener feedListener;

    private static final int MODE_NONE = 0;
    private static final int MODE_IMAGE = 1;
    private static final int MODE_VIDEO = 2;

    /**
     * Decides how items are validated and which image URL is used.
     */
    private int mode;

    public static BaiduFeedLoader getOrCreate(String appId, String posid) {
        if (instances.get(posid) == null) {
            instances.put(posid, new BaiduFeedLoader(appId, posid, false, new ArrayList<AdItem>(), MODE_VIDEO));
        }
        return instances.get(posid);
    }

    private BaiduFeedLoader(String appSid, String posid, boolean cache, List<AdItem> list, int mode) {
        super(list);

        this.mode = mode;
        init(appSid, posid, cache);
    }

    /**
     * Reads appSid and posId, so init must assign them before calling this. Each run builds a
     * fresh manager, fresh request parameters and a fresh listener.
     */
    private void initNativeManager() {
        nativeManager = new BaiduNativeManager(MyApplication.AppContext, posId);
        nativeManager.setAppSid(appSid);

        requestParams = new RequestParameters.Builder().downloadAppConfirmPolicy(2).build();
        feedListener = new BaiduNativeManager.FeedAdListener() {
            @Override
            public void onNativeFail(int reason, String message) {
                notifyError(latestCallback, 0);
            }

            @Override
            public void onNativeLoad(List<NativeResponse> list) {
                final List<AdItem> items = new ArrayList<>();
                if (list != null) {
                    for (NativeResponse ad : list) {
                        // The second BaiduAd argument is 1 in none or image mode and 0 otherwise,
                        // so it is 0 for the video mode both factories pass.
                        items.add(new BaiduAd(ad, mode == MODE_NONE || mode == MODE_IMAGE ?
                                1 : 0));
                    }
                }
                // latestCallback is read when results arrive, so a newer requestAds before delivery
                // sends these items to the newer callback.
                addLoadedItems(items, latestCallback);
            }

            @Override
            public void onNoAd(int reason, String message) {
                // Both the no-ad and the failure callbacks report code 0, so Baidu's reason and
                // message do not reach the caller.
                notifyError(latestCallback, 0);
            }

            @Override
            public void onLpClosed() {
            }

            @Override
            public void onVideoDownloadFailed() {
            }

            @Override
            public void onVideoDownloadSuccess() {
            }
        };
    }

    public static BaiduFeedLoader getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new BaiduFeedLoader(
                    AppConfig.VBANNER.getNativeAdId(),
                    AppConfig.VBANNER.getNativePosId(),
                    false,
                    new ArrayList<AdItem>(),
                    MODE_VIDEO);
        }
        return sharedInstance;
    }

    private void init(String appSid, String posId, boolean cache) {
        this.appSid = appSid;
        this.posId = posId;
        this.cacheable = cache;

        initNativeManager();
    }


    @Override
    protected boolean isValidItem(AdItem item) {
        // In video or none mode every item passes; in image mode the AdLoader check applies.
        return (mode == MODE_NONE || MODE_VIDEO == mode) ?
                true : super.isValidItem(item);
    }

    @Override
    protected String getImageUrl(AdItem item) {
        // Video or none mode uses the icon URL. Image mode prefers the image URL and falls back to
        // the icon URL when the image URL is empty.
        return (mode == MODE_NONE || MODE_VIDEO == mode) ?
                item.getIconUrl2()
                :
                (StringUtils.isEmpty(item.getImageUrl2()) ?
                        item.getIconUrl2()
                        : item.getImageUrl2());
    }

    @Override
    protected boolean isLoopEnabled() {
        // getMaxCount in this class returns 0, so looping is off for this loader.
        return getMaxCount() > 0 ? true : false;
    }

    @Override
    protected void requestAds(final AdCallback2 loadCallback) {
        // Because the manager is rebuilt here, every load runs on a new BaiduNativeManager. The
        // -1001 branch runs only if that construction left the field null.
        initNativeManager();
        if (nativeManager != null) {
            // The callback is stored before loading because the shared listener reports to
            // whatever latestCallback holds at delivery time.
            latestCallback = loadCallback;
            nativeManager.loadFeedAd(requestParams, feedListener);
        } else {
            if (loadCallback != null) {
                loadCallback.onError(-1001);
            }
        }
    }

    @Override
    protected int getMaxCount() {
        return 0;
    }
}
