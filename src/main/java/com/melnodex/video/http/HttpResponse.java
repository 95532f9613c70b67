/*
 * Holds the outcome of one HTTP fetch: status, timing, content metadata, raw body and error text.
 * Helpers decode the body as text and estimate a duration from its size.
 */
package com.melnodex.video.http;

import java.io.UnsupportedEncodingException;

import lib.common.core.text.TextDecoder;

public class HttpResponse {
    public int statusCode = 0;
    public long createdAt = System.currentTimeMillis(); // 默认createdAt为当前系统时间
    /**
     * Field initializers run in order, so loadedAt starts equal to the createdAt just taken.
     */
    public long loadedAt = createdAt; // 缺省loadedAt = createdAt
    public boolean success; // get是否成功
    public long bitrate = 0;
    public String message = "";
    public String url = "";
    public String contentType = "";
    public String contentEncoding = "";
    public byte[] body;
    public String errorMessage = "";
    public String redirectUrl = "";
    public long startTime;
    public long endTime;

    public String getText() {
        return decodeText("UTF-8");
    }

    public String decodeText(String charset) {
        // Returns null when success is false, when there is no body, or when decoding throws
        // anything.
        if (!isSuccess() || body == null) return null;
        String text = null;
        TextDecoder textDecoder = new TextDecoder();
        try {
            text = textDecoder.decode(body, charset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Throwable e2) {

        }
        return text;
    }

    public long getDurationMillis() {
        // With bitrate 1000, a 50000-byte body gives 50000*1000/1000 = 50000; with bitrate 0 the
        // byte count itself is returned.
        if (body != null)
            return bitrate > 0 ? body.length * 1000 / bitrate : body.length;
        else
            return 0;
    }

    public boolean isSuccess() {
        return success;
    }

}
