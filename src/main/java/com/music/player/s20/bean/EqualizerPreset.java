package com.music.player.s20.bean;

/** A row of the equalizer preset list. */
public class EqualizerPreset {

    public String name;
    public boolean selected;

    public EqualizerPreset(String name) {
        this.name = name;
    }
}
