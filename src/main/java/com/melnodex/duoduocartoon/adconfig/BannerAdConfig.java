/*
 * Parses the "vbanner" config object into banner ad and native ad settings and exposes them
 * through getters. AppConfig calls parse and then reads enabled, skipSeconds and nativeConfig, and
 * it asks isSourceEnabled whether a video source may show banners. Each parse that finds a banner
 * object appends one BannerItem and the accepted animation values; it does not replace those
 * lists. The native getters pick the Baidu or GDT ids from adSrc (0 or 1) and give empty or NULL
 * results for any other value.
 */
package com.melnodex.duoduocartoon.adconfig;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.melnodex.duoduocartoon.data.gson.PosIdBean;
import com.melnodex.video.data.AdSrcType;
import com.melnodex.video.data.SourceType;
import com.melnodex.video.ui.activity.BannerAnimations;

import lib.common.util.data.JsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerAdConfig {

	public static final int AD_BAIDU = 0;
	public static final int AD_GDT = 1;

	public static final int POS_TYPE_BANNER = 1;
	public static final int POS_TYPE_NATIVE = 2;

	/**
	 * An inner, non-static class; parse sets its fields directly.
	 */
	public class BannerItem {
		private String appId;
		private String pid;
		private AdSrcType source;
		private int type;

		public String getAppId() {
			return appId;
		}

		public String getPid() {
			return pid;
		}

		public AdSrcType getSource() {
			return source;
		}

		/**
		 * ZG items need a pid and the text type (2). Every other source needs a pid, an appId and
		 * type 1 or 2. For example, a ZG item of type 1 is invalid.
		 */
		public boolean isValid() {
			if (source == AdSrcType.ZG) {
				return !TextUtils.isEmpty(pid) && isTextType();
			}
			return !TextUtils.isEmpty(pid) &&
					!TextUtils.isEmpty(appId) && (isPicType() || isTextType());
		}

		public boolean isPicType() {
			return type == 1;
		}

		public boolean isTextType() {
			return type == 2;
		}

		public void setAppId(String appId) {
			this.appId = appId;
		}

		public void setPid(String pid) {
			this.pid = pid;
		}

		public void setSource(AdSrcType source) {
			this.source = source;
		}

		public void setType(int type) {
			this.type = type;
		}

		public int getType(){
			return type;
		}
	}

	public static final int NATIVE_SHOW_TYPE_PIC = 1;
	public static final int NATIVE_SHOW_TYPE_PIC_TEXT = 2;


	// 是否启用
	private boolean defaultEnabled = true;
	/**
	 * Starts true through defaultEnabled. Because isSkipEnabled returns false, skipSeconds starts
	 * at 10, and parse always overwrites it from "skip".
	 */
	public boolean enabled = defaultEnabled;
	// 播放次数达到该值后才展示广告
	public int skipSeconds = isSkipEnabled() ? 0 : 10;

	// 是否可以关闭
	public boolean closeable = true;

	// 原生广告配置
	public NativeAdConfig nativeConfig = new NativeAdConfig();

	/**
	 * Stays false until a "banner" object is parsed, so isSourceEnabled rejects every source
	 * before that.
	 */
	private boolean bannerEnabled = false;
	private ArrayList<BannerItem> bannerList = new ArrayList<>();
	private boolean showBaidu = false;
	private boolean showYouku = false;
	private boolean showIqiyi = false;
	private int smallMode;
	private int showInterval;
	private int width;
	private int height;
	private int interval;
	private int showType;
	/**
	 * Holds only values found in BannerAnimations.BANNER_ANIMS.
	 */
	private ArrayList<Integer> bannerAnims = new ArrayList<>();
	private List<PosIdBean> posIdList;

	/**
	 * Returns -1 when nativeConfig is null, which matches neither AD_BAIDU nor AD_GDT.
	 */
	private int getNativeSource() {
		if (nativeConfig == null) {
			return -1;
		}
		return nativeConfig.adSrc;
	}

	public ArrayList<Integer> getBannerAnims() {
		if (bannerAnims == null) {
			return new ArrayList<>();
		}
		return bannerAnims;
	}

	public int getHeight() {
		return height;
	}

	public int getInterval() {
		return interval;
	}

	/**
	 * A negative index gives null and an index past the end falls back to the first item. With 2
	 * items, index 5 returns item 0.
	 */
	public BannerItem getBanner(int index) {
		if (bannerList == null || bannerList.size() == 0) {
			return null;
		}
		if (index < 0) {
			return null;
		} else if (index >= bannerList.size()) {
			return bannerList.get(0);
		}
		return bannerList.get(index);
	}

	public int getBannerCount() {
		return bannerList == null ? 0 : bannerList.size();
	}

	public int getShowInterval() {
		return showInterval;
	}

	public int getShowType() {
		return showType;
	}

	public int getSmallMode() {
		return smallMode;
	}

	public int getWidth() {
		return width;
	}

	public List<PosIdBean> getPosIdList() {
		return posIdList;
	}

	/**
	 * adSrc 1 returns gdtAppId and 0 returns bdAppId; any other value returns "".
	 */
	public String getNativeAdId(){
		String adId = "";
		if (nativeConfig != null) {
			if (getNativeSource() == AD_GDT) {
				adId = nativeConfig.gdtAppId;
			} else if (getNativeSource() == AD_BAIDU) {
				adId = nativeConfig.bdAppId;
			}
		}
		return adId;
	}

	public List<PosIdBean> getNativePosIdList() {
		return nativeConfig != null ? nativeConfig.posIdList : null;
	}

	/**
	 * 30 is the same default that parse uses for a missing "interval".
	 */
	public int getNativeInterval() {
		return nativeConfig == null ? 30 : nativeConfig.interval;
	}

	public String getNativePosId() {
		String posId = "";
		if (nativeConfig != null) {
			if (getNativeSource() == AD_GDT) {
				posId = nativeConfig.gdtPosId;
			} else if (getNativeSource() == AD_BAIDU) {
				posId = nativeConfig.bdPosId;
			}
		}
		return posId;
	}

	public int getNativeShowType() {
		return nativeConfig == null ? NATIVE_SHOW_TYPE_PIC_TEXT : nativeConfig.showType;
	}

	/**
	 * This follows the same adSrc mapping. An unknown source gives AdSrcType.NULL.
	 */
	public AdSrcType getAdSource() {
		AdSrcType source = AdSrcType.NULL;
		if (nativeConfig != null) {
			if (getNativeSource() == AD_GDT) {
				source = AdSrcType.GDT;
			} else if (getNativeSource() == AD_BAIDU) {
				source = AdSrcType.BAIDU;
			}
		}
		return source;
	}

	/**
	 * A missing "enable" disables the banner. A missing "skip" sets skipSeconds to 0, so
	 * AppConfig's playCount >= skipSeconds check passes from the first play.
	 */
	public void parse(JSONObject js) {
		enabled = (js.optInt("enable") == 1);
		if (!isSkipEnabled()) {
			skipSeconds = js.optInt("skip");
		}
		// A missing key makes the banner not closeable, although the field starts as true.
		closeable = (js.optInt("closeable") == 1);

		// The native fields are overwritten only when a "native" object exists. Its "ext" list is
		// replaced only when that array exists.
		JSONObject nativeJS = js.optJSONObject("native");
		if (nativeJS != null) {
			nativeConfig.enabled = nativeJS.optInt("enable") == 1;
			nativeConfig.adSrc = nativeJS.optInt("adsrc");
			nativeConfig.bdAppId = nativeJS.optString("bdappid");
			nativeConfig.bdPosId = nativeJS.optString("bdposid");
			nativeConfig.gdtAppId = nativeJS.optString("gdtappid");
			nativeConfig.gdtPosId = nativeJS.optString("gdtposid");
			nativeConfig.gdtType = nativeJS.optInt("gdttype");
			nativeConfig.interval = nativeJS.optInt("interval", 30);
			nativeConfig.showType = nativeJS.optInt("showtype", NATIVE_SHOW_TYPE_PIC_TEXT);
			JSONArray posIdArray = JsonUtils.optJSONArray(nativeJS, "ext");
			if (posIdArray != null) {
				nativeConfig.posIdList = GsonHolder.getGson().fromJson(posIdArray.toString(), new TypeToken<List<PosIdBean>>() {}.getType());
			}
		}

		JSONObject bannerJS = JsonUtils.optJSONObject(js, "banner");
		if (bannerJS != null) {
			// Here a missing "enable" means enabled (default 1), unlike the top-level "enable" in
			// this parse.
			bannerEnabled = JsonUtils.optInt(bannerJS, "enable", 1) == 1;
			try {
				BannerItem item = new BannerItem();
				item.appId = JsonUtils.optString(bannerJS, "appid");
				item.pid = JsonUtils.optString(bannerJS, "pid");
				// A missing "srctype" falls back to the BAIDU code before AdSrcType.fromCode maps
				// it.
				item.source = AdSrcType.fromCode(JsonUtils.optInt(bannerJS, "srctype", AdSrcType.BAIDU.getCode()));
				item.type = JsonUtils.optInt(bannerJS, "type", POS_TYPE_BANNER);
				bannerList.add(item);
			} catch (Exception e) {
				e.printStackTrace();
			}

			JSONArray bannerAnimsJS = JsonUtils.optJSONArray(bannerJS, "anim");
			// Entries that are not integers throw in getInt and are skipped. Values outside
			// BANNER_ANIMS are dropped silently.
			if (bannerAnimsJS != null && bannerAnimsJS.length() > 0) {
				for (int i = 0; i < bannerAnimsJS.length(); i++) {
					try {
						int value = bannerAnimsJS.getInt(i);
						if (BannerAnimations.BANNER_ANIMS.contains(value)) {
							bannerAnims.add(value);
						}
					} catch (Exception e) {
					}
				}
			}

			int showSrc = JsonUtils.optInt(bannerJS, "showsrc", 0); // 什么广告来源可以展示,不填默认都不可以
			if (showSrc != 0) { // 如果没有填写 都不可以显示
                // showsrc is a bitmask. Each SourceType value is tested as a bit. When showsrc is 0,
                // the three flags keep their earlier values, which start as false.
                showBaidu = (SourceType.Melnodex.getCodeInt() & showSrc) != 0;
                showYouku = (SourceType.Youku.getCodeInt() & showSrc) != 0;
                showIqiyi = (SourceType.Iqiyi.getCodeInt() & showSrc) != 0;
			}

			// Defaults when keys are missing: small 2, showinter 15, width WRAP_CONTENT, height
			// 55, interval 30.
			smallMode = JsonUtils.optInt(bannerJS, "small", 2);
			showInterval = JsonUtils.optInt(bannerJS, "showinter", 15);
			width = JsonUtils.optInt(bannerJS, "width", ViewGroup.LayoutParams.WRAP_CONTENT);
			height = JsonUtils.optInt(bannerJS, "height", 55);
			interval = JsonUtils.optInt(bannerJS, "interval", 30);
			showType = JsonUtils.optInt(bannerJS, "showtype", NATIVE_SHOW_TYPE_PIC_TEXT);
			JSONArray posIdArray = JsonUtils.optJSONArray(bannerJS, "ext");
			if (posIdArray != null) {
				posIdList = GsonHolder.getGson().fromJson(posIdArray.toString(), new TypeToken<List<PosIdBean>>() {}.getType());
			}
		}
	}

	/**
	 * Any SourceType other than Youku or Iqiyi uses showBaidu.
	 */
	public boolean isSourceEnabled(SourceType bookInfo) {
		// Youku and Iqiyi use their own flags; every other source, null included, falls through to
		// showBaidu.
		if (!bannerEnabled) {
			return false;
		} else if (bookInfo == SourceType.Youku) {
			return showYouku;
		} else if (bookInfo == SourceType.Iqiyi) {
			return showIqiyi;
		}
		return showBaidu;
	}

	/**
	 * gdtType 0 is also what parse stores when "gdttype" is missing, so a native config without
	 * that key counts as express.
	 */
	public boolean isNativeExpress() {
		return nativeConfig != null && nativeConfig.gdtType == NativeAdConfig.NATIVE_EXPRESS;
	}

	/**
	 * A plain holder whose fields parse writes in place; its getters live on BannerAdConfig.
	 */
	public static class NativeAdConfig {
		// 原生广告类型
		public static final int NATIVE_EXPRESS = 0;	// 模板
		public static final int NATIVE_NORMAL = 1;	// 非模板

		public boolean enabled;
		public int adSrc;			// 广告来源：百度 | GDT

		// 百度原生广告
		public String bdAppId;
		public String bdPosId;

		// 广点通原生广告
		public int gdtType;
		public String gdtAppId;
		public String gdtPosId;

		// 间隔时间
		public int interval = 30;
		// 展示样式 （1 - 图文内容类广告 | 2-图文详情类广告）默认图文详情类广告
		public int showType = BannerAdConfig.NATIVE_SHOW_TYPE_PIC_TEXT;
		// 扩展 id
		public List<PosIdBean> posIdList;
	}

	public void setPosIdList(List<PosIdBean> posIdList) {
		this.posIdList = posIdList;
	}

	/**
	 * Always returns false, so the skip value always comes from config, or starts at 10 before
	 * parse.
	 */
	public boolean isSkipEnabled() {
        return false;
	}
}
