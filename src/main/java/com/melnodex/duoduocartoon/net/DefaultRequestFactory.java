/*
 * Supplies a GetRequest for GET and a PostJsonRequest for POST to RequestFactory callers.
 */
package com.melnodex.duoduocartoon.net;

public class DefaultRequestFactory extends RequestFactory {

	@Override
	public ApiRequest newGetRequest() {
		return new GetRequest();
	}

	@Override
	public ApiRequest newPostRequest() {
		return new PostJsonRequest();
	}
}
