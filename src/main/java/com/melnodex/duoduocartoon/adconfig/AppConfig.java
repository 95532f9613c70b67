/*
 * Holds the app's remote configuration in public static fields and answers whether banner and
 * native ads should show. fetchConfig first applies the JSON string cached in preferences (main
 * process only). It then requests fresh config; on success it caches the raw text, runs
 * parseConfig and posts a sticky PlaceholderEvent, and on error it only posts the event.
 * parseConfig fills the flags here and hands nested objects to the banner, splash, video-lock and
 * video-play parsers. The ad checks combine those parsed settings with a play counter that the
 * singleton instance persists.
 */
package com.melnodex.duoduocartoon.adconfig;

import android.text.TextUtils;

import com.melnodex.duoduocartoon.data.gson.AppIdBean;
import com.melnodex.duoduocartoon.utils.InstallTimeUtils;

import base.core.app.log.Logger;
import base.core.common.prefs.SpHelper;
import lib.common.util.data.JsonUtils;
import lib.common.core.text.StringUtils;

import com.melnodex.duoduocartoon.event.PlaceholderEvent;
import com.melnodex.video.data.SourceType;
import com.melnodex.video.http.HttpResponse;
import com.melnodex.video.request.ApiUrls;
import com.melnodex.video.request.RequestFactory;
import com.melnodex.video.request.RequestParams;
import com.melnodex.video.request.ResponseCallbacks;
import com.melnodex.video.storage.AdQuitList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class AppConfig {
    public static final int PLAYER_MELNODEX = 1;

    public static final int PLAYER_ALI = 2;

    private static final String CONFIG_CACHE_KEY = "DUO_CONFIG_JSON";

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile AppConfig instance;

    // 用户更新
    public static UpdateConfig UPDATE = new UpdateConfig();

    // 开关广告
    public static boolean AD_ENABLE;

    // 视频播放页、结尾广告
    public static BannerAdConfig VBANNER = new BannerAdConfig();

    // Splash广告
    public static SplashAdConfig SPLASH_AD_CONF = new SplashAdConfig();

    public static QuitAdConfig QUITAD = new QuitAdConfig();

    public static ServerConfig SERVER = new ServerConfig();

    public static YoukuConfig YOUKU = new YoukuConfig();

    /**
     * Written by SplashAdConfig.parse from "sessiontime", which defaults to 1000*60*5 = 300000 ms
     * when the key is missing.
     */
    public static long SESSION_TIME;  // 小于这个时间的session，认为是一个session

    // 是否使用视频缓存
    public static boolean USE_VIDEO_CACHE;

    // 默认播放器
    public static int PLAYER_TYPE;

    public static VideoPlayConfig VIDEO_PLAY_CONF = new VideoPlayConfig();

    public static boolean ERGE_AD_ENABLE;

    public static AppIdBean APP_ID_CONF = new AppIdBean();

    public static boolean IS_USER_PRIVATE_SHOW = true;
    public static boolean IS_OPEN_SETTINGS =true;

    /**
     * When true, shouldShowAd returns true whatever the play count and the ad flags are.
     */
    private boolean overrideEnabled = false;
    /**
     * Loaded from preferences in the constructor and raised by incrementPlayCount until it reaches
     * VBANNER.skipSeconds.
     */
    private int playCount;

    private AppConfig() {
        playCount = SpHelper.getInt("baidu_mv_play_count", 0);
    }

    /**
     * Top-level flags are reassigned on every call using their defaults, so a missing "adeanble"
     * makes AD_ENABLE false while a missing "erge_ad_enable" makes ERGE_AD_ENABLE true. Nested
     * settings change only when their object is present.
     */
    private void parseConfig(JSONObject json) {
        Logger.d("DuoConfig",json.toString());
        Logger.d("TAG","config"+json.toString());
        if (json == null) {
            return;
        }
        AD_ENABLE = json.optInt("adeanble") == 1;

        ERGE_AD_ENABLE = json.optInt("erge_ad_enable", 1) == 1;

        JSONObject appIdJS = JsonUtils.optJSONObject(json, "appids");
        if (appIdJS != null) {
            APP_ID_CONF.init(appIdJS);
        }

        JSONObject videoBannerConf = json.optJSONObject("vbanner");
        if (videoBannerConf != null) {
            VBANNER.parse(videoBannerConf);
        }

        JSONObject splash = JsonUtils.optJSONObject(json, "splash");
        if (splash != null) {
            SPLASH_AD_CONF.parse(splash);
        }

        JSONObject quitAd = json.optJSONObject("quitad");
        // The quitad object goes to AdQuitList even when it is absent (null); the QUITAD fields
        // change only when it exists.
        AdQuitList.getInstance().updateConfig(quitAd, true);
        if (quitAd != null) {
            QUITAD.enabled = quitAd.optInt("enable") == 1;
            QUITAD.signature = quitAd.optString("sig");
        }

        JSONObject videoLock = json.optJSONObject("videolock");
        if (videoLock != null) {
            VideoLockConfig.getInstance().parse(videoLock);
        }

        JSONObject server = json.optJSONObject("server");
        if (server != null) {
            SERVER.host = server.optString("host");
        }

        JSONObject youku = json.optJSONObject("youku");
        if (youku != null) {
            YOUKU.showAd = youku.optInt("show_ad") == 1;
        }

        JSONObject updateJS = json.optJSONObject("update");
        if (updateJS != null) {
            UPDATE.versionCode = updateJS.optInt("onlinever", 0);
            UPDATE.apkUrl = updateJS.optString("apkurl", "");
        }

        JSONObject videoPlay = JsonUtils.optJSONObject(json, "videoplay");
        if (videoPlay != null) {
            VIDEO_PLAY_CONF.parse(videoPlay);
        }

        // A missing key turns the video cache on, because the default 1 compares equal to 1.
        USE_VIDEO_CACHE = json.optInt("usevideocache", 1) == 1;
        // If the key is missing, the default player is PLAYER_ALI, not PLAYER_MELNODEX.
        PLAYER_TYPE = json.optInt("playertype", PLAYER_ALI);
        // A missing key hides this (default 0), which replaces the field's initial true.
        IS_USER_PRIVATE_SHOW = json.optInt("show_user_private", 0) == 1;
        IS_OPEN_SETTINGS = json.optInt("open_settings", 1) ==1;
    }

    public static AppConfig getInstance() {
        if (instance == null) {
            synchronized (AppConfig.class) {
                if (instance == null) {
                    instance = new AppConfig();
                }
            }
        }
        return instance;
    }

    private static String readCache(String key, boolean isMainProcess) {
        if (!isMainProcess) {
            return "";
        }
        return SpHelper.getString(key);
    }

    /**
     * Malformed text throws in the JSONObject constructor and is ignored, so the fields keep their
     * earlier values.
     */
    private void loadFromString(String content) {
        if (StringUtils.isEmpty(content)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(content);
            parseConfig(json);
        } catch (Exception e) {
        }
    }

    private static void saveCache(String key, String content, boolean isMainProcess) {
        if (!isMainProcess) {
            return;
        }
        SpHelper.putString(key, content);
    }

    /**
     * Counts plays only up to the banner threshold. With skipSeconds 10 and playCount 3, playCount
     * becomes 4 and is saved. Once it reaches 10, the counter stops changing.
     */
    public void incrementPlayCount() {
        if (VBANNER.skipSeconds > playCount) {
            playCount++;
            SpHelper.putInt("baidu_mv_play_count", playCount);
        }
    }

    /**
     * Without the override, all three conditions must hold. With skipSeconds 10 and playCount 9,
     * the result stays false until one more incrementPlayCount call.
     */
    public boolean shouldShowAd() {
        if (TextUtils.equals("release", "pure")) return false;
        return isOverrideEnabled()
                || (VBANNER.skipSeconds <= playCount && AD_ENABLE && VBANNER.enabled);
    }

    /**
     * Also requires the banner to be enabled for that video source; see
     * BannerAdConfig.isSourceEnabled.
     */
    public boolean shouldShowAdFor(SourceType bookInfo) {
        return shouldShowAd() && VBANNER.isSourceEnabled(bookInfo);
    }

    public boolean isNativeAdEnabled() {
        return shouldShowAd() && VBANNER.nativeConfig.enabled;
    }

    /**
     * Applying the cache first fills the fields before the network answers. The callback later
     * overwrites them with the fresh response.
     */
    public void fetchConfig() {
        final boolean isMainProcess = InstallTimeUtils.isMainProcess();
        String cacheContent = readCache(CONFIG_CACHE_KEY, isMainProcess);
        if (!StringUtils.isEmpty(cacheContent)) {
            loadFromString(cacheContent);
        }

	    RequestParams param = ApiUrls.newConfigRequest();
	    Logger.d("TAG","config: "+param);
        RequestFactory
                .newJsonRequest()
                .executeSimple(param,
                        new ResponseCallbacks.SimpleResultCallback<JSONObject>() {
                            @Override
                            public void onResult(JSONObject t) {
                                // The raw response is saved before parsing, so the next launch
                                // starts from this version.
                                saveCache(CONFIG_CACHE_KEY, t.toString(), isMainProcess);
                                parseConfig(t);
	                            // Posted as sticky so subscribers that register later still
	                            // receive it. It is posted on error too, so anything waiting can
	                            // go on.
	                            EventBus.getDefault().postSticky(new PlaceholderEvent());
                            }
                        }, new ResponseCallbacks.ErrorCallback() {
                    @Override
                    public void onError(HttpResponse response) {
	                    EventBus.getDefault().postSticky(new PlaceholderEvent());
                    }
                });
    }

    public boolean isOverrideEnabled() {
        return overrideEnabled;
    }

    public void setOverrideEnabled(boolean overrideEnabled) {
        this.overrideEnabled = overrideEnabled;
    }

    // 更新信息
    public static class UpdateConfig {
        public int versionCode; // 最新版本号
        public String apkUrl;   // 下载地址
    }

    /**
     * The private constructor limits creation to AppConfig, which owns the single QUITAD instance.
     */
    public static class QuitAdConfig {
        // 总开关。是否显示广告
        public boolean enabled = true;
        public String signature;

        private QuitAdConfig() {
        }
    }

    public static class ServerConfig {
        /**
         * Replaced by server.host when the config has a "server" object; optString yields "" if
         * that object lacks "host".
         */
        public String host = "server.example";

        private ServerConfig() {
        }
    }

    public static class YoukuConfig {
        public boolean showAd = false;

        private YoukuConfig() {
        }
    }
}
