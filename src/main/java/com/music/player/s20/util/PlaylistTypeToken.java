/*
 * Captures the generic type List<Playlist> so Gson can deserialize stored playlists.
 */
package com.music.player.s20.util;

import com.google.gson.reflect.TypeToken;
import com.music.player.s20.bean.Playlist;

import java.util.List;

public final class PlaylistTypeToken extends TypeToken<List<Playlist>> {

}
