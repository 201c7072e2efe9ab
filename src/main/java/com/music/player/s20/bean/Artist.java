/*
 * Lets an artist, with its album count and songs, travel in Bundles as a Parcelable. The Parcel
 * constructor reads back exactly what writeToParcel writes, and the songs go through Song.CREATOR.
 */
package com.music.player.s20.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/** An artist of the media library with the number of its albums and its songs. */
public class Artist implements Parcelable {

    public long id;
    public String name;
    public int albumCount;
    public List<Song> songs;

    public Artist(long id, String name, int albumCount, List<Song> songs) {
        this.id = id;
        this.name = name;
        this.albumCount = albumCount;
        this.songs = songs;
    }

    /**
     * The order must match writeToParcel: long id, name, int albumCount, then songs. Adding a
     * field means adding it at the same place on both sides.
     */
    protected Artist(Parcel in) {
        id = in.readLong();
        name = in.readString();
        albumCount = in.readInt();
        songs = in.createTypedArrayList(Song.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeInt(albumCount);
        // A null songs list is written as such and comes back as null, not as an empty list.
        dest.writeTypedList(songs);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Artist> CREATOR = new Creator<Artist>() {
        @Override
        public Artist createFromParcel(Parcel in) {
            return new Artist(in);
        }

        @Override
        public Artist[] newArray(int size) {
            return new Artist[size];
        }
    };
}
