/*
 * Declares the chainable request contract: each setter returns the same ApiRequest, then
 * executeForString or execute2 runs the call synchronously, or enqueue runs it asynchronously and
 * reports through the app's Callback.
 */
package com.melnodex.duoduocartoon.net;

import okhttp3.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * api 请求的接口
 */
public interface ApiRequest {

	public ApiRequest setCacheTime(int secondes);

	public ApiRequest setParams(Map<String, String> params);

	public ApiRequest setParamsEncoded(HashMap<String, String> params, boolean isEncode);

	public ApiRequest setUrl(String url);

	public ApiRequest setTimeout(int timeout);

	public String executeForString() throws Exception;

	public Response execute2() throws Exception;

	public void enqueue(final Callback<String> callback);


}
