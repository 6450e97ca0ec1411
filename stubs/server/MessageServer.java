// Stand-in for the message server that the app's NavAdminClient talks to, which can't be had here:
// a small HTTP server (the JDK's com.sun.net.httpserver) that answers from a folder laid out as
// <type>/<year>/<number>.txt, with an optional broadcast.txt at its top.
//   GET /messages?type=T              the years of T with their latest number and address pieces
//   GET /message?type=T&year=Y&number=N  that message's text, or 404
//   GET /broadcast                    broadcast.txt's text, or 404
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class MessageServer {
    private final File folder;
    private final HttpServer http;

    private MessageServer(File folder, int port) throws IOException {
        this.folder = folder;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/messages", exchange -> answer(exchange, years(query(exchange))));
        http.createContext("/message", exchange -> {
            Map<String, String> q = query(exchange);
            answer(exchange, file(new File(folder, q.get("type") + "/" + q.get("year") + "/" + q.get("number") + ".txt")));
        });
        http.createContext("/broadcast", exchange -> answer(exchange, file(new File(folder, "broadcast.txt"))));
        http.start();
    }

    /** Serves folder on port (0 for any free port) of this machine's loopback address. */
    public static MessageServer start(File folder, int port) throws IOException {
        return new MessageServer(folder, port);
    }

    /** The base address that the app's setting takes. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private Object[] years(Map<String, String> q) {
        File typeFolder = new File(folder, String.valueOf(q.get("type")));
        try {
            JSONObject answer = new JSONObject();
            if (!typeFolder.isDirectory()) {
                return new Object[]{200, answer.put("status", 1).put("error", "Unknown message type " + q.get("type")).toString()};
            }
            JSONObject years = new JSONObject();
            for (File year : typeFolder.listFiles(File::isDirectory)) {
                int latest = 0;
                for (String name : year.list()) {
                    if (name.matches("\\d+\\.txt")) {
                        latest = Math.max(latest, Integer.parseInt(name.substring(0, name.length() - 4)));
                    }
                }
                years.put(year.getName(), new JSONObject()
                        .put("latestMessageNumber", latest)
                        .put("accessURLPrefix", baseUrl() + "/message?type=" + typeFolder.getName() + "&year=" + year.getName() + "&number=")
                        .put("accessURLSuffix", ""));
            }
            return new Object[]{200, answer.put("status", 0).put("years", years).toString()};
        } catch (JSONException e) {
            return new Object[]{500, e.toString()};
        }
    }

    private static Object[] file(File file) {
        if (!file.exists()) {
            return new Object[]{404, "Not found"};
        }
        try {
            return new Object[]{200, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)};
        } catch (IOException e) {
            return new Object[]{500, "Can't read " + file.getName()};
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> q = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return q;
    }

    private static void answer(HttpExchange exchange, Object[] statusAndBody) throws IOException {
        byte[] body = ((String) statusAndBody[1]).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders((Integer) statusAndBody[0], body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
