/*
 * Holds three ad-source app ids, each starting at its DEFAULT_ constant. init replaces them from a
 * JSON object whose keys are AdSrcType codes as strings, passing each default as the fallback, and
 * leaves them unchanged when given null.
 */
package com.melnodex.duoduocartoon.data.gson;

import lib.common.util.data.JsonUtils;

import com.melnodex.video.data.AdSrcType;

import org.json.JSONObject;

public class AppIdBean {
    private static final String DEFAULT_BD = "YOUR_BAIDU_APP_ID";
    private static final String DEFAULT_GDT = "YOUR_GDT_APP_ID";
    private static final String DEFAULT_TT = "YOUR_TOUTIAO_APP_ID";

    public String getBdAppId() {
        return bdAppId;
    }

    public String getGdtAppId() {
        return gdtAppId;
    }

    public String getTtAppId() {
        return ttAppId;
    }

    private String bdAppId = DEFAULT_BD;
    private String gdtAppId = DEFAULT_GDT;
    private String ttAppId = DEFAULT_TT;

    public void init(JSONObject json) {
        if (json == null) {
            return;
        }
        // The key is the code turned into a string, so a code of 3 looks up key "3".
        bdAppId = JsonUtils.optString(json, AdSrcType.BAIDU.getCode() + "", DEFAULT_BD);
        gdtAppId = JsonUtils.optString(json, AdSrcType.GDT.getCode() + "", DEFAULT_GDT);
        ttAppId = JsonUtils.optString(json, AdSrcType.TOUTIAO.getCode() + "", DEFAULT_TT);
    }
}
