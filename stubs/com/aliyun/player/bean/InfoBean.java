// Stand-in for the AliPlayer SDK's InfoBean (SDK not available).
package com.aliyun.player.bean;

public class InfoBean {
    private final InfoCode code;
    private final long extraValue;

    public InfoBean(InfoCode code, long extraValue) {
        this.code = code;
        this.extraValue = extraValue;
    }

    public InfoCode getCode() {
        return code;
    }

    public long getExtraValue() {
        return extraValue;
    }

    /**
     * Always null here, unlike the SDK's message text.
     */
    public String getExtraMsg() {
        return null;
    }
}
