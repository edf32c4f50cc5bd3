// Stand-in for the SDK's backend servers (report, account, billing, agreement ... hosts): one small HTTP server on
// 127.0.0.1 (port 18765, system property stub.server.port overrides). Each request is printed as one line
// "SERVER <METHOD> <path> <body or query>" and kept in a list tests read and clear; the answer comes from the
// route table (path suffix -> handler), computed from the request and the server's own small settings.
package com.torvinor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

public final class StubServer {

    /** Answers one request. */
    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    /** One request as received (the body already gunzipped). */
    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final String body;
        public final Map<String, List<String>> headers;

        Request(String method, String path, String query, String body, Map<String, List<String>> headers) {
            this.method = method;
            this.path = path;
            this.query = query == null ? "" : query;
            this.body = body;
            this.headers = headers;
        }

        /** The query parameters, then (for a form body) the form fields. */
        public Map<String, String> params() {
            Map<String, String> map = parseQuery(query);
            String type = header("Content-Type");
            if (type != null && type.contains("application/x-www-form-urlencoded")) map.putAll(parseQuery(body));
            return map;
        }

        public String param(String name, String def) {
            String value = params().get(name);
            return value == null ? def : value;
        }

        /** The body as a JSON object (an empty object for an empty body). */
        public JSONObject json() throws JSONException {
            return body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
        }

        /** The first value of a header (names are matched ignoring case), or null. */
        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }

        /** The printed line without the "SERVER " prefix: METHOD path body-or-query. */
        @Override
        public String toString() {
            String shown = !body.isEmpty() ? body : query;
            return (method + " " + path + " " + shown.replaceAll("[\\r\\n]+", " ")).trim();
        }
    }

    /** An answer: status, content type and body text (or, for an image, body bytes). */
    public static final class Response {
        public final int status;
        public final String contentType;
        public final String body;
        /** What is sent: the body text in UTF-8, or the bytes given. */
        public final byte[] bytes;

        public Response(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
            this.bytes = body.getBytes(StandardCharsets.UTF_8);
        }

        public Response(int status, String contentType, byte[] bytes) {
            this.status = status;
            this.contentType = contentType;
            this.body = "";
            this.bytes = bytes;
        }

        public static Response json(int status, JSONObject body) {
            return new Response(status, "application/json; charset=utf-8", body.toString());
        }
    }

    /** The route table: path suffix -> handler; the longest suffix that ends the request path wins. */
    public static final Map<String, Handler> ROUTES = Collections.synchronizedMap(new LinkedHashMap<>());

    /** The server's own settings; a setting not set here is read from system property "stub.NAME". */
    public static final Map<String, String> SETTINGS = Collections.synchronizedMap(new LinkedHashMap<>());

    private static final List<Request> requests = new ArrayList<>();
    private static HttpServer server;
    private static ExecutorService executor;
    private static int kibanaRows;

    static {
        // Kibana batch upload: {"data":[rows]}; answers how many rows it took (setting kibana.retcode makes it fail).
        route("/common/h5log/log/batch", request -> {
            JSONArray rows = request.json().optJSONArray("data");
            int taken = rows == null ? 0 : rows.length();
            int retcode = Integer.parseInt(setting("kibana.retcode", "0"));
            if (retcode != 0) return result(retcode, "kibana refused " + taken + " rows", new JSONObject());
            synchronized (StubServer.class) {
                kibanaRows += taken;
            }
            return ok(new JSONObject().put("count", taken).put("total", kibanaRows)
                    .put("topic", request.param("topic", "")));
        });
        // Analysis and trace uploads: a JSON array of events; {"code":0} with how many were taken.
        Handler events = request -> {
            JSONArray rows = new JSONArray(request.body.isEmpty() ? "[]" : request.body);
            return Response.json(200, new JSONObject().put("code", 0).put("count", rows.length()));
        };
        route("/sdk/analysis/upload", events);
        route("/sdk/trace/upload", events);
        // Client config of a game biz: the functions left out of reports (setting report.black_list, comma-separated).
        route("/combo/box/api/config/sdk/combo_client_config", request -> {
            JSONArray blackList = new JSONArray();
            for (String name : setting("report.black_list", "").split(",")) {
                if (!name.isEmpty()) blackList.put(name);
            }
            return ok(new JSONObject().put("biz", request.param("biz", ""))
                    .put("vals", new JSONObject().put("report_black_list", new JSONObject().put("key", blackList))));
        });
        ReportRoutes.register();
        DownloadRoutes.register();
        WebRoutes.register();
        ApmRoutes.register();
        UaRoutes.register();
        PushRoutes.register();
        LoginRoutes.register();
        NoticeRoutes.register();
        ShareRoutes.register();
    }

    private StubServer() {
    }

    /** Adds or replaces the handler for a path suffix (e.g. "/common/h5log/log/batch"). */
    public static void route(String pathSuffix, Handler handler) {
        ROUTES.put(pathSuffix, handler);
    }

    public static String setting(String name, String def) {
        String value = SETTINGS.get(name);
        if (value == null) value = System.getProperty("stub." + name);
        return value == null ? def : value;
    }

    public static void set(String name, String value) {
        if (value == null) SETTINGS.remove(name);
        else SETTINGS.put(name, value);
    }

    /** {"retcode":0,"message":"OK","data":data} with status 200. */
    public static Response ok(Object data) throws JSONException {
        return result(0, "OK", data);
    }

    /** {"retcode":retcode,"message":message,"data":data} with status 200. */
    public static Response result(int retcode, String message, Object data) throws JSONException {
        return Response.json(200, new JSONObject().put("retcode", retcode).put("message", message)
                .put("data", data == null ? JSONObject.NULL : data));
    }

    public static int port() {
        return Integer.getInteger("stub.server.port", 18765);
    }

    /** http://127.0.0.1:PORT/ */
    public static String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /**
     * Starts the server once; later calls while it runs do nothing. While another run holds the port (tests or
     * examples running side by side), it waits for it, up to two minutes.
     */
    public static synchronized void start() throws IOException {
        if (server != null) return;
        HttpServer s = null;
        long end = System.currentTimeMillis() + 120_000;
        while (s == null) {
            try {
                s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port()), 0);
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw new IOException("stub server: port " + port() + " on 127.0.0.1 is in use (another stub server?)");
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException interrupted) {
                    throw new IOException(interrupted);
                }
            }
        }
        s.createContext("/", StubServer::serve);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        s.setExecutor(executor);
        s.start();
        server = s;
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
    }

    public static synchronized boolean isRunning() {
        return server != null;
    }

    /** The requests received so far, oldest first. */
    public static List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public static void clearRequests() {
        synchronized (requests) {
            requests.clear();
        }
    }

    /** Runs the server alone until the process is stopped. */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stub server on " + baseUrl());
        Thread.currentThread().join();
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Response response;
        try {
            byte[] raw = readAll(exchange.getRequestBody());
            String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
            boolean gzip = (encoding != null && encoding.toLowerCase().contains("gzip"))
                    || (raw.length > 2 && (raw[0] & 0xff) == 0x1f && (raw[1] & 0xff) == 0x8b);
            if (gzip) raw = readAll(new GZIPInputStream(new ByteArrayInputStream(raw)));
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    exchange.getRequestURI().getRawQuery(), new String(raw, StandardCharsets.UTF_8),
                    exchange.getRequestHeaders());
            synchronized (requests) {
                requests.add(request);
                System.out.println("SERVER " + request);
                System.out.flush();
            }
            Handler handler = find(request.path);
            if (handler == null) {
                response = Response.json(404, new JSONObject().put("retcode", -1).put("message", "no route " + request.path));
            } else {
                response = handler.handle(request);
            }
        } catch (Exception e) {
            String message = String.valueOf(e);
            response = new Response(500, "application/json; charset=utf-8",
                    "{\"retcode\":-1,\"message\":" + JSONObject.quote(message) + "}");
        }
        byte[] out = response.bytes;
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, out.length == 0 ? -1 : out.length);
        if (out.length > 0) exchange.getResponseBody().write(out);
        exchange.close();
    }

    private static Handler find(String path) {
        Handler best = null;
        int bestLength = -1;
        synchronized (ROUTES) {
            for (Map.Entry<String, Handler> e : ROUTES.entrySet()) {
                if (path.endsWith(e.getKey()) && e.getKey().length() > bestLength) {
                    best = e.getValue();
                    bestLength = e.getKey().length();
                }
            }
        }
        return best;
    }

    /** Parses "a=1&b=x%20y" into an ordered map (decoded; a repeated name keeps its last value). */
    public static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) return map;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
