// Stand-in for the AliPlayer SDK's PlayerConfig (SDK not available): settings are kept, not used.
package com.aliyun.player.nativeclass;

public class PlayerConfig {
    public int mMaxDelayTime;
}
