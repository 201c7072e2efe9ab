package com.music.player.s20.host;

import com.s20.music.CrossAppsDialog;
import com.samsung.galaxy.s20.music.player.utility.ConstantsApp;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;

/**
 * Starts the config and app-list server stand-ins on loopback with the given content and points
 * the app's settings (ConstantsApp.URL_APP_CONFIG_DEFAULT, CrossAppsDialog.API_URL) at them.
 */
public final class ServerHost implements Closeable {

    /** A config as the config server sends it: version 6 (the app is 5), not compulsory. */
    public static final String SAMPLE_CONFIG = "{"
            + "\"AppConfig\":{\"APP_NAME\":\"Music Player\",\"PKG_NAME\":\"com.s20.music\",\"VER_CODE\":6,"
            + "\"VER_NAME\":\"1.6\",\"COMPULSORY\":0,\"ADS_ENABLE\":1,\"ADS_TYPE\":1,\"FIRST_SHOW\":3,"
            + "\"NEXT_SHOW\":10,\"ABOUT1\":\"Faster library scan\",\"ABOUT2\":\"New themes\",\"ABOUT3\":\"Fixes\"},"
            + "\"NotiInfo\":{\"STATUS\":1,\"HOUR\":\"20\",\"MINUTE\":\"00\",\"TITLE\":\"Time for music\","
            + "\"CONTENT\":\"Your playlists are waiting\"},"
            + "\"Admob\":{\"APP_ID\":\"app-id\",\"AD_UNIT\":{\"S20Music2_Full_Start\":\"full-start\","
            + "\"S20Music2_Full_Exit\":\"full-exit\",\"S20Music2_Banner_Main\":\"banner-main\","
            + "\"S20Music2_Native_Playing\":\"native-playing\"}},"
            + "\"AppMoreInfo\":[{\"PKG_NAME\":\"com.example.radio.player\",\"APPMORE_NAME\":\"Radio Player\","
            + "\"URL_ICON\":\"http://127.0.0.1:9/icon.png\",\"URL_COVER\":\"http://127.0.0.1:9/cover.png\","
            + "\"SHORT_DES\":\"Radio stations of the world\",\"DOWNLOAD\":\"1M+\",\"RATING\":\"4.5\",\"SIZE\":\"8 MB\"}]"
            + "}";

    /** An app list as the app-list server sends it. */
    public static final String SAMPLE_APP_LIST = "["
            + "{\"priority\":9,\"title\":\"Video Editor\",\"bundle_id\":\"com.example.video.editor\",\"icon_url\":\"\","
            + "\"direct_link\":\"https://www.example.com/apps/editor\",\"bundle_type\":0,\"res_id\":\"\"},"
            + "{\"priority\":4,\"title\":\"Podcasts\",\"bundle_id\":\"com.example.podcasts\",\"icon_url\":\"\","
            + "\"direct_link\":\"https://www.example.com/apps/podcasts\",\"bundle_type\":0,\"res_id\":\"\"}"
            + "]";

    public final ConfigServer config;
    public final AppListServer appList;

    private ServerHost(ConfigServer config, AppListServer appList) {
        this.config = config;
        this.appList = appList;
    }

    /** Starts both servers (null content = answer 404) and points the app's settings at them. */
    public static ServerHost start(String configJson, String appListJson) throws IOException {
        ConfigServer config = new ConfigServer(configJson);
        AppListServer appList = new AppListServer(appListJson);
        config.start();
        appList.start();
        ConstantsApp.URL_APP_CONFIG_DEFAULT = config.configUrl();
        CrossAppsDialog.API_URL = appList.apiUrl();
        return new ServerHost(config, appList);
    }

    public void setConfig(String json) {
        config.setConfig(json);
    }

    public void setAppList(String json) {
        appList.setAppList(json);
    }

    /** Bodies of the click reports the app-list server received. */
    public List<String> clickReports() {
        return appList.clickReports();
    }

    @Override
    public void close() {
        config.stop();
        appList.stop();
    }
}
