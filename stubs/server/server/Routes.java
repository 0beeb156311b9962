// Stands in for the app's backend: the route table every area of the stand-in adds its endpoints to.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Path to handler table. Each area is a class named *Routes in this package implementing Area;
 * BackendServer finds and registers them itself. A pattern segment "*" matches any one segment,
 * and trailing slashes are ignored.
 */
public class Routes {

    public interface Handler {
        Reply handle(Req req) throws Exception;
    }

    public interface Area {
        void register(Routes routes);
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final List<Object[]> table = new ArrayList<>();
    /** access token -> user id, filled by AccountRoutes and read by Req.userId(). */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** tokens retired by a sign-in on another device: every area answers them with the kick code 10008010 */
    public final Set<String> kicked = ConcurrentHashMap.newKeySet();

    /** method "*" matches any verb. */
    public void add(String method, String pattern, Handler handler) {
        table.add(new Object[]{method, split(pattern), handler});
    }

    Reply dispatch(Req req) throws Exception {
        if (req.token() != null && kicked.contains(req.token())) {
            return Reply.fail(401, 10008010, "您的账号已在其他设备登录");
        }
        for (Object[] route : table) {
            String[] pattern = (String[]) route[1];
            if ((route[0].equals("*") || route[0].equals(req.method)) && matches(pattern, req.segments)) {
                return ((Handler) route[2]).handle(req);
            }
        }
        System.out.println("[backend stand-in] no route for " + req.method + " " + req.path);
        return Reply.fail(404, 404, "接口不存在：" + req.method + " " + req.path);
    }

    private static boolean matches(String[] pattern, String[] path) {
        if (pattern.length != path.length) {
            return false;
        }
        for (int i = 0; i < pattern.length; i++) {
            if (!pattern[i].equals("*") && !pattern[i].equals(path[i])) {
                return false;
            }
        }
        return true;
    }

    private static String[] split(String path) {
        String trimmed = path.replaceAll("^/+|/+$", "");
        return trimmed.isEmpty() ? new String[0] : trimmed.split("/+");
    }

    /** An ordered JSON object from alternating keys and values. */
    public static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** One request: query, form, JSON and multipart fields all end up in param(). */
    public static class Req {
        public final String method;
        public final String path;
        public final String body;
        public final JsonObject json;
        /** multipart file parts' bytes, in the order sent */
        public final List<byte[]> files = new ArrayList<>();
        private final Map<String, List<String>> params = new LinkedHashMap<>();
        private final String[] segments;
        private final HttpExchange exchange;
        private final Routes routes;

        Req(HttpExchange exchange, Routes routes) throws IOException {
            this.exchange = exchange;
            this.routes = routes;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            segments = split(path);
            parseForm(exchange.getRequestURI().getRawQuery());
            byte[] raw = readAll(exchange.getRequestBody());
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            JsonElement parsed = null;
            if (type.startsWith("multipart/")) {
                body = "";
                parseMultipart(new String(raw, StandardCharsets.ISO_8859_1), type.substring(type.indexOf("boundary=") + 9));
            } else {
                body = new String(raw, StandardCharsets.UTF_8);
                if (type.contains("json") || body.trim().startsWith("{")) {
                    parsed = JsonParser.parseString(body);
                } else {
                    parseForm(body);
                }
            }
            json = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
            for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                JsonElement v = e.getValue();
                put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        }

        private void parseForm(String form) {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                put(decode(key), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }

        private void parseMultipart(String text, String boundary) {
            for (String part : text.split("--" + boundary)) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) {
                    continue;
                }
                String head = part.substring(0, split);
                String content = part.substring(split + 4).replaceAll("\r\n$", "");
                String name = attribute(head, "name");
                if (head.contains("filename=")) {
                    files.add(content.getBytes(StandardCharsets.ISO_8859_1));
                } else {
                    put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }

        private static String attribute(String head, String name) {
            int at = head.indexOf(" " + name + "=\"");
            return at < 0 ? "" : head.substring(at + name.length() + 3, head.indexOf('"', at + name.length() + 3));
        }

        private void put(String key, String value) {
            params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }

        private static String decode(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }

        /** The first value of a parameter, or null. */
        public String param(String key) {
            List<String> values = params.get(key);
            return values == null ? null : values.get(0);
        }

        /** Every value of a repeated parameter. */
        public List<String> params(String key) {
            return params.getOrDefault(key, new ArrayList<>());
        }

        /** Path segment i, counted from 0 without the leading slash. */
        public String seg(int i) {
            return segments[i];
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** The bearer token the request carries, or null. */
        public String token() {
            String auth = header("Authorization");
            return auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
        }

        /** The signed-in user this request's token belongs to, or null. */
        public String userId() {
            String token = token();
            return token == null ? null : routes.tokens.get(token);
        }
    }

    /** An HTTP status with a JSON body. */
    public static class Reply {
        public final int status;
        public final Object body;

        public Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }

        /** The envelope the app's beans parse: code, message and data. */
        public static Reply ok(Object data) {
            return new Reply(200, map("code", 200, "message", "success", "data", data));
        }

        public static Reply fail(int status, int code, String message) {
            return new Reply(status, map("code", code, "message", message, "data", null));
        }

        /** 401 for a request without a valid token. */
        public static Reply unauthorized() {
            return fail(401, 401, "请先登录");
        }

        String json() {
            return GSON.toJson(body);
        }
    }
}
