// Stand-in for the Toutiao (Pangle) ad SDK's TTNativeAd (SDK not available): an image ad with a
// title, description and image on the stand-in content server, built from its slot id; shows and
// clicks are logged (tag "AdStandIn") and passed to the interaction listener.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

public class TTNativeAd {
    public interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }

    final String slot;

    TTNativeAd(String slot) {
        this.slot = slot;
    }

    public String getTitle() {
        return "广告 " + slot;
    }

    public String getDescription() {
        return "广告位 " + slot + " 的模拟广告";
    }

    public String getSource() {
        return "AdStandIn";
    }

    public TTImage getIcon() {
        return new TTImage("http://server.example/ad/" + slot + ".png");
    }

    public List<TTImage> getImageList() {
        return Collections.singletonList(getIcon());
    }

    public int getInteractionType() {
        return 3;
    }

    public int getImageMode() {
        return 3;
    }

    public Bitmap getAdLogo() {
        return null;
    }

    public void setActivityForDownloadApp(Activity activity) {
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           AdInteractionListener listener) {
        for (View v : clickViews) {
            v.setOnClickListener(view -> {
                Log.i("AdStandIn", "click tt " + slot);
                listener.onAdClicked(view, this);
            });
        }
        for (View v : creativeViews) {
            v.setOnClickListener(view -> {
                Log.i("AdStandIn", "creative click tt " + slot);
                listener.onAdCreativeClick(view, this);
            });
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            Log.i("AdStandIn", "show tt " + slot);
            listener.onAdShow(this);
        });
    }
}
