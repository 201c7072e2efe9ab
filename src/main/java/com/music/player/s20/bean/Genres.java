/*
 * Lets a genre, with its id, name and songs, travel in Bundles as a Parcelable. writeToParcel and
 * the Parcel constructor use the same field order, and the songs go through Song.CREATOR.
 */
package com.music.player.s20.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/** A genre of the media library with its songs. */
public class Genres implements Parcelable {

    public long id;
    public String name;
    public List<Song> songs;

    public Genres(long id, String name, List<Song> songs) {
        this.id = id;
        this.name = name;
        this.songs = songs;
    }

    /**
     * Order must match writeToParcel: long id, name, songs. A null list written there is read back
     * as null.
     */
    protected Genres(Parcel in) {
        id = in.readLong();
        name = in.readString();
        songs = in.createTypedArrayList(Song.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeTypedList(songs);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Genres> CREATOR = new Creator<Genres>() {
        @Override
        public Genres createFromParcel(Parcel in) {
            return new Genres(in);
        }

        @Override
        public Genres[] newArray(int size) {
            return new Genres[size];
        }
    };
}
