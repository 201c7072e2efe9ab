/*
 * Stand-in for the cross-promo app-list server CrossAppsDialog reads: GET .../AppRoom/getorderby/...
 * answers with the app list it is given (a JSON array); POST .../AppRoom/ClickSubmit/... records
 * the click report's body and answers {"status":1}.
 */
package com.music.player.s20.host;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AppListServer extends StandInServer {

    private volatile String appList;
    private final List<String> clickReports = Collections.synchronizedList(new ArrayList<>());

    public AppListServer(String appList) {
        this.appList = appList;
    }

    public void setAppList(String appList) {
        this.appList = appList;
    }

    /** The bodies of the click reports received, oldest first. */
    public List<String> clickReports() {
        synchronized (clickReports) {
            return new ArrayList<>(clickReports);
        }
    }

    /** The address CrossAppsDialog.API_URL is pointed at. */
    public String apiUrl() {
        return baseUrl() + "/afc_game/index.php/";
    }

    @Override
    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("POST".equals(exchange.getRequestMethod()) && path.contains("/AppRoom/ClickSubmit/")) {
            clickReports.add(body(exchange));
            answer(exchange, "{\"status\":1}");
        } else if ("GET".equals(exchange.getRequestMethod()) && path.contains("/AppRoom/getorderby/")) {
            answer(exchange, appList);
        } else {
            answer(exchange, null);
        }
    }
}
