package com.music.player.s20.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.music.player.s20.playback.PlaybackManager;
import com.music.player.s20.ui.activity.MainActivity;
import com.music.player.s20.util.AlarmPrefs;

/**
 * The sleep timer: the alarm the timer dialogs set (request code 1021) ends here. Playback stops,
 * the timer is switched off and the player's alarm icon is refreshed (message 9).
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PlaybackManager.stopPlayback(context);
        AlarmPrefs.setAlarmEnabled(context, false);
        if (MainActivity.handler != null) {
            MainActivity.handler.sendEmptyMessage(MainActivity.MSG_UPDATE_ALARM);
        }
    }
}
