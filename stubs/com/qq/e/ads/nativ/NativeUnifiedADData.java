// Stand-in for the GDT ad SDK's NativeUnifiedADData (SDK not available): an ad with a title and an
// image on the stand-in content server, built from its slot id; shows and clicks are logged
// (tag "AdStandIn") and passed to the event listener. No video.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeUnifiedADData {
    public static Map<String, String> ext = new HashMap<>();

    private final String slot;
    private NativeADEventListener listener;

    NativeUnifiedADData(String slot) {
        this.slot = slot;
    }

    public String getTitle() {
        return "广告 " + slot;
    }

    public String getImgUrl() {
        return "http://server.example/ad/" + slot + ".png";
    }

    public String getIconUrl() {
        return getImgUrl();
    }

    public boolean isAppAd() {
        return false;
    }

    public String getECPMLevel() {
        return "";
    }

    public int getAdPatternType() {
        return 1;
    }

    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams params, List<View> clickViews) {
        for (View v : clickViews) {
            v.setOnClickListener(view -> {
                Log.i("AdStandIn", "click gdt " + slot);
                if (listener != null) {
                    listener.onADClicked();
                }
            });
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            Log.i("AdStandIn", "show gdt " + slot);
            if (listener != null) {
                listener.onADExposed();
            }
        });
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        this.listener = listener;
    }

    public void resume() {
    }

    public void destroy() {
    }
}
