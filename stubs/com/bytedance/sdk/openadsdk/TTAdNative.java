// Stand-in for the Toutiao (Pangle) ad SDK's TTAdNative (SDK not available): each load answers once
// on the main thread, with one ad built from the slot id, or onError when the slot id contains
// "nofill" (never an empty list).
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

public class TTAdNative {
    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    public void loadFeedAd(AdSlot slot, FeedAdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (String.valueOf(slot.codeId).contains("nofill")) {
                listener.onError(20001, "no ad");
            } else {
                listener.onFeedAdLoad(Collections.singletonList(new TTFeedAd(slot.codeId)));
            }
        });
    }
}
