// Stand-in for the shop's API server, which can't be had here: a small HTTP server on localhost
// (JDK's com.sun.net.httpserver) with in-memory data seeded from the files in seed/. Each group of
// endpoints lives in a class of its own (ClientApi, ...) that registers its routes here.
// Start: ApiServer.start(port) in-process (0: a free port), or `main [port]` from the command line.
package br.com.mibevel.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {

    public static final int DEFAULT_PORT = 8089;

    /** Dates go out as ISO 8601 in UTC, which the app's Gson reads. */
    public static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").create();

    /** An HTTP answer: status, content type and body. */
    public static class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;
        public final Map<String, String> headers = new HashMap<>();

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(int status, Object value) {
            return new Reply(status, "application/json; charset=utf-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
        }

        /** The app's error shape: {"Message": ..., "Status": "error"}. */
        public static Reply error(int status, String message) {
            Map<String, String> body = new HashMap<>();
            body.put("Message", message);
            body.put("Status", "error");
            return json(status, body);
        }
    }

    /** One request: its path groups, query parameters, headers and body. */
    public static class Call {
        public final Matcher path;
        public final Map<String, String> query;
        public final HttpExchange exchange;
        public final String body;

        Call(Matcher path, Map<String, String> query, HttpExchange exchange, String body) {
            this.path = path;
            this.query = query;
            this.exchange = exchange;
            this.body = body;
        }

        public JsonObject json() {
            return JsonParser.parseString(body).getAsJsonObject();
        }

        public <T> T body(Class<T> type) {
            return GSON.fromJson(body, type);
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }
    }

    public interface Handler {
        Reply handle(Call call) throws Exception;
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, Pattern pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final HttpServer server;
    public final ClientApi client;
    public final SalesChannelApi salesChannel;
    public final OrdersApi orders;
    public final CartApi cart;
    public final BrandsApi brands;
    public final NotifyMeApi notifyMe;

    private ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::dispatch);
        client = new ClientApi(this);
        salesChannel = new SalesChannelApi(this);
        orders = new OrdersApi(this);
        cart = new CartApi(this);
        brands = new BrandsApi(this);
        notifyMe = new NotifyMeApi(this);
        // product and brand images: a solid square whose colour comes from the image's name
        route("GET", "images/([\\w-]+)\\.png", call -> {
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = image.getGraphics();
            g.setColor(new java.awt.Color(call.path.group(1).hashCode() & 0xFFFFFF));
            g.fillRect(0, 0, 64, 64);
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", png);
            return new Reply(200, "image/png", png.toByteArray());
        });
    }

    /** Starts a server on port (0: a free one). */
    public static ApiServer start(int port) throws IOException {
        ApiServer api = new ApiServer(port);
        api.server.start();
        return api;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The base URL that the app's MibevelServiceConfig.url takes. */
    public String url() {
        return "http://localhost:" + port() + "/api/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Adds a route: method and a path pattern under /api/ (regex groups are handed on). */
    public void route(String method, String path, Handler handler) {
        routes.add(new Route(method, Pattern.compile("/api/" + path), handler));
    }

    /** The seed data of a group of endpoints: seed/NAME.json. */
    public JsonObject seed(String name) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(ApiServer.class.getResourceAsStream("/seed/" + name + ".json"), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            reply = Reply.error(404, "Not found: " + exchange.getRequestURI().getPath());
            for (Route route : routes) {
                Matcher matcher = route.pattern.matcher(exchange.getRequestURI().getPath());
                if (route.method.equals(exchange.getRequestMethod()) && matcher.matches()) {
                    reply = route.handler.handle(new Call(matcher, query(exchange.getRequestURI().getRawQuery()), exchange, body));
                    break;
                }
            }
        } catch (Exception e) {
            reply = Reply.error(500, String.valueOf(e));
        }
        reply.headers.forEach((k, v) -> exchange.getResponseHeaders().add(k, v));
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        boolean empty = reply.body.length == 0 || reply.status == 304;
        exchange.sendResponseHeaders(reply.status, empty ? -1 : reply.body.length);
        if (!empty) try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
        exchange.close();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    public static String isoNow(long plusMillis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new java.util.Date(System.currentTimeMillis() + plusMillis));
    }

    public static void main(String[] args) throws IOException {
        ApiServer api = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("API stand-in at " + api.url());
    }
}
