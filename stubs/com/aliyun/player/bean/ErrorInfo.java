// Stand-in for the AliPlayer SDK's ErrorInfo (SDK not available); the stand-in player reports no
// errors.
package com.aliyun.player.bean;

public class ErrorInfo {
    public ErrorCode getCode() {
        return ErrorCode.ERROR_UNKNOWN;
    }

    public String getMsg() {
        return "";
    }

    public String getExtra() {
        return "";
    }
}
