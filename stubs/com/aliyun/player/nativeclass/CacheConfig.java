// Stand-in for the AliPlayer SDK's CacheConfig (SDK not available): settings are kept, not used.
package com.aliyun.player.nativeclass;

public class CacheConfig {
    public boolean mEnable;
    public long mMaxDurationS;
    public String mDir;
    public int mMaxSizeMB;
}
