/*
 * Stand-in for the conference server (and for Google's geocoding/Places), written for tests and the
 * start: serves the app's API, its URL config and the data's files over HTTP (port 80) and HTTPS
 * (port 443) from a JSON data file, on the JDK's com.sun.net.httpserver.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Entry points and HTTP plumbing of the stand-in server. One handler serves every route on both
 * servers:
 * <ul>
 * <li>{@code POST .../v3/door/<method>} and {@code .../v3/conference/<method>}: the API
 * ({@link DoorApi}, {@link ConferenceApi});</li>
 * <li>{@code GET /config.json}: the app's URL config;</li>
 * <li>{@code GET /files/...}: the files the data names;</li>
 * <li>{@code GET /maps/api/...}: the Google stand-in ({@link GoogleStandIn}).</li>
 * </ul>
 * System properties: standin.httpPort (80), standin.httpsPort (443), standin.bind (127.0.0.1),
 * standin.keystore (stubs/net/standin.p12), standin.keystore.password (standin), standin.log.
 */
public final class StandInServer {

    /** Path of an API call: anything ending in /v3/door/NAME or /v3/conference/NAME. */
    private static final Pattern API_PATH = Pattern.compile("(?:/.*)?/v3/(door|conference)/([^/]+)/?");

    private static HttpServer sHttp;
    private static HttpsServer sHttps;
    private static ExecutorService sExecutor;
    private static String sBase;
    private static Store sStore;
    private static volatile boolean sLog = Boolean.getBoolean("standin.log");

    private StandInServer() {
    }

    /**
     * Starts the servers on the first call in this JVM (HTTP on port 80, HTTPS on port 443, both
     * serving every route), then (re)loads the data file and resets all state.
     *
     * @param aDataFile path of the JSON data file; the files it names are relative to its folder
     * @return the API base URI for the app's config, "http://localhost"
     */
    public static synchronized String start(final String aDataFile) {
        final Path dataFile = Paths.get(aDataFile).toAbsolutePath().normalize();
        try {
            if (sHttp == null) {
                startServers(dataFile);
            }
            sStore = new Store(dataFile, sBase);
        } catch (IOException | GeneralSecurityException | InterruptedException e) {
            throw new IllegalStateException("Stand-in server could not start: " + e, e);
        }
        log("loaded " + dataFile + ", API base " + sBase);
        return sBase;
    }

    /**
     * @return the server's mutable state as JSON: registered attendees, guests, device tokens,
     *         agenda, read flags, deleted updates and marked resources per user id, added posts,
     *         sessions and password recoveries
     */
    public static synchronized String stateJson() {
        return sStore == null ? "{}" : sStore.stateJson();
    }

    /** Stops both servers, so that a later {@link #start} binds them again. */
    public static synchronized void stop() {
        if (sHttp != null) {
            sHttp.stop(0);
            sHttps.stop(0);
            sExecutor.shutdownNow();
            sHttp = null;
            sHttps = null;
            sStore = null;
        }
    }

    /**
     * Starts with args[0] (default stubs/data/conference.json), logs every request and keeps
     * running.
     */
    public static void main(final String[] args) throws InterruptedException {
        sLog = true;
        final String uri = start(args.length > 0 ? args[0] : "stubs/data/conference.json");
        System.err.println("stand-in server running; API base " + uri + " (Ctrl-C to stop)");
        new CountDownLatch(1).await();
    }

    // ---------------------------------------------------------------- servers

    /** Binds and starts both servers. */
    private static void startServers(final Path aDataFile)
            throws IOException, GeneralSecurityException, InterruptedException {
        final int httpPort = Integer.getInteger("standin.httpPort", 80);
        final int httpsPort = Integer.getInteger("standin.httpsPort", 443);
        final String bind = System.getProperty("standin.bind", "127.0.0.1");
        final SSLContext ssl = sslContext(aDataFile);
        final HttpServer http = HttpServer.create(new InetSocketAddress(bind, httpPort), 50);
        final HttpsServer https;
        try {
            https = HttpsServer.create(new InetSocketAddress(bind, httpsPort), 50);
        } catch (IOException e) {
            http.stop(0);
            throw e;
        }
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        final ExecutorService executor = Executors.newCachedThreadPool(r -> {
            final Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        for (final HttpServer s : new HttpServer[] {http, https}) {
            s.createContext("/", StandInServer::serve);
            s.setExecutor(executor);
        }
        // A thread inherits the daemon flag of the thread that creates it; starting the servers
        // from a daemon thread makes their dispatcher threads daemons, so a test JVM can exit.
        final Thread starter = new Thread(() -> {
            http.start();
            https.start();
        }, "standin-start");
        starter.setDaemon(true);
        starter.start();
        starter.join();
        sHttp = http;
        sHttps = https;
        sExecutor = executor;
        sBase = "http://localhost" + (httpPort == 80 ? "" : ":" + httpPort);
    }

    /** @return the TLS context of the HTTPS server, from the keystore of standin.keystore */
    private static SSLContext sslContext(final Path aDataFile) throws IOException, GeneralSecurityException {
        Path keystore = Paths.get(System.getProperty("standin.keystore", "stubs/net/standin.p12"));
        if (!Files.isRegularFile(keystore) && System.getProperty("standin.keystore") == null
                && aDataFile.getParent() != null && aDataFile.getParent().getParent() != null) {
            // run from another folder: try stubs/net beside stubs/data
            keystore = aDataFile.getParent().getParent().resolve("net/standin.p12");
        }
        final char[] password = System.getProperty("standin.keystore.password", "standin").toCharArray();
        final KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            ks.load(in, password);
        }
        final KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        final SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    // ---------------------------------------------------------------- requests

    /** One parsed request. */
    static final class Req {
        /** HTTP method. */
        final String method;
        /** Decoded path. */
        final String path;
        /** Host header without port, lowercase. */
        final String host;
        /** Decoded query parameters. */
        final Map<String, String> query;
        /** Body parameters: the JSON object of the multipart "data" part (or of a plain JSON body). */
        final ObjectNode params;
        private final Headers mHeaders;

        /** Reads the request line, headers and body. */
        Req(final HttpExchange aExchange) throws IOException {
            method = aExchange.getRequestMethod().toUpperCase(Locale.ROOT);
            path = aExchange.getRequestURI().getPath();
            mHeaders = aExchange.getRequestHeaders();
            final String h = mHeaders.getFirst("Host");
            host = h == null ? "" : h.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            query = parseQuery(aExchange.getRequestURI().getRawQuery());
            final byte[] body;
            try (InputStream in = aExchange.getRequestBody()) {
                body = in.readAllBytes();
            }
            params = parseBody(new String(body, StandardCharsets.UTF_8), mHeaders.getFirst("Content-Type"));
        }

        /**
         * @return a parameter as text: from the body (numbers as their text), else from the query;
         *         null when absent or JSON null
         */
        String param(final String aName) {
            final JsonNode v = params.get(aName);
            if (v != null && !v.isNull()) {
                return v.isValueNode() ? v.asText() : v.toString();
            }
            return query.get(aName);
        }

        /** @return the first value of a request header, or null */
        String header(final String aName) {
            return mHeaders.getFirst(aName);
        }

        /** @return the decoded parameters of a query string or form body */
        static Map<String, String> parseQuery(final String aRaw) {
            final Map<String, String> map = new LinkedHashMap<>();
            if (aRaw == null || aRaw.isEmpty()) {
                return map;
            }
            for (final String pair : aRaw.split("&")) {
                final int eq = pair.indexOf('=');
                final String k = eq < 0 ? pair : pair.substring(0, eq);
                final String v = eq < 0 ? "" : pair.substring(eq + 1);
                try {
                    map.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8),
                            URLDecoder.decode(v, StandardCharsets.UTF_8));
                } catch (IllegalArgumentException e) {
                    map.putIfAbsent(k, v);
                }
            }
            return map;
        }

        /**
         * Reads the body parameters. The app sends
         * {@code --********\r\nContent-Disposition: form-data; name="data";\r\n\r\n<JSON>\r\n--********--\r\n}:
         * the JSON is the text between the first blank line and the closing boundary. A bare JSON
         * body and a form-urlencoded body are accepted too.
         */
        private static ObjectNode parseBody(final String aBody, final String aType) {
            String text = aBody;
            if (aType != null && aType.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
                final ObjectNode o = Store.obj();
                parseQuery(text.trim()).forEach(o::put);
                return o;
            }
            final int start = text.indexOf("\r\n\r\n");
            if (text.startsWith("--") && start >= 0) {
                final int end = text.lastIndexOf("\r\n--");
                text = text.substring(start + 4, end > start ? end : text.length());
            }
            text = text.trim();
            if (text.isEmpty()) {
                return Store.obj();
            }
            try {
                final JsonNode n = Store.JSON.readTree(text);
                if (n != null && n.isObject()) {
                    return (ObjectNode) n;
                }
            } catch (IOException e) {
                // reported below
            }
            throw ApiError.badRequest("The request body is not a JSON object");
        }
    }

    /** An answer: status, content type and body. */
    static final class Reply {
        /** HTTP status. */
        final int status;
        /** Content-Type. */
        final String type;
        /** Body bytes. */
        final byte[] body;

        /** Makes a reply. */
        Reply(final int aStatus, final String aType, final byte[] aBody) {
            status = aStatus;
            type = aType;
            body = aBody;
        }

        /** @return a JSON reply */
        static Reply json(final int aStatus, final JsonNode aBody) {
            return new Reply(aStatus, "application/json; charset=utf-8",
                    aBody.toString().getBytes(StandardCharsets.UTF_8));
        }

        /** @return the error envelope {"success":false,"error":{"code":..,"description":..}} */
        static Reply error(final int aStatus, final int aCode, final String aDescription) {
            final ObjectNode o = Store.obj().put("success", false);
            o.putObject("error").put("code", aCode).put("description", aDescription);
            return json(aStatus, o);
        }
    }

    /** Handles one exchange on either server. */
    private static void serve(final HttpExchange aExchange) throws IOException {
        Reply reply;
        String what = aExchange.getRequestMethod() + " " + aExchange.getRequestURI();
        try {
            final Req req = new Req(aExchange);
            synchronized (StandInServer.class) {
                reply = route(req);
            }
        } catch (ApiError e) {
            reply = Reply.error(e.status, e.code, e.getMessage());
        } catch (RuntimeException | IOException e) {
            reply = Reply.error(500, 500, "Stand-in server failure: " + e);
            e.printStackTrace();
        }
        log(what + " -> " + reply.status + (reply.type.startsWith("application/json") && reply.body.length < 400
                ? " " + new String(reply.body, StandardCharsets.UTF_8) : ""));
        aExchange.getResponseHeaders().set("Content-Type", reply.type);
        final boolean noBody = reply.body.length == 0 || "HEAD".equals(aExchange.getRequestMethod());
        aExchange.sendResponseHeaders(reply.status, noBody ? -1 : reply.body.length);
        if (!noBody) {
            try (OutputStream out = aExchange.getResponseBody()) {
                out.write(reply.body);
            }
        }
        aExchange.close();
    }

    /** Picks the route of a request. Runs under the class lock. */
    private static Reply route(final Req aReq) throws IOException {
        final Store store = sStore;
        if (store == null) {
            return Reply.error(503, 503, "No data loaded");
        }
        final String path = aReq.path;
        if (path.equals("/config.json")) {
            return Reply.json(200, urlConfig());
        }
        if (path.startsWith("/files/")) {
            return file(store, path);
        }
        if (path.startsWith("/maps/api/")) {
            return Reply.json(200, GoogleStandIn.answer(store, aReq));
        }
        final Matcher m = API_PATH.matcher(path);
        if (!m.matches()) {
            return Reply.error(404, 404, "No such path: " + path);
        }
        final String name = m.group(2).toLowerCase(Locale.ROOT);
        try {
            final ObjectNode result = m.group(1).equals("door")
                    ? DoorApi.call(store, name, aReq)
                    : ConferenceApi.call(store, name, aReq);
            final ObjectNode envelope = Store.obj().put("success", true);
            envelope.set("result", result);
            return Reply.json(200, envelope);
        } catch (ApiError e) {
            return Reply.error(e.status, e.code, e.getMessage());
        }
    }

    /** @return the app's URL config: prod, dev and development all point at this server */
    private static ObjectNode urlConfig() {
        final ObjectNode root = Store.obj();
        for (final String env : new String[] {"prod", "dev", "development"}) {
            root.putObject(env).put("uri", sBase).put("version", 3).put("api", "api");
        }
        return root;
    }

    /** @return a file the data names, or a 404 */
    private static Reply file(final Store aStore, final String aPath) throws IOException {
        final Path p = aStore.files.get(aPath);
        if (p == null || !Files.isRegularFile(p)) {
            return Reply.error(404, 404, "No such file: " + aPath);
        }
        final String name = p.getFileName().toString().toLowerCase(Locale.ROOT);
        final String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".pdf") ? "application/pdf"
                : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                : name.endsWith(".gif") ? "image/gif"
                : name.endsWith(".json") ? "application/json"
                : name.endsWith(".html") ? "text/html; charset=utf-8"
                : "application/octet-stream";
        return new Reply(200, type, Files.readAllBytes(p));
    }

    /** Prints a line to stderr when logging is on (standin.log, or main). */
    private static void log(final String aLine) {
        if (sLog) {
            System.err.println("[standin] " + aLine);
        }
    }
}
