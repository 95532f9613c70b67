/*
 * Holds the settings for sending traffic through a carrier HTTP proxy and builds the signed
 * headers that proxy expects. One eagerly created instance applies the JSON last saved in SpHelper
 * at start-up; load later replaces it with server data and saves that. A status code drives
 * everything: isProxyActive needs 199 or 200 plus a mobile network, shouldUseProxy also admits
 * 809, and checkStatus reports error codes and warns the user. openConnection2 and applyHeaders
 * combine getProxy and getHeaders to prepare outgoing requests.
 */
package com.melnodex.duoduocartoon.store;

import base.core.app.log.Logger;
import base.lib.app.util.DeviceUtils;
import lib.core.base.util.NetworkUtils;
import base.core.common.prefs.SpHelper;
import lib.core.base.util.ToastUtils;
import lib.common.util.data.JsonUtils;
import lib.common.core.text.StringUtils;

import com.melnodex.duoduocartoon.utils.Md5Utils;
import com.melnodex.video.http.HttpRequest;
import com.melnodex.video.request.ApiUrls;
import com.melnodex.video.request.RequestFactory;
import com.melnodex.video.request.RequestParams;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 电信代理配置类
 *
 * 该类既是一个模型类，用于保存服务器返回的配置信息，又可管理和提供修改使用这些配置信息的各种接口方法,如生成相应的请求头、生成连接等。
 */
public class ProxyConfig {
    /**
     * Set by load from the enable field: true when it is 1 or absent.
     */
    public static boolean IsOpenToUser = true;

    private static final String CONFIG_KEY = "key_ctcc_sp_config";

    /**
     * Must stay above instance, because static fields initialize in text order and loaded is
     * therefore false when the constructor calls load. Were it still null, unboxing would throw
     * inside the constructor's catch and the cached config would be skipped.
     */
    private static Boolean loaded = false;
    private static ProxyConfig instance = new ProxyConfig();

    private String spId = "YOUR_SP_ID";
    private String spKey = "YOUR_SP_KEY";
    private String phone = "";

    /**
     * 代理IP地址
     */
    private String proxyHost = "203.0.113.10";

    /**
     * 代理端口
     */
    private int proxyPort = 80;

    /**
     * 代理服务状态
     */
    private int status = 0;

    /**
     * A missing or unparsable saved value leaves the field defaults in place.
     */
    private ProxyConfig() {
        String config = SpHelper.getString(CONFIG_KEY, "");
        if (!StringUtils.isEmpty(config)) {
            try {
                load(new JSONObject(config), true);
            } catch (Exception ignored) {

            }
        }
    }

    public static ProxyConfig getInstance() {
        return instance;
    }

    /**
     * Writes the keys load reads back, except enable, which load then treats as 1.
     */
    private void saveState(int status) {
        try {
            JSONObject data = new JSONObject();
            data.put("status", status);
            data.put("phone", phone);
            data.put("proxy", proxyHost);
            data.put("proxyport", proxyPort);
            data.put("spid", spId);
            data.put("spkey", spKey);
            SpHelper.putString(CONFIG_KEY, data.toString());
        } catch (Exception ignore) {

        }

    }

    /**
     * 检查并上报服务状态
     *
     * @param status 服务状态
     * @return 是否可以使用代理，如果为false，可能因为服务不可用或网络环境等原因
     */
    public boolean checkStatus(int status) {
        // Codes 801 to 806, 809 and 901 are reported every time, but the toast shows only when the
        // code differs from the stored status. Only 809 is saved, so it outlasts a restart.
        if (status == 809 || status == 901 || (status >= 801 && status <= 806)) { //如果服务不可用，尝试上报服务状态，并提醒用户
            RequestParams param = ApiUrls.newReportRequest(phone, status);
            RequestFactory.newJsonRequest().executeSimple(param, null, null);
            if (this.status != status) {
                if (status == 809) {
                    ToastUtils.show("包月服务流量已达上限（6G），无法使用，请注意，继续使用流量将会按照正常费用由运营商收取");
                    saveState(809);
                } else {
                    ToastUtils.show(String.format(Locale.getDefault(),
                            "包月服务无法使用，错误码:%d，请注意，继续使用流量将会按照正常费用由运营商收取", status));
                }
            }
            this.status = status;
            return false;
        }

        // Other codes are not stored, so checkStatus(200) while status is 0 returns false.
        return isProxyActive();
    }

    /**
     * 生成代理需要的请求头
     *
     * @param host 访问的地址
     * @return HashMap方式的请求头，方便应用，如果手机号或token为空则为null
     */
    public HashMap<String, String> getHeaders(String host) {
        // Without a phone no headers are built, and openConnection2, applyHeaders and
        // getHeaderString then add none.
        if (StringUtils.isEmpty(phone)) {
            return null;
        }
        HashMap<String, String> headers = new HashMap<>();
        headers.put("spid", spId);
        headers.put("host", host);
        headers.put("x-up-calling-line-id", phone);
        // Seconds since the epoch, right-aligned to width 10. The same string is sent and signed,
        // so the header and token always match.
        String timestamp = String.format(Locale.getDefault(), "%10d", System.currentTimeMillis() / 1000);
        headers.put("timestamp", timestamp);
        // The token is the MD5 hex of spId, spKey, host, timestamp and phone joined without
        // separators, in that order.
        String token_info = spId + spKey + host + timestamp + phone;
        String token = Md5Utils.md5Hex(token_info);
        if (StringUtils.isEmpty(token)) {
            return null;
        }
        headers.put("token", token);
        String imsi = DeviceUtils.getImsi();
        headers.put("imsi", imsi);
        headers.put("User-Agent", System.getProperty("http.agent"));
        // Only header names are logged, not their values.
        Logger.d("dev_user", "headers:" + headers.keySet().toString());
        return headers;
    }

    /**
     * 获取头部字符串
     *
     * @param host 访问的地址
     * @return 每行一个 "key: value" 的请求头字符串，没有请求头时为空字符串
     */
    public String getHeaderString(String host) {
        HashMap<String, String> headers = getHeaders(host);

        if (headers == null) return "";

        StringBuilder builder = new StringBuilder();
        // HashMap order is unspecified, so lines come in no fixed order; each ends with CRLF.
        for (String key : headers.keySet()) {
            builder.append(key).append(": ").append(headers.get(key)).append("\r\n");
        }
        return builder.toString();
    }

    /**
     * 根据配置生成适当的连接，如果需要电信代理，则返回代理连接
     *
     * @param url 建立连接url
     * @return HttpURLConnection
     */
    public HttpURLConnection openConnection2(String url) {
        // A malformed URL yields null in both branches, so callers must check the result.
        if (isProxyActive()) {
            //使用代理
            String host = "video-host.example";
            HttpURLConnection http;
            try {
                http = (HttpURLConnection) new URL(url).openConnection(getProxy());
                try {
                    host = new URL(url).getHost();
                } catch (Exception ignored) {

                }
            } catch (Exception e) {
                return null;
            }
            HashMap<String, String> headers = getInstance().getHeaders(host);
            if (headers != null) {
                for (String key : headers.keySet()) {
                    http.setRequestProperty(key, headers.get(key));
                }
            }
            return http;
        } else {
            //不使用代理
            try {
                return (HttpURLConnection) new URL(url).openConnection();
            } catch (Exception e) {
                return null;
            }
        }
    }

    public String getPhone() {
        return phone;
    }

    public Proxy getProxy() {
        InetSocketAddress proxyAddr = new InetSocketAddress(proxyHost, proxyPort);
        return new Proxy(Proxy.Type.HTTP, proxyAddr);
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public int getStatus() {
        return status;
    }

    /**
     * 加载服务器返回的代理信息
     *
     * @param rec   JSONObject格式的服务器返回信息，如果为null则重置服务状态
     * @param cache 是否为本地缓存数据, 如果是true，会忽略已经有缓存数据的第一次从本地缓存获取，避免反复设置
     */
    public void load(JSONObject rec, boolean cache) {
        // With cache=true only the first call acts; server data (cache=false) is applied every
        // time and, when not null, saved.
        if (cache && loaded) {
            return;
        }

        loaded = true;
        if (rec == null) {
            status = 0;
            return;
        }

        IsOpenToUser = JsonUtils.optInt(rec, "enable", 1) == 1;

        status = JsonUtils.optInt(rec, "status", 0);

        phone = JsonUtils.optString(rec, "phone", "");
        // An empty phone forces status 0, so the proxy stays off even if the server sent 200.
        if (StringUtils.isEmpty(phone)) {
            status = 0;
        }

        // Proxy fields change only when the status allows the proxy, 809 included; otherwise
        // earlier values stay. Missing proxy or proxyport reset to the built-in defaults, while
        // missing spid and spkey keep current values.
        if (shouldUseProxy()) {
            proxyHost = JsonUtils.optString(rec, "proxy", "203.0.113.10");
            proxyPort = JsonUtils.optInt(rec, "proxyport", 80);
            spId = JsonUtils.optString(rec, "spid", spId);
            spKey = JsonUtils.optString(rec, "spkey", spKey);
        }

        if (!cache) {
            SpHelper.putString(CONFIG_KEY, rec.toString());
        }
    }

    /**
     * 根据配置为HttpRequest设置电信代理等参数
     *
     * @param request HttpRequest请求
     * @param url     下载地址，用于获取Host
     * @return 设置参数后的HttpRequest请求
     */
    public HttpRequest applyHeaders(HttpRequest request, String url) {
        // The proxy is set here without checking isProxyActive, unlike openConnection2. An
        // unparsable url keeps the fallback host, which is still signed into the token.
        String host = "video-host.example";
        request.setProxy(this.getInstance().getProxy());
        try {
            host = new URL(url).getHost();
        } catch (Exception ignored) {

        }
        HashMap<String, String> headers = getInstance().getHeaders(host);
        if (headers != null) {
            for (String key : headers.keySet()) {
                request.addHeader(key, headers.get(key));
            }
        }
        return request;
    }

    /**
     * 是否可以使用代理
     *
     * @return boolean值，true表示可以使用
     */
    public boolean isProxyActive() {
        return (status == 199 || status == 200) && NetworkUtils.isMobileNetwork();
    }

    /**
     * 是否应该使用代理
     *
     * @return boolean值，true表示应该使用
     */
    public Boolean shouldUseProxy() {
        return status == 199 || status == 200 || status == 809;
    }

    /**
     * 电信代理服务流量是否耗尽
     *
     * @return boolean值，true表示已耗尽，false表示仍然可以使用
     */
    public boolean isTrafficExhausted() {
        return status == 809;
    }
}
