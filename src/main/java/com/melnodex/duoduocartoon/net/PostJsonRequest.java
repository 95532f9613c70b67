/*
 * Sends params as a form-encoded POST body to url. The cache is bypassed, because
 * buildCacheControl caches only GetRequest. Like GetRequest, it does nothing, or returns null,
 * when url or params is null, and it calls beforeRequest first. It neither consults preprocessUrl
 * nor calls cacheResponse.
 */
package com.melnodex.duoduocartoon.net;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;

public class PostJsonRequest extends BaseRequest {
	@Override
	public String executeForString() throws Exception {
		if (url == null || params == null)
			return null;

		beforeRequest();

		RequestBody formBody = RequestBody.create(HttpConfig.MEDIA_TYPE_JSON, encodeParams(params, urlEncode));
		Request request = decorateRequest(new Request.Builder().cacheControl(buildCacheControl()).url(url).post(formBody)).build();
		Response response = client.newCall(request).execute();
		// A 2xx status returns the body text; any other status closes the response and gives null.
		// Unlike GetRequest.executeForString, exceptions from the call reach the caller.
		if (response.isSuccessful()) {

			String body = response.body().string();

			return body;
		}

		response.close();
		return null;
	}

	@Override
	public Response execute2() throws Exception {
		if (url == null || params == null)
			return null;
		beforeRequest();
		RequestBody formBody = RequestBody.create(HttpConfig.MEDIA_TYPE_JSON, encodeParams(params, urlEncode));
		Request request = decorateRequest(new Request.Builder().cacheControl(buildCacheControl()).url(url).post(formBody)).build();
		Response response = client.newCall(request).execute();
		return response;
	}

	@Override
	public void enqueue(final Callback<String> callback) {
		// Exceptions while building the request are printed and swallowed, so the callback gets no
		// call in that case, nor when url or params is null. Network failures reach onError(null).
		try {
			if (url == null || params == null)
				return;

			beforeRequest();

			RequestBody formBody = RequestBody.create(HttpConfig.MEDIA_TYPE_JSON, encodeParams(params, urlEncode));
			Request request = decorateRequest(new Request.Builder().cacheControl(buildCacheControl()).url(url).post(formBody)).build();

			client.newCall(request).enqueue(new okhttp3.Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					callback.onError(null);
				}

				@Override
				public void onResponse(Call call, Response resp) throws IOException {
					// Every response goes to onSuccess whatever resp.isSuccessful() says, unlike
					// GetRequest.enqueue.
					String body = resp.body().string();
					callback.onSuccess(body);

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
