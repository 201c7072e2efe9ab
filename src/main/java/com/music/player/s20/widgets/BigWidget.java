package com.music.player.s20.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

import com.samsung.galaxy.s20.music.player.R;

/** The 4x4 home-screen player: the current song's cover, title and artist with previous, play/pause and next. */
public class BigWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        appWidgetManager.updateAppWidget(appWidgetIds, buildViews(context));
    }

    /** The widget as it should show now; SongService pushes it after every change of song or state. */
    public static RemoteViews buildViews(Context context) {
        return WidgetViews.build(context, R.layout.widget_big, "ACTION_WIDGET_BIG", 200);
    }
}
