// Stand-in for the AliPlayer SDK's ErrorCode (SDK not available).
package com.aliyun.player.bean;

public enum ErrorCode {
    ERROR_UNKNOWN;

    public int getValue() {
        return -1;
    }
}
