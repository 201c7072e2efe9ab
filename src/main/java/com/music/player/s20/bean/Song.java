package com.music.player.s20.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One audio file. Stored as JSON (queue, current song) and as database rows, passed in Bundles.
 */
public class Song implements Parcelable, Comparable<Song> {

    /** Set by MediaLibrary before sorting: 1 title, 2 artist, 3 date added. */
    public static int sortType = 3;
    /** Set by MediaLibrary before sorting: 1 ascending (A to Z), anything else descending. */
    public static int sortOrder = 2;

    public String title;
    public String album;
    public String artist;
    public String path;
    public long albumId;
    public long artistId;
    public long duration;
    public long dateAdded;
    public String size;
    public String dateModified;
    /** When the song was added to a list (favourites, playlist), in ms; -1 when never. */
    public long timeAdded;
    /** Selection mark of the multi-select lists; not stored. */
    public transient boolean checked;

    public Song(String title, String album, String artist, String path, long albumId, long artistId,
                long duration, long dateAdded, String size, String dateModified, long timeAdded) {
        this.title = title;
        this.album = album;
        this.artist = artist;
        this.path = path;
        this.albumId = albumId;
        this.artistId = artistId;
        this.duration = duration;
        this.dateAdded = dateAdded;
        this.size = size;
        this.dateModified = dateModified;
        this.timeAdded = timeAdded;
    }

    protected Song(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readLong(), in.readLong(),
                in.readLong(), in.readLong(), in.readString(), in.readString(), in.readLong());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(album);
        dest.writeString(artist);
        dest.writeString(path);
        dest.writeLong(albumId);
        dest.writeLong(artistId);
        dest.writeLong(duration);
        dest.writeLong(dateAdded);
        dest.writeString(size);
        dest.writeString(dateModified);
        dest.writeLong(timeAdded);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Song> CREATOR = new Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel in) {
            return new Song(in);
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };

    @Override
    public int compareTo(Song other) {
        int result;
        switch (sortType) {
            case 1:
                result = compareText(title, other.title);
                break;
            case 2:
                result = compareText(artist, other.artist);
                break;
            default:
                result = Long.compare(dateAdded, other.dateAdded);
                break;
        }
        return sortOrder == 1 ? result : -result;
    }

    private static int compareText(String a, String b) {
        return (a == null ? "" : a).compareToIgnoreCase(b == null ? "" : b);
    }
}
