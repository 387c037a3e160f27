// Stand-in for the app's backend server (which can't be had), written from the app's callers.
// HTTP server (JDK com.sun.net.httpserver) on 127.0.0.1: the /api/ endpoints (Api), the help pages and the
// update download. Run: java -cp <classes> [-Dconfig.aesKey=<b64>] backend.BackendServer --port 8080
//   --data <data.json> --workdir <dir> [--aes-key <b64>]   (port 0 = a free port)
// In-process (tests): BackendServer s = BackendServer.start(port, dataFile, workDir, aesKeyBase64); ... s.stop();
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {
    private static final String HELP_INDEX = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
        + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>Help</title></head>\n<body>\n"
        + "<h1>Help</h1>\n<p>Sign in or register, pick a server on the home screen and tap connect.</p>\n"
        + "<p>Membership time is shown under Member; the traffic used is shown on the home screen.</p>\n"
        + "<ul>\n<li><a href=\"/help/faq.html\">Frequently asked questions</a></li>\n"
        + "<li><a href=\"https://www.example.com/\">Project website</a></li>\n</ul>\n</body></html>\n";
    private static final String HELP_FAQ = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
        + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>FAQ</title></head>\n<body>\n"
        + "<h1>Frequently asked questions</h1>\n<h2>Why can I not connect?</h2>\n"
        + "<p>Connecting needs an active membership; check its expiry under Member.</p>\n"
        + "<h2>How do I move my account to a new phone?</h2>\n"
        + "<p>Unbind the device under Profile on the old phone, then sign in on the new one. "
        + "Unbinding is possible once per cooldown period.</p>\n"
        + "<p><a href=\"/help/index.html\">Back to help</a></p>\n</body></html>\n";

    final Store store;
    final DataFile data;
    final Crypto crypto;
    final Captchas captchas = new Captchas();
    final Mailer mailer;
    final byte[] aesKey;
    final Api api = new Api(this);
    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(8);
    private volatile Long tokenTtlOverride;
    private volatile Long unbindCooldownOverride;

    private BackendServer(int port, Path dataFile, Path workDir, String aesKeyBase64) throws IOException {
        System.setProperty("java.awt.headless", "true");
        if (aesKeyBase64 == null || aesKeyBase64.isBlank()) throw new IllegalArgumentException("config.aesKey not set");
        aesKey = Base64.getDecoder().decode(aesKeyBase64.trim());
        if (aesKey.length != 32) throw new IllegalArgumentException("config.aesKey must be Base64 of 32 bytes");
        Files.createDirectories(workDir);
        Path secretFile = workDir.resolve("jwt-secret");
        if (!Files.isRegularFile(secretFile)) Files.writeString(secretFile, Crypto.randomHex(32));
        crypto = new Crypto(Files.readString(secretFile).trim().getBytes(StandardCharsets.US_ASCII));
        mailer = new Mailer(workDir.resolve("backend.log"));
        store = new Store(workDir.resolve("users.json"));
        data = new DataFile(dataFile);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    public static BackendServer start(int port, Path dataFile, Path workDir, String aesKeyBase64) throws IOException {
        BackendServer s = new BackendServer(port, dataFile, workDir, aesKeyBase64);
        s.server.start();
        s.mailer.log("START listening on " + s.baseUrl() + " data=" + dataFile.toAbsolutePath());
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        mailer.log("STOP");
    }

    // ---- in-process API for Java test code only (no HTTP path, data field or option reaches these) ----

    /** The last registration code mailed to this address (read from the log), or null. */
    public String lastEmailCode(String email) {
        return mailer.lastCode("register", email);
    }

    /** The last password-reset code mailed to this address (read from the log), or null. */
    public String lastResetCode(String email) {
        return mailer.lastCode("reset", email);
    }

    /** The answer of a captcha not yet checked, or null. */
    public String captchaAnswer(String captchaId) {
        return captchas.answer(captchaId);
    }

    public void setTokenTtlSeconds(long seconds) {
        tokenTtlOverride = seconds;
    }

    public void setUnbindCooldownSeconds(long seconds) {
        unbindCooldownOverride = seconds;
    }

    long tokenTtlSeconds() {
        Long o = tokenTtlOverride;
        return o != null ? o : data.setting("tokenTtlSeconds", 3600);
    }

    long unbindCooldownSeconds() {
        Long o = unbindCooldownOverride;
        return o != null ? o : data.setting("unbindCooldownSeconds", 7 * 24 * 3600);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        int status = 200;
        try {
            data.reloadIfChanged();
            if (path.startsWith("/api/")) {
                Map<String, Object> body = "POST".equals(method)
                    ? Json.parseObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                    : new LinkedHashMap<>();
                Object r = api.handle(method, path, query(ex.getRequestURI().getRawQuery()), body, ex);
                if (r instanceof String) send(ex, 200, "text/plain; charset=utf-8", ((String) r).getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "application/json; charset=utf-8", Json.write(r).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/help/index.html") || path.equals("/help/faq.html")) {
                String page = path.endsWith("faq.html") ? HELP_FAQ : HELP_INDEX;
                send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/download/") && data.download(path.substring(10)) != null) {
                send(ex, 200, "application/vnd.android.package-archive", data.download(path.substring(10)));
            } else {
                throw new ApiError(404, "NOT_FOUND", "Not found: " + path);
            }
        } catch (ApiError e) {
            status = e.status;
            sendQuietly(ex, e.status, Json.write(e.body));
        } catch (IllegalArgumentException e) {
            status = 400;
            sendQuietly(ex, 400, Json.write(Json.obj("error", "Bad request: " + e.getMessage(), "code", "INVALID_REQUEST")));
        } catch (Exception e) {
            status = 500;
            e.printStackTrace();
            sendQuietly(ex, 500, Json.write(Json.obj("error", "Internal error: " + e)));
        } finally {
            mailer.log("HTTP " + method + " " + path + " -> " + status);
            ex.close();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void sendQuietly(HttpExchange ex, int status, String json) {
        try {
            send(ex, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
            // the client went away
        }
    }

    public static void main(String[] args) throws Exception {
        int port = 8080;
        Path dataFile = Path.of("data.json");
        Path workDir = Path.of("backend-work");
        String aesKey = System.getProperty("config.aesKey");
        for (int k = 0; k + 1 < args.length; k += 2) {
            switch (args[k]) {
                case "--port": port = Integer.parseInt(args[k + 1]); break;
                case "--data": dataFile = Path.of(args[k + 1]); break;
                case "--workdir": workDir = Path.of(args[k + 1]); break;
                case "--aes-key": aesKey = args[k + 1]; break;
                default: throw new IllegalArgumentException("unknown option " + args[k]);
            }
        }
        BackendServer s = start(port, dataFile, workDir, aesKey);
        System.out.println("backend stand-in ready at " + s.baseUrl());
    }
}
