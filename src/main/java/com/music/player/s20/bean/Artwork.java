package com.music.player.s20.bean;

/**
 * A theme: the background picture (a photo the user chose, or a drawable) and the bar colour.
 * The list of themes is stored by PlaybackManager; the one marked selected is in use.
 */
public class Artwork {

    /** Drawable of a built-in theme picture; -1 for a theme made from a photo. */
    public int imageResId;
    /** Path of the photo of a theme made by the user; null for a built-in theme. */
    public String imagePath;
    /** Background of the tab bar and the ad container. */
    public int backgroundRes;
    public boolean selected;

    public Artwork(int imageResId, String imagePath, int backgroundRes, boolean selected) {
        this.imageResId = imageResId;
        this.imagePath = imagePath;
        this.backgroundRes = backgroundRes;
        this.selected = selected;
    }
}
