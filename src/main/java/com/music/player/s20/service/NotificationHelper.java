/*
 * Builds the media-style playback notification for a song and, along the way, pushes that song's
 * metadata and play/pause state into the given media session. buildNotification resolves title,
 * artist and artwork with fallbacks, updates the session, then adds previous, play/pause and next
 * actions whose PendingIntents target SongService through createActionIntent. Every PendingIntent
 * takes the next value of the static requestCode, which is loaded from SharedPreferences at the
 * start of each build and written back at the end, so the counter carries on across builds.
 */
package com.music.player.s20.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.music.player.s20.bean.Song;
import com.music.player.s20.ui.activity.MainActivity;
import com.music.player.s20.util.MediaLibrary;
import com.samsung.galaxy.s20.music.player.R;

public final class NotificationHelper {

    /**
     * Request-code counter shared by buildNotification and createActionIntent; the initial 10 is
     * overwritten from preferences at the start of every build, before any use.
     */
    private static int requestCode = 10;

    /**
     * Each call creates five PendingIntents (content, previous, play/pause, next, stop), so the
     * stored counter advances by five per build: a stored 1 yields codes 1 to 5 and saves 6.
     */
    public static Notification buildNotification(Context context, MediaSessionCompat sessionCompat, boolean isPlaying, final Song song) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("SHARE_PREFERENCES", Context.MODE_PRIVATE);
        requestCode = sharedPreferences.getInt("SHARE_REQ_NOTIFI", 1);
        int playButtonResId = R.drawable.ic_pause_notification;
        final int icon = R.drawable.ic_songs_notifi;
        final int playPause = isPlaying ? PlaybackStateCompat.STATE_PLAYING: PlaybackStateCompat.STATE_PAUSED ;
        final String title = TextUtils.isEmpty(song.title) ? "Song Unknown" : song.title;
        final Bitmap[] bitmap = new Bitmap[1];
        // An albumId of 0 means art is read from the file at song.path; otherwise album art is
        // looked up by id, and either way a null result falls back to the bundled placeholder.
        if (song.albumId==0){
            bitmap[0] = MediaLibrary.getEmbeddedArt(song.path);
        }else {
            bitmap[0] = MediaLibrary.getAlbumArt(context, song.albumId);
        }
        if (bitmap[0] == null) {
            bitmap[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_album_art);
        }
        final String artist = TextUtils.isEmpty(song.artist) ? "Unknown" : song.artist;

        // Media Metadata
        if (bitmap[0] != null)
            sessionCompat.setMetadata(new MediaMetadataCompat.Builder()
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, scaleBitmapHalf(bitmap[0]))
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                    .build());
        else
            sessionCompat.setMetadata(new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                    .build());

        sessionCompat.setPlaybackState(
                new PlaybackStateCompat.Builder()
                        .setState(playPause, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1)
                        .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE
                                | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                                | PlaybackStateCompat.ACTION_PLAY
                                | PlaybackStateCompat.ACTION_PAUSE
                                | PlaybackStateCompat.ACTION_SKIP_TO_NEXT)
                        .build());

        // Intent để mở MainActivity khi ấn vào notification
        Intent notificationIntent = new Intent(context, MainActivity.class);
        // Uses and then advances the request code, so the content intent gets a code distinct from
        // the four action intents created after it.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,requestCode++, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        // Dựng UI hiển thị trên Notification

        NotificationCompat.Builder notificationBuilder;
        // From Android O a notification needs a channel id, and that channel must already exist
        // for it to appear.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            notificationBuilder = new NotificationCompat.Builder(context, "Music_Player_V3");
         else
            notificationBuilder = new NotificationCompat.Builder(context);

         notificationBuilder.setContentTitle(title).setContentText(artist);
         notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

         notificationBuilder.setContentIntent(pendingIntent);

         // Action order matters: previous is index 0, play/pause index 1 and next index 2, which
         // setShowActionsInCompactView below relies on.
         notificationBuilder.addAction(R.drawable.ic_previous_notification, "", createActionIntent(context, "ACTION_PREVIOUS_SONG"));

         Bitmap largeIcon=bitmap[0];
         // Before Android 8.1 the large icon is shrunk to fit the compat maximum size while
         // keeping its aspect ratio; with limits of 256 by 256, a 1024 by 512 image gives ratios
         // 0.25 and 0.5, the smaller 0.25 wins, and the result is 256 by 128.
         if(largeIcon!=null && Build.VERSION.SDK_INT<Build.VERSION_CODES.O_MR1){
             Resources res = notificationBuilder.mContext.getResources();
             int width = res.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_width);
             int height = res.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_height);
             if (largeIcon.getWidth() > width || largeIcon.getHeight() > height) {
                 // Math.max(1, ...) keeps a zero-sized bitmap from dividing by zero.
                 double viewToBitmapWidthRatio = (double) width / Math.max(1, largeIcon.getWidth());
                 double viewToBitmapHeightRatio = (double) height / Math.max(1, largeIcon.getHeight());
                 double scaleDownRatio = Math.min(viewToBitmapWidthRatio, viewToBitmapHeightRatio);
                 int desiredWidth = (int) Math.ceil(largeIcon.getWidth() * scaleDownRatio);
                 int desiredHeight = (int) Math.ceil(largeIcon.getHeight() * scaleDownRatio);
                 largeIcon = Bitmap.createScaledBitmap(largeIcon, desiredWidth, desiredHeight, true);
             }
         }

        notificationBuilder.setLargeIcon(largeIcon);


        if (isPlaying) {
            notificationBuilder.addAction(playButtonResId, "", createActionIntent(context, "ACTION_TOGGLE_PLAY_PAUSE"));
        } else {
            notificationBuilder.addAction(R.drawable.ic_play_notification, "", createActionIntent(context, "ACTION_TOGGLE_PLAY_PAUSE"));
        }

        notificationBuilder.addAction(R.drawable.ic_next_notification, "", createActionIntent(context, "ACTION_NEXT_SONG")).setShowWhen(false);

        androidx.media.app.NotificationCompat.MediaStyle mediaStyle = new androidx.media.app.NotificationCompat.MediaStyle();
        mediaStyle.setMediaSession(sessionCompat.getSessionToken());
        // Compact view shows only play/pause and next.
        mediaStyle.setShowActionsInCompactView(1,2);
        // For backwards compatibility on API < 21, also enable the cancel action
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mediaStyle.setShowCancelButton(true);
        }
        mediaStyle.setCancelButtonIntent(createActionIntent(context, "ACTION_STOP_NOTIFICATION"));
        notificationBuilder.setStyle(mediaStyle);

        notificationBuilder.setSmallIcon(icon);

        // Rebuilding the notification on each state change then updates it silently instead of
        // sounding or vibrating again.
        notificationBuilder.setOnlyAlertOnce(true);
        // Persists the advanced counter so the next build starts past the codes used here; apply
        // writes asynchronously.
        sharedPreferences.edit().putInt("SHARE_REQ_NOTIFI",requestCode).apply();
        return notificationBuilder.build();

    }

    /**
     * Used only for the session metadata art, while the notification keeps the full bitmap;
     * integer truncation turns 301 by 201 into 150 by 100, with filtering off.
     */
    private static Bitmap scaleBitmapHalf(Bitmap src) {
        return Bitmap.createScaledBitmap(src, (int) (src.getWidth() * 0.5), (int) (src.getHeight() * 0.5), false);
    }


    /**
     * Targets SongService with the given action string and consumes the next request code.
     */
    private static PendingIntent createActionIntent(Context context, String action) {
        Intent intent = new Intent(context, SongService.class);
        intent.setAction(action);
        return PendingIntent.getService(context,requestCode++, intent,PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
