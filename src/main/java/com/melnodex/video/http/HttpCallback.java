/*
 * Receives chunked data with offset and total from an HttpRequest, plus its success, status-error
 * (with a new total) or failure outcome.
 */
package com.melnodex.video.http;

/**
 * http请求回调接口
 */
public interface HttpCallback {
    public void onData(HttpRequest request, int offset, int total, byte[] data, int length);

    public void onSuccess(HttpRequest request, HttpResponse response);

    public void onStatusError(HttpRequest request, int newTotal, HttpResponse response);

    public void onFailure(HttpRequest request, HttpResponse response);
}
