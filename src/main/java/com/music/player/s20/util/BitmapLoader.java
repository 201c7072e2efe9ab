package com.music.player.s20.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Decodes a picture file scaled down so its smaller side is about the size asked for. */
public class BitmapLoader {

    private final Context context;

    public BitmapLoader(Context context) {
        this.context = context;
    }

    /** The decoded picture, or null when the file can't be decoded. */
    public Bitmap load(String path, int minSize) {
        if (path == null) return null;
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int sample = 1;
        if (minSize > 0 && bounds.outWidth > 0 && bounds.outHeight > 0) {
            int smaller = Math.min(bounds.outWidth, bounds.outHeight);
            while (smaller / (sample * 2) >= minSize) {
                sample *= 2;
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
