/*
 * Hides how GET and POST ApiRequest objects are created, behind two factory methods.
 */
package com.melnodex.duoduocartoon.net;

public abstract class RequestFactory {
	public abstract ApiRequest newGetRequest();

	public abstract ApiRequest newPostRequest();
}
