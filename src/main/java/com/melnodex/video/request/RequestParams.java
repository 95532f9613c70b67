/*
 * Mutable holder of one request's URL, cache key, cache tag, cache lifetime, retry count and
 * optional headers, filled by ApiUrls and read by DataRequest.
 */
package com.melnodex.video.request;

import java.util.HashMap;

public class RequestParams {

	private String cacheKey;
	private String cacheTag;
	private String url;
	/**
	 * The one-day lifetime and single retry remain whenever a builder sets no cache key, because
	 * ApiUrls sets both only together with a key.
	 */
	private int cacheSeconds = 60 * 60 * 24;
	private int retryCount = 1;

	private HashMap<String, String> headers = null;

	public String getCacheKey() {
		return cacheKey;
	}

	public int getCacheSeconds() {
		return cacheSeconds;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public HashMap<String, String> getHeaders() {
		return headers;
	}

	public String getCacheTag() {
		return cacheTag;
	}

	public String getUrl() {
		return url;
	}

	public void setCacheKey(String cacheKey) {
		this.cacheKey = cacheKey;
	}

	public void setCacheSeconds(int cacheSeconds) {
		this.cacheSeconds = cacheSeconds;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public void setHeaders(HashMap<String, String> headers) {
		this.headers = headers;
	}

	public void setCacheTag(String cacheTag) {
		this.cacheTag = cacheTag;
	}

	public void setUrl(String urlName) {
		this.url = urlName;
	}

}
