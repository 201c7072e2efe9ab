/*
 * Shows every song from MediaLibrary in a RecyclerView, loading them off the main thread with
 * LoadSongsTask. The adapter is built over the fragment's own songs list, and each load clears and
 * refills that list in place, so the adapter sees the new rows. The sort popup stores a sort type
 * and order through AlarmPrefs and then starts a fresh load. currentPath remembers the last
 * playing path so refreshPlayingSong can redraw both the old and the new playing rows. Setting a
 * ringtone may detour through the system write-settings screen, with the chosen song kept in
 * ringtoneSong until onActivityResult resumes the work.
 */
package com.music.player.s20.ui.fragment;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.music.player.s20.base.BaseFragment;
import com.music.player.s20.bean.Song;
import com.music.player.s20.playback.PlaybackManager;
import com.music.player.s20.ui.activity.MainActivity;
import com.music.player.s20.ui.adapter.SongListAdapter;
import com.music.player.s20.util.AlarmPrefs;
import com.music.player.s20.util.MediaLibrary;
import com.samsung.galaxy.s20.music.player.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as both the sort popup's click listener and the adapter's action listener, and it casts
 * the inherited activity to MainActivity wherever it opens fragments or shows ads.
 */
public final class AllSongsFragment extends BaseFragment implements PopupMenu.OnMenuItemClickListener, SongListAdapter.SongActionListener {

    /**
     * Matches the write-settings screen's result in onActivityResult; it only needs to be distinct
     * among this fragment's request codes.
     */
    private static final int REQUEST_CODE_WRITE_SETTINGS = 479;

    private View shuffleLayout;
    private ImageView sortImage;
    private ImageView checkImage;
    private ProgressBar progressBar;
    private TextView emptyText;
    private RecyclerView songList;

    private SongListAdapter adapter;

    /**
     * Handed to the adapter as this very instance and never reassigned, which is why loads refill
     * it with clear and addAll and why casting it to ArrayList succeeds.
     */
    List<Song> songs = new ArrayList<>();

    /**
     * Path that was playing at the last refresh, or an empty string when nothing was playing;
     * refreshPlayingSong reads it before overwriting it.
     */
    private String currentPath = "";

    /**
     * Holds the song across the permission round trip, so setAsRingtone can still find it when it
     * runs from onActivityResult.
     */
    private Song ringtoneSong = null;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_songs, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
        bindClickListeners();
    }

    private void initViews(View view) {
        // Seeds currentPath before the first load so the first refreshPlayingSong call can redraw
        // the row that was already playing.
        Song currentSong = PlaybackManager.getCurrentSong(activity);
        if (currentSong != null) currentPath = currentSong.path;

        shuffleLayout = view.findViewById(R.id.layoutShuffleAllSong);
        sortImage = view.findViewById(R.id.imgSortAllSong);
        checkImage = view.findViewById(R.id.imgCheckAllSong);
        progressBar = view.findViewById(R.id.progressBar);
        emptyText = view.findViewById(R.id.tvNoSong);
        songList = view.findViewById(R.id.rvAllSong);

        adapter = new SongListAdapter(activity, songs, 0);
        adapter.actionListener = this;
        songList.setLayoutManager(new LinearLayoutManager(activity));
        songList.setAdapter(adapter);

        // Passing true makes the first fill of the list play the slide-in layout animation; later
        // loads pass false.
        new LoadSongsTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void bindClickListeners() {
        checkImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens multi-selection only when there are songs to choose from.
                if(songs == null || songs.size() <= 0 ){
                    return;
                }
                ((MainActivity) AllSongsFragment.this.activity).openFragmentSlideLeft(MultiSelectionFragment.newInstance((ArrayList<Song>) songs));
            }
        });

        sortImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortMenu(v);
            }
        });

        shuffleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes a separate copy, so whatever playShuffled does to its list leaves the
                // displayed list and its order untouched.
                List<Song> list = new ArrayList<>();
                list.clear();
                list.addAll(songs);

                MediaLibrary.playShuffled(activity, list);

            }
        });
    }

    /**
     * Builds an HTML font tag for Html.fromHtml, e.g. wrapInColor("Title", "#ffad00") gives "<font
     * color=#ffad00>Title</font>".
     */
    private static String wrapInColor(String str, String color) {
        StringBuilder sb = new StringBuilder();
        sb.append("<font color=");
        sb.append(color);
        sb.append(">");
        sb.append(str);
        sb.append("</font>");
        return sb.toString();
    }

    private void showSortMenu(View v) {
        PopupMenu popup = new PopupMenu(activity, v);
        popup.getMenuInflater().inflate(R.menu.menu_sort_song, popup.getMenu());

        // force the popup to show item icons
        try {
            // Uses reflection to find PopupMenu's mPopup helper and call its
            // setForceShowIcon(true). Any failure, such as the field or method being absent, is
            // caught and logged, and the menu then opens with default icon handling.
            for (Field field : popup.getClass().getDeclaredFields()) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method method = classPopupHelper.getMethod("setForceShowIcon", Boolean.TYPE);
                    method.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Type 1 is title, 2 is artist and 3 is created time. An order of 1 recolours the A-Z item
        // and any other order recolours the Z-A item; for example, type 2 with order 2 recolours
        // sort_artist_ZA. A type outside 1 to 3 leaves every item plain.
        int type = AlarmPrefs.getSortType(activity);
        boolean order = AlarmPrefs.getSortOrder(activity) == 1;

        if (type == 1) {
            String title = wrapInColor(activity.getString(R.string.title), "#ffad00");
            if (order) {
                popup.getMenu().findItem(R.id.sort_title_AZ).setTitle(Html.fromHtml(title));
            } else {
                popup.getMenu().findItem(R.id.sort_title_ZA).setTitle(Html.fromHtml(title));
            }
        } else if (type == 2) {
            String title = wrapInColor(activity.getString(R.string.artists), "#ffad00");
            if (order) {
                popup.getMenu().findItem(R.id.sort_artist_AZ).setTitle(Html.fromHtml(title));
            } else {
                popup.getMenu().findItem(R.id.sort_artist_ZA).setTitle(Html.fromHtml(title));
            }
        } else if (type == 3) {
            String title = wrapInColor(activity.getString(R.string.created_time), "#ffad00");
            if (order) {
                popup.getMenu().findItem(R.id.sort_time_AZ).setTitle(Html.fromHtml(title));
            } else {
                popup.getMenu().findItem(R.id.sort_time_ZA).setTitle(Html.fromHtml(title));
            }
        }
        popup.setOnMenuItemClickListener(this);
        popup.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Each sort item stores its type and order pair and then starts a non-animated reload; for
        // example, sort_time_ZA stores type 3 and order 2. Unknown ids still report the click as
        // handled.
        switch (item.getItemId()) {
            case R.id.sort_artist_AZ:
                AlarmPrefs.setSortType(activity, 2);
                AlarmPrefs.setSortOrder(activity, 1);


                new LoadSongsTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                return true;
            case R.id.sort_artist_ZA:
                AlarmPrefs.setSortType(activity, 2);
                AlarmPrefs.setSortOrder(activity, 2);


                new LoadSongsTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                return true;
            case R.id.sort_time_AZ:
                AlarmPrefs.setSortType(activity, 3);
                AlarmPrefs.setSortOrder(activity, 1);

                new LoadSongsTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                return true;
            case R.id.sort_time_ZA:
                AlarmPrefs.setSortType(activity, 3);
                AlarmPrefs.setSortOrder(activity, 2);

                new LoadSongsTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                return true;
            case R.id.sort_title_AZ:
                AlarmPrefs.setSortType(activity, 1);
                AlarmPrefs.setSortOrder(activity, 1);

                new LoadSongsTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                return true;
            case R.id.sort_title_ZA:
                AlarmPrefs.setSortType(activity, 1);
                AlarmPrefs.setSortOrder(activity, 2);

                new LoadSongsTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                return true;
            default:
                return true;
        }
    }


    /**
     * currentPath still holds the previously playing path during the loop, so notifyItemChanged
     * runs for the old row and the new row (none without a current song), and scrollToPosition
     * only for the new one.
     */
    public void refreshPlayingSong() {
        Song currSong = PlaybackManager.getCurrentSong(activity);

        if (songs.size() > 0) {
            for (int i = 0; i < songs.size(); i++) {
                String path = songs.get(i).path;

                // Redraws the row of the previously playing path, whatever song is playing now.
                if (path.equals(currentPath)) adapter.notifyItemChanged(i);

                if (currSong != null && path.equals(currSong.path)) {
                    adapter.notifyItemChanged(i);
                    songList.scrollToPosition(i);
                }
            }
        }

        // Updated only after the loop; moving it before the loop would stop the old row from being
        // redrawn.
        currentPath = currSong != null ? currSong.path : "";
    }

    /**
     * Stops at the first row whose path matches, so if the same path is listed twice only the
     * first row is passed to notifyItemChanged.
     */
    public void highlightPlayingSong() {
        Song currSong = PlaybackManager.getCurrentSong(activity);
        // With nothing playing, no row is redrawn.
        if (currSong == null) return;

        if (songs.size() > 0) {
            for (int i = 0; i < songs.size(); i++) {
                if (songs.get(i).path.equals(currSong.path)) {
                    adapter.notifyItemChanged(i);
                    return;
                }
            }
        }
    }


    /**
     * Redraws the first row matching the current song without scrolling to it, unlike
     * refreshPlayingSong; it does nothing when no song is playing.
     */
    public void focusPlayingSong() {
        Song currSong = PlaybackManager.getCurrentSong(activity);

        if (currSong != null) {
            if (songs.size() > 0) {
                for (int i = 0; i < songs.size(); i++) {
                    if (songs.get(i).path.equals(currSong.path)) {
                        adapter.notifyItemChanged(i);

                        return;
                    }
                }
            }
        }
    }

    /**
     * Starts a load without the layout animation, so the list refreshes through
     * notifyDataSetChanged.
     */
    private void reloadSongs() {
        new LoadSongsTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Starts the same non-animated load as reloadSongs.
     */
    private void reloadSongsQuietly() {
        new LoadSongsTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Starts the same non-animated load as reloadSongs.
     */
    private void reloadSongsAsync(){
        new LoadSongsTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    public void onSongSelected(Song song) {
    }

    @Override
    public void onLongClicked() {

        // Opens multi-selection on a long press, under the same empty-list guard as the check
        // icon.
        if(songs == null || songs.size() <= 0 ){
            return;
        }
        ((MainActivity) AllSongsFragment.this.activity).openFragmentSlideLeft(MultiSelectionFragment.newInstance((ArrayList<Song>) songs));

    }

    @Override
    public void onDataChanged() {
        // Shows an interstitial on roughly half of the calls, chosen by whether the current
        // millisecond count is even.
        if (System.currentTimeMillis() % 2 == 0) {
            ((MainActivity) activity).showInterstitialAd();
        }
    }

    @Override
    public void onRemoveFromPlaylist(Song song, int pos) {
    }

    @Override
    public void onSetRingtone(Song song) {
        if (song == null) {
            Toast.makeText(activity, activity.getString(R.string.msg_cannot_set_ringtone), Toast.LENGTH_SHORT).show();

            return;
        }
        // Stored before the permission check because on API 23 and above the actual work may
        // resume later in onActivityResult.
        ringtoneSong = song;

        // check setting write permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23, changing the default ringtone needs the write-settings grant; without
            // it the system screen opens and the result comes back under
            // REQUEST_CODE_WRITE_SETTINGS. The interstitial is shown only on the direct path, not
            // after that round trip.
            if (!Settings.System.canWrite(activity)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS);
            } else {
                // set as ringtone
                setAsRingtone();

                ((MainActivity) activity).showInterstitialAd();
            }
        } else {
            // set as ringtone
            setAsRingtone();

            ((MainActivity) activity).showInterstitialAd();
        }
    }

    private void setAsRingtone() {
        if (ringtoneSong == null) {
            Toast.makeText(activity, activity.getString(R.string.msg_cannot_set_ringtone), Toast.LENGTH_SHORT).show();

            return;
        }

        try {
            long id = MediaLibrary.getAudioIdByPath(activity, ringtoneSong.path);

            ContentValues values = new ContentValues();
            values.put(BaseColumns._ID, id);
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
            activity.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, BaseColumns._ID + "=" + String.valueOf(id), null);
            Uri newUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/media"), id);
            RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, newUri);

            Toast.makeText(activity, activity.getString(R.string.msg_set_as_ring_tone_success), Toast.LENGTH_SHORT).show();
        } catch (Throwable t) {
            Toast.makeText(activity, activity.getString(R.string.msg_cannot_set_ringtone), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on the write-settings request and only on API 23 and above; older versions set
        // the ringtone directly and never open that screen.
        if (requestCode == REQUEST_CODE_WRITE_SETTINGS) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.System.canWrite(activity)) {
                    Toast.makeText(activity, activity.getString(R.string.need_enable_premission), Toast.LENGTH_SHORT).show();

                    return;
                }
                setAsRingtone();
            }
        }
    }

    /**
     * An inner class, so it keeps a reference to the fragment and writes the fragment's fields
     * directly when it finishes.
     */
    @SuppressLint("StaticFieldLeak")
    public final class LoadSongsTask extends AsyncTask<Object, Object, List<Song>> {
        /**
         * True only for the first load from initViews; sort changes and reloads pass false.
         */
        private boolean animateAfterLoad;

        public LoadSongsTask(boolean animateAfterLoad) {
            this.animateAfterLoad = animateAfterLoad;
        }

        @Override
        protected void onPreExecute() {
            // The null check guards against a task that starts before initViews has found the
            // progress bar.
            if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<Song> doInBackground(Object... params) {
            // Runs on the thread-pool executor, so the media query stays off the main thread.
            return MediaLibrary.getAllSongs(activity);
        }

        @Override
        protected void onPostExecute(List<Song> songs) {
            if (progressBar != null) progressBar.setVisibility(View.GONE);
            // The parameter shadows the field, hence the qualified names. The list is refilled in
            // place because the adapter holds this same instance.
            AllSongsFragment.this.songs.clear();
            AllSongsFragment.this.songs.addAll(songs);


            if (AllSongsFragment.this.songs == null || AllSongsFragment.this.songs.size() <= 0) {

                emptyText.setVisibility(View.VISIBLE);

            } else {

                emptyText.setVisibility(View.GONE);
            }


            // An animated load relies on playLayoutAnimation to notify the adapter; any other load
            // notifies it directly.
            if (animateAfterLoad) {
                playLayoutAnimation();
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void playLayoutAnimation() {
        // Sets the controller, notifies the adapter, then schedules the animation, so the
        // animation runs on the next layout pass over the new rows.
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(activity, R.anim.layout_animation_slide_right);
        songList.setLayoutAnimation(controller);
        adapter.notifyDataSetChanged();
        songList.scheduleLayoutAnimation();
    }
}
