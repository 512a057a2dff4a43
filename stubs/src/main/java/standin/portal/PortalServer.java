// Stand-in for the company's portal server (it commands the operating phones, so it is not rebuilt) and its QiNiu file store.
package standin.portal;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * One small HTTP server on 127.0.0.1, run in the same JVM as the app (tests, the start program).
 * Every request is recorded ({@link #requests()}). The data mapping is described in
 * stubs/portal/README.md:
 * <ul>
 * <li>GET path: payload of data/&lt;path&gt;.json wrapped in the envelope
 * {"succeed":true,"values":&lt;payload&gt;,"errmsg":0,"msgTime":"…"}, or data/&lt;path&gt;.raw sent as it
 * is; an unknown path under api/ or v1/ answers values []. Other unknown paths are the file store
 * (uploaded keys, data/files/&lt;key&gt;) and answer 404 when nothing is stored.</li>
 * <li>POST path: data/&lt;path&gt;.post.json (or .post.raw), else values "".</li>
 * <li>A data file named &lt;name&gt;@k=v&amp;k2=v2.json (.post.json, .raw) is chosen over &lt;name&gt;.json when every
 * k equals the request's query parameter, form field, top-level JSON body field or header of that name;
 * the one with most conditions wins.</li>
 * <li>Fixed behaviours: staff permission (data/_server/permission.json), login (data/_server/login.json),
 * the licence call GET .../LoginY3 (always refuses, clientstate 1, no data file), the QiNiu token
 * GET .../LoginToken/QiNiuGettoken and form upload POST / (data/_server/qiniu.json).</li>
 * </ul>
 */
public final class PortalServer {

    public static final String DEFAULT_DATA_DIR = "stubs/portal/data";

    private final File dataDir;
    private final List<RecordedRequest> requests = Collections.synchronizedList(new ArrayList<RecordedRequest>());
    private final Map<String, byte[]> storedFiles = new ConcurrentHashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    /** Data from the system property portal.data, else stubs/portal/data (relative to the working directory). */
    public PortalServer() {
        this(new File(System.getProperty("portal.data", DEFAULT_DATA_DIR)));
    }

    public PortalServer(File dataDir) {
        this.dataDir = dataDir;
    }

    /** Starts on any free port. */
    public PortalServer start() throws IOException {
        return start(0);
    }

    public synchronized PortalServer start(int port) throws IOException {
        if (server != null) return this;
        if (!dataDir.isDirectory()) {
            throw new IOException("portal data folder not found: " + dataDir.getAbsolutePath());
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "portal-standin");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
        executor = null;
    }

    public synchronized boolean isRunning() {
        return server != null;
    }

    public synchronized int getPort() {
        if (server == null) throw new IllegalStateException("portal stand-in not started");
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:&lt;port&gt;/ (QiNiu upload host and file domain, PERMISSION_URL). */
    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** http://127.0.0.1:&lt;port&gt;/api/ (ROOT_URL, LOCAL_URL). */
    public String apiUrl() {
        return baseUrl() + "api/";
    }

    public File dataDir() {
        return dataDir;
    }

    /** All requests so far, oldest first (a copy). */
    public List<RecordedRequest> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Requests to one path, e.g. "api/GetWeiChart/Myinfo_info" (leading and trailing "/" ignored). */
    public List<RecordedRequest> requests(String path) {
        String p = normalize(path);
        List<RecordedRequest> out = new ArrayList<>();
        for (RecordedRequest r : requests()) {
            if (r.path.equals(p)) out.add(r);
        }
        return out;
    }

    /** Forgets recorded requests and uploaded files. */
    public void clear() {
        requests.clear();
        storedFiles.clear();
    }

    /** Bytes stored under a key by a QiNiu form upload, or null. */
    public byte[] storedFile(String key) {
        return storedFiles.get(key);
    }

    // ---------------------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            String path = normalize(ex.getRequestURI().getPath());
            String rawQuery = ex.getRequestURI().getRawQuery();
            Headers h = ex.getRequestHeaders();
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> e : h.entrySet()) {
                if (e.getKey() != null && !e.getValue().isEmpty()) headers.put(e.getKey(), e.getValue().get(0));
            }
            String contentType = headers.containsKey("Content-Type") ? headers.get("Content-Type") : "";
            Map<String, String> form = new LinkedHashMap<>();
            Map<String, byte[]> fileParts = new LinkedHashMap<>();
            String bodyText;
            if (contentType.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
                parseMultipart(body, boundaryOf(contentType), form, fileParts);
                bodyText = "";
            } else {
                bodyText = new String(body, StandardCharsets.UTF_8);
                if (contentType.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
                    parsePairs(bodyText, form, true);
                }
            }
            Map<String, String> params = new LinkedHashMap<>();
            parsePairs(rawQuery, params, false);
            Map<String, Integer> sizes = new LinkedHashMap<>();
            for (Map.Entry<String, byte[]> e : fileParts.entrySet()) sizes.put(e.getKey(), e.getValue().length);
            RecordedRequest rec = new RecordedRequest(method, path, rawQuery, params, headers, bodyText, form, sizes);
            requests.add(rec);
            send(ex, route(rec, fileParts));
        } catch (Throwable t) {
            try {
                send(ex, new Reply(500, "text/plain; charset=utf-8", ("portal stand-in: " + t).getBytes(StandardCharsets.UTF_8)));
            } catch (IOException ignored) {
                // the reply had already begun
            }
        } finally {
            ex.close();
        }
    }

    private Reply route(RecordedRequest r, Map<String, byte[]> fileParts) throws IOException {
        String last = r.path.substring(r.path.lastIndexOf('/') + 1);
        boolean read = r.method.equals("GET") || r.method.equals("HEAD");
        if (read) {
            // The licence call: always refused, whatever the data folder holds.
            if (last.equalsIgnoreCase("LoginY3")) return licenceRefusal();
            if (r.path.toLowerCase(Locale.ROOT).endsWith("logintoken/qiniugettoken")) return qiniuToken(r);
            byte[] stored = storedFiles.get(r.path);
            if (stored == null) stored = readDataFile("files/" + r.path);
            if (stored != null) {
                return new Reply(200, guessType(r.path), stored);
            }
            Reply data = dataReply(r, false);
            if (data != null) return data;
            if (isPortalPath(r.path)) return envelope(true, "[]");
            return new Reply(404, "application/json", "{\"error\":\"no such file or directory\"}".getBytes(StandardCharsets.UTF_8));
        }
        if (r.path.toLowerCase(Locale.ROOT).endsWith("v1/stafflocal/staffpermission")) return permission(r);
        if (last.equalsIgnoreCase("LoginY3")) return login(r);
        if (r.path.isEmpty()) return upload(r, fileParts);
        Reply data = dataReply(r, true);
        return data != null ? data : envelope(true, "\"\"");
    }

    private static boolean isPortalPath(String path) {
        return path.startsWith("api/") || path.startsWith("v1/") || path.equals("api") || path.equals("v1");
    }

    // ---- start flow ------------------------------------------------------------------------------

    private Reply licenceRefusal() {
        JsonObject v = new JsonObject();
        v.addProperty("clientstate", 1);
        v.addProperty("ad_is_local", 1);
        v.addProperty("ad_local_url", "127.0.0.1:" + getPort());
        v.addProperty("ad_m_pc_maturity", timeText(System.currentTimeMillis() - 24L * 3600 * 1000));
        return envelope(true, v.toString());
    }

    /** data/_server/permission.json: {"granted":["account",…],"refusal":"message"}. */
    private Reply permission(RecordedRequest r) throws IOException {
        JsonObject cfg = serverConfig("permission.json");
        String account = jsonField(r.body, "merchant_accounts");
        if (account != null && cfg.has("granted")) {
            for (JsonElement e : cfg.getAsJsonArray("granted")) {
                if (account.equals(e.getAsString())) return envelope(true, "\"\"");
            }
        }
        return envelope(false, quote(optString(cfg, "refusal", "")));
    }

    /**
     * data/_server/login.json: {"accounts":[{"merchant_accounts":…,"merchant_password":…,"values":{…}}],
     * "refusal":"message"}.
     */
    private Reply login(RecordedRequest r) throws IOException {
        JsonObject cfg = serverConfig("login.json");
        String account = jsonField(r.body, "merchant_accounts");
        String password = jsonField(r.body, "merchant_password");
        if (account != null && password != null && cfg.has("accounts")) {
            for (JsonElement e : cfg.getAsJsonArray("accounts")) {
                JsonObject a = e.getAsJsonObject();
                if (account.equals(optString(a, "merchant_accounts", null))
                        && password.equals(optString(a, "merchant_password", null))) {
                    return envelope(true, a.get("values").toString());
                }
            }
        }
        return envelope(false, quote(optString(cfg, "refusal", "")));
    }

    // ---- QiNiu token and form upload ------------------------------------------------------------

    /** Token in QiNiu's form accessKey:sign:encodedPolicy, signed with data/_server/qiniu.json's secretKey. */
    private Reply qiniuToken(RecordedRequest r) throws IOException {
        JsonObject cfg = serverConfig("qiniu.json");
        String scope = r.header("scope");
        if (scope == null || scope.isEmpty()) scope = optString(cfg, "bucket", "standin");
        long seconds = cfg.has("tokenSeconds") ? cfg.get("tokenSeconds").getAsLong() : 3600;
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", scope);
        policy.addProperty("deadline", System.currentTimeMillis() / 1000 + seconds);
        String encoded = urlSafeBase64(policy.toString().getBytes(StandardCharsets.UTF_8));
        String token = optString(cfg, "accessKey", "standin-ak") + ":" + sign(cfg, encoded) + ":" + encoded;
        return new Reply(200, "text/plain; charset=utf-8", token.getBytes(StandardCharsets.UTF_8));
    }

    private Reply upload(RecordedRequest r, Map<String, byte[]> fileParts) throws IOException {
        JsonObject cfg = serverConfig("qiniu.json");
        String token = r.form.get("token");
        String[] parts = token == null ? new String[0] : token.split(":");
        if (parts.length != 3 || !parts[0].equals(optString(cfg, "accessKey", "standin-ak"))
                || !parts[1].equals(sign(cfg, parts[2]))) {
            return qiniuReply(401, "{\"error\":\"bad token\"}");
        }
        long deadline;
        try {
            String policy = new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8);
            deadline = JsonParser.parseString(policy).getAsJsonObject().get("deadline").getAsLong();
        } catch (RuntimeException e) {
            return qiniuReply(401, "{\"error\":\"bad token\"}");
        }
        if (deadline < System.currentTimeMillis() / 1000) return qiniuReply(401, "{\"error\":\"expired token\"}");
        byte[] data = fileParts.get("file");
        if (data == null) return qiniuReply(400, "{\"error\":\"file not specified\"}");
        String crc = r.form.get("crc32");
        if (crc != null && !crc.isEmpty()) {
            CRC32 c = new CRC32();
            c.update(data);
            if (!crc.equals(String.valueOf(c.getValue()))) return qiniuReply(406, "{\"error\":\"crc32 not match\"}");
        }
        String hash = etag(data);
        String key = r.form.containsKey("key") ? r.form.get("key") : hash;
        storedFiles.put(key, data);
        JsonObject answer = new JsonObject();
        answer.addProperty("key", key);
        answer.addProperty("hash", hash);
        return qiniuReply(200, answer.toString());
    }

    private static Reply qiniuReply(int status, String json) {
        Reply reply = new Reply(status, "application/json", json.getBytes(StandardCharsets.UTF_8));
        reply.headers.put("X-Reqid", UUID.randomUUID().toString().replace("-", ""));
        return reply;
    }

    private static String sign(JsonObject cfg, String encodedPolicy) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(optString(cfg, "secretKey", "standin-sk").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return urlSafeBase64(mac.doFinal(encodedPolicy.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** QiNiu's etag: url-safe base64 of 0x16 + SHA-1 (one 4 MB block) or 0x96 + SHA-1 of the block SHA-1s. */
    static String etag(byte[] data) {
        try {
            int block = 4 * 1024 * 1024;
            if (data.length <= block) {
                byte[] sha = MessageDigest.getInstance("SHA-1").digest(data);
                return urlSafeBase64(prefix((byte) 0x16, sha));
            }
            MessageDigest all = MessageDigest.getInstance("SHA-1");
            for (int off = 0; off < data.length; off += block) {
                MessageDigest one = MessageDigest.getInstance("SHA-1");
                one.update(data, off, Math.min(block, data.length - off));
                all.update(one.digest());
            }
            return urlSafeBase64(prefix((byte) 0x96, all.digest()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] prefix(byte first, byte[] rest) {
        byte[] out = new byte[rest.length + 1];
        out[0] = first;
        System.arraycopy(rest, 0, out, 1, rest.length);
        return out;
    }

    private static String urlSafeBase64(byte[] bytes) {
        return Base64.getUrlEncoder().encodeToString(bytes);
    }

    // ---- data files ------------------------------------------------------------------------------

    /** The data-file answer for a path (GET: .json/.raw, POST: .post.json/.post.raw), or null. */
    private Reply dataReply(RecordedRequest r, boolean post) throws IOException {
        if (r.path.isEmpty() || !safe(r.path)) return null;
        File base = new File(dataDir, r.path);
        File dir = base.getParentFile();
        String name = base.getName();
        String[] list = dir == null ? null : dir.list();
        if (list == null) return null;
        File best = null;
        int bestConditions = -1;
        for (String fileName : list) {
            String stem;
            if (fileName.endsWith(".json")) stem = fileName.substring(0, fileName.length() - 5);
            else if (fileName.endsWith(".raw")) stem = fileName.substring(0, fileName.length() - 4);
            else continue;
            boolean postFile = stem.endsWith(".post");
            if (postFile != post) continue;
            if (postFile) stem = stem.substring(0, stem.length() - 5);
            int conditions;
            if (stem.equals(name)) {
                conditions = 0;
            } else if (stem.startsWith(name + "@")) {
                conditions = matchConditions(stem.substring(name.length() + 1), r);
                if (conditions < 0) continue;
            } else {
                continue;
            }
            if (conditions > bestConditions || conditions == bestConditions && fileName.endsWith(".json")) {
                best = new File(dir, fileName);
                bestConditions = conditions;
            }
        }
        if (best == null || !best.isFile()) return null;
        byte[] content = Files.readAllBytes(best.toPath());
        if (best.getName().endsWith(".raw")) {
            String text = new String(content, StandardCharsets.UTF_8).trim();
            String type = text.startsWith("{") || text.startsWith("[") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8";
            return new Reply(200, type, content);
        }
        String payload = new String(content, StandardCharsets.UTF_8).trim();
        if (payload.isEmpty()) payload = "null";
        try {
            JsonParser.parseString(payload);
        } catch (RuntimeException e) {
            throw new IOException("bad JSON in " + best + ": " + e.getMessage(), e);
        }
        return envelope(true, payload);
    }

    /** Number of conditions if all of "k=v&k2=v2" hold for the request, else -1. */
    private static int matchConditions(String conditions, RecordedRequest r) {
        int n = 0;
        for (String c : conditions.split("&")) {
            if (c.isEmpty()) continue;
            int eq = c.indexOf('=');
            String k = percentDecode(eq < 0 ? c : c.substring(0, eq));
            String v = eq < 0 ? "" : percentDecode(c.substring(eq + 1));
            if (!v.equals(r.value(k))) return -1;
            n++;
        }
        return n;
    }

    private byte[] readDataFile(String relative) throws IOException {
        if (!safe(relative)) return null;
        File f = new File(dataDir, relative);
        return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
    }

    private JsonObject serverConfig(String name) throws IOException {
        byte[] b = readDataFile("_server/" + name);
        if (b == null) return new JsonObject();
        return JsonParser.parseString(new String(b, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static boolean safe(String path) {
        for (String seg : path.split("/")) {
            if (seg.equals("..")) return false;
        }
        return true;
    }

    // ---- replies and parsing ---------------------------------------------------------------------

    private static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private static Reply envelope(boolean succeed, String valuesJson) {
        String json = "{\"succeed\":" + succeed + ",\"values\":" + valuesJson + ",\"errmsg\":0,\"msgTime\":"
                + quote(timeText(System.currentTimeMillis())) + "}";
        return new Reply(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, Reply reply) throws IOException {
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        for (Map.Entry<String, String> e : reply.headers.entrySet()) ex.getResponseHeaders().set(e.getKey(), e.getValue());
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(reply.status, head || reply.body.length == 0 ? -1 : reply.body.length);
        if (!head && reply.body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        }
    }

    private static String timeText(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    private static String quote(String s) {
        return new com.google.gson.JsonPrimitive(s).toString();
    }

    private static String optString(JsonObject o, String key, String fallback) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? fallback : e.getAsString();
    }

    private static String jsonField(String body, String key) {
        try {
            JsonElement e = JsonParser.parseString(body);
            if (!e.isJsonObject()) return null;
            JsonElement v = e.getAsJsonObject().get(key);
            return v == null || v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String normalize(String path) {
        if (path == null) return "";
        String p = path;
        while (p.startsWith("/")) p = p.substring(1);
        while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p;
    }

    private static String guessType(String path) {
        String t = URLConnection.guessContentTypeFromName(path);
        return t != null ? t : "application/octet-stream";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Query strings (the app does not encode them) are percent-decoded only; forms also turn "+" into " ". */
    private static void parsePairs(String text, Map<String, String> into, boolean form) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k, form), decode(v, form));
        }
    }

    private static String decode(String s, boolean form) {
        if (!form) return percentDecode(s);
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String percentDecode(String s) {
        if (s.indexOf('%') < 0) return s;
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String boundaryOf(String contentType) {
        for (String part : contentType.split(";")) {
            String p = part.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                String b = p.substring(9);
                if (b.startsWith("\"") && b.endsWith("\"") && b.length() >= 2) b = b.substring(1, b.length() - 1);
                return b;
            }
        }
        return null;
    }

    /** multipart/form-data: text parts into fields, parts with a filename into files. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> fields, Map<String, byte[]> files) {
        if (boundary == null) return;
        byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, first, 0);
        if (pos < 0) return;
        pos += first.length;
        while (pos + 2 <= body.length) {
            if (body[pos] == '-' && body[pos + 1] == '-') return;
            int headersStart = pos + 2; // after CRLF
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd < 0) return;
            String partHeaders = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            int contentStart = headersEnd + 4;
            int next = indexOf(body, delimiter, contentStart);
            if (next < 0) return;
            byte[] content = new byte[next - contentStart];
            System.arraycopy(body, contentStart, content, 0, content.length);
            String name = null;
            boolean isFile = false;
            for (String line : partHeaders.split("\r\n")) {
                if (!line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) continue;
                name = dispositionParam(line, "name");
                isFile = dispositionParam(line, "filename") != null;
            }
            if (name != null) {
                if (isFile) files.put(name, content);
                else fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next + delimiter.length;
        }
    }

    private static String dispositionParam(String line, String key) {
        for (String part : line.split(";")) {
            String p = part.trim();
            if (p.startsWith(key + "=")) {
                String v = p.substring(key.length() + 1);
                if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) v = v.substring(1, v.length() - 1);
                return v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    /** One request as the stand-in received it. */
    public static final class RecordedRequest {
        public final String method;
        /** Decoded path without leading or trailing "/", e.g. "api/GetWeiChart/Myinfo_info". */
        public final String path;
        /** Raw query string, or null. */
        public final String query;
        /** Query parameters (percent-decoded). */
        public final Map<String, String> params;
        /** Request headers (first value; names case-insensitive). */
        public final Map<String, String> headers;
        /** Body text (UTF-8); "" for multipart bodies. */
        public final String body;
        /** Form fields: url-encoded bodies and the text parts of multipart bodies. */
        public final Map<String, String> form;
        /** Multipart file parts: field name to size in bytes. */
        public final Map<String, Integer> fileSizes;
        public final long time = System.currentTimeMillis();

        RecordedRequest(String method, String path, String query, Map<String, String> params,
                        Map<String, String> headers, String body, Map<String, String> form, Map<String, Integer> fileSizes) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.params = Collections.unmodifiableMap(params);
            this.headers = Collections.unmodifiableMap(headers);
            this.body = body;
            this.form = Collections.unmodifiableMap(form);
            this.fileSizes = Collections.unmodifiableMap(fileSizes);
        }

        public String param(String name) {
            return params.get(name);
        }

        public String header(String name) {
            return headers.get(name);
        }

        /** The access token, whether sent as query parameter or header. */
        public String accessToken() {
            String t = params.get("access_token");
            return t != null ? t : headers.get("access_token");
        }

        /** Top-level field of a JSON object body, as text (null if absent or not JSON). */
        public String jsonField(String name) {
            return PortalServer.jsonField(body, name);
        }

        /** Query parameter, form field, top-level JSON body field or header of that name, in that order. */
        String value(String name) {
            String v = params.get(name);
            if (v == null) v = form.get(name);
            if (v == null) v = jsonField(name);
            if (v == null) v = headers.get(name);
            return v;
        }

        @Override
        public String toString() {
            return method + " /" + path + (query != null ? "?" + query : "") + (body.isEmpty() ? "" : " " + body);
        }
    }

    /** Runs the stand-in alone: java standin.portal.PortalServer [port] [dataDir]. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        PortalServer s = args.length > 1 ? new PortalServer(new File(args[1])) : new PortalServer();
        s.start(port);
        System.out.println("portal stand-in at " + s.baseUrl() + " (data " + s.dataDir().getAbsolutePath() + ")");
    }
}
