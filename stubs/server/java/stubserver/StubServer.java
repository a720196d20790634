// Stand-in for the conference API server (not the real one): HTTP transport, start/stop and test hooks.
package stubserver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Serves /api/&lt;name&gt; (also under /eventApps/api/ and /belroVik_eventApps/api/), the getFile form that
 * APIService.getFileUrl builds, and /files/&lt;name&gt;. Every API answer is HTTP 200 with the result envelope.
 */
public final class StubServer {

    /** An API handler: returns the answer's fields next to "result", or throws ApiError. */
    interface Endpoint {
        Map<String, Object> handle(Req r);
    }

    /** A failed call: the code and readable message go into the result envelope. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** An uploaded file part. */
    static final class Upload {
        final String filename;
        final byte[] bytes;

        Upload(String filename, byte[] bytes) {
            this.filename = filename;
            this.bytes = bytes;
        }
    }

    /** One API request: parameters from the query string and the body, uploads, and the session checks. */
    static final class Req {
        final Store st;
        final Map<String, String> params = new HashMap<>();
        final Map<String, Upload> files = new HashMap<>();
        String message = "Success";

        Req(Store st) {
            this.st = st;
        }

        /** The parameter, or "" when absent. */
        String p(String k) {
            String v = params.get(k);
            return v == null ? "" : v;
        }

        /** The logged-in member; code -2 when the session key is unknown or belongs to another member. */
        Map<String, Object> me() {
            String owner = st.sessions.get(p("sessionkey"));
            if (owner == null || !owner.equals(p("m_id")))
                throw new ApiError(-2, "Your session has expired. Please sign in again.");
            return Store.find(st.members, owner);
        }

        /** The event of event_id, which the logged-in member must be admitted to. */
        Map<String, Object> ev() {
            Map<String, Object> me = me();
            Map<String, Object> event = st.event(p("event_id"));
            if (event == null || !Store.admitted(me, Store.s(event, "id")))
                throw new ApiError(-3, "You are not a participant of this event.");
            return event;
        }
    }

    private static final Map<String, Endpoint> ENDPOINTS = new HashMap<>();

    static {
        ShellApi.register(ENDPOINTS);
        FeedApi.register(ENDPOINTS);
        ContentApi.register(ENDPOINTS);
    }

    private final Store store;
    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, String> failing = new java.util.concurrent.ConcurrentHashMap<>();
    private volatile String failingNext;

    private StubServer(Store store, HttpServer http) {
        this.store = store;
        this.http = http;
        this.pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http.createContext("/", this::handle);
        http.setExecutor(pool);
    }

    /** Starts on 127.0.0.1 (port 0 picks a free port) with the seed file stubs/server/seed.json, or -Dstubserver.seed. */
    public static StubServer start(int port) throws IOException {
        File seed = new File(System.getProperty("stubserver.seed", "stubs/server/seed.json"));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        StubServer server = new StubServer(new Store(seed), http);
        server.store.base = "http://127.0.0.1:" + http.getAddress().getPort();
        http.start();
        return server;
    }

    public String baseUrl() {
        return store.base;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] a) throws IOException {
        StubServer server = start(Integer.parseInt(System.getProperty("stubserver.port", "8123")));
        System.out.println(server.baseUrl());
    }

    // ---- test hooks -----------------------------------------------------------------------------

    /** Sets what getAppsVersion answers. */
    public void setAppVersion(String hardVersion, String softVersion, int sessionExpiryHour) {
        synchronized (store) {
            store.appsVersion.put("hard_version", hardVersion);
            store.appsVersion.put("soft_version", softVersion);
            store.sessionExpiryHour = sessionExpiryHour;
        }
    }

    /** Sets what GetSystemMessage answers: the notice above the login form, and the maintenance lock. */
    public void setSystemMessage(String messageEn, boolean maintenance, String maintenanceMessageEn) {
        synchronized (store) {
            store.systemMessage.put("message_en", messageEn);
            store.systemMessage.put("isMaintenance", maintenance ? "1" : "0");
            store.systemMessage.put("maintenanceMessage_en", maintenanceMessageEn);
        }
    }

    /** Ends every session on the server side, so the next call with an old key gets code -2. */
    public void expireSessions() {
        synchronized (store) {
            store.sessions.clear();
        }
    }

    /** Makes every later call of the named API fail with code 0 and this message. */
    public void failApi(String name, String message) {
        failing.put(name, message);
    }

    /** Makes getMenuLabel answer without its menu_label object. */
    public void dropMenuLabel() {
        synchronized (store) {
            store.noMenuLabel = true;
        }
    }

    /** Makes the next call of that API with that "type" parameter fail, answering a second late (after the others). */
    public void failNext(String api, String type) {
        failingNext = api + "/" + type;
    }

    /** The push token that setToken stored for the member, or null. */
    public String pushToken(String memberId) {
        synchronized (store) {
            Object t = Store.find(store.members, memberId).get("push_token");
            return t == null ? null : t.toString();
        }
    }

    // ---- transport ------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
                return;
            }
            String name = path.replaceFirst("^/(belroVik_eventApps/|eventApps/)?api/", "").replaceAll("/+$", "");
            if (name.equals("getFile")) {
                String q = ex.getRequestURI().getRawQuery();
                int i = q == null ? -1 : q.indexOf("file=");
                serveFile(ex, i < 0 ? "" : q.substring(i + 5));
                return;
            }
            if (name.equals(path)) {
                send(ex, 404, "text/plain; charset=UTF-8", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Endpoint endpoint = ENDPOINTS.getOrDefault(name, x -> {
                throw new ApiError(0, "Unknown API: " + name);
            });
            Req r = new Req(store);
            parse(ex, r);
            Map<String, Object> body = new LinkedHashMap<>();
            Map<String, Object> result = new LinkedHashMap<>();
            body.put("result", result);
            try {
                if ((name + "/" + r.p("type")).equals(failingNext)) {
                    failingNext = null;
                    Thread.sleep(1000);
                    throw new ApiError(0, "The list could not be loaded.");
                }
                Map<String, Object> answer;
                if (failing.containsKey(name)) throw new ApiError(0, failing.get(name));
                synchronized (store) {
                    answer = endpoint.handle(r);
                }
                result.put("code", 1);
                result.put("message", r.message);
                result.put("sys_message", "");
                if (answer != null) body.putAll(answer);
            } catch (ApiError e) {
                result.put("code", e.code);
                result.put("message", e.getMessage());
                result.put("sys_message", name + ": " + e.getMessage());
            } catch (Exception e) {
                result.put("code", 0);
                result.put("message", "The request could not be processed.");
                result.put("sys_message", name + ": " + e);
            }
            send(ex, 200, "application/json; charset=UTF-8", Store.JSON.writeValueAsBytes(body));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain; charset=UTF-8", e.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Serves a stored or generated file; the name may be a bare name, a URL on this server, or a nested getFile URL. */
    private void serveFile(HttpExchange ex, String ref) throws IOException {
        while (ref.contains("getFile") && ref.contains("file=")) ref = ref.substring(ref.indexOf("file=") + 5);
        ref = ref.substring(ref.lastIndexOf('/') + 1);
        byte[] data;
        synchronized (store) {
            data = store.file(ref);
            if (data == null && ref.contains("%")) data = store.file(decode(ref));
        }
        if (data == null) {
            send(ex, 404, "text/plain; charset=UTF-8", ("No such file: " + ref).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String ext = ref.substring(ref.lastIndexOf('.') + 1).toLowerCase();
        String type;
        switch (ext) {
            case "png": case "gif": type = "image/png"; break;
            case "jpg": case "jpeg": type = "image/jpeg"; break;
            case "pdf": type = "application/pdf"; break;
            case "mp4": type = "video/mp4"; break;
            case "doc": type = "application/msword"; break;
            case "ppt": type = "application/vnd.ms-powerpoint"; break;
            case "xls": type = "application/vnd.ms-excel"; break;
            case "csv": type = "text/csv"; break;
            default: type = "application/octet-stream";
        }
        send(ex, 200, type, data);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : data.length);
        if (!head) try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private static void parse(HttpExchange ex, Req r) throws IOException {
        form(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (type.toLowerCase().startsWith("multipart/") && boundary.find()) {
            multipart(body, boundary.group(1), r);
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8), r.params);
        }
        String data = r.params.get("data");
        if (data != null && data.trim().startsWith("{")) {
            // setSurvey, setWebRegistration and CancelWebRegistration carry the session inside data.result.
            try {
                for (Map.Entry<String, Object> e : Store.m(Store.parse(data), "result").entrySet())
                    r.params.putIfAbsent(e.getKey(), String.valueOf(e.getValue()));
            } catch (ApiError e) {
                // The endpoint reads data itself and reports it.
            }
        }
    }

    private static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = decode(i < 0 ? pair : pair.substring(0, i));
            if (!k.isEmpty()) into.put(k, i < 0 ? "" : decode(pair.substring(i + 1)));
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** Splits a multipart/form-data body: text parts become parameters, parts with a filename become uploads. */
    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') start += 2;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next >= start + 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
            int headEnd = indexOf(body, blank, start);
            if (headEnd >= 0 && headEnd + 4 <= end) {
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, headEnd + 4, end);
                Matcher name = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"").matcher(head);
                Matcher file = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(head);
                Matcher charset = Pattern.compile("(?i)charset=\"?([\\w-]+)").matcher(head);
                if (name.find()) {
                    if (file.find()) {
                        r.files.put(name.group(1), new Upload(file.group(1), content));
                    } else {
                        Charset cs = StandardCharsets.UTF_8;
                        try {
                            if (charset.find()) cs = Charset.forName(charset.group(1));
                        } catch (RuntimeException e) {
                            cs = StandardCharsets.UTF_8;
                        }
                        r.params.put(name.group(1), new String(content, cs));
                    }
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
