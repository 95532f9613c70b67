// Stand-in for the Baidu ad SDK's BaiduNativeManager (SDK not available): each feed load answers
// once on the main thread, with one ad built from the slot id, or onNoAd when the slot id contains
// "nofill".
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

public class BaiduNativeManager {
    public interface FeedAdListener {
        void onNativeLoad(List<NativeResponse> list);

        void onNativeFail(int code, String message);

        void onNoAd(int code, String message);

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void onLpClosed();
    }

    private final String posId;

    public BaiduNativeManager(Context context, String posId) {
        this.posId = posId;
    }

    public void setAppSid(String appSid) {
    }

    public void loadFeedAd(RequestParameters params, FeedAdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (String.valueOf(posId).contains("nofill")) {
                listener.onNoAd(0, "no ad");
            } else {
                listener.onNativeLoad(Collections.singletonList(new NativeResponse(posId)));
            }
        });
    }
}
