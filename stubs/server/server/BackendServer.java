// Stands in for the app's backend: a local HTTP server answering the endpoints the app calls.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * start() binds a free 127.0.0.1 port, registers every *Routes area found next to this class with
 * fresh in-memory state, sets the app's "sitech.server" property to the base URL and returns it.
 * Another start() keeps the port and only gives every area fresh state: a port let go can be taken
 * by another socket before it is bound again. After stop() the same port is bound again, because
 * the app reads its hosts once.
 * main() runs it from a console until killed.
 */
public class BackendServer {
    /** The app's setting (EnvironmentConfig.SERVER_PROPERTY) that points every host here. */
    public static final String SERVER_PROPERTY = "sitech.server";

    private static HttpServer server;
    private static int port = 0;
    private static final Map<Class<?>, Routes.Area> areas = new LinkedHashMap<>();
    private static volatile Routes routes;

    public static synchronized String start() throws Exception {
        areas.clear();
        Routes fresh = new Routes();
        for (Class<?> type : areaClasses()) {
            Routes.Area area = (Routes.Area) type.getDeclaredConstructor().newInstance();
            area.register(fresh);
            areas.put(type, area);
        }
        routes = fresh;
        if (server != null) {
            return System.getProperty(SERVER_PROPERTY);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> handle(routes, exchange));
        server.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        port = server.getAddress().getPort();
        String url = "http://127.0.0.1:" + port;
        System.setProperty(SERVER_PROPERTY, url);
        return url;
    }

    public static synchronized void stop() {
        if (server != null) {
            // stop() of an interrupted thread does not wait for the listener to close, and the
            // port could not be bound again at once.
            boolean interrupted = Thread.interrupted();
            server.stop(0);
            server = null;
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
        areas.clear();
    }

    /** The running instance of an area, to read or change its state. */
    public static synchronized <T extends Routes.Area> T area(Class<T> type) {
        return type.cast(areas.get(type));
    }

    /** Every class in this package whose name ends in "Routes" except the table itself. */
    private static Class<?>[] areaClasses() throws Exception {
        File dir = new File(BackendServer.class.getResource("").toURI());
        String[] names = dir.list((d, name) -> name.endsWith("Routes.class") && !name.equals("Routes.class"));
        Arrays.sort(names);
        Class<?>[] types = new Class<?>[names.length];
        for (int i = 0; i < names.length; i++) {
            types[i] = Class.forName("server." + names[i].replace(".class", ""));
        }
        return types;
    }

    private static void handle(Routes routes, HttpExchange exchange) throws IOException {
        Routes.Reply reply;
        try {
            reply = routes.dispatch(new Routes.Req(exchange, routes));
        } catch (Exception e) {
            e.printStackTrace();
            reply = Routes.Reply.fail(500, 500, String.valueOf(e));
        }
        byte[] body = reply.body instanceof byte[] ? (byte[]) reply.body : reply.json().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.body instanceof byte[] ? "application/octet-stream" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        System.out.println("[backend stand-in] listening on " + start());
        Thread.currentThread().join();
    }
}
