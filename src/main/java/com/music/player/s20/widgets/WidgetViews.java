/*
 * Builds one snapshot of the player widget from PlaybackManager's current song and
 * SongService.isPlaying, and both widget classes call it with their own layout, open action and
 * request base. Tapping the body opens MainActivity with the given action, and the three buttons
 * send command actions to SongService. The views don't update themselves, so a change of song or
 * state shows only after they are built and pushed again.
 */
package com.music.player.s20.widgets;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.music.player.s20.bean.Song;
import com.music.player.s20.playback.PlaybackManager;
import com.music.player.s20.service.SongService;
import com.music.player.s20.ui.activity.MainActivity;
import com.music.player.s20.util.MediaLibrary;
import com.samsung.galaxy.s20.music.player.R;

/** The views both widgets share (same ids in widget_standard and widget_big). */
final class WidgetViews {

    private WidgetViews() {
    }

    /**
     * @param openAction action MainActivity gets when the widget is tapped (it opens the player)
     * @param requestBase first of the four PendingIntent request codes of this widget
     */
    static RemoteViews build(Context context, int layout, String openAction, int requestBase) {
        RemoteViews views = new RemoteViews(context.getPackageName(), layout);
        // Null when there is no current song, which leads to the placeholder title, an empty
        // artist and the default art.
        Song song = PlaybackManager.getCurrentSong(context);
        if (song != null) {
            views.setTextViewText(R.id.tvWidgetTitle, song.title);
            views.setTextViewText(R.id.tvWidgetArtist, song.artist);
            // Album id 0 reads the picture embedded in the song file, and any other id reads the
            // album's art, and either may be null.
            Bitmap art = song.albumId == 0 ? MediaLibrary.getEmbeddedArt(song.path) : MediaLibrary.getAlbumArt(context, song.albumId);
            if (art != null) {
                views.setImageViewBitmap(R.id.imgWidgetArt, art);
            } else {
                views.setImageViewResource(R.id.imgWidgetArt, R.drawable.ic_widget_art);
            }
        } else {
            views.setTextViewText(R.id.tvWidgetTitle, context.getString(R.string.widget_no_song));
            views.setTextViewText(R.id.tvWidgetArtist, "");
            views.setImageViewResource(R.id.imgWidgetArt, R.drawable.ic_widget_art);
        }
        // The static flag is read once here, so the play or pause icon changes only when the views
        // are rebuilt.
        views.setImageViewResource(R.id.btnWidgetPlayPause,
                SongService.isPlaying ? R.drawable.ic_widget_pause : R.drawable.ic_widget_play);

        Intent open = new Intent(context, MainActivity.class).setAction(openAction)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Codes requestBase to requestBase+3 keep each PendingIntent of a widget distinct, e.g.
        // 100 to 103 for the standard widget and 200 to 203 for the big one, so
        // FLAG_UPDATE_CURRENT refreshes only its own.
        views.setOnClickPendingIntent(R.id.widgetRoot,
                PendingIntent.getActivity(context, requestBase, open, PendingIntent.FLAG_UPDATE_CURRENT));
        views.setOnClickPendingIntent(R.id.btnWidgetPrevious, serviceIntent(context, requestBase + 1, "ACTION_PREVIOUS_SONG"));
        views.setOnClickPendingIntent(R.id.btnWidgetPlayPause, serviceIntent(context, requestBase + 2, "ACTION_TOGGLE_PLAY_PAUSE"));
        views.setOnClickPendingIntent(R.id.btnWidgetNext, serviceIntent(context, requestBase + 3, "ACTION_NEXT_SONG"));
        return views;
    }

    private static PendingIntent serviceIntent(Context context, int requestCode, String action) {
        // An explicit intent to SongService, where the action names the command to run.
        Intent intent = new Intent(context, SongService.class).setAction(action);
        return PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
