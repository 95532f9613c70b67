// Stand-in for the Toutiao (Pangle) ad SDK's TTAdConstant (SDK not available).
package com.bytedance.sdk.openadsdk;

public class TTAdConstant {
    public static final int IMAGE_MODE_VIDEO = 5;
    public static final int IMAGE_MODE_VIDEO_VERTICAL = 15;
}
