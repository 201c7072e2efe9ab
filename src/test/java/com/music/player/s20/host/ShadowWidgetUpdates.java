package com.music.player.s20.host;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Host glue: Robolectric's AppWidgetManager stand-in takes updates by widget id only; the app
 * (SongService) updates every widget of a provider by its ComponentName, which this passes on to
 * the provider's widgets, as the system does. Use with {@code @Config(shadows = ShadowWidgetUpdates.class)}.
 */
@Implements(AppWidgetManager.class)
public class ShadowWidgetUpdates extends ShadowAppWidgetManager {

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
