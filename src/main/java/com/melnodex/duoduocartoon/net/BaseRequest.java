/*
 * Holds the state and helpers that the concrete GET and POST requests share. The setters fill url,
 * params and the encoding flag, and the constructor takes the shared OkHttpClient from
 * HttpClientHolder. Subclasses combine encodeParams, buildCacheControl and the overridable hooks
 * beforeRequest, preprocessUrl, decorateRequest and cacheResponse when they build and run a call.
 * Here the hooks are no-ops: decorateRequest returns its builder unchanged, and preprocessUrl
 * yields an empty string.
 */
package com.melnodex.duoduocartoon.net;

import com.melnodex.duoduocartoon.MyApplication;
import lib.core.base.util.NetworkUtils;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public abstract class BaseRequest implements ApiRequest {
	protected String url;
	protected Map<String, String> params;
	/** Set by setParamsEncoded; encodeParams then URL-encodes each value. */
	protected boolean urlEncode;
	protected OkHttpClient client;
	public String name;
	protected int timeout = 10 * 1000;
	/**
	 * In seconds: 60*60*5 = 18000, which is five hours. GET requests use it as their max-stale
	 * window.
	 */
	protected int cacheTime = 60 * 60 * 5;
	public static final int MAX_CACHE_TIME = 60 * 60 * 5; // 5 hours

	public BaseRequest() {
		client = HttpClientHolder.getInstance().getOkHttpClient();
	}

	@Override
	public ApiRequest setCacheTime(int secondes) {
		this.cacheTime = secondes;
		return this;
	}

	@Override
	public ApiRequest setParams(Map<String, String> params) {
		this.params = params;
		return this;
	}

	@Override
	public ApiRequest setParamsEncoded(HashMap<String, String> params, boolean isEncode) {
		this.params = params;
		this.urlEncode = isEncode;
		return this;
	}

	@Override
	public ApiRequest setUrl(String url) {
		this.url = url;
		return this;
	}

	@Override
	public ApiRequest setTimeout(int timeout) {
		this.timeout = timeout;
		return this;
	}

	@Override
	public abstract String executeForString() throws Exception;

	@Override
	public abstract void enqueue(final Callback<String> callback);

	/**
	 * GET requests read from the disk cache. Offline, FORCE_CACHE allows only a cached answer, and
	 * OkHttp replies 504 when none is stored. Online, a cached response up to cacheTime seconds
	 * past expiry is accepted. Every other request type, such as PostJsonRequest, skips the cache
	 * and is not stored.
	 */
	protected CacheControl buildCacheControl() {
		if (this instanceof GetRequest) {

			if (!NetworkUtils.isNetworkAvailable(MyApplication.AppContext))
				return CacheControl.FORCE_CACHE;
			else
				return new CacheControl.Builder().maxStale(cacheTime, TimeUnit.SECONDS).build();
		} else {
			return new CacheControl.Builder().maxAge(0, TimeUnit.MILLISECONDS).noCache().noStore().build();
		}
	}

	// 参数编码为URL参数
	protected String encodeParams(Map<String, String> params, boolean urlEncode) throws Exception {
		// Joins the pairs as key=value with '&' between them, in the map's iteration order. For
		// example, {a="1 2", b="x"} with urlEncode true gives a=1+2&b=x. An empty map gives an
		// empty string.
		StringBuilder sb = new StringBuilder();
		int index = 0;
		for (String key : params.keySet()) {
			if (index > 0) {
				sb.append("&");
			}
			if (urlEncode) {
				sb.append(String.format("%s=%s", key, URLEncoder.encode(params.get(key), "utf-8")));
			} else {
				sb.append(String.format("%s=%s", key, params.get(key)));
			}
			index++;
		}

		return sb.toString();
	}

	protected String preprocessUrl(String url) {
		return resolveUrl(url);
	}

	private String resolveUrl(String url) {
		return "";
	}

	protected Request.Builder decorateRequest(Request.Builder requestBuilder) {
		return requestBuilder;
	}

	protected void beforeRequest() {

	}

	protected void cacheResponse(String url, String body) {

	}
}
