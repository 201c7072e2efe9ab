package com.music.player.s20.lyrics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the lyrics server for a song's lyrics. The server answers the lyrics as plain text, or
 * "Sorry, We don't have lyrics for this song yet.\n" when it has none.
 */
public final class LyricsFetcher {

    /** Address of the lyrics server; the start and the tests point it at this machine. */
    public static String URL_LYRICS_DEFAULT = "https://lyrics.example/lyrics";

    private static Context appContext;

    private LyricsFetcher() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /** Blocking; call it off the main thread. Throws when the server cannot be reached. */
    public static String fetch(String artist, String title) throws IOException {
        if (appContext != null) {
            ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = cm != null ? cm.getActiveNetworkInfo() : null;
            if (network == null || !network.isConnected()) {
                throw new IOException("No network");
            }
        }
        URL url = new URL(URL_LYRICS_DEFAULT + "?artist=" + URLEncoder.encode(artist == null ? "" : artist, "UTF-8")
                + "&title=" + URLEncoder.encode(title == null ? "" : title, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Lyrics server answered " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }
}
