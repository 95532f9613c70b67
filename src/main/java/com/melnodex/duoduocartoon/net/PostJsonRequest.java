package com.melnodex.duoduocartoon.net;

import f.c0;
import f.d0;
import f.e0;

import java.io.IOException;

public class PostJsonRequest extends BaseRequest {
	@Override
	public String executeForString() throws Exception {
		if (url == null || params == null)
			return null;

		beforeRequest();

		// Params go unencoded in the body, typed as form-urlencoded by MEDIA_TYPE_JSON; the url
		// carries no query.
		d0 formBody = d0.create(HttpConfig.MEDIA_TYPE_JSON, encodeParams(params, false));
		c0 request = decorateRequest(new c0.a().c(buildCacheControl()).o(url).j(formBody)).b();
		e0 response = client.a(request).execute();
		if (response.K0()) {

			String body = response.a().string();

			return body;
		}

		return null;
	}

	@Override
	public e0 execute2() throws Exception {
		if (url == null || params == null)
			return null;
		beforeRequest();
		d0 formBody = d0.create(HttpConfig.MEDIA_TYPE_JSON, encodeParams(params, false));
		c0 request = decorateRequest(new c0.a().c(buildCacheControl()).o(url).j(formBody)).b();
		e0 response = client.a(request).execute();
		return response;
	}

	@Override
	public void enqueue(final Callback<String> callback) {
		try {
			if (url == null || params == null)
				return;

			beforeRequest();

			d0 formBody = d0.create(HttpConfig.MEDIA_TYPE_JSON, encodeParams(params, false));
			c0 request = decorateRequest(new c0.a().c(buildCacheControl()).o(url).j(formBody)).b();

			client.a(request).n(new f.f_2() {
				@Override
				public void onFailure(f.e_2 call, IOException e) {
					callback.onError(null);
				}

				@Override
				public void onResponse(f.e_2 call, e0 resp) throws IOException {
					// Every response goes to onSuccess whatever resp.K0() says, unlike
					// GetRequest.enqueue.
					String body = resp.a().string();
					callback.onSuccess(body);

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
