/*
 * Stand-in for the maker's links server (POST /api/link), which can't be had here. It takes the
 * form that JsonFormPoster sends (package, lang such as en_US) and answers with one line of JSON
 * holding up to three other apps as title1/link1 ... title3/link3: their titles in the asked
 * language where links.tsv beside it has one, else in English, and their package ids. The asking
 * package is left out. Anything else gets a non-200 status.
 * Start: java -cp target/classes com.calculator.pipe.stubs.LinksServer PORT
 */
package com.calculator.pipe.stubs;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class LinksServer {

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }

    /** Serves on this machine's loopback address at the given port until stopped. */
    public static HttpServer start(int port) throws IOException {
        Map<String, Map<String, String>> apps = loadApps();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> answer(exchange, apps));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, Map<String, Map<String, String>> apps) throws IOException {
        int status = 404;
        String body = "";
        // Through a proxy the request names the whole URL; the path alone decides.
        if ("/api/link".equals(exchange.getRequestURI().getPath())) {
            status = 405;
            if ("POST".equals(exchange.getRequestMethod())) {
                Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
                status = 400;
                if (form.containsKey("package")) {
                    status = 200;
                    body = links(apps, form.get("package"), form.getOrDefault("lang", "")) + "\n";
                }
            }
        }
        byte[] bytes = body.getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static String links(Map<String, Map<String, String>> apps, String asking, String lang) {
        String language = lang.split("_")[0];
        StringBuilder json = new StringBuilder("{");
        int count = 0;
        for (Map.Entry<String, Map<String, String>> app : apps.entrySet()) {
            if (count == 3) {
                break;
            }
            if (app.getKey().equals(asking)) {
                continue;
            }
            count++;
            String title = app.getValue().getOrDefault(language, app.getValue().get("en"));
            json.append(count > 1 ? "," : "")
                    .append(quote("title" + count)).append(':').append(quote(title)).append(',')
                    .append(quote("link" + count)).append(':').append(quote(app.getKey()));
        }
        return json.append('}').toString();
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                form.put(URLDecoder.decode(keyValue[0], UTF_8), URLDecoder.decode(keyValue[1], UTF_8));
            }
        }
        return form;
    }

    /** Package id, then language, then title, by language, in the file's order. */
    private static Map<String, Map<String, String>> loadApps() throws IOException {
        Map<String, Map<String, String>> apps = new LinkedHashMap<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                LinksServer.class.getResourceAsStream("links.tsv"), UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                String[] fields = line.split("\t");
                if (fields.length == 3) {
                    apps.computeIfAbsent(fields[0], key -> new HashMap<>()).put(fields[1], fields[2]);
                }
            }
        }
        return apps;
    }

    /** A JSON string, with every character outside printable ASCII escaped. */
    private static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\' || c < 0x20 || c > 0x7e) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }
}
