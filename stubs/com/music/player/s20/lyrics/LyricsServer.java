package com.music.player.s20.lyrics;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN for the online lyrics server that LyricsFetcher asks (not part of the app): a small
 * HTTP server on loopback serving the lyrics it is given with put(). GET /lyrics?artist=A&title=T
 * answers the lyrics as plain text, or "Sorry, We don't have lyrics for this song yet.\n" when it
 * has none. The start and the tests point LyricsFetcher.URL_LYRICS_DEFAULT at url().
 */
public final class LyricsServer {

    public static final String NO_LYRICS = "Sorry, We don't have lyrics for this song yet.\n";

    private final Map<String, String> lyrics = new ConcurrentHashMap<>();
    private final HttpServer server;

    /** Starts on the given loopback port (0 picks a free one). */
    public LyricsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/lyrics", this::answer);
        server.start();
    }

    public void put(String artist, String title, String text) {
        lyrics.put(key(artist, title), text);
    }

    public String url() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/lyrics";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String text = lyrics.get(key(query.get("artist"), query.get("title")));
        byte[] body = (text != null ? text : NO_LYRICS).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parse(String query) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    private static String key(String artist, String title) {
        return (artist == null ? "" : artist.trim().toLowerCase(Locale.ROOT)) + "\n"
                + (title == null ? "" : title.trim().toLowerCase(Locale.ROOT));
    }
}
