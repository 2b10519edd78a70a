/*
 * One handler serves every path: /profile/register answers 400 for an address failing the pattern,
 * otherwise lowercases it into a synchronized set, so a repeat in any letter case gets the
 * already-subscribed text; other paths map to files under root, with 404 for any path containing
 * .. or naming no file.
 */
package com.cyteno.senaprism.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's web service, an HTTP server on 127.0.0.1 at the port the app's URL
 * strings name. It serves the document index XML and the PDFs from a folder (stubs/web), checks
 * profile e-mail addresses (/profile/check?email=..., a bare integer: 0 accepted, 1 malformed) and
 * registers them (/profile/register?email=...), keeping the addresses it has seen.
 */
public class WebService {
    public static final int PORT = 18089;
    static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private final File root;
    private final Set<String> registered = new HashSet<>();
    private HttpServer server;

    public WebService() {
        this(new File("stubs/web"));
    }

    public WebService(File root) {
        this.root = root;
    }

    public WebService start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String email = query(exchange.getRequestURI().getRawQuery(), "email");
        if (path.equals("/profile/check")) {
            reply(exchange, 200, (email != null && EMAIL.matcher(email).matches() ? "0" : "1").getBytes());
        } else if (path.equals("/profile/register")) {
            if (email == null || !EMAIL.matcher(email).matches())
                reply(exchange, 400, "Invalid e-mail address".getBytes());
            else
                synchronized (registered) {
                    reply(exchange, 200, (registered.add(email.toLowerCase())
                            ? "Please confirm your subscription: a confirmation e-mail was sent to " + email
                            : "You are already subscribed with " + email).getBytes(StandardCharsets.UTF_8));
                }
        } else {
            File file = new File(root, path);
            if (path.contains("..") || !file.isFile())
                reply(exchange, 404, "Not found".getBytes());
            else
                reply(exchange, 200, Files.readAllBytes(file.toPath()));
        }
    }

    private static String query(String rawQuery, String name) {
        if (rawQuery == null)
            return null;
        for (String pair : rawQuery.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts[0].equals(name))
                return URLDecoder.decode(parts.length > 1 ? parts[1] : "", StandardCharsets.UTF_8);
        }
        return null;
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
