/*
 * Server replacement: the school's study, ice, news, blog, picture and practice servers can't be
 * had, so this one JDK HttpServer answers every URL group under its own path prefix (/study,
 * /file, /prac, /ice, /news, /picture), keeping its state in memory, seeded from seed.json.
 * Each part of the app registers its endpoints in parts/; every reply is computed from the state
 * and the request. The sign-in part is a plain stand-in: a password sent RSA-encrypted
 * (version=2) can't be read without the private key, which nobody has, so it is not checked.
 *
 * Run alone: java com.briverix.server.SchoolServer [port]   (default 8086, the app's default URLs)
 */
package com.briverix.server;

import com.briverix.server.parts.Parts;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Executors;

public class SchoolServer {

    public final State state;
    private final HttpServer http;
    private final Router router = new Router();

    private SchoolServer(int port) throws IOException {
        state = new State();
        Parts.registerAll(router, state);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free one. */
    public static SchoolServer start(int port) throws IOException {
        return new SchoolServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The address of one URL group, e.g. base("study") = http://127.0.0.1:PORT/study */
    public String base(String group) {
        return "http://127.0.0.1:" + port() + "/" + group;
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Request req = Request.read(ex);
            Path f = "GET".equals(req.method) ? state.file(req.path) : null;
            if (f != null) {
                // an uploaded file, under {file} or wherever the app prefixes it (head photos under {ice})
                reply = new Reply(200, "application/octet-stream", Files.readAllBytes(f));
            } else if ("file".equals(req.group)) {
                reply = Reply.notFound();
            } else {
                reply = router.dispatch(req);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    public static void main(String[] args) throws Exception {
        SchoolServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8086);
        System.out.println("server replacement on " + s.base(""));
    }
}
