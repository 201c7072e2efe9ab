package com.music.player.s20.playback;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.music.player.s20.bean.Artwork;
import com.music.player.s20.bean.Song;
import com.music.player.s20.util.AlarmPrefs;
import com.samsung.galaxy.s20.music.player.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The playing state the screens and SongService share: the playing list (queue), the current song
 * and its position, shuffle, repeat and the theme. The commands start, toggle, skip and pause
 * playback by sending SongService its actions.
 * Everything is kept in the prefs file SHARE_PREFERENCES, so it survives a restart.
 */
public final class PlaybackManager {

    private static final String KEY_PLAYING_LIST = "SONG_PREFERENCES_PLAYING_LIST";
    private static final String KEY_CURRENT_SONG = "SONG_PREFERENCES_CURRENT_SONG";
    /** Written by EqualizerPrefs.setPlayingPosition. */
    private static final String KEY_PLAYING_POSITION = "SONG_PREFERENCES_PLAYING_POSITION";
    /** Written by EqualizerPrefs.setShuffle. */
    private static final String KEY_SHUFFLE = "SONG_PREFERENCES_SHUFFLE";
    /** Written by SongService itself (ACTION_REPEAT): 0 off, 1 one song, 2 all. */
    private static final String KEY_REPEAT = "SONG_PREFERENCES_REPEAT";
    private static final String KEY_THEMES = "SONG_PREFERENCES_THEMES";

    private static final Gson GSON = new Gson();

    /** The application of the latest call with a Context, for getThemes(), which callers give none. */
    private static Context appContext;

    private PlaybackManager() {
    }

    private static SharedPreferences prefs(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return context.getSharedPreferences(AlarmPrefs.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The list stored as Gson JSON under key, or null when none was saved or it can't be read. */
    private static <T> List<T> readList(SharedPreferences prefs, String key, Type type) {
        String json = prefs.getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- the playing list

    /** The playing list, a new mutable copy on each call; empty when none was saved. */
    public static List<Song> getPlayingList(Context context) {
        List<Song> songs = readList(prefs(context), KEY_PLAYING_LIST, new TypeToken<List<Song>>() {
        }.getType());
        return songs != null ? songs : new ArrayList<Song>();
    }

    public static void savePlayingList(Context context, List<Song> songs) {
        prefs(context).edit().putString(KEY_PLAYING_LIST, GSON.toJson(songs != null ? songs : new ArrayList<Song>())).apply();
    }

    /** The song playing or ready to play, or null when none was chosen. */
    public static Song getCurrentSong(Context context) {
        String json = prefs(context).getString(KEY_CURRENT_SONG, null);
        if (json == null) return null;
        try {
            return GSON.fromJson(json, Song.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static void setCurrentSong(Context context, Song song) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (song == null) {
            editor.remove(KEY_CURRENT_SONG);
        } else {
            editor.putString(KEY_CURRENT_SONG, GSON.toJson(song));
        }
        editor.apply();
    }

    /** Index of the current song in the playing list (set with EqualizerPrefs.setPlayingPosition). */
    public static int getPlayingPosition(Context context) {
        return prefs(context).getInt(KEY_PLAYING_POSITION, 0);
    }

    /** Set with EqualizerPrefs.setShuffle or SongService's ACTION_SHUFFLE. */
    public static boolean isShuffleEnabled(Context context) {
        return prefs(context).getBoolean(KEY_SHUFFLE, false);
    }

    /** 0 no repeat, 1 repeat the song, 2 repeat the list (SongService's ACTION_REPEAT cycles it). */
    public static int getRepeatMode(Context context) {
        return prefs(context).getInt(KEY_REPEAT, 0);
    }

    // ---------------------------------------------------------------- commands to SongService

    /** SongService by name: it reads this class, so naming its class here would tie their builds. */
    private static final String SONG_SERVICE = "com.music.player.s20.service.SongService";

    private static void send(Context context, String action) {
        context.startService(new Intent(action).setClassName(context, SONG_SERVICE));
    }

    /** Plays the current song from its start. */
    public static void startPlayback(Context context) {
        send(context, "ACTION_NOW_PLAY");
    }

    public static void togglePlayPause(Context context) {
        send(context, "ACTION_TOGGLE_PLAY_PAUSE");
    }

    /** Pauses when playing and takes the notification down. */
    public static void stopPlayback(Context context) {
        send(context, "ACTION_STOP_NOTIFICATION");
    }

    /** Skips to the next song of the playing list (or of the shuffle order). */
    public static void playNext(Context context) {
        send(context, "ACTION_NEXT_SONG");
    }

    public static void playPrevious(Context context) {
        send(context, "ACTION_PREVIOUS_SONG");
    }

    // ---------------------------------------------------------------- themes

    /** The built-in themes, the first selected. */
    private static List<Artwork> defaultThemes() {
        List<Artwork> themes = new ArrayList<>();
        themes.add(new Artwork(R.drawable.theme_picture_1, null, R.color.theme_bar_1, true));
        themes.add(new Artwork(R.drawable.theme_picture_2, null, R.color.theme_bar_2, false));
        themes.add(new Artwork(R.drawable.theme_picture_3, null, R.color.theme_bar_3, false));
        themes.add(new Artwork(R.drawable.theme_picture_4, null, R.color.theme_bar_4, false));
        return themes;
    }

    /** All themes (photos the user added first, then the built-in ones), as last saved. */
    public static List<Artwork> getThemes() {
        List<Artwork> themes = appContext == null ? null
                : readList(appContext.getSharedPreferences(AlarmPrefs.PREFS_NAME, Context.MODE_PRIVATE), KEY_THEMES,
                new TypeToken<List<Artwork>>() {
                }.getType());
        return themes != null && !themes.isEmpty() ? themes : defaultThemes();
    }

    /** Stores the themes; the first one marked selected is the theme in use. */
    public static void saveThemes(Context context, List<Artwork> themes) {
        prefs(context).edit().putString(KEY_THEMES, GSON.toJson(themes)).apply();
    }

    /** The theme in use: the first selected theme, else the first theme. */
    public static Artwork getCurrentArtwork(Context context) {
        prefs(context);
        List<Artwork> themes = getThemes();
        for (Artwork artwork : themes) {
            if (artwork.selected) return artwork;
        }
        return themes.get(0);
    }
}
