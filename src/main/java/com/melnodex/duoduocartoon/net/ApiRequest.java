package com.melnodex.duoduocartoon.net;

import f.e0;

import java.util.HashMap;

/**
 * api 请求的接口
 */
public interface ApiRequest {

	/**
	 * Setters return this so calls chain; the cache time is in seconds, as BaseRequest applies it
	 * with TimeUnit.SECONDS.
	 */
	public ApiRequest setCacheTime(int secondes);

	public ApiRequest setParams(HashMap<String, String> params);

	public ApiRequest setParamsEncoded(HashMap<String, String> params, boolean isEncode);

	public ApiRequest setUrl(String url);

	public ApiRequest setTimeout(int timeout);

	public String executeForString() throws Exception;

	public e0 execute2() throws Exception;

	public void enqueue(final Callback<String> callback);


}
