package com.music.player.s20.bean;

/** A row of the language list: the language code and its name as shown. */
public class LanguageItem {

    public String code;
    public String displayName;
    public boolean selected;

    public LanguageItem(String code, String displayName) {
        this.code = code;
        this.displayName = displayName;
    }
}
