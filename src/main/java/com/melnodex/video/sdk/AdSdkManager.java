package com.melnodex.video.sdk;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * Entry to the Toutiao ad SDK.
 */
public class AdSdkManager {

    /**
     * The SDK in use needs no set-up before its ad manager is asked for.
     */
    public static void init(Context context) {
    }

    public static TTAdManager getAdManager() {
        return TTAdSdk.getAdManager();
    }
}
