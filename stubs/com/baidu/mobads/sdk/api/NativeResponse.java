// Stand-in for the Baidu ad SDK's NativeResponse (SDK not available): an ad with a title,
// description and image on the stand-in content server, built from its slot id; shows and clicks
// are logged (tag "AdStandIn") and passed to the interaction listener.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

public class NativeResponse {
    public interface AdInteractionListener {
        void onADExposed();

        void onADExposureFailed(int reason);

        void onADStatusChanged();

        void onAdClick();

        void onAdUnionClick();
    }

    private final String slot;
    private AdInteractionListener listener;

    NativeResponse(String slot) {
        this.slot = slot;
    }

    public String getTitle() {
        return "广告 " + slot;
    }

    public String getDesc() {
        return "广告位 " + slot + " 的模拟广告";
    }

    public String getImageUrl() {
        return "http://server.example/ad/" + slot + ".png";
    }

    public String getIconUrl() {
        return getImageUrl();
    }

    public String getBaiduLogoUrl() {
        return null;
    }

    public boolean isAdAvailable(Context context) {
        return true;
    }

    public void registerViewForInteraction(View view, AdInteractionListener listener) {
        this.listener = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            Log.i("AdStandIn", "show baidu " + slot);
            listener.onADExposed();
        });
    }

    public void handleClick(View view, boolean confirm) {
        Log.i("AdStandIn", "click baidu " + slot);
        if (listener != null) {
            listener.onAdClick();
        }
    }
}
