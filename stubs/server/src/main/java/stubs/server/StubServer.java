// Stand-in for the app's server, used for local runs and tests: serves every ApiService endpoint from stubs/data/*.json.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A small HTTP server answering the app's Retrofit interface (ApiService) with the {code, message, data}
 * envelope, plus the proxy targets named in its proxy descriptors and the files the app downloads.
 * Relative URLs in the data files ("media/…", "files/…", "proxy/…", and "./" for the base itself) are made
 * absolute from the request's Host header, so the answers work on any port.
 */
public final class StubServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final String HEADER_ACTIVATION_CODE = "X-Activation-Code";
    private static final int VOD_PAGE_SIZE = 4;
    private static final int EPISODE_PAGE_SIZE = 3;
    private static final int SHORT_PAGE_SIZE = 3;
    private static final long MINUTE = 60_000L;
    /** Endpoints whose POST variant decodes the text the device fetched from an encrypted proxy target. */
    private static final Set<String> DECODE_POSTS = Set.of(
            "short/recommend", "vod/list", "vod/recommend", "vod/detail", "vod/episodes", "vod/play", "vod/search");
    private static final String USER_AGENT = "CylalixStub/1.0";

    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, JsonObject> data = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();

    private StubServer(String bindHost, int port) throws IOException {
        for (String name : List.of("channels", "categories", "programs", "desktop", "vod", "short", "update", "codes", "files")) {
            data.put(name, loadJson("stubs/data/" + name + ".json"));
        }
        makeFiles();
        http = HttpServer.create(new InetSocketAddress(bindHost, port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server on 127.0.0.1; port 0 picks a free port. */
    public static StubServer start(int port) {
        return start("127.0.0.1", port);
    }

    /** Starts the server on the given bind address (e.g. "0.0.0.0" for a device on the LAN). */
    public static StubServer start(String bindHost, int port) {
        try {
            return new StubServer(bindHost, port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** For example "http://127.0.0.1:8080/", always ending with '/'. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Arguments: [port (default 8080)] [bind address (default 127.0.0.1)]. Runs until killed. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 && !args[0].isBlank() ? Integer.parseInt(args[0].trim()) : 8080;
        String bind = args.length > 1 ? args[1] : "127.0.0.1";
        StubServer server = start(bind, port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Stub server running at " + server.baseUrl() + (bind.equals("127.0.0.1") ? "" : " (bound to " + bind + ")"));
        new CountDownLatch(1).await();
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host == null || host.isBlank() ? "127.0.0.1:" + port() : host) + "/";
            if (path.startsWith("/media/") || path.startsWith("/files/")) {
                serveFile(ex, path);
            } else if (path.startsWith("/proxy/")) {
                proxyTarget(ex, path.substring("/proxy/".length()), query, base);
            } else if (path.startsWith("/live/")) {
                liveLine(ex, path.substring("/live/".length()), base);
            } else if (path.startsWith("/api/")) {
                JsonObject answer = api(ex, path.substring("/api/".length()), query, base);
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(absolutize(answer, base)).getBytes(StandardCharsets.UTF_8));
            } else {
                sendJson(ex, 404, envelope(404, "接口不存在", null));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                sendJson(ex, 500, envelope(500, "服务器错误: " + e, null));
            } catch (Exception ignored) {
                // headers already sent
            }
        } finally {
            ex.close();
        }
    }

    private JsonObject api(HttpExchange ex, String endpoint, Map<String, String> q, String base) throws IOException {
        String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String code = headerOr(ex, HEADER_ACTIVATION_CODE, "");
        if (!endpoint.equals("activate") && contains(data.get("codes").getAsJsonArray("revoked"), code)) {
            return envelope(401, "激活码已失效", null);
        }
        if (method.equals("POST") && DECODE_POSTS.contains(endpoint)) {
            return decodePost(body);
        }
        switch (method + " " + endpoint) {
            case "POST activate":
                // A licence check: it never succeeds, whatever the code.
                return envelope(1, "激活码无效或已过期", null);
            case "GET channels":
                return ok(data.get("channels").get("channels"));
            case "GET categories":
                return ok(data.get("categories").get("categories"));
            case "GET programs":
                return ok(programs(System.currentTimeMillis()));
            case "GET desktop/config":
                boolean hotel = contains(data.get("codes").getAsJsonArray("hotel"), code);
                return ok(data.get("desktop").get(hotel ? "hotel" : "home"));
            case "GET update":
                return update(q);
            case "GET vod/categories":
                return ok(data.get("vod").get("categories"));
            case "GET vod/list":
                return ok(listObject(page(vodItems(q.getOrDefault("category_id", "")), pageOf(q), VOD_PAGE_SIZE)));
            case "GET vod/recommend":
                return ok(recommendDescriptor(pageOf(q), base));
            case "GET vod/search":
                return ok(search(q.getOrDefault("q", "")));
            case "GET vod/detail": {
                JsonObject item = vodItem(q.getOrDefault("id", ""));
                if (item == null) return envelope(404, "影片不存在", null);
                return ok(descriptor("proxy/vod/detail?id=" + item.get("id").getAsString(), "GET", null,
                        headerLines(base, "X-Proxy-Key", "stub-detail"), true));
            }
            case "GET vod/episodes": {
                JsonObject item = vodItem(q.getOrDefault("id", ""));
                if (item == null) return envelope(404, "影片不存在", null);
                JsonArray episodes = new JsonArray();
                for (JsonElement e : page(item.getAsJsonArray("episodes"), pageOf(q), EPISODE_PAGE_SIZE)) {
                    episodes.add(pick(e.getAsJsonObject(), "id", "title", "tag_text"));
                }
                JsonObject payload = new JsonObject();
                payload.add("data", episodes);
                return ok(payload);
            }
            case "GET vod/play":
                return play(q.getOrDefault("id", ""), base);
            case "GET short/recommend":
                return ok(shortPage(pageOf(q)));
            default:
                return envelope(404, "接口不存在", null);
        }
    }

    // ---------------------------------------------------------------- endpoint logic

    /** Programmes repeat each channel's cycle from the epoch, so the guide is the same on every call. */
    private JsonObject programs(long now) {
        JsonObject src = data.get("programs");
        long from = now - 3 * 60 * MINUTE;
        long to = now + 9 * 60 * MINUTE;
        JsonObject channels = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : src.getAsJsonObject("channels").entrySet()) {
            JsonArray cycle = entry.getValue().getAsJsonArray();
            long cycleLength = 0;
            for (JsonElement p : cycle) cycleLength += p.getAsJsonObject().get("minutes").getAsLong() * MINUTE;
            JsonArray out = new JsonArray();
            if (cycleLength > 0) {
                long t = Math.floorDiv(from, cycleLength) * cycleLength;
                while (t < to) {
                    for (JsonElement p : cycle) {
                        JsonObject slot = p.getAsJsonObject();
                        long end = t + slot.get("minutes").getAsLong() * MINUTE;
                        if (end > from && t < to) {
                            JsonObject prog = new JsonObject();
                            prog.addProperty("id", entry.getKey() + "-" + (t / MINUTE));
                            prog.addProperty("channel_id", Integer.parseInt(entry.getKey()));
                            prog.add("title", slot.get("title"));
                            prog.addProperty("start_time", t);
                            prog.addProperty("end_time", end);
                            prog.add("description", slot.get("description"));
                            out.add(prog);
                        }
                        t = end;
                    }
                }
            }
            channels.add(entry.getKey(), out);
        }
        JsonObject result = new JsonObject();
        result.add("expires", src.get("expires"));
        result.add("channels", channels);
        return result;
    }

    private JsonObject update(Map<String, String> q) {
        int current;
        try {
            current = Integer.parseInt(q.getOrDefault("version_code", "").trim());
        } catch (NumberFormatException e) {
            return envelope(400, "version_code 参数错误", null);
        }
        JsonObject latest = data.get("update").getAsJsonObject("update");
        if (latest.get("version_code").getAsInt() > current) return ok(latest);
        return envelope(0, "已是最新版本", null);
    }

    private JsonArray vodItems(String categoryId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.get("vod").getAsJsonArray("items")) {
            if (e.getAsJsonObject().get("category_id").getAsString().equals(categoryId)) out.add(e);
        }
        return out;
    }

    private JsonObject vodItem(String id) {
        for (JsonElement e : data.get("vod").getAsJsonArray("items")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The episode with this id, from any VOD item, or null. */
    private JsonObject episode(String episodeId) {
        for (JsonElement item : data.get("vod").getAsJsonArray("items")) {
            for (JsonElement e : item.getAsJsonObject().getAsJsonArray("episodes")) {
                if (e.getAsJsonObject().get("id").getAsString().equals(episodeId)) return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Items ordered by "hot", highest first. */
    private JsonArray hotList() {
        List<JsonElement> items = new ArrayList<>();
        data.get("vod").getAsJsonArray("items").forEach(items::add);
        items.sort((a, b) -> Integer.compare(b.getAsJsonObject().get("hot").getAsInt(), a.getAsJsonObject().get("hot").getAsInt()));
        JsonArray out = new JsonArray();
        items.forEach(out::add);
        return out;
    }

    private JsonArray search(String keyword) {
        String k = keyword.trim().toLowerCase(Locale.ROOT);
        JsonArray out = new JsonArray();
        if (k.isEmpty()) return out;
        for (JsonElement e : data.get("vod").getAsJsonArray("items")) {
            JsonObject o = e.getAsJsonObject();
            String initials = o.has("initials") ? o.get("initials").getAsString() : "";
            if (o.get("title").getAsString().toLowerCase(Locale.ROOT).contains(k)
                    || initials.toLowerCase(Locale.ROOT).contains(k)) {
                out.add(pick(o, "id", "title", "cover"));
            }
        }
        return out;
    }

    /** Recommend answers with a plain proxy descriptor; page 2 uses a POST descriptor with a JSON body. */
    private JsonObject recommendDescriptor(int page, String base) {
        if (page == 2) {
            JsonObject body = new JsonObject();
            body.addProperty("page", page);
            JsonObject d = descriptor("proxy/vod/recommend", "POST", body, recommendHeaders("POST", base), false);
            d.addProperty("type", "application/json"); // content type for clients that read `type` rather than the header
            return d;
        }
        return descriptor("proxy/vod/recommend?page=" + page, "GET", null, recommendHeaders("GET", base), false);
    }

    private JsonObject play(String episodeId, String base) {
        JsonObject ep = episode(episodeId);
        if (ep == null) return envelope(404, "剧集不存在", null);
        String form = ep.has("play") ? ep.get("play").getAsString() : "direct";
        switch (form) {
            case "proxy":
                return ok(descriptor("proxy/vod/play?id=" + episodeId, "GET", null, playProxyHeaders("proxy", base), false));
            case "encrypted":
                return ok(descriptor("proxy/vod/play-enc?id=" + episodeId, "GET", null, playProxyHeaders("encrypted", base), true));
            default: {
                JsonObject payload = playPayload(episodeId);
                JsonObject header = new JsonObject();
                header.addProperty("Referer", base);
                header.addProperty("User-Agent", USER_AGENT);
                payload.add("play_header", header);
                return ok(payload);
            }
        }
    }

    private static JsonObject playPayload(String episodeId) {
        JsonObject payload = new JsonObject();
        payload.addProperty("play_url", "media/hls/vod.m3u8?ep=" + episodeId);
        return payload;
    }

    private JsonObject shortPage(int page) {
        JsonObject src = data.get("short");
        JsonObject out = new JsonObject();
        int index = 0;
        for (JsonElement item : page(src.getAsJsonArray("items"), page, SHORT_PAGE_SIZE)) {
            out.add(String.valueOf(index++), item);
        }
        out.add("play_header", src.get("play_header"));
        return out;
    }

    /** Body = the raw text of an encrypted proxy target (Base64 of UTF-8 JSON); answers its JSON as data. */
    private static JsonObject decodePost(String body) {
        if (body.isBlank()) return envelope(400, "数据解密失败: 请求体为空", null);
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(body.trim());
            JsonElement decoded = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8));
            if (!(decoded.isJsonObject() || decoded.isJsonArray())) {
                return envelope(400, "数据解密失败", null);
            }
            return ok(decoded);
        } catch (RuntimeException e) {
            return envelope(400, "数据解密失败", null);
        }
    }

    // ---------------------------------------------------------------- proxy descriptors and their targets

    private static JsonObject descriptor(String url, String method, JsonElement body, JsonElement header, boolean encrypted) {
        JsonObject d = new JsonObject();
        d.addProperty("request_url", url);
        d.addProperty("request_method", method);
        if (body != null) d.add("body", body);
        d.add("header", header);
        if (encrypted) d.addProperty("decrypt", 1);
        return d;
    }

    private static JsonObject recommendHeaders(String method, String base) {
        JsonObject h = new JsonObject();
        if (method.equals("POST")) h.addProperty("Content-Type", "application/json");
        else h.addProperty("Referer", base);
        h.addProperty("X-Proxy-Key", "stub-recommend");
        return h;
    }

    private static JsonElement playProxyHeaders(String form, String base) {
        if (form.equals("encrypted")) {
            JsonObject h = new JsonObject();
            h.addProperty("X-Token", "enc-abc");
            return h;
        }
        return headerLines(base, "X-Token", "abc");
    }

    /** The array form of headers: ["Referer: <base>", "<name>: <value>"]. */
    private static JsonArray headerLines(String base, String name, String value) {
        JsonArray lines = new JsonArray();
        lines.add("Referer: " + base);
        lines.add(name + ": " + value);
        return lines;
    }

    /** The headers a target expects, recomputed from the descriptor the API would have handed out. */
    private static Map<String, String> expectedHeaders(JsonElement header) {
        Map<String, String> out = new LinkedHashMap<>();
        if (header.isJsonObject()) {
            header.getAsJsonObject().entrySet().forEach(e -> out.put(e.getKey(), e.getValue().getAsString()));
        } else {
            for (JsonElement line : header.getAsJsonArray()) {
                String s = line.getAsString();
                int colon = s.indexOf(':');
                out.put(s.substring(0, colon).trim(), s.substring(colon + 1).trim());
            }
        }
        return out;
    }

    /**
     * The URLs inside proxy descriptors. They check the descriptor's headers (403 when one is missing or
     * wrong) but not the app's own X-Device-Id / X-Activation-Code. Encrypted targets answer Base64 text.
     */
    private void proxyTarget(HttpExchange ex, String target, Map<String, String> q, String base) throws IOException {
        String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonElement header;
        JsonElement payload;
        boolean encrypted = false;
        switch (target) {
            case "vod/recommend": {
                header = recommendHeaders(method, base);
                int page = pageOf(q);
                if (method.equals("POST")) {
                    try {
                        JsonObject o = JsonParser.parseString(body).getAsJsonObject();
                        page = o.has("page") ? o.get("page").getAsInt() : 1;
                    } catch (RuntimeException e) {
                        sendJson(ex, 400, envelope(400, "请求体无效", null));
                        return;
                    }
                }
                JsonObject list = listObject(page(hotList(), page, VOD_PAGE_SIZE));
                list.addProperty("code", 0);
                payload = list;
                break;
            }
            case "vod/detail": {
                header = headerLines(base, "X-Proxy-Key", "stub-detail");
                JsonObject item = vodItem(q.getOrDefault("id", ""));
                if (item == null) {
                    sendJson(ex, 404, envelope(404, "影片不存在", null));
                    return;
                }
                JsonObject detail = item.deepCopy();
                for (String internal : List.of("episodes", "initials", "hot", "category_id")) detail.remove(internal);
                payload = detail;
                encrypted = true;
                break;
            }
            case "vod/play":
            case "vod/play-enc": {
                encrypted = target.equals("vod/play-enc");
                header = playProxyHeaders(encrypted ? "encrypted" : "proxy", base);
                String id = q.getOrDefault("id", "");
                if (episode(id) == null) {
                    sendJson(ex, 404, envelope(404, "剧集不存在", null));
                    return;
                }
                payload = playPayload(id);
                break;
            }
            default:
                sendJson(ex, 404, envelope(404, "代理地址不存在", null));
                return;
        }
        for (Map.Entry<String, String> h : expectedHeaders(header).entrySet()) {
            String got = ex.getRequestHeaders().getFirst(h.getKey());
            boolean fine = got != null && (h.getKey().equalsIgnoreCase("Content-Type")
                    ? got.toLowerCase(Locale.ROOT).startsWith(h.getValue()) : got.equals(h.getValue()));
            if (!fine) {
                sendJson(ex, 403, envelope(403, "代理请求头缺失或不符: " + h.getKey(), null));
                return;
            }
        }
        String json = GSON.toJson(absolutize(payload, base));
        if (encrypted) {
            send(ex, 200, "text/plain; charset=utf-8",
                    Base64.getEncoder().encode(json.getBytes(StandardCharsets.UTF_8)));
        } else {
            send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------- live channel lines

    /** Paths of the live streams served so far (each only when the line's play headers came with it). */
    private final Queue<String> servedStreams = new ConcurrentLinkedQueue<>();

    public List<String> servedStreams() {
        return new ArrayList<>(servedStreams);
    }

    /**
     * A channel line "live/{channel}/{line}/{kind}" answers {code, data} whose data is the line's descriptor,
     * encrypted as the app decrypts it: AES/ECB/PKCS5Padding, key = the UTF-8 bytes of the md5 hex of the line's
     * full URL, Base64. Kinds: hls, mp4 (with a verify_url), rtsp, enc (decrypt "1": the device fetches the m3u
     * and POSTs its text back here; the answer's data.play_url is the stream of that playlist) and fail (503).
     * "live/play/{channel}/{kind}/{file}" serves the stream itself, checking the descriptor's play headers
     * (403 when one is missing or wrong); "live/verify" answers any verify request.
     */
    private void liveLine(HttpExchange ex, String rest, String base) throws IOException {
        String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String[] parts = rest.split("/");
        if (parts[0].equals("verify")) {
            sendJson(ex, 200, envelope(0, "ok", null));
            return;
        }
        if (parts[0].equals("play") && parts.length == 4) {
            for (Map.Entry<String, String> h : playHeaders(parts[1], base).entrySet()) {
                if (!h.getValue().equals(ex.getRequestHeaders().getFirst(h.getKey()))) {
                    sendJson(ex, 403, envelope(403, "播放请求头缺失或不符: " + h.getKey(), null));
                    return;
                }
            }
            servedStreams.add("/live/" + rest);
            serveFile(ex, parts[2].equals("mp4") ? "/media/sample.mp4" : "/media/hls/" + parts[3]);
            return;
        }
        if (parts.length != 3) {
            sendJson(ex, 404, envelope(404, "线路不存在", null));
            return;
        }
        String channel = parts[0];
        String kind = parts[2];
        String rawUrl = base + "live/" + rest;
        JsonObject d = new JsonObject();
        switch (kind) {
            case "hls":
            case "mp4":
                d.addProperty("request_url", base + "live/play/" + channel + "/" + kind + "/" + (kind.equals("hls") ? "index.m3u8" : "stream.mp4"));
                d.addProperty("request_method", "GET");
                d.addProperty("play_header", GSON.toJson(playHeaders(channel, base)));
                d.addProperty("play_volume", kind.equals("hls") ? 80 : 1);
                if (kind.equals("mp4")) {
                    JsonObject verify = new JsonObject();
                    verify.addProperty("request_url", base + "live/verify?line=" + channel);
                    verify.addProperty("request_method", "GET");
                    verify.addProperty("header", GSON.toJson(Map.of("X-Line-Key", "ch-" + channel)));
                    d.addProperty("verify_url", GSON.toJson(verify));
                }
                break;
            case "rtsp":
                d.addProperty("request_url", "rtsp://127.0.0.1:1/live/" + channel);
                d.addProperty("request_method", "GET");
                d.addProperty("play_header", GSON.toJson(Map.of("User-Agent", USER_AGENT)));
                break;
            case "enc":
                if (method.equals("POST")) {
                    // The POSTed text must be the playlist the descriptor named; its stream is the play_url.
                    if (!body.equals(resourceText("stubs/media/hls/index.m3u8"))) {
                        sendJson(ex, 200, envelope(400, "m3u 内容无效", null));
                        return;
                    }
                    JsonObject play = new JsonObject();
                    play.addProperty("play_url", base + "live/play/" + channel + "/hls/index.m3u8");
                    play.add("play_header", GSON.toJsonTree(playHeaders(channel, base)));
                    sendJson(ex, 200, envelope(0, "ok", play));
                    return;
                }
                d.addProperty("request_url", base + "media/hls/index.m3u8");
                d.addProperty("request_method", "GET");
                d.addProperty("header", GSON.toJson(Map.of("Referer", base)));
                d.addProperty("decrypt", "1");
                break;
            default:
                sendJson(ex, 503, envelope(503, "线路不可用", null));
                return;
        }
        sendJson(ex, 200, envelope(0, "ok", new JsonPrimitive(encryptLine(GSON.toJson(d), rawUrl))));
    }

    private static Map<String, String> playHeaders(String channel, String base) {
        Map<String, String> h = new LinkedHashMap<>();
        h.put("Referer", base);
        h.put("X-Line-Key", "ch-" + channel);
        return h;
    }

    private static String encryptLine(String json, String rawUrl) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(rawUrl.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hex.toString().getBytes(StandardCharsets.UTF_8), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(json.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String resourceText(String resource) throws IOException {
        try (InputStream in = StubServer.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) throw new IOException("missing class-path resource " + resource);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    // ---------------------------------------------------------------- files

    private void makeFiles() throws IOException {
        JsonObject spec = data.get("files");
        for (Map.Entry<String, JsonElement> e : spec.getAsJsonObject("png").entrySet()) {
            JsonArray a = e.getValue().getAsJsonArray();
            BufferedImage img = new BufferedImage(a.get(0).getAsInt(), a.get(1).getAsInt(), BufferedImage.TYPE_INT_RGB);
            int rgb = Color.decode(a.get(2).getAsString()).getRGB();
            for (int y = 0; y < img.getHeight(); y++) {
                for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            files.put(e.getKey(), out.toByteArray());
        }
        for (JsonElement name : spec.getAsJsonArray("apk")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("README.txt"));
                zip.write(("Stand-in APK " + name.getAsString() + " from the stub server; not installable.\n")
                        .getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            files.put(name.getAsString(), out.toByteArray());
        }
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        byte[] bytes = null;
        if (!path.contains("..")) {
            if (path.startsWith("/files/")) {
                bytes = files.get(path.substring("/files/".length()));
            } else {
                try (InputStream in = StubServer.class.getClassLoader().getResourceAsStream("stubs" + path)) {
                    if (in != null) bytes = in.readAllBytes();
                }
            }
        }
        if (bytes == null) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = path.endsWith(".png") ? "image/png"
                : path.endsWith(".apk") ? "application/vnd.android.package-archive"
                : path.endsWith(".mp4") ? "video/mp4"
                : path.endsWith(".m3u8") ? "application/vnd.apple.mpegurl"
                : path.endsWith(".ts") ? "video/mp2t"
                : "application/octet-stream";
        send(ex, 200, type, bytes);
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject envelope(int code, String message, JsonElement payload) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("data", payload);
        return o;
    }

    private static JsonObject ok(JsonElement payload) {
        return envelope(0, "success", payload);
    }

    /** {"list": [{id, title, cover}, ...]} */
    private static JsonObject listObject(JsonArray items) {
        JsonArray list = new JsonArray();
        for (JsonElement e : items) list.add(pick(e.getAsJsonObject(), "id", "title", "cover"));
        JsonObject o = new JsonObject();
        o.add("list", list);
        return o;
    }

    private static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.add(k, src.get(k));
        return o;
    }

    /** One page (1-based) of the array; a page past the end is empty. */
    private static JsonArray page(JsonArray all, int page, int size) {
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) out.add(all.get(i));
        return out;
    }

    /** The "page" query parameter; missing, unreadable or below 1 means page 1. */
    private static int pageOf(Map<String, String> q) {
        try {
            return Math.max(1, Integer.parseInt(q.getOrDefault("page", "1").trim()));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private static boolean contains(JsonArray array, String value) {
        return !value.isEmpty() && array.contains(new JsonPrimitive(value));
    }

    private static String headerOr(HttpExchange ex, String name, String fallback) {
        String v = ex.getRequestHeaders().getFirst(name);
        return v == null ? fallback : v.trim();
    }

    /** Makes relative URLs absolute: "media/…", "files/…", "proxy/…", "live/…" get the base prepended, "./" becomes the base. */
    private static JsonElement absolutize(JsonElement e, String base) {
        if (e == null || e.isJsonNull()) return e;
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            e.getAsJsonObject().entrySet().forEach(en -> o.add(en.getKey(), absolutize(en.getValue(), base)));
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            e.getAsJsonArray().forEach(x -> a.add(absolutize(x, base)));
            return a;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (!p.isString()) return p;
        String s = p.getAsString();
        if (s.equals("./")) return new JsonPrimitive(base);
        if (s.startsWith("media/") || s.startsWith("files/") || s.startsWith("proxy/") || s.startsWith("live/")) return new JsonPrimitive(base + s);
        return p;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            q.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static JsonObject loadJson(String resource) throws IOException {
        try (InputStream in = StubServer.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) throw new IOException("missing class-path resource " + resource);
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static void sendJson(HttpExchange ex, int status, JsonObject body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
        ex.sendResponseHeaders(status, head ? -1 : bytes.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
