/*
 * Thin wrappers that send Umeng MobclickAgent events under the application context, each building
 * the event attributes in a different way.
 */
package com.melnodex.video.util;

import com.melnodex.duoduocartoon.MyApplication;
import com.umeng.analytics.MobclickAgent;

import base.core.app.log.Logger;

import java.util.HashMap;
import java.util.Map;

public class StatisticsHelper {
    private static final String TAG="j";
    private static boolean nativeExtReported=false;

    static public void reportEvent(String event, String key, String value) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(key, value);

        MobclickAgent.onEvent(MyApplication.AppContext, event, map);
    }

    /**
     * Any Throwable from the report is swallowed, so a failing analytics call never reaches the
     * caller.
     */
    static public void reportEventSafe(String event, String value) {
        try {
            MobclickAgent.onEvent(MyApplication.AppContext, event, value);
        }catch (Throwable t){
            
        }
    }

    static public void reportEventWithMap(String event, Map<String,String> map){
        MobclickAgent.onEvent(MyApplication.AppContext, event, map);
    }
    /**
     * Reports at most once per process, because the static flag is set after the first send and
     * never cleared here.
     */
    static public void reportNativeExtSuccess(){
        if (nativeExtReported)
            return;
        MobclickAgent.onEvent(MyApplication.AppContext,"native_ext_suc","true");
        nativeExtReported = true;
    }
    /**
     * Identical to reportEvent, but the value comes before the key in the parameters.
     */
    static public void reportEventReversedKey(String event, String value, String key) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(key, value);

        MobclickAgent.onEvent(MyApplication.AppContext, event, map);
    }
    /**
     * The position id is the attribute key, so each position gets its own attribute holding its
     * ecpm level. The pair is also written to the debug log.
     */
    static public void reportEcpm(String event, String posId, String ecpmLevel) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(posId, ecpmLevel);
        Logger.d(TAG,"ecpm posId:"+posId+" ecpmlevel:"+ecpmLevel);
        MobclickAgent.onEvent(MyApplication.AppContext, event, map);
    }
}
