/*
 * Lets a folder of audio files, with its name, path and songs, travel in Bundles as a Parcelable.
 * The songs are packed through Song's Parcelable code.
 */
package com.music.player.s20.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/** A folder holding audio files; songs is filled while the folders are scanned. */
public class Folder implements Parcelable {

    public String name;
    public String path;
    public List<Song> songs;

    public Folder(String name, String path, List<Song> songs) {
        this.name = name;
        this.path = path;
        // A null list becomes an empty one, so a scan can add songs at once. The Parcel
        // constructor skips this step, so a null list written to a parcel comes back null.
        this.songs = songs != null ? songs : new ArrayList<Song>();
    }

    protected Folder(Parcel in) {
        name = in.readString();
        path = in.readString();
        // Read in the same order writeToParcel writes: name, path, songs.
        songs = in.createTypedArrayList(Song.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeTypedList(songs);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Folder> CREATOR = new Creator<Folder>() {
        @Override
        public Folder createFromParcel(Parcel in) {
            return new Folder(in);
        }

        @Override
        public Folder[] newArray(int size) {
            return new Folder[size];
        }
    };
}
