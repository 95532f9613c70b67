/*
 * Builds request URLs and RequestParams for the video backend. Most factories go through
 * buildDefaultRequest, which passes the URL through buildUrl and attaches a cache key, a one-hour
 * lifetime, retry count 5 and a cache tag. buildUrl adds the shared id and pg paging state unless
 * the URL already contains pg, then appends the common query parameters. newRecAlbumRequest,
 * newConfigRequest and newQuitAdRequest fill RequestParams directly instead. The static paging,
 * appendUserId and commonParamsBuilder state is shared by all callers.
 */
package com.melnodex.video.request;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import base.lib.app.codec.CodecUtils;
import base.core.app.log.Logger;
import base.core.common.prefs.SpHelper;
import lib.common.core.text.StringUtils;
import com.melnodex.duoduocartoon.adconfig.AppConfig;
import com.melnodex.duoduocartoon.net.api.ApiConstants;
import com.melnodex.video.DuoVideoLib;
import com.melnodex.video.http.HttpRequest;

public class ApiUrls {

	/**
	 * Evaluated once at class load, as are the three endpoint prefixes built from it.
	 */
	public static String BASE_HOST = "http://" + AppConfig.SERVER.host;
	/**
	 * Once set, commonParams adds a fixed userid parameter to its cached builder the next time it
	 * runs.
	 */
	private static boolean appendUserId = false;
	private static String cartoonUrl = BASE_HOST + "/baby/cartoon.php?";
	private static String bbUrl = BASE_HOST + "/baby/bb.php?";
	private static String flowUrl = BASE_HOST + "/baby/flowpkg.php?";
	/**
	 * Paging state, updated by newVodListPage and read by buildUrl and newVodListRequest; it
	 * persists across requests.
	 */
	private static int itemId = 0;
	private static int defaultCacheSeconds = 60 * 60; // 一小时
	private static int defaultRetryCount = 5;
	private static int page = 0;
	/**
	 * Built lazily by commonParams and reused afterwards, so ver, pkg and sdkv are read only on
	 * the first call.
	 */
	private static StringBuilder commonParamsBuilder = null;

	public static String buildUrl(String url) {
		StringBuilder sb = new StringBuilder();
		sb.append(url);
		// A plain substring test: any URL containing pg, such as the game list with &pg=, gets no
		// paging added. For example, cartoonUrl plus act=getvlist with itemId 5 and page 2 gains
		// &id=5&pg=2.
		if (!TextUtils.isEmpty(url) && !url.contains("pg")) {
			sb.append("&id=" + itemId);
			sb.append("&pg=" + page);
		}
		sb.append(commonParams());
		return sb.toString();
	}

	public static RequestParams newRecAlbumRequest(int catid) {
		StringBuilder sb = new StringBuilder();
		sb.append(cartoonUrl);
		sb.append("act=recalbum");
		sb.append("&id=" + catid);
		RequestParams params = new RequestParams();
		params.setUrl(sb.toString());
		// The URL always starts with cartoonUrl, so it is never empty; the bare URL, without
		// common parameters, becomes both cache key and tag.
		if (!StringUtils.isEmpty(sb.toString())) {
			params.setCacheKey(sb.toString());
			params.setCacheSeconds(defaultCacheSeconds);
			params.setRetryCount(defaultRetryCount);
		}
		if (!StringUtils.isEmpty(sb.toString())) {
			params.setCacheTag(sb.toString());
		}
		return params;
	}

	/**
	 * Returns the cached ver, pkg, sdkv and protect parameters, prefixed with &user= and the
	 * Android ID when the key_pricavy preference is true; that preference is read on every call.
	 */
	public static String commonParams() {

		if (commonParamsBuilder == null) {
			commonParamsBuilder = new StringBuilder();
			commonParamsBuilder.append("&ver=").append(DuoVideoLib.VERSION);
			commonParamsBuilder.append("&pkg=").append(DuoVideoLib.PACKAGE_NAME);
			commonParamsBuilder.append("&sdkv=").append(Build.VERSION.SDK_INT);
			commonParamsBuilder.append("&protect=1");
		}

		if (appendUserId && !TextUtils.isEmpty(commonParamsBuilder)) {
			// The contains check keeps userid from being appended twice; once added, it stays even
			// if appendUserId is later cleared.
			if (!commonParamsBuilder.toString().contains("userid")){
				String uid = "&userid=" + 3320766;
				commonParamsBuilder.append(uid);
			}
		}

		boolean isProtected = SpHelper.getBoolean("key_pricavy", false);
		return (isProtected ? "&user=" + DuoVideoLib.ANDROID_ID : "")
				+ commonParamsBuilder.toString();
	}

	public static RequestParams newConfigRequest() {
		StringBuilder sb = new StringBuilder();
		sb.append(cartoonUrl);
		sb.append("act=getconf");
		sb.append("&interver="+ 1);
		sb.append("&flavor="+ DuoVideoLib.UMENG_CHANNEL);
		// Among the direct builders, only this one adds the common parameters, so they are also
		// part of its cache key.
		sb.append(commonParams());
		RequestParams params = new RequestParams();
		params.setUrl(sb.toString());
		if (!StringUtils.isEmpty(sb.toString())) {
			params.setCacheKey(sb.toString());
			params.setCacheSeconds(defaultCacheSeconds);
			params.setRetryCount(defaultRetryCount);
		}
		if (!StringUtils.isEmpty(sb.toString())) {
			params.setCacheTag(sb.toString());
		}
		return params;
	}

	public static RequestParams newReportRequest(String phone, int status) {
		StringBuilder sb = new StringBuilder();
		sb.append("act=report");
		sb.append("&phone=");
		sb.append(Uri.encode(phone));
		sb.append("&status=");
		sb.append(status);
		boolean needProtect = SpHelper.getBoolean("key_pricavy", false);
		if (needProtect) {
			sb.append("&did=");
			sb.append(DuoVideoLib.ANDROID_ID);
		}
		// newRequest passes an empty cache key, so the URL gets paging and common parameters while
		// cache seconds and retry count keep the RequestParams defaults.
		return newRequest(flowUrl + sb.toString());
	}

	public static String userParams() {
		StringBuilder sb = new StringBuilder();
		sb.append("&user=");
		sb.append(DuoVideoLib.DEVICE_ID);
		sb.append("&prod=");
		sb.append(DuoVideoLib.VERSION_NAME);
		sb.append("&source=");
		sb.append(DuoVideoLib.INSTALL_SOURCE);
		sb.append("&sdkv=");
		sb.append(Build.VERSION.SDK_INT);
		boolean needProtect = SpHelper.getBoolean("key_pricavy", false);
		if (needProtect) {
			sb.append("&androidid=");
			sb.append(DuoVideoLib.ANDROID_ID);
		}
		sb.append("&protect=");
		sb.append("1");
		return sb.toString();
	}

	/**
	 * The original URL is encoded with CodecUtils.encode so it travels as one query value. getBytes uses
	 * the platform default charset.
	 */
	public static String redirectUrl(String oriUrl) {
		String url = ApiConstants.BASE_URL + "?act=geturl&redirect=1&oriurl=";
		byte[] bytes = oriUrl.getBytes();
		String oriencodeUrl = new String(CodecUtils.encode(bytes, bytes.length));
		String newUrl = url + oriencodeUrl;
		newUrl += commonParams();
		Logger.debug("devlog", "!!!ori url::" + oriUrl);
		Logger.debug("devlog", "!!!new url::" + newUrl);
		return HttpRequest.fetchText(newUrl);
	}

	public static RequestParams newQuitAdRequest() {
		StringBuilder sb = new StringBuilder();
		sb.append(cartoonUrl);
		sb.append("act=quitad");
		RequestParams params = new RequestParams();
		params.setUrl(sb.toString());
		if (!StringUtils.isEmpty(sb.toString())) {
			params.setCacheKey(sb.toString());
			params.setCacheSeconds(defaultCacheSeconds);
			params.setRetryCount(defaultRetryCount);
		}
		if (!StringUtils.isEmpty(sb.toString())) {
			params.setCacheTag(sb.toString());
		}
		return params;
	}


	public static RequestParams newVodListRequest() {
		StringBuilder sb = new StringBuilder();
		sb.append(cartoonUrl);
		sb.append("act=getvlist");
		// The cache key spells out the id and pg that buildUrl appends, so each page of each
		// category is cached separately, while the tag is the same for all pages.
		String url = sb.toString();
		return buildDefaultRequest(url, sb.toString() + "&id=" + itemId
				+ "&pg=" + page, sb.toString());
	}

	/**
	 * A catid of 0 keeps the previous itemId, so paging continues within the last category; pg
	 * always replaces page.
	 */
	public static RequestParams newVodListPage(int catid, int pg) {
		if (catid != 0) {
			ApiUrls.itemId = catid;
		}
		ApiUrls.page = pg;
		return newVodListRequest();
	}


	/**
	 * 游戏列表的更多
	 */
	public static RequestParams newGameListRequest(int keywordId, int pg,
			int ps, boolean isGame) {
		StringBuilder sb = new StringBuilder();
		sb.append("?act=gamevlist");
		if (isGame)
			sb.append("&isgame=1");
		sb.append("&pid=");
		sb.append(keywordId);
		sb.append("&pg=");
		sb.append(pg);
		sb.append("&ps=");
		sb.append(ps);
		sb.append("&grade=");
		// Sex and grade joined by an underscore, giving -1_-1 when neither preference is set.
		sb.append(SpHelper.getInt("global_sex", -1) + "_"
				+ SpHelper.getInt("global_grade", -1));
		// Cache key and tag are the query string alone, without the base URL; because it contains
		// &pg=, buildUrl adds only the common parameters.
		return buildDefaultRequest(ApiConstants.BASE_URL + sb.toString(),
				sb.toString(), sb.toString());
	}

	private static RequestParams newRequest(String url) {
		return buildDefaultRequest(url, "", "");
	}

	/**
	 * 构造请求参数对象
	 */
	private static RequestParams buildRequest(String url, String cacheKey,
			int cacheSeconds, int retryCount, String cacheTag) {
		RequestParams params = new RequestParams();

		params.setUrl(buildUrl(url));

		// Cache lifetime and retry count are set only together with a cache key; otherwise the
		// RequestParams defaults remain.
		if (!StringUtils.isEmpty(cacheKey)) {
			params.setCacheKey(cacheKey);
			params.setCacheSeconds(cacheSeconds);
			params.setRetryCount(retryCount);
		}
		if (!StringUtils.isEmpty(cacheTag)) {
			params.setCacheTag(cacheTag);
		}
		return params;
	}

	private static RequestParams buildDefaultRequest(String url,
			String cacheKey, String cacheTag) {
		return buildRequest(url, cacheKey, defaultCacheSeconds,
				defaultRetryCount, cacheTag);
	}

	///// 个性化//////////
	public static void setAppendUserId(boolean append) {
		appendUserId = append;
	}

	public static RequestParams newPersonalRequest(int special) {

		StringBuilder sb = new StringBuilder();
		sb.append("http://api.videoservice.example/baby/v1/bb.php?");
		sb.append("type=personal");
		sb.append("&toggle=" + special);
		return buildDefaultRequest(sb.toString(), sb.toString(), sb.toString());
	}
}
