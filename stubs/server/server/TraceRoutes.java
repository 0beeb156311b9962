// Stands in for the app's backend: the analytics (trace) upload endpoints.
package server;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.Routes.Reply;

/**
 * Keeps every uploaded trace body in arrival order.
 */
public class TraceRoutes implements Routes.Area {
    public final List<String> uploads = new CopyOnWriteArrayList<>();

    @Override
    public void register(Routes routes) {
        Routes.Handler upload = req -> {
            uploads.add(req.body);
            return Reply.ok(null);
        };
        routes.add("POST", "/cloud-trace/v1/trace/app/batch", upload);
        routes.add("POST", "/cloud-trace/v1/trace/voice", upload);
    }
}
