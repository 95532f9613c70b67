/*
 * Parses the "splash" config object into splash ad settings and also sets AppConfig.SESSION_TIME.
 * shouldShowSplash decides whether to show the splash ad from the launch and video-play counters
 * stored in preferences. isOnlyBtnTime checks whether the current hour falls inside the configured
 * "onlybtn" window.
 */
package com.melnodex.duoduocartoon.adconfig;

import com.melnodex.duoduocartoon.data.gson.PosIdBean;
import com.melnodex.video.data.AdSrcType;

import base.core.common.prefs.SpHelper;
import lib.common.util.data.JsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashAdConfig {

	private static final int DEFAULT_DURATION = 5000;
	private static final String DEFAULT_POS_ID = "YOUR_SPLASH_POS_ID";
	// 持续时间
	private int durationMs = DEFAULT_DURATION;
	private String posId;
	private int srcType;
	/**
	 * 0 before parse; after parse it is "silence" or 1500 if missing. getAdTimeout returns it.
	 */
	private long silenceMs = 0;

	// 多久之后展示广告，默认为 0，一开始就展示
	private int skipAdCount = 0;
	// 视频播放次数达到该值后才展示
	private int skipPercent = 100;

	private boolean enabled = false;
	private List<PosIdBean> posIdList = new ArrayList<>();

	private OnlyBtnConfig onlyBtnConfig = new OnlyBtnConfig();

	public int getTimeout() {
		return durationMs;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public List<PosIdBean> getExtraPosIds() {
		return posIdList;
	}

	public String getPosId() {
		return posId;
	}
	public long getAdTimeout() {
		return silenceMs;
	}

	public int getSrcType() {
		return srcType;
	}

	public void parse(JSONObject json) {
		if (json == null) {
			return;
		}
		durationMs = JsonUtils.optInt(json, "dur", DEFAULT_DURATION);
		enabled = JsonUtils.optInt(json, "enable", 0) == 1;
		AppConfig.SESSION_TIME = JsonUtils.optLong(json, "sessiontime", 1000*60*5);
		silenceMs = JsonUtils.optInt(json,"silence", 1500);
        skipAdCount = JsonUtils.optInt(json, "skipad", 0);
        skipPercent = JsonUtils.optInt(json, "skip", 100);

        JSONObject onlyBtnJSON = JsonUtils.optJSONObject(json, "onlybtn");
		if (onlyBtnJSON != null) {
            onlyBtnConfig.enabled = JsonUtils.optInt(onlyBtnJSON, "enable", 0) == 1;
            onlyBtnConfig.startHour = JsonUtils.optInt(onlyBtnJSON,"start",0);
            onlyBtnConfig.endHour = JsonUtils.optInt(onlyBtnJSON,"end",24);
		}

		// A missing "posid" falls back to DEFAULT_POS_ID; "ext" replaces the list only when that
		// array exists.
		posId = JsonUtils.optString(json, "posid", DEFAULT_POS_ID);
		srcType = JsonUtils.optInt(json, "srctype", AdSrcType.BAIDU.getCode());
		JSONArray posIdArray = JsonUtils.optJSONArray(json, "ext");
		if (posIdArray != null) {
			posIdList = GsonHolder.getGson().fromJson(posIdArray.toString(), new TypeToken<List<PosIdBean>>() {}.getType());
		}
	}

	/**
	 * Both window ends are inclusive. With start 20 and end 22, a time of 22:59 counts because its
	 * hour is 22. The defaults 0 to 24 cover every hour.
	 */
	public boolean isOnlyBtnTime() {
	    boolean isOnlyBtnTime = false;
		if (onlyBtnConfig != null && onlyBtnConfig.enabled) {
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            if (hour >= onlyBtnConfig.startHour && hour <= onlyBtnConfig.endHour) {
                isOnlyBtnTime= true;
            }
		}
		return isOnlyBtnTime;
	}

	/**
	 * Play count must first reach skipPercent; then enabled and a launch count above skipAdCount
	 * are both required. With the default skipPercent 100, 50 plays give false. The launch count
	 * defaults to 1, so skipAdCount 0 lets the first launch qualify.
	 */
	public boolean shouldShowSplash() {
		int startTimes = SpHelper.getInt("key_start_app_times", 1);
		int videoPlayTimes = SpHelper.getInt("key_video_play_times", 0);
		if (videoPlayTimes < skipPercent) {
			return false;
		}
		if (enabled) {
			return startTimes > skipAdCount;
		}
		return false;
	}

	/**
	 * The fields are private but written by SplashAdConfig.parse, which as the enclosing class may
	 * access them.
	 */
	public static class OnlyBtnConfig {
		private boolean enabled = false;
		private int startHour = 0;
		private int endHour = 24;
	}
}
