/* Server replacement: finds the handler of a request by group, path and action. */
package com.briverix.server;

import java.util.HashMap;
import java.util.Map;

public class Router {

    public interface Handler {
        Reply handle(Request req);
    }

    private final Map<String, Handler> routes = new HashMap<>();

    /**
     * Registers a handler: on("study", "/LoginAction.a", "doLogin", h) answers
     * /study/LoginAction.a?doLogin&...; an action of "" answers a path without one.
     */
    public void on(String group, String path, String action, Handler handler) {
        if (routes.putIfAbsent(group + path + "?" + action, handler) != null) {
            throw new IllegalStateException("registered twice: " + group + path + "?" + action);
        }
    }

    public void on(String group, String path, Handler handler) {
        on(group, path, "", handler);
    }

    Reply dispatch(Request req) {
        Handler h = routes.get(req.group + req.path + "?" + req.action);
        if (h == null && !req.action.isEmpty()) {
            h = routes.get(req.group + req.path + "?");
        }
        if (h == null) {
            System.err.println("server replacement: no endpoint for " + req.method + " /" + req.group + req.path + "?" + req.action);
            return Reply.notFound();
        }
        return h.handle(req);
    }
}
