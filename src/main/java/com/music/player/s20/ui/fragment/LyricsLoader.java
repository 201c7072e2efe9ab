package com.music.player.s20.ui.fragment;

import android.os.AsyncTask;

import com.music.player.s20.lyrics.LyricsFetcher;

import java.io.IOException;

/**
 * Fetches a song's lyrics from the lyrics server off the main thread and hands the answer to the
 * callback on the main thread: onResult with the server's text, onError when it cannot be reached.
 */
public final class LyricsLoader extends AsyncTask<Void, Void, String> {

    public interface Callback {
        void onResult(Object result);

        void onError();
    }

    private final String artist;
    private final String title;
    private final Callback callback;

    private LyricsLoader(String artist, String title, Callback callback) {
        this.artist = artist;
        this.title = title;
        this.callback = callback;
    }

    public static void load(String artist, String title, Callback callback) {
        new LyricsLoader(artist, title, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            return LyricsFetcher.fetch(artist, title);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (result == null) {
            callback.onError();
        } else {
            callback.onResult(result);
        }
    }
}
