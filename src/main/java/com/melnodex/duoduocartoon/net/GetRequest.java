/*
 * Runs HTTP GET calls to url plus the encoded params, with the cache rules from
 * BaseRequest.buildCacheControl. Each entry point does nothing, or returns null, when url or
 * params is null, and calls beforeRequest before building the request. In executeForString and
 * enqueue, a non-empty preprocessUrl result stands in for the network answer. Only bodies that
 * parse as a JSON object are passed to cacheResponse.
 */
package com.melnodex.duoduocartoon.net;

import lib.common.core.text.StringUtils;
import com.melnodex.video.request.ApiUrls;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

import org.json.JSONObject;

public class GetRequest extends BaseRequest {
	public static final String TAG = "WebGet";

	@Override
	public String executeForString() throws Exception {
		if (url == null || params == null)
			return null;

		beforeRequest();

		String paramStr = encodeParams(params, urlEncode);
		// Only this path appends ApiUrls.userParams() to the query; execute2 and enqueue do not.
		paramStr += ApiUrls.userParams();
		String fullUrl = String.format("%s?%s", url, paramStr);

		String response = preprocessUrl(fullUrl);
		if (!StringUtils.isEmpty(response)) {
			return response;
		}
		try {
			Request request = decorateRequest(new Request.Builder()
             .cacheControl(buildCacheControl())
             .url(fullUrl))
			 .build();
			Response resp = client.newCall(request).execute();
			// A 2xx body is returned even when it is not a JSON object; in that case only the
			// cacheResponse call is skipped. Any other status, or any exception during the call,
			// ends in null.
			if (resp.isSuccessful()) {
				String body = resp.body().string();
				try {
					new JSONObject(body);
					cacheResponse(fullUrl, body); // 只缓存JSON正确的body
				} catch (Exception e) {
					e.printStackTrace();
				}

				return body;
			}
			resp.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public Response execute2() throws Exception {
		if (url == null || params == null)
			return null;
		beforeRequest(); //request之前调用
		String paramStr = encodeParams(params, urlEncode); //url后拼接参数
		final String fullUrl = String.format("%s?%s", url, paramStr);

		//构建request
		Request request =decorateRequest(new Request.Builder()//头部信息
				.cacheControl(buildCacheControl()) //缓存
				.url(fullUrl) //url
		).build();

		Response resp = client.newCall(request).execute();
		return resp;
	}

	@Override
	public void enqueue(final Callback<String> callback) {
		try {
			if (url == null || params == null)
				return;

			beforeRequest();

			String paramStr = encodeParams(params, urlEncode);
			final String fullUrl = String.format("%s?%s", url, paramStr);
			String response = preprocessUrl(fullUrl);
			if (!StringUtils.isEmpty(response)) {
				callback.onSuccess(response);
				return;
			}

			Request request = decorateRequest(new Request.Builder().cacheControl(buildCacheControl()).url(fullUrl)).build();

			client.newCall(request).enqueue(new okhttp3.Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					callback.onError(null);
				}

				@Override
				public void onResponse(Call call, Response resp) throws IOException {
  					if (resp.isSuccessful()) {
						String body = resp.body().string();

						// In the async path, a 2xx body that is not valid JSON goes to
						// onError(null), whereas executeForString still returns it.
						try {
							// test weather valid
							new JSONObject(body);
							cacheResponse(fullUrl, body); // 只缓存JSON正确的body

							callback.onSuccess(body);
						} catch (Exception e) {
							e.printStackTrace();
							callback.onError(null);
						}
					} else {
						resp.close();
						callback.onError(null);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
