/*
 * Performs one blocking HTTP GET with optional proxy, headers and timeout, and gathers status,
 * headers, body and timings into an HttpResponse. Configure the setters before execute; they apply
 * to every later call on the same object.
 */
package com.melnodex.video.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One blocking GET; execute never returns null, failures come back with success false.
 */
public class HttpRequest {
    /**
     * Used as both connect and read timeout in execute.
     */
    private int timeout = HttpUtil.SOCKET_CONNECT_TIMEOUT;
    private Proxy proxy;
    private final Map<String, String> headers = new LinkedHashMap<>();

    public void setTimeout(int ms) {
        timeout = ms;
    }

    public void setProxy(Proxy proxy) {
        this.proxy = proxy;
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    public HttpResponse execute(String url) {
        HttpResponse res = new HttpResponse();
        res.url = url;
        res.startTime = System.currentTimeMillis();
        HttpURLConnection con = null;
        try {
            URL u = new URL(url);
            con = (HttpURLConnection) (proxy == null ? u.openConnection() : u.openConnection(proxy));
            con.setConnectTimeout(timeout);
            con.setReadTimeout(timeout);
            for (Map.Entry<String, String> e : headers.entrySet()) {
                con.setRequestProperty(e.getKey(), e.getValue());
            }
            // getResponseCode sends the request and waits for the status line, so headers must be
            // set before this call.
            res.statusCode = con.getResponseCode();
            res.message = con.getResponseMessage();
            res.contentType = con.getContentType();
            res.contentEncoding = con.getContentEncoding();
            // Only 2xx counts as success; for anything else the body comes from the error stream.
            res.success = res.statusCode >= 200 && res.statusCode < 300;
            // getErrorStream can be null when the server sent no body, leaving res.body null.
            InputStream in = res.success ? con.getInputStream() : con.getErrorStream();
            if (in != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                in.close();
                res.body = out.toByteArray();
            }
        } catch (Exception e) {
            res.success = false;
            res.errorMessage = String.valueOf(e.getMessage());
        } finally {
            if (con != null) con.disconnect();
        }
        // Both times are taken after the body is fully read or the request failed.
        res.endTime = res.loadedAt = System.currentTimeMillis();
        return res;
    }

    /**
     * Body text of a successful GET, else null.
     */
    public static String fetchText(String url) {
        return new HttpRequest().execute(url).getText();
    }
}
