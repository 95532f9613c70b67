// Stand-in for the app's servers: the content server (AppConfig.SERVER.host, default server.example:
// /baby/cartoon.php, /baby/bb.php, /baby/usr/userv2.php, /baby/flowpkg.php, the personal switch on
// api.videoservice.example) and the log hosts (ActionLog, EventReporter, FeedbackActivity). Answers
// come from the data set in stubs/standin/data/ (property standin.data); it also serves the media,
// images and game zips the data names and the apk its config offers under "update" (apkurl), and keeps the
// usage logs. Reached via -Djdk.net.hosts.file=stubs/hosts.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ContentServer {
    private static volatile boolean ads = Boolean.getBoolean("standin.ads");
    private static volatile JsonObject override = JsonParser.parseString(System.getProperty("standin.config", "{}")).getAsJsonObject();
    private static final boolean verbose = !Boolean.getBoolean("standin.quiet"); // prints each request answered

    private final File dir = new File(System.getProperty("standin.data", "stubs/standin/data"));
    private final JsonObject data;
    private final Map<String, List<JsonObject>> lists = new HashMap<>(); // kind or kind+parent id -> items
    private final Map<String, String> media = new HashMap<>(); // "<id>.<ext>" -> content type
    private final List<String> logs = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private HttpServer server;
    private byte[] zip;

    /** Ads on: the data set's "ads" section is laid over the config (also -Dstandin.ads=true). */
    public static void setAds(boolean on) {
        ads = on;
    }

    /** A JSON object whose top-level keys replace the config's (after the ads section; also -Dstandin.config=...); null clears. */
    public static void setConfig(String json) {
        override = json == null ? new JsonObject() : JsonParser.parseString(json).getAsJsonObject();
    }

    public static ContentServer start(int port) throws IOException {
        ContentServer s = new ContentServer();
        s.server = HttpServer.create(new InetSocketAddress(System.getProperty("standin.addr", "127.0.0.1"), port), 0);
        s.server.createContext("/", s::handle);
        s.server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin");
            t.setDaemon(true);
            return t;
        }));
        s.server.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        start(port);
        System.out.println("stand-in content server on 127.0.0.1:" + port);
    }

    public void stop() {
        server.stop(0);
    }

    /** The usage logs received: "GET host/path?query" or "POST host/path body". */
    public List<String> logs() {
        synchronized (logs) {
            return new ArrayList<>(logs);
        }
    }

    /** Every request answered: "GET host/path?query". */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private ContentServer() throws IOException {
        data = JsonParser.parseString(Files.readString(new File(dir, "content.json").toPath())).getAsJsonObject();
        List<JsonObject> shows = new ArrayList<>(); // cartoons and stars: each an album of episodes
        for (String k : new String[]{"cartoons", "stars"}) {
            for (JsonObject c : list(k)) {
                lists.put("e" + c.get("id"), sub(c, "eps", "mp4"));
                shows.add(c);
            }
        }
        lists.put("shows", shows);
        List<JsonObject> stories = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("albums")) {
            JsonObject a = e.getAsJsonObject();
            List<JsonObject> st = sub(a, "stories", "mp3");
            lists.put("a" + a.get("id"), st);
            stories.addAll(st);
        }
        lists.put("stories", stories);
        for (String k : new String[]{"cartoons", "stars", "albums", "books", "navs", "games", "apps", "quitad"}) {
            list(k); // filled before any request thread reads the map
        }
        for (JsonObject s : list("songs")) {
            s.addProperty("type", 4);
            media.put(s.get("id") + ".mp3", "audio/mpeg");
        }
    }

    /** Children (episodes, stories) named in the parent's array, ids parent*100+n. */
    private List<JsonObject> sub(JsonObject parent, String key, String ext) {
        List<JsonObject> r = new ArrayList<>();
        int n = 0;
        for (JsonElement e : parent.getAsJsonArray(key)) {
            JsonObject o = new JsonObject();
            int id = parent.get("id").getAsInt() * 100 + ++n;
            o.addProperty("id", id);
            o.addProperty("rid", id);
            o.add("pid", parent.get("id"));
            o.add("albumid", parent.get("id"));
            o.add("album", parent.get("name"));
            o.add("albumtitle", parent.get("name"));
            o.add("name", e);
            r.add(o);
            media.put(id + "." + ext, ext.equals("mp4") ? "video/mp4" : "audio/mpeg");
        }
        return r;
    }

    private List<JsonObject> list(String key) {
        List<JsonObject> r = lists.get(key);
        if (r == null) {
            r = new ArrayList<>();
            for (JsonElement e : data.getAsJsonArray(key)) {
                r.add(e.getAsJsonObject());
            }
            lists.put(key, r);
        }
        return r;
    }

    private JsonObject find(List<JsonObject> l, Map<String, String> q, String key) {
        int id = Integer.parseInt(q.getOrDefault(key, ""));
        for (JsonObject o : l) {
            if (o.get("id").getAsInt() == id) {
                return o;
            }
        }
        throw new NoSuchElementException(key + "=" + id);
    }

    /** One item as the app's parsers read it; kind: c cartoon, e episode, a audio, b book, g game, n nav, s star, p app. */
    private JsonObject item(JsonObject d, char kind, String base) {
        JsonObject o = new JsonObject();
        d.entrySet().forEach(e -> {
            if (e.getValue().isJsonPrimitive()) {
                o.add(e.getKey(), e.getValue());
            }
        });
        String id = d.get("id").getAsString(), pic = base + "/img/" + kind + id + ".png", url = null;
        o.addProperty("pic", pic);
        o.addProperty("cpic", base + "/img/" + kind + id + "c.png");
        o.addProperty("restype", "melnodex");
        o.addProperty("mediatype", "ce".indexOf(kind) >= 0 ? "video" : kind == 'a' ? "audio" : kind == 'b' ? "book" : "study");
        if (kind == 'e' || kind == 'a') {
            url = base + "/media/" + id + (kind == 'e' ? ".mp4" : ".mp3");
            o.addProperty("duration", 60 + Integer.parseInt(id) % 7 * 10);
            o.addProperty("filesize", kind == 'e' ? 256 * 1024 : 128 * 1024);
        } else if (kind == 'g') {
            url = base + "/game/" + id + ".zip";
            o.add("desc", d.get("des"));
        } else if (kind == 's') {
            o.addProperty("starpic", pic);
        } else if (kind == 'b') {
            o.addProperty("cover", pic);
        }
        if (url != null) {
            o.addProperty("url", url);
            o.addProperty("playurl", url);
        }
        return o;
    }

    private JsonArray items(List<JsonObject> l, char kind, String base) {
        JsonArray a = new JsonArray();
        l.forEach(o -> a.add(item(o, kind, base)));
        return a;
    }

    /** Page pg (from 0) of ps items, with curpage, more (1/0) and hasMore. */
    private static JsonObject page(Map<String, String> q, JsonArray all, JsonObject r) {
        int pg = Integer.parseInt(q.getOrDefault("pg", "0")), ps = Integer.parseInt(q.getOrDefault("ps", "30"));
        if (pg < 0 || ps <= 0) {
            throw new IllegalArgumentException("pg/ps");
        }
        JsonArray l = new JsonArray();
        for (int i = pg * ps; i < Math.min(all.size(), pg * ps + ps); i++) {
            l.add(all.get(i));
        }
        boolean more = (long) (pg + 1) * ps < all.size();
        r.addProperty("curpage", pg);
        r.addProperty("more", more ? 1 : 0);
        r.addProperty("hasMore", more);
        r.add("list", l);
        return r;
    }

    private JsonArray filter(List<JsonObject> l, char kind, String base, Function<JsonObject, Boolean> f) {
        List<JsonObject> r = new ArrayList<>();
        l.forEach(o -> {
            if (f.apply(o)) {
                r.add(o);
            }
        });
        return items(r, kind, base);
    }

    private Object content(String act, Map<String, String> q, String host) throws IOException {
        String base = "http://" + host;
        JsonObject r = new JsonObject();
        switch (act) {
            case "getconf":
                JsonObject c = data.getAsJsonObject("config").deepCopy();
                if (ads) {
                    data.getAsJsonObject("ads").entrySet().forEach(e -> c.add(e.getKey(), e.getValue().deepCopy()));
                }
                override.entrySet().forEach(e -> c.add(e.getKey(), e.getValue().deepCopy()));
                JsonObject s = new JsonObject();
                s.addProperty("host", host);
                c.add("server", s);
                return c;
            case "quitad":
                r.add("sig", data.getAsJsonObject("ads").getAsJsonObject("quitad").get("sig"));
                JsonArray qa = new JsonArray();
                list("quitad").forEach(o -> {
                    JsonObject a = o.deepCopy();
                    a.addProperty("pic", base + "/img/" + o.get("pic").getAsString() + ".png");
                    qa.add(a);
                });
                r.add("list", qa);
                return r;
            case "gethotlist":
                return page(q, items(list("cartoons"), 'c', base), r);
            case "getstarlist":
                return page(q, items(list("stars"), 's', base), r);
            case "getgame":
                int pid = Integer.parseInt(q.getOrDefault("pid", "0"));
                if (pid == 0 && "0".equals(q.getOrDefault("pg", "0"))) {
                    r.add("nav", items(list("navs"), 'n', base));
                }
                return page(q, filter(list("games"), 'g', base, o -> o.get("pid").getAsInt() == pid), r);
            case "recapp":
                r.add("list", items(list("apps"), 'p', base));
                return r;
            case "listen":
                return page(q, items(lists.get("stories"), 'a', base), r);
            case "audiolist":
                return page(q, items(list("songs"), 'a', base), r);
            case "uaudiolist":
                return page(q, items(lists.get("a" + find(list("albums"), q, "albumid").get("id")), 'a', base), r);
            case "booklist":
            case "bookrec":
                return page(q, items(list("books"), 'b', base), r);
            case "bookdetail":
                JsonObject b = find(list("books"), q, "rid");
                JsonArray pages = new JsonArray();
                for (int i = 1; i <= b.get("pages").getAsInt(); i++) {
                    JsonObject p = new JsonObject();
                    p.addProperty("pic", base + "/img/b" + b.get("id") + "p" + i + ".png");
                    pages.add(p);
                }
                r.add("list", pages);
                return r;
            case "hotkey":
                r.add("list", data.getAsJsonArray("hotkeys").deepCopy());
                return r;
            case "search":
                String kw = q.getOrDefault("keyword", "").trim().toLowerCase();
                if (kw.isEmpty()) {
                    throw new IllegalArgumentException("keyword");
                }
                return page(q, filter(list("cartoons"), 'c', base, o -> o.get("name").getAsString().toLowerCase().contains(kw)), r);
            case "getvlist":
            case "gamevlist":
                JsonObject album = find(lists.get("shows"), q, act.equals("getvlist") ? "id" : "pid");
                r = item(album, 'c', base);
                r.addProperty("banlist", 0);
                return page(q, items(lists.get("e" + album.get("id")), 'e', base), r);
            case "recalbum":
                int id = find(lists.get("shows"), q, "id").get("id").getAsInt();
                r.add("list", filter(list("cartoons"), 'c', base, o -> o.get("id").getAsInt() != id));
                return r;
            case "geturl":
                String u = q.getOrDefault("oriurl", "");
                if (!u.startsWith("http://") && !u.startsWith("https://")) {
                    throw new IllegalArgumentException("oriurl");
                }
                return u;
            default:
                throw new IllegalArgumentException("act=" + act);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getRawPath(), raw = ex.getRequestURI().getRawQuery();
        String host = ex.getRequestHeaders().getFirst("Host"), body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        host = host == null ? "server.example" : host;
        Map<String, String> q = new HashMap<>();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            int i = kv.indexOf('=');
            q.put(dec(i < 0 ? kv : kv.substring(0, i)), dec(i < 0 ? "" : kv.substring(i + 1)));
        }
        String act = q.getOrDefault("act", "");
        String line = method + " " + host + ex.getRequestURI(), log = null;
        int status;
        try {
            if ((path.equals("/logs/log.php") && method.equals("POST")) || act.equals("playlog") || act.equals("favorite")) {
                log = line + (body.isEmpty() ? "" : " " + body);
                synchronized (logs) {
                    logs.add(log);
                }
                status = send(ex, 200, "text/plain", "ok".getBytes(UTF_8));
            } else if (path.equals("/baby/v1/bb.php") && "personal".equals(q.get("type"))) {
                if (!"0".equals(q.get("toggle")) && !"1".equals(q.get("toggle"))) {
                    throw new IllegalArgumentException("toggle");
                }
                status = send(ex, 200, "text/plain", "ok".getBytes(UTF_8));
            } else if (path.equals("/baby/flowpkg.php") && act.equals("report") && q.containsKey("phone") && q.containsKey("status")) {
                Integer.parseInt(q.get("status"));
                status = send(ex, 200, "application/json", "{\"ret\":200}".getBytes(UTF_8));
            } else if (path.matches("/baby/(cartoon|bb|usr/userv2)\\.php")) {
                Object r = content(act, q, host);
                status = r instanceof String ? send(ex, 200, "text/plain; charset=utf-8", ((String) r).getBytes(UTF_8))
                        : send(ex, 200, "application/json; charset=utf-8", r.toString().getBytes(UTF_8));
            } else if (path.matches("/(img|ad)/\\w+\\.png")) {
                status = bytes(ex, "image/png", png(path.hashCode() | 0x404040));
            } else if (path.startsWith("/media/") && media.containsKey(path.substring(7))) {
                String name = path.substring(7);
                byte[] b = new byte[name.endsWith(".mp4") ? 256 * 1024 : 128 * 1024];
                new Random(name.hashCode()).nextBytes(b);
                status = bytes(ex, media.get(name), b);
            } else if (path.equals(apkPath())) {
                byte[] b = new byte[512 * 1024];
                new Random(path.hashCode()).nextBytes(b);
                status = bytes(ex, "application/vnd.android.package-archive", b);
            } else if (path.matches("/game/\\d+\\.zip")) {
                find(list("games"), Map.of("id", path.substring(6, path.length() - 4)), "id");
                status = bytes(ex, "application/zip", zip());
            } else {
                throw new NoSuchElementException(path);
            }
        } catch (NoSuchElementException e) {
            status = send(ex, 404, "text/plain", ("not found: " + e.getMessage()).getBytes(UTF_8));
        } catch (IllegalArgumentException e) {
            status = send(ex, 400, "text/plain", ("bad request: " + e.getMessage()).getBytes(UTF_8));
        } catch (Exception e) {
            status = send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        }
        synchronized (requests) {
            requests.add(line);
        }
        if (verbose || log != null) { // log posts are printed always
            System.out.println(status + " " + (log != null ? "log " + log : line));
        }
    }

    /** The path of the apk the config offers under "update" ("apkurl"), or null when it offers none. */
    private String apkPath() {
        JsonObject u = (override.has("update") ? override : data.getAsJsonObject("config")).getAsJsonObject("update");
        String url = u == null || !u.has("apkurl") ? "" : u.get("apkurl").getAsString();
        return url.isEmpty() ? null : URI.create(url).getPath();
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static int send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.getResponseHeaders().set("Content-Type", type);
        if (head) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(b.length));
        }
        ex.sendResponseHeaders(status, head || b.length == 0 ? -1 : b.length);
        if (!head) {
            ex.getResponseBody().write(b);
        }
        ex.close();
        return status;
    }

    /** Whole body with Content-Length, or the part named by "Range: bytes=a-[b]" (206). */
    private static int bytes(HttpExchange ex, String type, byte[] b) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range == null || !range.startsWith("bytes=")) {
            return send(ex, 200, type, b);
        }
        String[] p = range.substring(6).split("-", 2);
        int s = Integer.parseInt(p[0].trim()), e = b.length - 1;
        if (p.length > 1 && !p[1].isBlank()) {
            e = Math.min(e, Integer.parseInt(p[1].trim()));
        }
        if (s > e) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + b.length);
            return send(ex, 416, "text/plain", new byte[0]);
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + s + "-" + e + "/" + b.length);
        return send(ex, 206, type, Arrays.copyOfRange(b, s, e + 1));
    }

    /** The files of data/game/ plus a .cfg.dat listing "name:size". */
    private synchronized byte[] zip() throws IOException {
        if (zip == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            StringBuilder cfg = new StringBuilder();
            try (ZipOutputStream z = new ZipOutputStream(out)) {
                for (File f : new File(dir, "game").listFiles()) {
                    z.putNextEntry(new ZipEntry(f.getName()));
                    z.write(Files.readAllBytes(f.toPath()));
                    cfg.append(f.getName()).append(':').append(f.length()).append('\n');
                }
                z.putNextEntry(new ZipEntry(".cfg.dat"));
                z.write(cfg.toString().getBytes(UTF_8));
            }
            zip = out.toByteArray();
        }
        return zip;
    }

    /** An 8x8 PNG of one colour. */
    private static byte[] png(int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
        for (int i = 0; i < 8 * 25; i++) {
            raw.write(i % 25 == 0 ? 0 : rgb >> (16 - (i % 25 - 1) % 3 * 8));
        }
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(8).putInt(8).put((byte) 8).put((byte) 2).array());
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(raw.toByteArray());
        }
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] d) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(UTF_8));
        crc.update(d);
        out.write(ByteBuffer.allocate(4).putInt(d.length).array());
        out.write(type.getBytes(UTF_8));
        out.write(d);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
