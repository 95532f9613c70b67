// Stand-in for the Toutiao (Pangle) ad SDK's TTFeedAd (SDK not available): a feed ad with the
// TTNativeAd contents.
package com.bytedance.sdk.openadsdk;

public class TTFeedAd extends TTNativeAd {
    TTFeedAd(String slot) {
        super(slot);
    }
}
