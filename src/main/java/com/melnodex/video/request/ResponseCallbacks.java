/*
 * Callback types for DataRequest: SuccessCallback receives cached data, ResultCallback gets
 * onStart and the fresh result, and ErrorCallback gets the failing response; SimpleResultCallback
 * ignores both events.
 */
package com.melnodex.video.request;

import com.melnodex.video.http.HttpResponse;

public interface ResponseCallbacks<T> {
	public static final int ERR_NETWORK = -1;

	public static class SimpleResultCallback<T> implements ResultCallback<T> {
		@Override
		public void onStart() {
		}

		@Override
		public void onResult(T result) {
		}
	}

	public interface ResultCallback<T> {
		public void onResult(T result);

		public void onStart();
	}

	public interface ErrorCallback {
		public void onError(HttpResponse errResponse);
	}

	public interface SuccessCallback<T> {
		public void onSuccess(T result);
	}
}
