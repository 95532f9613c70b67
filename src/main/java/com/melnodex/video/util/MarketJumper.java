package com.melnodex.video.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.melnodex.duoduocartoon.utils.AppUtils;
import base.core.common.callback.AdCallback;

import java.util.HashMap;
import java.util.Map;

public class MarketJumper {
    /**
     * Primary stores, tried in the order of the if-else chain below; the first installed one
     * receives the intent.
     */
    private static final String OPPO_MARKET_PKG = "com.oppo.market";
    private static final String VIVO_MARKET_PKG = "com.bbk.appstore";
    private static final String HUAWEI_MARKET_PKG = "com.huawei.appmarket";
    private static final String XIAOMI_MARKET_PKG = "com.xiaomi.market";
    private static final String LENOVO_MARKET_PKG = "com.lenovo.leos.appstore";
    private static final String GIONEE_MARKET_PKG = "com.gionee.aora.market";
    private static final String MEIZU_MARKET_PKG = "com.meizu.mstore";
    private static final String LETV_MARKET_PKG = "com.letv.app.appstore";
    private static final String TENCENT_MARKET_PKG = "com.tencent.android.qqdownloader";

    /**
     * Secondary stores only choose a label in the others map; the intent is never aimed at any of
     * them.
     */
    private static final String BAIDU_MARKET_PKG = "com.baidu.appsearch";
    private static final String QIHOO_MARKET_PKG = "com.qihoo.appstore";
    private static final String WANDOUJIA_MARKET_PKG = "com.wandoujia.phoenix2";
    private static final String PP_MARKET_PKG = "com.pp.assistant";
    private static final String ANZHI_MARKET_PKG = "cn.goapk.market";

    /**
     * The callback ignores its arguments and downloads appId directly. It runs only when no
     * primary store is installed.
     */
    public static boolean jumpToMarket(Context context, final String appId) {

        return openMarket(context, appId, new AdCallback<Object>() {
            @Override
            public Object onResult(Object data, Object data1) {
                AppUtils.downloadApp(appId);
                return null;
            }
        });
    }

    /**
     * Returns true when the store activity was started and also when the callback ran. Returns
     * false only when something in the body threw, including the callback itself.
     */
    static public boolean openMarket(Context context, final String appId, AdCallback<Object> callback) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("market://details?id=" + appId);
            intent.setData(uri);
            // Stays true only when a primary store was found. The fallback branch clears it, which
            // decides between startActivity and the callback.
            boolean isPkgOk = true;
            Map<String, String> values = new HashMap<String, String>();
            // Order matters: on a device with both the OPPO and Tencent stores, the OPPO store
            // opens because its check comes first.
            if (AppUtils.isAppInstalled(context, OPPO_MARKET_PKG)) {
                values.put("market", "oppo");
                intent.setPackage(OPPO_MARKET_PKG);
            } else if (AppUtils.isAppInstalled(context, VIVO_MARKET_PKG)) {
                values.put("market", "vivo");
                intent.setPackage(VIVO_MARKET_PKG);
            } else if (AppUtils.isAppInstalled(context, HUAWEI_MARKET_PKG)) {
                values.put("market", "huawei");
                intent.setPackage(HUAWEI_MARKET_PKG);
            } else if (AppUtils.isAppInstalled(context, XIAOMI_MARKET_PKG)) {
                values.put("market", "xiaomi");
                intent.setPackage(XIAOMI_MARKET_PKG);
            } else if (AppUtils.isAppInstalled(context, LENOVO_MARKET_PKG)) {
                values.put("market", "lenovo");
                intent.setPackage(LENOVO_MARKET_PKG);
            } else if (AppUtils.isAppInstalled(context, LETV_MARKET_PKG)) {
                values.put("market", "letv");
                intent.setPackage(LETV_MARKET_PKG);
            } else if (AppUtils.isAppInstalled(context, GIONEE_MARKET_PKG)) {
                values.put("market", "jinli");
                intent.setPackage(GIONEE_MARKET_PKG);
            } else if (AppUtils.isAppInstalled(context, MEIZU_MARKET_PKG)) {
                values.put("market", "meizu");
                intent.setPackage(MEIZU_MARKET_PKG);
            } else if (AppUtils.isAppInstalled(context, TENCENT_MARKET_PKG)) {
                values.put("market", "gdt");
                intent.setPackage(TENCENT_MARKET_PKG);
            } else {//三方market
                values.put("market", "others");
                HashMap<String, String> brand = new HashMap<String, String>();
                brand.put("brand", Build.BRAND);
                HashMap<String, String> others = new HashMap<String, String>();
                if (AppUtils.isAppInstalled(context, BAIDU_MARKET_PKG)) {
                    others.put("market", "baidu");
                } else if (AppUtils.isAppInstalled(context, QIHOO_MARKET_PKG)) {
                    others.put("market", "qh360");
                } else if (AppUtils.isAppInstalled(context, WANDOUJIA_MARKET_PKG)) {
                    others.put("market", "wdj");
                } else if (AppUtils.isAppInstalled(context, PP_MARKET_PKG)) {
                    others.put("market", "pp");
                } else if (AppUtils.isAppInstalled(context, ANZHI_MARKET_PKG)) {
                    others.put("market", "anzhi");
                } else {
                    others.put("market", "other");
                }
                isPkgOk = false;
            }
            // The callback receives null for both arguments and is skipped when null. In that case
            // the method does nothing visible but still returns true.
            if (isPkgOk) {
                context.startActivity(intent);
            } else if (callback != null) {
                callback.onResult(null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
