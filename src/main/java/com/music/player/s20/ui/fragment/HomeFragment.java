/*
 * Runs the home screen. It inflates a layout with a drawer, a pager of library lists behind five
 * custom tab views, a banner ad container and a mini bar child fragment, and it fills the drawer
 * header from the current song. Every drawer entry and header button goes to one onClick switch,
 * which either asks MainActivity to open a screen or shows a timer dialog. The public
 * refreshSong(), applyTheme() and closeDrawerOrShowAd() let other code push song, theme and drawer
 * changes in. The private helpers walk the child fragment manager and forward refresh calls to
 * whichever list fragments are currently added. The timer dialog keeps its state in AlarmPrefs and
 * schedules a broadcast to AlarmReceiver through AlarmManager.
 */
package com.music.player.s20.ui.fragment;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.music.player.s20.base.BaseFragment;
import com.music.player.s20.bean.Artwork;
import com.music.player.s20.bean.Song;
import com.music.player.s20.playback.PlaybackManager;
import com.music.player.s20.receiver.AlarmReceiver;
import com.music.player.s20.service.SongService;
import com.music.player.s20.ui.activity.MainActivity;
import com.music.player.s20.ui.adapter.TabPagerAdapter;
import com.music.player.s20.util.AdHelper;
import com.music.player.s20.util.AlarmPrefs;
import com.music.player.s20.util.MediaLibrary;
import com.music.player.s20.util.ProgressUtil;
import com.samsung.galaxy.s20.music.player.R;

import java.util.List;

/**
 * Implements View.OnClickListener so that one onClick method serves the header buttons and every
 * drawer entry. The fragment registers itself on each of those views at the end of onViewCreated.
 */
public final class HomeFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Header play/pause image. The code here sets ic_play while SongService.isPlaying is true, and
	 * ic_pause when playback is paused or no song is loaded.
	 */
	public ImageView playButton;

	/**
	 * navHeaderText is shown only when there is no current song. The title and artist texts sit
	 * inside navHeaderLayout and are filled only when a song exists.
	 */
	private TextView navHeaderText, navTitleText, navArtistText;
	/**
	 * The two blur images receive the theme artwork in applyTheme(). navHeaderImage receives the
	 * current song's art or the default header background.
	 */
	private ImageView blurHomeImage, blurNavImage, searchButton, navHeaderImage, homeNavButton;
	/**
	 * Drawer entries. Each one is matched by its view id in onClick.
	 */
	private View navHeaderLayout, settingsLayout, timerLayout, themeLayout, genresLayout, ringtoneLayout,
			favoriteLayout;
	private TabLayout tabLayout;
	private ViewPager viewPager;
	/**
	 * The adapter gets the child fragment manager, which is the same manager the refresh helpers
	 * scan for tab fragments.
	 */
	private TabPagerAdapter pagerAdapter;
	private FrameLayout adContainer;
	/**
	 * closeDrawer(), openDrawer() and closeDrawerOrShowAd() check this for null before using it,
	 * so a layout without the drawer id does not crash them.
	 */
	private DrawerLayout drawerLayout;

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_home, container, false);
	}

	/**
	 * Binds every view first, because applyTheme() and the song header below write into tabLayout,
	 * adContainer, the blur images and the header views, and would fail on unassigned fields.
	 */
	@Override
	public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		adContainer = view.findViewById(R.id.admobHome);
		// The banner loads as soon as its container is found. applyTheme() later sets the
		// container's background to the theme's backgroundRes.
		AdHelper.loadBanner(activity, adContainer);

		drawerLayout = view.findViewById(R.id.drawer_layout);

		navHeaderText = view.findViewById(R.id.tvNavHeader);
		navTitleText = view.findViewById(R.id.tvTitleNavHeader);
		navArtistText = view.findViewById(R.id.tvArtistNavHeader);

		navHeaderLayout = view.findViewById(R.id.layoutNavHeader);

		blurNavImage = view.findViewById(R.id.imgBlurNav);
		blurHomeImage = view.findViewById(R.id.imgBlurHome);
		navHeaderImage = view.findViewById(R.id.imgNavHeader);
		homeNavButton = view.findViewById(R.id.imgNavHome);
		searchButton = view.findViewById(R.id.imgSearchHome);

		settingsLayout = view.findViewById(R.id.layoutNavSeting);
		themeLayout = view.findViewById(R.id.layoutNavTheme);
		favoriteLayout = view.findViewById(R.id.layoutNavFavorite);
		genresLayout = view.findViewById(R.id.layoutNavGenres);
		timerLayout = view.findViewById(R.id.layoutNavTimer);
		ringtoneLayout = view.findViewById(R.id.layoutNavRingtoneMaker);

		playButton = view.findViewById(R.id.imgPlayNavHeader);
		tabLayout = view.findViewById(R.id.tabLayout);
		viewPager = view.findViewById(R.id.viewPager);

		// The adapter must be set before setupWithViewPager, because the tabs are created from the
		// adapter's pages.
		pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), activity);
		viewPager.setAdapter(pagerAdapter);

		tabLayout.setupWithViewPager(viewPager);
		// With a limit of five pages on each side of the current one, all five tab pages stay
		// created. This keeps them added to the child manager, where the reload helpers can find
		// them.
		viewPager.setOffscreenPageLimit(5);

		// The tab is inflated with a null root because setCustomView attaches it later. Tab
		// indexes 0 to 4 must exist in the adapter, because getTabAt returns null for an index out
		// of range and the chained call would then throw.
		TextView tvTab1 = (TextView) LayoutInflater.from(activity).inflate(R.layout.custom_tab, null);
		tvTab1.setText(activity.getString(R.string.songs));
		// Only the second argument is set, so the icon sits above the tab text.
		tvTab1.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_tab_song, 0, 0);

		tabLayout.getTabAt(0).setCustomView(tvTab1);

		TextView tvTab2 = (TextView) LayoutInflater.from(activity).inflate(R.layout.custom_tab, null);
		tvTab2.setText(activity.getString(R.string.albums));
		tvTab2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_tab_album, 0, 0);

		tabLayout.getTabAt(1).setCustomView(tvTab2);

		TextView tvTab3 = (TextView) LayoutInflater.from(activity).inflate(R.layout.custom_tab, null);
		tvTab3.setText(activity.getString(R.string.artists));
		tvTab3.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_tab_artist, 0, 0);

		tabLayout.getTabAt(2).setCustomView(tvTab3);

		TextView tvTab4 = (TextView) LayoutInflater.from(activity).inflate(R.layout.custom_tab, null);
		tvTab4.setText(activity.getString(R.string.playlists));
		tvTab4.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_tab_playlist, 0, 0);

		tabLayout.getTabAt(3).setCustomView(tvTab4);

		TextView tvTab5 = (TextView) LayoutInflater.from(activity).inflate(R.layout.custom_tab, null);
		tvTab5.setText(activity.getString(R.string.folders));
		tvTab5.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_tab_folder, 0, 0);

		tabLayout.getTabAt(4).setCustomView(tvTab5);

		// applyTheme() runs here because it needs tabLayout, adContainer and both blur images,
		// which are all assigned above.
		applyTheme();

		MiniBarFragment miniBarFragment = new MiniBarFragment();
		// replace, rather than add, leaves only one mini bar in minibarHome when the view is
		// created again. commit() runs the transaction asynchronously.
		getChildFragmentManager().beginTransaction().replace(R.id.minibarHome, miniBarFragment).commit();

		Song song_ = PlaybackManager.getCurrentSong(activity);

		// The disk cache is off, so changed art for the same song is read again on every load. The
		// placeholder shows while the image loads.
		com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().centerCrop()
				.placeholder(R.drawable.bg_nav_header)
				.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
				.dontAnimate()
				.priority(com.bumptech.glide.Priority.HIGH);

		// A song with albumId 0 takes the embedded-art branch. Any other id loads the album art
		// URI from MediaLibrary.
		if (song_ != null) {
			// No album id: load the embedded art
			if (song_.albumId == 0) {
				com.bumptech.glide.Glide.with(activity)
						.load(MediaLibrary.getEmbeddedArt(song_.path))
						.apply(options)
						.into(navHeaderImage);
			} else {
				com.bumptech.glide.Glide.with(activity)
						.load(MediaLibrary.getAlbumArtUri(song_.albumId))
						.apply(options)
						.into(navHeaderImage);
			}
			// The title and artist layout replaces the plain header text only when a song exists.
			navHeaderLayout.setVisibility(View.VISIBLE);
			navHeaderText.setVisibility(View.GONE);
			navTitleText.setText(song_.title);
			navArtistText.setText(song_.artist);

			if (SongService.isPlaying) {// IF BACKGROUND MUSIC IS PLAYING
				playButton.setImageResource(R.drawable.ic_play);
			} else {// IF MUSIC IS IN PAUSE MODE
				playButton.setImageResource(R.drawable.ic_pause);
			}

		} else {
			// With no song, the header shows the default background through the same options, and
			// the title and artist layout is hidden.
			navHeaderLayout.setVisibility(View.GONE);
			navHeaderText.setVisibility(View.VISIBLE);

			com.bumptech.glide.Glide.with(activity)
					.load(Integer.valueOf(R.drawable.bg_nav_header))
					.apply(options)
					.into(navHeaderImage);

			// IF NO SONG IS PLAYING
			playButton.setImageResource(R.drawable.ic_pause);
		}

		// The listeners are registered last, after every view they use has been bound.
		homeNavButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		settingsLayout.setOnClickListener(this);
		themeLayout.setOnClickListener(this);
		favoriteLayout.setOnClickListener(this);
		genresLayout.setOnClickListener(this);
		timerLayout.setOnClickListener(this);
		ringtoneLayout.setOnClickListener(this);
		playButton.setOnClickListener(this);


	}

	/**
	 * Performs the same steps as onViewCreated except registering click listeners. Each call
	 * therefore builds a new TabPagerAdapter, loads the banner again and replaces the mini bar
	 * with a new MiniBarFragment.
	 */
	private void setUpViews(View view) {

		adContainer = view.findViewById(R.id.admobHome);
		AdHelper.loadBanner(activity, adContainer);

		drawerLayout = view.findViewById(R.id.drawer_layout);

		navHeaderText = view.findViewById(R.id.tvNavHeader);
		navTitleText = view.findViewById(R.id.tvTitleNavHeader);
		navArtistText = view.findViewById(R.id.tvArtistNavHeader);

		navHeaderLayout = view.findViewById(R.id.layoutNavHeader);

		blurNavImage = view.findViewById(R.id.imgBlurNav);
		blurHomeImage = view.findViewById(R.id.imgBlurHome);
		navHeaderImage = view.findViewById(R.id.imgNavHeader);
		homeNavButton = view.findViewById(R.id.imgNavHome);
		searchButton = view.findViewById(R.id.imgSearchHome);

		settingsLayout = view.findViewById(R.id.layoutNavSeting);
		themeLayout = view.findViewById(R.id.layoutNavTheme);
		favoriteLayout = view.findViewById(R.id.layoutNavFavorite);
		genresLayout = view.findViewById(R.id.layoutNavGenres);
		timerLayout = view.findViewById(R.id.layoutNavTimer);
		ringtoneLayout = view.findViewById(R.id.layoutNavRingtoneMaker);

		playButton = view.findViewById(R.id.imgPlayNavHeader);
		tabLayout = view.findViewById(R.id.tabLayout);
		viewPager = view.findViewById(R.id.viewPager);

		pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), activity);
		viewPager.setAdapter(pagerAdapter);

		tabLayout.setupWithViewPager(viewPager);
		viewPager.setOffscreenPageLimit(5);

		TextView tvTab1 = (TextView) LayoutInflater.from(activity).inflate(R.layout.custom_tab, null);
		tvTab1.setText(activity.getString(R.string.songs));
		tvTab1.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_tab_song, 0, 0);

		tabLayout.getTabAt(0).setCustomView(tvTab1);

		TextView tvTab2 = (TextView) LayoutInflater.from(activity).inflate(R.layout.custom_tab, null);
		tvTab2.setText(activity.getString(R.string.albums));
		tvTab2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_tab_album, 0, 0);

		tabLayout.getTabAt(1).setCustomView(tvTab2);

		TextView tvTab3 = (TextView) LayoutInflater.from(activity).inflate(R.layout.custom_tab, null);
		tvTab3.setText(activity.getString(R.string.artists));
		tvTab3.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_tab_artist, 0, 0);

		tabLayout.getTabAt(2).setCustomView(tvTab3);

		TextView tvTab4 = (TextView) LayoutInflater.from(activity).inflate(R.layout.custom_tab, null);
		tvTab4.setText(activity.getString(R.string.playlists));
		tvTab4.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_tab_playlist, 0, 0);

		tabLayout.getTabAt(3).setCustomView(tvTab4);

		TextView tvTab5 = (TextView) LayoutInflater.from(activity).inflate(R.layout.custom_tab, null);
		tvTab5.setText(activity.getString(R.string.folders));
		tvTab5.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_tab_folder, 0, 0);

		tabLayout.getTabAt(4).setCustomView(tvTab5);

		applyTheme();

		MiniBarFragment miniBarFragment = new MiniBarFragment();
		getChildFragmentManager().beginTransaction().replace(R.id.minibarHome, miniBarFragment).commit();

		Song song_ = PlaybackManager.getCurrentSong(activity);

		com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().centerCrop()
				.placeholder(R.drawable.bg_nav_header)
				.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
				.dontAnimate()
				.priority(com.bumptech.glide.Priority.HIGH);

		if (song_ != null) {
			// No album id: load the embedded art
			if (song_.albumId == 0) {
				com.bumptech.glide.Glide.with(activity)
						.load(MediaLibrary.getEmbeddedArt(song_.path))
						.apply(options)
						.into(navHeaderImage);
			} else {
				com.bumptech.glide.Glide.with(activity)
						.load(MediaLibrary.getAlbumArtUri(song_.albumId))
						.apply(options)
						.into(navHeaderImage);
			}
			navHeaderLayout.setVisibility(View.VISIBLE);
			navHeaderText.setVisibility(View.GONE);
			navTitleText.setText(song_.title);
			navArtistText.setText(song_.artist);

			if (SongService.isPlaying) {// IF BACKGROUND MUSIC IS PLAYING
				playButton.setImageResource(R.drawable.ic_play);
			} else {// IF MUSIC IS IN PAUSE MODE
				playButton.setImageResource(R.drawable.ic_pause);
			}

		} else {
			navHeaderLayout.setVisibility(View.GONE);
			navHeaderText.setVisibility(View.VISIBLE);

			com.bumptech.glide.Glide.with(activity)
					.load(Integer.valueOf(R.drawable.bg_nav_header))
					.apply(options)
					.into(navHeaderImage);

			// IF NO SONG IS PLAYING
			playButton.setImageResource(R.drawable.ic_pause);
		}
	}

	/**
	 * Builds the same five custom tab views as onViewCreated. tabLayout must already be linked to
	 * the pager so that getTabAt returns non-null tabs.
	 */
	private void setUpTabs() {

		TextView tvTab1 = (TextView) LayoutInflater.from(activity).inflate(R.layout.custom_tab, null);
		tvTab1.setText(activity.getString(R.string.songs));
		tvTab1.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_tab_song, 0, 0);

		tabLayout.getTabAt(0).setCustomView(tvTab1);

		TextView tvTab2 = (TextView) LayoutInflater.from(activity).inflate(R.layout.custom_tab, null);
		tvTab2.setText(activity.getString(R.string.albums));
		tvTab2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_tab_album, 0, 0);

		tabLayout.getTabAt(1).setCustomView(tvTab2);

		TextView tvTab3 = (TextView) LayoutInflater.from(activity).inflate(R.layout.custom_tab, null);
		tvTab3.setText(activity.getString(R.string.artists));
		tvTab3.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_tab_artist, 0, 0);

		tabLayout.getTabAt(2).setCustomView(tvTab3);

		TextView tvTab4 = (TextView) LayoutInflater.from(activity).inflate(R.layout.custom_tab, null);
		tvTab4.setText(activity.getString(R.string.playlists));
		tvTab4.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_tab_playlist, 0, 0);

		tabLayout.getTabAt(3).setCustomView(tvTab4);

		TextView tvTab5 = (TextView) LayoutInflater.from(activity).inflate(R.layout.custom_tab, null);
		tvTab5.setText(activity.getString(R.string.folders));
		tvTab5.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_tab_folder, 0, 0);

		tabLayout.getTabAt(4).setCustomView(tvTab5);
	}

	/**
	 * Makes the same nine registrations as the end of onViewCreated. All of these views must be
	 * bound first, or setOnClickListener throws on a null field.
	 */
	private void bindListeners() {

		homeNavButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		settingsLayout.setOnClickListener(this);
		themeLayout.setOnClickListener(this);
		favoriteLayout.setOnClickListener(this);
		genresLayout.setOnClickListener(this);
		timerLayout.setOnClickListener(this);
		ringtoneLayout.setOnClickListener(this);
		playButton.setOnClickListener(this);
	}

	/**
	 * Every branch that opens a screen closes the drawer afterwards through closeDrawer(). The timer dialog
	 * and the header play button leave it as it is.
	 */
	@Override
	public void onClick(View view) {

		// An id with no case here is ignored.
		switch (view.getId()) {

			case R.id.imgNavHome:
				openDrawer();
				break;
			// Each screen-opening branch casts activity to MainActivity, so this fragment only
			// works when hosted by that activity.
			case R.id.imgSearchHome:
				((MainActivity) activity).openFragment(new SearchFragment());
				closeDrawer();
				break;
			case R.id.layoutNavSeting:
				((MainActivity) activity).openFragmentSlideLeft(new SettingsFragment());
				closeDrawer();
				break;
			case R.id.layoutNavTheme:
				((MainActivity) activity).openFragmentSlideLeft(new ThemesFragment());
				closeDrawer();
				break;
			case R.id.layoutNavFavorite:
				((MainActivity) activity).openFragmentSlideLeft(new FavoritesFragment());
				closeDrawer();
				break;
			case R.id.layoutNavGenres:
				((MainActivity) activity).openFragmentSlideLeft(new GenresFragment());
				closeDrawer();
				break;

			case R.id.layoutNavTimer:
				// The dialog opens on top of the drawer without closing it.
				showTimerDialog();
				break;
			case R.id.layoutNavRingtoneMaker:
				((MainActivity) activity).openFragmentSlideLeft(new RingtoneMakerFragment());
				closeDrawer();
				break;
			// Without a current song the tap does nothing, so togglePlayPause never runs with
			// nothing loaded.
			case R.id.imgPlayNavHeader:
				if (PlaybackManager.getCurrentSong(activity) != null) {
					PlaybackManager.togglePlayPause(activity);
				}
				break;
		}

	}

	/**
	 * Minutes on the seek bar: the saved minutes when showTimerDialog() opens a dialog, then the last picked.
	 */
	int selectedMinutes = 0;

	/**
	 * Builds the dialog from the stored state, then wires the switch and the seek bar. Both of
	 * them schedule through the same PendingIntent, so a later schedule or cancel acts on the
	 * alarm set earlier.
	 */
	@SuppressLint("SetTextI18n")
	private void showTimerDialog() {
		Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_alarm);
		final TextView timeAlarm = dialog.findViewById(R.id.tvTimeAlarm);
		final TextView minutesTimer = dialog.findViewById(R.id.tvMinutesTimer);
		final SwitchCompat alarmOnOff = dialog.findViewById(R.id.swAlarm);
		final SeekBar timerSeekBar = dialog.findViewById(R.id.seekBarTimer);
		// The time text is forced to white regardless of the layout.
		timeAlarm.setTextColor(Color.WHITE);
		boolean isAlarmOn = AlarmPrefs.isAlarmEnabled(activity);
		long alarmTimeInMillis = AlarmPrefs.getAlarmTime(activity);
		// A stored end time still in the future shows the remaining time, but only while the timer
		// is enabled. An enabled timer whose time has passed shows "0 '", and a disabled one shows
		// nothing.
		if (alarmTimeInMillis - System.currentTimeMillis() > 0) {
			String time = ProgressUtil.formatTime(alarmTimeInMillis - System.currentTimeMillis()) + " '";
			if (isAlarmOn) {
				timeAlarm.setText(time);
			} else {
				timeAlarm.setText("");
			}
		} else {
			if (isAlarmOn) {
				timeAlarm.setText("0 '");
			} else {
				timeAlarm.setText("");
			}
		}
		// The seek bar ranges from 0 to 150 minutes.
		timerSeekBar.setMax(150);
		int savedMinutes = AlarmPrefs.getAlarmMinutes(activity);
		// The field is seeded from preferences, so releasing the seek bar without moving it
		// reschedules the saved duration.
		selectedMinutes = savedMinutes;
		timerSeekBar.setProgress(savedMinutes);
		minutesTimer.setText(savedMinutes + " " + getString(R.string.minutes));
		// The seek bar can only be dragged while the switch is on, so drag scheduling happens only
		// for an enabled timer.
		timerSeekBar.setEnabled(isAlarmOn);
		alarmOnOff.setChecked(isAlarmOn);
		Intent i = new Intent(activity, AlarmReceiver.class);
		// The same target and request code 1021 return a matching PendingIntent across dialog
		// openings. Because of that, cancel() and a new schedule reach the existing alarm, and
		// FLAG_UPDATE_CURRENT refreshes its extras.
		final PendingIntent alarmIntent = PendingIntent.getBroadcast(activity, 1021, i, PendingIntent.FLAG_UPDATE_CURRENT);
		// getSystemService may return null. Every scheduling and cancelling call below checks for
		// that.
		final AlarmManager systemService = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		alarmOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The switch state is saved before anything else, so the next dialog opens with
				// the seek bar enabled or disabled to match.
				AlarmPrefs.setAlarmEnabled(activity, isChecked);
				timerSeekBar.setEnabled(isChecked);
				// This local shadows the field. The duration comes from saved preferences, not
				// from an unreleased seek bar position.
				int selectedMinutes = AlarmPrefs.getAlarmMinutes(activity);
				// For example, 30 saved minutes gives 30 × 1000 × 60 = 1,800,000 ms added to the
				// current time. At the seek bar's 150-minute maximum the product is 9,000,000,
				// which fits in an int.
				long millisecondTime = selectedMinutes * 1000 * 60 + System.currentTimeMillis();
				if (isChecked) {
					if (systemService != null) {
						AlarmPrefs.setExactAlarm(systemService, millisecondTime, alarmIntent);
						// The end time is stored so the next showTimerDialog can show the
						// remaining time.
						AlarmPrefs.setAlarmTime(activity, millisecondTime);
					}
					timeAlarm.setText(selectedMinutes + "'");
				} else {
					timeAlarm.setText("");
					if (systemService != null) {
						// Turning the switch off cancels the alarm, but the stored end time and
						// minutes stay as they were.
						systemService.cancel(alarmIntent);
					}
				}
			}
		});
		timerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress 0 maps to 1 minute, so a timer is never scheduled for zero minutes.
				// Dragging to 0 shows "1" and schedules 60,000 ms ahead.
				if (progress <= 0) {
					selectedMinutes = 1;
				} else {
					selectedMinutes = progress;
				}
				minutesTimer.setText(selectedMinutes + " " + getString(R.string.minutes));
				// Only the text updates while dragging. Scheduling waits until the finger lifts.
				timeAlarm.setText(selectedMinutes + " '");
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Each release schedules from the moment of release, so dragging to 10 and
				// releasing sets the end time 600,000 ms after that moment.
				if (systemService != null) {
					long millisecondTime = selectedMinutes * 1000 * 60 + System.currentTimeMillis();
					AlarmPrefs.setExactAlarm(systemService, millisecondTime, alarmIntent);
					AlarmPrefs.setAlarmTime(activity, millisecondTime);
				}
				// The minutes are saved even when no AlarmManager was available, so the dialog
				// still reopens at the picked value.
				AlarmPrefs.setAlarmMinutes(activity, selectedMinutes);
			}
		});
		Window window = dialog.getWindow();
		if (window != null) {
			// The animation style is written into the window attributes before show(), so it
			// applies when the dialog first appears.
			window.getAttributes().windowAnimations = R.style.PauseDialogAnimation;
		}
		dialog.show();
	}

	/**
	 * Closes the drawer only when it exists and is open, so calling this with the drawer already
	 * closed does nothing.
	 */
	private void closeDrawer() {
		if (drawerLayout != null && drawerLayout.isOpen()) {
			drawerLayout.close();
		}
	}

	/**
	 * Same null guard as closeDrawer(), with the drawer check inverted.
	 */
	private void openDrawer() {
		if (drawerLayout != null && !drawerLayout.isOpen()) {
			drawerLayout.open();
		}
	}

	/**
	 * Updates the mini bar and the song list first, then repaints the drawer header from the
	 * current song in the same way onViewCreated does.
	 */
	public void refreshSong() {

		List<Fragment> fragments = getChildFragmentManager().getFragments();

		for (Fragment f : fragments) {
			// Child fragments can be null or detached in this list, so only added ones are called.
			if (f != null && f.isAdded()) {
				if (f instanceof MiniBarFragment) {
					((MiniBarFragment) f).refreshSong();
				}
				if (f instanceof AllSongsFragment) {
					((AllSongsFragment) f).refreshPlayingSong();
				}
			}
		}

		Song song = PlaybackManager.getCurrentSong(activity);

		// These options differ from those in onViewCreated: the image is decoded at a fixed 300 ×
		// 150 size and no request priority is set.
		com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().centerCrop()
				.placeholder(R.drawable.bg_nav_header)
				.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
				.dontAnimate()
				.override(300, 150);
		if (song != null) {
			// No album id: load the embedded art
			if (song.albumId == 0) {
				com.bumptech.glide.Glide.with(activity)
						.load(MediaLibrary.getEmbeddedArt(song.path))
						.apply(options)
						.into(navHeaderImage);
			} else {
				com.bumptech.glide.Glide.with(activity)
						.load(MediaLibrary.getAlbumArtUri(song.albumId))
						.apply(options)
						.into(navHeaderImage);
			}

			navHeaderLayout.setVisibility(View.VISIBLE);
			navHeaderText.setVisibility(View.GONE);
			navTitleText.setText(song.title);
			navArtistText.setText(song.artist);

			// Playing shows ic_play and paused shows ic_pause, matching onViewCreated.
			if (SongService.isPlaying) {// IF BACKGROUND MUSIC IS PLAYING
				playButton.setImageResource(R.drawable.ic_play);
			} else {// IF MUSIC IS IN PAUSE MODE
				playButton.setImageResource(R.drawable.ic_pause);
			}
		} else {
			navHeaderLayout.setVisibility(View.GONE);
			navHeaderText.setVisibility(View.VISIBLE);

			com.bumptech.glide.Glide.with(activity)
					.load(Integer.valueOf(R.drawable.bg_nav_header))
					.apply(options)
					.into(navHeaderImage);

			// IF NO SONG IS PLAYING
			playButton.setImageResource(R.drawable.ic_pause);
		}
	}

	/**
	 * Puts ic_play on the header button, tells the mini bar playback resumed and has the song list
	 * highlight the playing song.
	 */
	private void showPlayButton() {
		// The header icon changes even if no child fragment is added.
		playButton.setImageResource(R.drawable.ic_play);
		List<Fragment> fragments = getChildFragmentManager().getFragments();
		for (Fragment f : fragments) {
			if (f != null && f.isAdded()) {
				if (f instanceof MiniBarFragment) {
					((MiniBarFragment) f).onPlaybackResumed();
				}
				if (f instanceof AllSongsFragment) {
					((AllSongsFragment) f).highlightPlayingSong();
				}
			}
		}
	}

	/**
	 * Puts ic_pause on the header button. It has the mini bar show its pause icon and the song
	 * list focus on the playing song.
	 */
	private void showPauseButton() {
		playButton.setImageResource(R.drawable.ic_pause);
		List<Fragment> fragments = getChildFragmentManager().getFragments();
		for (Fragment f : fragments) {
			if (f != null && f.isAdded()) {
				if (f instanceof MiniBarFragment) {
					((MiniBarFragment) f).showPauseIcon();
				}
				if (f instanceof AllSongsFragment) {
					((AllSongsFragment) f).focusPlayingSong();
				}
			}
		}
	}

	/**
	 * Starts a new playlist LoadTask for each added PlaylistsFragment. THREAD_POOL_EXECUTOR lets
	 * the task run in parallel instead of queuing behind other AsyncTasks on the serial executor.
	 */
	private void reloadPlaylists() {
		List<Fragment> fragments = getChildFragmentManager().getFragments();

		for (Fragment f : fragments) {
			if (f != null && f.isAdded()) {
				if (f instanceof PlaylistsFragment) {
					((PlaylistsFragment) f).new LoadTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		}
	}

	/**
	 * Same as showPauseButton(), but the mini bar is first told that playback completed.
	 */
	private void resetProgress() {
		playButton.setImageResource(R.drawable.ic_pause);
		List<Fragment> fragments = getChildFragmentManager().getFragments();

		for (Fragment f : fragments) {
			if (f != null && f.isAdded()) {
				if (f instanceof MiniBarFragment) {
					((MiniBarFragment) f).onPlaybackCompleted();
				}
				if (f instanceof MiniBarFragment) {
					((MiniBarFragment) f).showPauseIcon();
				}
				if (f instanceof AllSongsFragment) {
					((AllSongsFragment) f).focusPlayingSong();
				}
			}
		}
	}

	/**
	 * Reloads the mini bar art and the list tabs. The albums tab gets albumAdapter.notifyDataSetChanged() in place
	 * of a LoadTask, and folders are left as they are.
	 */
	private void refreshAlbumArt() {
		// Each matching fragment is handled independently. A fragment of several listed types
		// would get every call that matches it.
		List<Fragment> fragments = getChildFragmentManager().getFragments();

		for (Fragment f : fragments) {
			if (f != null && f.isAdded()) {
				if (f instanceof MiniBarFragment) {
					((MiniBarFragment) f).reloadArt();
				}

				if (f instanceof AllSongsFragment) {
					((AllSongsFragment) f).new LoadSongsTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				if (f instanceof AlbumsFragment) {
					((AlbumsFragment) f).albumAdapter.notifyDataSetChanged();
				}
				if (f instanceof ArtistsFragment) {
					((ArtistsFragment) f).new LoadTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				if (f instanceof PlaylistsFragment) {
					((PlaylistsFragment) f).new LoadTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		}
	}

	/**
	 * Starts one fresh load task for each added list tab, all with the argument false. They run in
	 * parallel on the thread pool, so their completion order is not fixed.
	 */
	private void reloadAllTabs() {
		List<Fragment> fragments = getChildFragmentManager().getFragments();

		for (Fragment f : fragments) {
			if (f != null && f.isAdded()) {
				if (f instanceof AllSongsFragment) {
					((AllSongsFragment) f).new LoadSongsTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				if (f instanceof AlbumsFragment) {
					((AlbumsFragment) f).new AlbumLoadTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				if (f instanceof ArtistsFragment) {
					((ArtistsFragment) f).new LoadTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				if (f instanceof PlaylistsFragment) {
					((PlaylistsFragment) f).new LoadTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				if (f instanceof FoldersFragment) {
					((FoldersFragment) f).new LoadTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		}
	}

	/**
	 * Like reloadAllTabs(), but playlists and folders are left as they are.
	 */
	private void reloadMediaTabs() {
		List<Fragment> fragments = getChildFragmentManager().getFragments();

		for (Fragment f : fragments) {
			if (f != null && f.isAdded()) {
				if (f instanceof AllSongsFragment) {
					((AllSongsFragment) f).new LoadSongsTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				if (f instanceof AlbumsFragment) {
					((AlbumsFragment) f).new AlbumLoadTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				if (f instanceof ArtistsFragment) {
					((ArtistsFragment) f).new LoadTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		}
	}

	/**
	 * Applies the theme artwork to both blur images and to the tab and ad backgrounds. A custom
	 * image takes precedence over imageResId. It needs tabLayout and adContainer set, so it works
	 * only after the view is created.
	 */
	public void applyTheme() {
		// The artwork returned here must be non-null, because its fields are read directly below.
		Artwork artwork = PlaybackManager.getCurrentArtwork(activity);
		com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().centerCrop()
				.placeholder(R.drawable.bg_theme_1)
				.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
				.dontAnimate()
				.priority(com.bumptech.glide.Priority.HIGH);

		// imagePath wins when it is non-null; otherwise imageResId is loaded. The casts give both
		// branches the type Object for the single load call.
		com.bumptech.glide.Glide.with(activity)
				.load(artwork.imagePath != null ? (Object) artwork.imagePath : (Object) Integer.valueOf(artwork.imageResId))
				.apply(options)
				.into(blurHomeImage);

		com.bumptech.glide.Glide.with(activity)
				.load(artwork.imagePath != null ? (Object) artwork.imagePath : (Object) Integer.valueOf(artwork.imageResId))
				.apply(options)
				.into(blurNavImage);

		// The tab strip and the ad container share the theme's backgroundRes so that they match.
		tabLayout.setBackgroundResource(artwork.backgroundRes);
		adContainer.setBackgroundResource(artwork.backgroundRes);
	}

	/**
	 * An open drawer is closed and no ad is shown. Otherwise, and also when no drawer exists, the
	 * interstitial is shown only if MainActivity's exitAd reports it is loaded.
	 */
	public void closeDrawerOrShowAd() {
		if (drawerLayout != null && drawerLayout.isOpen()) {
			drawerLayout.close();
		} else {
			final MainActivity musicMainActivity = (MainActivity) activity;
			if (musicMainActivity.exitAd.isLoaded()) {
				musicMainActivity.showInterstitialAd();
			}
		}
	}
}
