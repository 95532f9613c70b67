/*
 * Describes one ad position: app id, position id, an extra customad string and a raw source-type
 * code, plus a failure count, priority, failure-reset period and retry limit. For Gson, priority
 * is read from key "p" and maxRetry from key "retry"; the other fields use their own names.
 */
package com.melnodex.duoduocartoon.data.gson;

import com.google.gson.annotations.SerializedName;

import com.melnodex.video.data.AdSrcType;

public class PosIdBean {
    private int fail;//失败次数
    @SerializedName("p")
    private int priority = 1;//优先级
    private int failreset = 60;//失败计数重置周期，默认60
    @SerializedName("retry")
    private int maxRetry = 3;//最大重试次数，默认3次

    private String appid;
    private String posid;// 广告位ID
    private String customad;
    /**
     * Raw code; getSrcType converts it on each call, and the three-argument constructor stores it
     * unchecked.
     */
    private int srctype;

    public int getFail() {
        return fail;
    }

    public void setFail(int fail) {
        this.fail = fail;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getFailreset() {
        return failreset;
    }

    public void setFailreset(int failreset) {
        this.failreset = failreset;
    }

    public int getMaxRetry() {
        return maxRetry;
    }

    public void setMaxRetry(int maxRetry) {
        this.maxRetry = maxRetry;
    }

    public String getCustomad() {
        return customad;
    }

    public void setCustomad(String customad) {
        this.customad = customad;
    }

    public String getAppid() {
        return appid;
    }

    public String getPosid() {
        return posid;
    }

    /**
     * Maps the stored raw code through AdSrcType.fromCode. getSrctype still returns the raw int.
     */
    public AdSrcType getSrcType() {
        return AdSrcType.fromCode(srctype);
    }

    public int getSrctype() {
        return srctype;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setPosid(String posid) {
        this.posid = posid;
    }

    public void setSrctype(int srctype) {
        this.srctype = srctype;
    }

    /**
     * Sets only these three fields, so fail stays 0 and priority, failreset and maxRetry keep
     * their defaults 1, 60 and 3.
     */
    public PosIdBean(String appid, String posid, int srctype) {
        this.appid = appid;
        this.posid = posid;
        this.srctype = srctype;
    }

    /**
     * Gson uses this constructor when it exists, which runs the field initializers. Without it,
     * Gson can create the object without them, and absent keys would leave priority, failreset and
     * maxRetry at 0.
     */
    public PosIdBean() {
    }

}
