// Stand-in for the AliPlayer SDK's InfoCode (SDK not available).
package com.aliyun.player.bean;

public enum InfoCode {
    BufferedPosition, CurrentPosition, CacheSuccess, CacheError, SwitchToSoftwareVideoDecoder
}
