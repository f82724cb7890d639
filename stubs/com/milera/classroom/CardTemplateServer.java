/*
 * Stand-in for the classroom server that serves answer-card templates (can't be had). HTTP on
 * 127.0.0.1: GET /cardCode?code=QR&ssk=KEY answers the file dir/QR.json, which holds
 * {"cardCode": "..."}; a wrong ssk gets 403, an unknown code 404.
 * Run alone: java -cp target/classes com.milera.classroom.CardTemplateServer dir port ssk
 */
package com.milera.classroom;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class CardTemplateServer {
    private final HttpServer server;

    public CardTemplateServer(final File dir, int port, final String ssk) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/cardCode", exchange -> {
            Map<String, String> query = query(exchange);
            File file = new File(dir, query.get("code") + ".json");
            if (!ssk.equals(query.get("ssk"))) {
                answer(exchange, 403, "refused".getBytes());
            } else if (query.get("code") == null || !file.isFile()) {
                answer(exchange, 404, "no such card".getBytes());
            } else {
                answer(exchange, 200, Files.readAllBytes(file.toPath()));
            }
        });
        server.start();
    }

    /** http://127.0.0.1:port */
    public String host() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> map = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return map;
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        CardTemplateServer server = new CardTemplateServer(new File(args[0]), Integer.parseInt(args[1]), args[2]);
        System.out.println("card templates of " + args[0] + " at " + server.host());
    }
}
