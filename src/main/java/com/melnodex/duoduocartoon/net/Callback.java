package com.melnodex.duoduocartoon.net;

/**
 * 此为App使用的专用Callback，与okhttp不同，使用了泛型进行数据转换
 *
 * @param <T> 回调数据类型
 */
public interface Callback<T> {
	void onSuccess(T response);

	/**
	 * In the request classes shown, onError is always called with null.
	 */
	void onError(T data);

}
