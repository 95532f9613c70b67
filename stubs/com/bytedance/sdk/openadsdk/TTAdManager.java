// Stand-in for the Toutiao (Pangle) ad SDK's TTAdManager (SDK not available).
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
