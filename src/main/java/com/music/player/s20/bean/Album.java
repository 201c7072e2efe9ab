/*
 * Lets an album, with its songs, travel in Bundles as a Parcelable. writeToParcel and the Parcel
 * constructor handle the fields in one fixed order, and the songs are packed through Song's own
 * Parcelable code.
 */
package com.music.player.s20.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/** An album of the media library with its songs. */
public class Album implements Parcelable {

    public long id;
    public String name;
    public String artistName;
    public List<Song> songs;

    public Album(long id, String name, String artistName, List<Song> songs) {
        this.id = id;
        this.name = name;
        this.artistName = artistName;
        this.songs = songs;
    }

    /**
     * Must read in the order writeToParcel writes: id, name, artistName, songs.
     * createTypedArrayList gives back null when a null list was written.
     */
    protected Album(Parcel in) {
        id = in.readLong();
        name = in.readString();
        artistName = in.readString();
        songs = in.createTypedArrayList(Song.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(artistName);
        dest.writeTypedList(songs);
    }

    @Override
    public int describeContents() {
        // No file descriptors are packed, so there are no content flags to report.
        return 0;
    }

    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel in) {
            return new Album(in);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };
}
