/*
 * Static HTTP helpers built on HttpURLConnection. downloadFile streams a URL into a local file
 * through openStream, which can ask for gzip and unzips gzip replies. createConnection prepares a
 * connection, without connecting it, with an optional HTTP proxy and a resume Range header, using
 * the shared timeout fields; its wrappers pass offset 0. downloadFile, openStream and
 * createConnection report failure through a false or null return, except that createConnection
 * throws for a null url. postRequest hands a URL to a string DataRequest, and StreamSource holds a
 * URL, a charset and a stream.
 */
package com.melnodex.video.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import base.core.app.log.Logger;
import com.melnodex.video.request.RequestFactory;
import com.melnodex.video.request.RequestParams;

public class HttpUtil {
    private static final String TAG = "HttpUtil";

    /**
     * Upper bound on attempts in createConnection; the loop stops as soon as a connection object
     * exists.
     */
    public static final int CONNECT_TRY = 3; // 建立连接的尝试次数

    public static final byte[] CRLF = new byte[]{'\r', '\n'};

    public static boolean NEED_HOST_RESOVLING = false;
    /**
     * Connect and read timeouts in milliseconds, read by createConnection on each call, so a
     * change affects only connections created afterwards.
     */
    public static int SOCKET_CONNECT_TIMEOUT = 8000;
    public static int SOCKET_READ_TIMEOUT = 30000;

    /**
     * 下载url内容到filePath，gzip为true时请求gzip压缩
     */
    public static boolean downloadFile(String url, String filePath, boolean gzip,
                                       int connectTimeout, int readTimeout) {
        boolean state = true;
        InputStream is = null;
        OutputStream os = null;
        try {
            is = openStream(url, gzip, connectTimeout, readTimeout);
            // A null stream means openStream already failed and printed the error, so no file is
            // touched.
            if (is == null) {
                state = false;
                return state;
            }
            File saveFile = new File(filePath);
            // An existing file is removed first; otherwise missing parent directories are created,
            // because createNewFile and FileOutputStream fail without them.
            if (saveFile.exists()) {
                saveFile.delete();
            } else {
                String dir = saveFile.getParent();
                File fileDir = dir == null ? null : new File(dir);
                if (fileDir != null && !fileDir.exists()) {
                    fileDir.mkdirs();
                }
            }
            saveFile.createNewFile();
            os = new FileOutputStream(saveFile);
            // Copies in 4096-byte chunks until read returns -1 at end of stream.
            byte[] temp = new byte[4096];
            int bytes = 0;
            while (is != null && (bytes = is.read(temp)) > 0) {
                os.write(temp, 0, bytes);
            }
            os.flush();
        } catch (Exception e) {
            // Any I/O failure, including during file creation, yields false; the finally block
            // still closes both streams.
            state = false;
        } finally {
            if (null != os) {
                try {
                    os.close();
                } catch (Exception ignored) {
                }
            }
            if (null != is) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
        }
        return state;
    }


    public static InputStream openStream(String url, boolean gzip,
                                         int connectTimeout, int readTimeout) {
        InputStream is = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url)
                    .openConnection();
            if (gzip) {
                conn.setRequestProperty("Accept-Encoding", "gzip");
            }

            // The timeouts must be set here, before getContentEncoding, because reading a response
            // header makes the connection connect.
            conn.setConnectTimeout(connectTimeout);
            // A readTimeout of 0 or less leaves the connection's default read timeout in place.
            if (readTimeout > 0)
                conn.setReadTimeout(readTimeout);
            String enc = conn.getContentEncoding();
            // Unzipping follows the server's Content-Encoding reply, not the gzip flag, so a
            // gzip-encoded reply is unzipped either way.
            if ("gzip".equalsIgnoreCase(enc)) { // 解压gzip内容
                is = new GZIPInputStream(conn.getInputStream());
            } else {
                is = conn.getInputStream();
            }
        } catch (Exception e) {
            // Any failure, such as a malformed URL or a timeout, ends in a null return.
            System.out.println(e.getMessage());
        }
        return is;
    }

    public static HttpURLConnection openConnection3(String url) {
        return createConnection(url, 0, null);
    }

    /**
     * Returns a configured connection that is not yet connected, or null after CONNECT_TRY failed
     * attempts; network I/O begins only when the caller reads or writes.
     */
    public static HttpURLConnection createConnection(String url, long offset,
                                                     InetSocketAddress proxy) {
        if (url == null) {
            throw new NullPointerException("parameter url is null!");
        }
        HttpURLConnection con = null;
        // openConnection does not connect, so these attempts only repeat errors raised while
        // building the connection object.
        for (int i = 0; i < CONNECT_TRY && con == null; i++) {
            try {
                URL urlObj = new URL(url);
                if (proxy == null) {
                    con = (HttpURLConnection) urlObj.openConnection();
                } else {
                    Logger.info(TAG, "proxy: " + proxy);
                    con = (HttpURLConnection) urlObj.openConnection(new Proxy(
                            Proxy.Type.HTTP, proxy));
                    con.setDoInput(true);
                }
                if (offset > 0) {
                    // Requests the resource from offset onward; for example, offset 1024 sends
                    // bytes=1024- to resume a partial download.
                    con.setRequestProperty("RANGE", "bytes=" + offset + "-");
                }

                con.setConnectTimeout(SOCKET_CONNECT_TIMEOUT);
                con.setReadTimeout(SOCKET_READ_TIMEOUT);
            } catch (Exception e) {
                Logger.error(TAG, e);
                con = null;
            }
        }
        return con;
    }

    public static HttpURLConnection openProxyConnection(String url,
                                                        InetSocketAddress proxy) {
        return createConnection(url, 0, proxy);
    }

    /**
     * Runs a string DataRequest with no callbacks and no cache key on the NET queue, so the reply
     * is parsed and discarded and nothing is cached.
     */
    public static void postRequest(String url) {
        RequestParams params = new RequestParams();
        params.setUrl(url);
        RequestFactory.newStringRequest().executeSimple(params, null, null);
    }

    public static class StreamSource {
        /**
         * volatile, so a stream assigned on one thread is seen by readers on another.
         */
        public volatile InputStream stream;
        public String url;
        public String charset = "utf-8";

        public StreamSource(String urlStr) {
            this.url = urlStr;
        }

        public StreamSource(String urlStr, String charSet) {
            this.url = urlStr;
            this.charset = charSet;
        }
    }
}
