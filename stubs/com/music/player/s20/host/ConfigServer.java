/*
 * Stand-in for the remote config server AppConfigHandler reads: answers every GET with the JSON
 * it is given (AppConfig, NotiInfo, Admob, AppMoreInfo), or 404 when it has none.
 */
package com.music.player.s20.host;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

public final class ConfigServer extends StandInServer {

    private volatile String config;

    public ConfigServer(String config) {
        this.config = config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    /** The address ConstantsApp.URL_APP_CONFIG_DEFAULT is pointed at. */
    public String configUrl() {
        return baseUrl() + "/config";
    }

    @Override
    void handle(HttpExchange exchange) throws IOException {
        answer(exchange, "GET".equals(exchange.getRequestMethod()) ? config : null);
    }
}
