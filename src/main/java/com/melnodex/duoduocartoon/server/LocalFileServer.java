/*
 * Runs an embedded NanoHTTPD server on a fixed local port that hands out files from one cache
 * directory. serve maps each request path, preferring a .dd file over a requested .png or .jpg
 * when one exists, and passes it with the request headers to serveFile2. serveFile2 refuses paths
 * with '..', redirects directory paths lacking a slash, serves index files, and streams a file
 * whole or as one byte range, with a type taken from the extension table. Every response
 * serveFile2 returns carries CORS and Accept-Ranges headers.
 */
package com.melnodex.duoduocartoon.server;

import fi.iki.elonen.NanoHTTPD;

import com.melnodex.video.storage.CacheDirs;
import base.core.app.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;

public class LocalFileServer extends NanoHTTPD {
    private final String tag = LocalFileServer.class.getSimpleName();

    /**
     * Maps a lower-case extension without the dot to a MIME type. It is filled once by the static
     * block and read by serveFile2, and unknown extensions fall back to MIME_DEFAULT_BINARY.
     */
    private static Hashtable mimeTypes = new Hashtable();

    public static final int GAME_SERVER_PORT = 10126;

    static {
        // Tokens pair up as extension then type, split on spaces and tabs alike; an odd count
        // would make the last nextToken throw.
        StringTokenizer st = new StringTokenizer(
                "css		text/css " +
                        "js			text/javascript " +
                        "htm		text/html " +
                        "html		text/html " +
                        "txt		text/plain " +
                        "asc		text/plain " +
                        "gif		image/gif " +
                        "jpg		image/jpeg " +
                        "jpeg		image/jpeg " +
                        "png		image/png " +
                        "mp3		audio/mpeg " +
                        "m3u		audio/mpeg-url " +
                        "pdf		application/pdf " +
                        "doc		application/msword " +
                        "ogg		application/x-ogg " +
                        "zip		application/octet-stream " +
                        "exe		application/octet-stream " +
                        "class		application/octet-stream ");
        while (st.hasMoreTokens())
            mimeTypes.put(st.nextToken(), st.nextToken());
    }

    public static final String MIME_HTML = "text/html";

    public static final String MIME_PLAINTEXT = "text/plain";

    public static final String MIME_XML = "text/xml";

    public static final String MIME_DEFAULT_BINARY = "application/octet-stream";

    /**
     * Starts listening right away with a 5000 ms socket read timeout on a non-daemon thread; if
     * the port can't be bound, start throws IOException out of the constructor.
     */
    public LocalFileServer() throws IOException {
        super(GAME_SERVER_PORT);
        //timeout
        start(5000, false);
        Logger.d(tag, "\nRunning! Point your browsers to http://localhost:" + GAME_SERVER_PORT + "/ \n");
    }

    /**
     * Encodes each path segment for an href but keeps slashes and writes spaces as %20, so "/my
     * dir/a+b" becomes "/my%20dir/a%2Bb".
     */
    private String encodeUri(String uri) {
        String newUri = "";
        StringTokenizer st = new StringTokenizer(uri, "/ ", true);
        while (st.hasMoreTokens()) {
            String tok = st.nextToken();
            if (tok.equals("/"))
                newUri += "/";
            else if (tok.equals(" "))
                newUri += "%20";
            else
                newUri += URLEncoder.encode(tok);
        }
        return newUri;
    }

    /**
     * Each check runs only while message is still null, so the first failure decides the response
     * and later steps are skipped.
     */
    public Response serveFile2(String uri, Map<String, String> header, File homeDir,
                          boolean allowDirectoryListing) throws Exception {
        // Make sure we won't die of an exception later
        Response message = null;
        if (!homeDir.isDirectory()) {
            message = newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain",
                    "INTERNAL ERRROR: serveFile(): given homeDir is not a directory.");
        }
        if (message == null) {
            // Remove URL arguments
            uri = uri.trim().replace(File.separatorChar, '/');
            if (uri.indexOf('?') >= 0)
                uri = uri.substring(0, uri.indexOf('?'));

            // Prohibit getting out of current directory
            if (uri.startsWith("..") || uri.endsWith("..") || uri.indexOf("../") >= 0) {
                // Refused before any file system lookup, since f.exists() below is skipped once
                // message is set.
                message = newFixedLengthResponse(Response.Status.FORBIDDEN, MIME_PLAINTEXT,
                        "FORBIDDEN: Won't serve ../ for security reasons.");
            }
        }

        File f = new File(homeDir, uri);
        if (message == null && !f.exists()) {
            message = newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT,
                    "Error 404, file not found.");
        }

        // List the directory, if necessary
        if (message == null && f.isDirectory()) {
            // Send a redirect when the directory path lacks a trailing '/'
            if (!uri.endsWith("/")) {
                uri += "/";
                // For /games the reply points to /games/, so relative links in that directory's
                // page resolve inside it.
                message = newFixedLengthResponse(Response.Status.REDIRECT, MIME_HTML,
                        "<html><body>Redirected: <a href=\"" + uri + "\">" +
                                uri + "</a></body></html>");
                message.addHeader("Location", uri);
            }

            if (message == null) {
                // First try index.html and index.htm
                if (new File(f, "index.html").exists()) {
                    // The index file takes the directory's place and is served by the file block
                    // below; File collapses the doubled slash in the path.
                    f = new File(homeDir, uri + "/index.html");
                } else if (new File(f, "index.htm").exists()) {
                    f = new File(homeDir, uri + "/index.htm");
                } else if (allowDirectoryListing && f.canRead()) {
                    String[] files = f.list();
                    String msg = "<html><body><h1>Directory " + uri + "</h1><br/>";

                    if (uri.length() > 1) {
                        // For uri "/a/b/", u is "/a/b", the last slash is at 2 and the parent link
                        // is "/a/"; the root "/" gets no link.
                        String u = uri.substring(0, uri.length() - 1);
                        int slash = u.lastIndexOf('/');
                        if (slash >= 0 && slash < u.length())
                            msg += "<b><a href=\"" + uri.substring(0, slash + 1) + "\">..</a></b><br/>";
                    }

                    // list gives null if the directory can't be read, leaving just the heading.
                    if (files != null) {
                        for (int i = 0; i < files.length; ++i) {
                            File curFile = new File(f, files[i]);
                            boolean dir = curFile.isDirectory();
                            if (dir) {
                                msg += "<b>";
                                files[i] += "/";
                            }

                            msg += "<a href=\"" + encodeUri(uri + files[i]) + "\">" +
                                    files[i] + "</a>";

                            // Show file size
                            if (curFile.isFile()) {
                                long len = curFile.length();
                                msg += " &nbsp;<font size=2>(";
                                // Uses integer math only: the part after the point is the
                                // remainder divided by 10, modulo 100, so 1536 bytes shows as 1.51
                                // KB.
                                if (len < 1024)
                                    msg += len + " bytes";
                                else if (len < 1024 * 1024)
                                    msg += len / 1024 + "." + (len % 1024 / 10 % 100) + " KB";
                                else
                                    msg += len / (1024 * 1024) + "." + (len % (1024 * 1024) / 10 % 100) + " MB";

                                msg += ")</font>";
                            }
                            msg += "<br/>";
                            if (dir) msg += "</b>";
                        }
                    }
                    msg += "</body></html>";
                    message = newFixedLengthResponse(Response.Status.OK, MIME_HTML, msg);
                } else {
                    message = newFixedLengthResponse(Response.Status.FORBIDDEN, MIME_PLAINTEXT,
                            "FORBIDDEN: No directory listing.");
                }
            }
        }

        if (message == null) {
            try {
                // Get MIME type from file name extension, if possible
                String mime = null;
                // A dot found only in a directory name yields an extension containing slashes,
                // which matches nothing and falls back to binary.
                int dot = f.getCanonicalPath().lastIndexOf('.');
                if (dot >= 0)
                    mime = (String) mimeTypes.get(f.getCanonicalPath().substring(dot + 1).toLowerCase());
                if (mime == null)
                    mime = MIME_DEFAULT_BINARY;
                // Support (simple) skipping:
                long startFrom = 0;
                long endAt = -1;
                // NanoHTTPD keys headers in lower case. For "bytes=100-" the empty end fails to
                // parse after startFrom is set, leaving 100 and -1; for "bytes=-500" the dash is
                // at index 0, so both keep their defaults.
                String range = header.get("range");
                if (range != null) {
                    if (range.startsWith("bytes=")) {
                        range = range.substring("bytes=".length());
                        int minus = range.indexOf('-');
                        try {
                            if (minus > 0) {
                                startFrom = Long.parseLong(range.substring(0, minus));
                                endAt = Long.parseLong(range.substring(minus + 1));
                            }
                        } catch (NumberFormatException ignored) {
                        }
                    }
                }


                // Change return code and set content length
                long fileLen = f.length();
                // Any Range header leads here even if unparsed, so a request left with only
                // defaults gets the whole file as 206.
                if (range != null && startFrom >= 0) {
                    if (startFrom >= fileLen) {
                        message = newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, MIME_PLAINTEXT, "");
                        message.addHeader("Content-Range", "bytes 0-0/" + fileLen);
                    } else {
                        if (endAt < 0) {
                            endAt = fileLen - 1;
                        }
                        // A 1000-byte file with bytes=200-499 gives newLen 300 and Content-Range
                        // bytes 200-499/1000; with no end, endAt is 999 and newLen 800.
                        long newLen = endAt - startFrom + 1;
                        if (newLen < 0)
                            newLen = 0;
                        final long dataLen = newLen;
                        FileInputStream fis = new FileInputStream(f) {
                            @Override
                            public int available() throws IOException {
                                return (int) dataLen;
                            }
                        };

                        // 支持range操作时，会通过跳过数据的方法，从中间读取数据
                        fis.skip(startFrom);
                        message = newFixedLengthResponse(Response.Status.PARTIAL_CONTENT, mime, fis, newLen);
                        message.addHeader("Content-Length", "" + (newLen));
                        message.addHeader("Content-Range", "bytes " + startFrom + "-" +
                                endAt + "/" + fileLen);
                    }
                } else {
                    // 没有range请求时，直接返回整个文件流
                    FileInputStream finputstream = new FileInputStream(f);
                    message = newFixedLengthResponse(Response.Status.OK, mime,
                            finputstream, f.length());
                    message.addHeader("Content-Length", "" + fileLen);
                }

            } catch (IOException ioe) {
                // A failure to resolve or open the file is answered with 403, not 404.
                message = newFixedLengthResponse(Response.Status.FORBIDDEN, MIME_PLAINTEXT, "FORBIDDEN: Reading file failed.");
            }
        }

        message.addHeader("Access-Control-Allow-Origin", "*");
        message.addHeader("Accept-Ranges", "bytes");
        return message;
    }

    @Override
    public Response serve(IHTTPSession session) {
        try {
            //获取请求资源的路径
            String uri = session.getUri();

            File dir = new File(CacheDirs.getDir(21));

            // /img/cat.png is first tried as /img/cat.dd, case-sensitively; if that file is
            // missing the original path is kept. A .dd file goes out as application/octet-stream,
            // since dd is not in mimeTypes.
            if (uri.endsWith(".png") || uri.endsWith(".jpg")) {
                uri = uri.substring(0, uri.length() - 3) + "dd";
            }
            File curfile = new File(dir, uri);

            if (!curfile.exists()) {
                uri = session.getUri();
            }
            Logger.d("uri", uri);
            // Listing is off, so a directory without an index file gets 403.
            return serveFile2(uri, session.getHeaders(), dir, false);
        } catch (Exception e) {
            // Any exception, including one from CacheDirs, ends in an empty 200 HTML page.
            return newFixedLengthResponse(Response.Status.OK, MIME_HTML, "");
        }
    }
}
