/*
 * Lets a playlist, its name and its songs travel in Bundles as a Parcelable. The songs are packed
 * with Song's own Parcelable code.
 */
package com.music.player.s20.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/** A user playlist: its name (kept as JSON in AlarmPrefs) and its songs (rows of TABLE_PLAYLIST). */
public class Playlist implements Parcelable {

    public String name;
    public List<Song> songs;

    public Playlist(String name, List<Song> songs) {
        this.name = name;
        this.songs = songs;
    }

    protected Playlist(Parcel in) {
        name = in.readString();
        // Reads name and then songs, the order writeToParcel uses. A null list written there comes
        // back null.
        songs = in.createTypedArrayList(Song.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeTypedList(songs);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Playlist> CREATOR = new Creator<Playlist>() {
        @Override
        public Playlist createFromParcel(Parcel in) {
            return new Playlist(in);
        }

        @Override
        public Playlist[] newArray(int size) {
            return new Playlist[size];
        }
    };
}
