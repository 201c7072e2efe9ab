/*
 * Holds app-wide static defaults: the app name, default ad type and ad unit ids, a config URL,
 * analytics and ad network keys, a contact address and two show counters.
 */
package com.samsung.galaxy.s20.music.player.utility;

public class ConstantsApp {
    /**
     * SharedPreferencesApp copies this into its file name once, when that class initializes, so
     * reassigning this field later does not change which preferences file is used.
     */
    public static String APP_NAME = "S20 Music Player";

    public static int ADS_TYPE_DEFAULT = 1;

    public static String TAG = "TAG:: ";

    public static String URL_APP_CONFIG_DEFAULT = "https://app-config.example/config";

    public static String ID_APP_ADMOB_DEFAULT = "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX";
    public static String ID_FULL_ADS_ADMOB_DEFAULT = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static String ID_BANNER_ADMOB_DEFAULT = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static String ID_NATIVE_ADMOB_DEFAULT = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    public static String ID_FLURRY = "YOUR_FLURRY_API_KEY";

    public static String ID_STARTAPP = "YOUR_STARTAPP_APP_ID";

    public static String MAIL = "contact@mail.example";

    public static int FIRST_SHOW = 3;
    public static int NEXT_SHOW = 10;
}
