/*
 * Builds the settings screen: a background image from the current playback artwork, a banner ad, a
 * hosted MiniBarFragment, and rows that all send clicks through one onClick switch. The headset
 * toggle and the language choice are written straight to the SHARE_PREFERENCES file, while reads
 * go through AlarmPrefs. For the language dialog, loadLanguages fills a list from a string array
 * of language codes, marks the current code and stores its index in selectedLanguageIndex, which
 * the dialog then scrolls to. A row tap in LanguageAdapter saves that code, updates the label on
 * the settings screen and closes the dialog.
 */
package com.music.player.s20.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.music.player.s20.base.BaseFragment;
import com.music.player.s20.bean.Artwork;
import com.music.player.s20.bean.LanguageItem;
import com.music.player.s20.playback.PlaybackManager;
import com.music.player.s20.ui.activity.MainActivity;
import com.music.player.s20.util.AdHelper;
import com.music.player.s20.util.AlarmPrefs;
import com.s20.music.CrossAppsDialog;
import com.samsung.galaxy.s20.music.player.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class SettingsFragment extends BaseFragment implements View.OnClickListener {
    private ImageView hideButton;
    private ImageView blurImage;
    private View addWidgetLayout;
    private View headsetLayout;
    private View languageLayout;
    private SwitchCompat headsetSwitch;
    private TextView languageText;
    private View shareLayout;
    private View otherAppLayout;
    private View feedbackLayout;
    /**
     * Position in the list built by loadLanguages; it stays 0 until loadLanguages runs.
     */
    private int selectedLanguageIndex = 0;

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        return rootView;
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first, since setClickListeners uses the view fields it assigns.
        initViews(view);
        setClickListeners();
    }

    private void initViews(View rootView) {
        FrameLayout ad = (FrameLayout) rootView.findViewById(R.id.admob);
        AdHelper.loadBanner(activity, ad);
        blurImage = (ImageView) rootView.findViewById(R.id.imgBlurSetting);
        addWidgetLayout = rootView.findViewById(R.id.layoutAddWidgetSetting);
        headsetLayout = rootView.findViewById(R.id.layoutHeadsetSetting);
        languageLayout = rootView.findViewById(R.id.layoutLanguageSetting);
        hideButton = (ImageView) rootView.findViewById(R.id.imgHideSetting);
        headsetSwitch = (SwitchCompat) rootView.findViewById(R.id.swHeadsetSetting);
        languageText = (TextView) rootView.findViewById(R.id.tvLanguage);
        shareLayout = rootView.findViewById(R.id.layoutShareSetting);
        otherAppLayout = rootView.findViewById(R.id.layoutOtherAppSetting);
        feedbackLayout = rootView.findViewById(R.id.layoutFeedbackSetting);
        // The switch starts from the stored headset preference.
        headsetSwitch.setChecked(AlarmPrefs.isHeadsetEnabled(activity));

        MiniBarFragment miniBarFragment = new MiniBarFragment();
        // The child fragment manager ties the minibar to this fragment; the minibar helpers
        // further down find it through the same manager.
        getChildFragmentManager().beginTransaction().replace(R.id.minibarSetting, miniBarFragment).commit();

        Locale locale;
        // Uses the saved language code if there is one, otherwise the device's default language. A
        // code such as "fr" passed through getDisplayLanguage gives the name in the default
        // locale, for example "French" when the device is set to English.
        if (AlarmPrefs.getSavedLanguage(activity) != null) {
            locale = new Locale(AlarmPrefs.getSavedLanguage(activity));
        } else {
            locale = new Locale(Locale.getDefault().getLanguage());
        }


        languageText.setText(locale.getDisplayLanguage());
        Artwork artwork = PlaybackManager.getCurrentArtwork(activity);
        // The placeholder shows until the image loads. DiskCacheStrategy.NONE keeps Glide's disk
        // cache out of the load, so the source is read each time.
        RequestOptions options = new RequestOptions().centerCrop()
                .placeholder(R.drawable.bg_theme_1)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .dontAnimate()
                .priority(Priority.HIGH);
        // Loads the artwork's file path when it has one, otherwise its drawable resource id.
        Glide.with(activity)
                .load(artwork.imagePath != null ? artwork.imagePath : artwork.imageResId)
                .apply(options)
                .into(blurImage);
    }

    private void setClickListeners() {
        addWidgetLayout.setOnClickListener(this);
        headsetLayout.setOnClickListener(this);
        languageLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        otherAppLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        hideButton.setOnClickListener(this);
    }

    @Override
    public final void onDestroy() {
        if (blurImage != null) {
            // Releases the bitmap held by the background view when the fragment is destroyed.
            blurImage.setImageBitmap(null);
        }
        super.onDestroy();
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgHideSetting:
                // The hide button behaves like the back key.
                activity.onBackPressed();
                break;
            case R.id.layoutAddWidgetSetting:
                ((MainActivity) activity).openFragmentSlideLeft(new AddWidgetFragment());
                break;
            case R.id.layoutHeadsetSetting:
                // Reads the current value, stores its inverse, then mirrors it on the switch; a
                // stored true becomes false and unchecks the switch. apply() updates the in-memory
                // preferences right away, and the disk write happens later.
                boolean bool = AlarmPrefs.isHeadsetEnabled(activity);
                activity.getSharedPreferences("SHARE_PREFERENCES", Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean("PREF_HEADSET", !bool)
                        .apply();
                headsetSwitch.setChecked(!bool);
                break;
            case R.id.layoutLanguageSetting:
                List<LanguageItem> languages = new ArrayList<>();
                // loadLanguages has to run first, because it sets selectedLanguageIndex, which the
                // scroll below relies on.
                loadLanguages(languages);

                Dialog languageDialog = new Dialog(activity);
                languageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                languageDialog.setContentView(R.layout.dialog_language);
                TextView cancelText = (TextView) languageDialog.findViewById(R.id.tvCancelLanguage);
                RecyclerView languageList = (RecyclerView) languageDialog.findViewById(R.id.rvLanguage);
                LanguageAdapter adapter = new LanguageAdapter(languages, languageDialog);
                languageList.setLayoutManager(new LinearLayoutManager(activity));
                languageList.setAdapter(adapter);
                // Guards against an index past the end; with an empty language array the size is
                // 0, so no scroll happens.
                if (selectedLanguageIndex < languages.size()) {
                    languageList.scrollToPosition(selectedLanguageIndex);
                }
                cancelText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View viewCancel) {
                        languageDialog.dismiss();
                    }
                });
                Window windowDialog = languageDialog.getWindow();
                if (windowDialog != null) {
                    WindowManager.LayoutParams lp = windowDialog.getAttributes();
                    // The animation style is set on the window's attributes before show(), so it
                    // applies when the dialog opens.
                    lp.windowAnimations = R.style.PauseDialogAnimation;
                }
                languageDialog.show();
                break;
            case R.id.layoutShareSetting:
                AdHelper.shareApp(activity);
                break;
            case R.id.layoutOtherAppSetting:
                CrossAppsDialog dialog = new CrossAppsDialog();
                androidx.fragment.app.FragmentManager fragmentManager = getChildFragmentManager();
                dialog.show(fragmentManager, "CrsDialogFragment");
                break;
            case R.id.layoutFeedbackSetting:
                // Opens feedback through AdHelper, passing this app's package name.
                AdHelper.sendFeedback(activity, activity.getPackageName(),
                        "feedback@mail.example");
                break;
            default:
                break;
        }
    }

    /**
     * Walks the language codes in order. For each code it checks the saved language (ignoring
     * case) and then the device default (exact match), and stops at the first code that matches
     * either. With codes [en, fr], saved "fr" and default "en", the loop stops at index 0 through
     * the default check, so the label becomes English. If nothing matches, the label is empty.
     */
    private void updateLanguageText() {
        try {
            String[] allLanguage = getResources().getStringArray(R.array.entries_list_language);
            String textLanguage = "";
            for (int i = 0; i < allLanguage.length; i++) {
                if (AlarmPrefs.getSavedLanguage(activity) != null
                        && AlarmPrefs.getSavedLanguage(activity).equalsIgnoreCase(allLanguage[i])) {
                    Locale locale = new Locale(allLanguage[i]);
                    textLanguage = locale.getDisplayLanguage();
                    break;
                }
                if (Locale.getDefault().getLanguage().equals(allLanguage[i])) {
                    Locale locale = new Locale(allLanguage[i]);
                    textLanguage = locale.getDisplayLanguage();
                    break;
                }
            }
            languageText.setText(textLanguage);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the same language dialog that the language row opens from onClick.
     */
    private void showLanguageDialog() {
        List<LanguageItem> languages = new ArrayList<>();

        loadLanguages(languages);

        Dialog languageDialog = new Dialog(activity);
        languageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        languageDialog.setContentView(R.layout.dialog_language);
        TextView cancelText = (TextView) languageDialog.findViewById(R.id.tvCancelLanguage);
        RecyclerView languageList = (RecyclerView) languageDialog.findViewById(R.id.rvLanguage);
        LanguageAdapter adapter = new LanguageAdapter(languages, languageDialog);
        languageList.setLayoutManager(new LinearLayoutManager(activity));
        languageList.setAdapter(adapter);
        if (selectedLanguageIndex < languages.size()) {
            languageList.scrollToPosition(selectedLanguageIndex);
        }
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View viewCancel) {
                languageDialog.dismiss();
            }
        });
        Window windowDialog = languageDialog.getWindow();
        if (windowDialog != null) {
            WindowManager.LayoutParams lp = windowDialog.getAttributes();
            lp.windowAnimations = R.style.PauseDialogAnimation;
        }
        languageDialog.show();
    }

    /**
     * Appends one item per code to the caller's list, so each call needs a fresh list to avoid
     * duplicates. There is no break, so the last matching code wins. With codes [en, vi, fr] and
     * saved "VI", the index is 1. If nothing matches, index 0 is marked as selected.
     */
    private void loadLanguages(List<LanguageItem> languages) {
        String[] allLanguage = activity.getResources().getStringArray(R.array.entries_list_language);
        int currentIndex = 0;
        for (int i = 0; i < allLanguage.length; i++) {
            Locale locale = new Locale(allLanguage[i]);
            String name = locale.getDisplayLanguage();
            LanguageItem language = new LanguageItem(allLanguage[i], name);
            languages.add(language);
            if (AlarmPrefs.getSavedLanguage(activity) != null) {
                if (AlarmPrefs.getSavedLanguage(activity).equalsIgnoreCase(allLanguage[i]))
                    currentIndex = i;
            } else {
                if (Locale.getDefault().getLanguage().equals(allLanguage[i]))
                    currentIndex = i;
            }
        }
        // Protects the get() when the string array is empty and the list has no entries.
        if (currentIndex < languages.size()) {
            languages.get(currentIndex).selected = true;
        }
        selectedLanguageIndex = currentIndex;
    }

    private void refreshMinibar() {
        // This and the helpers below call into every added MiniBarFragment among the child
        // fragments and skip all other fragments.
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment != null && fragment.isAdded() && fragment instanceof MiniBarFragment) {
                ((MiniBarFragment) fragment).refreshSong();
            }
        }
    }

    private void resumeMinibar() {
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment != null && fragment.isAdded() && fragment instanceof MiniBarFragment) {
                ((MiniBarFragment) fragment).onPlaybackResumed();
            }
        }
    }

    private void pauseMinibar() {
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment != null && fragment.isAdded() && fragment instanceof MiniBarFragment) {
                ((MiniBarFragment) fragment).showPauseIcon();
            }
        }
    }

    private void resetMinibar() {
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment != null && fragment.isAdded() && fragment instanceof MiniBarFragment) {
                ((MiniBarFragment) fragment).onPlaybackCompleted();
            }
        }
    }

    private void loadBackgroundImage() {
        Artwork artwork = PlaybackManager.getCurrentArtwork(activity);
        RequestOptions options = new RequestOptions().centerCrop()
                .placeholder(R.drawable.bg_theme_1)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .dontAnimate()
                .priority(Priority.HIGH);
        Glide.with(activity)
                .load(artwork.imagePath != null ? artwork.imagePath : artwork.imageResId)
                .apply(options)
                .into(blurImage);
    }

    /**
     * Keeps the dialog so a row tap can close it after saving the choice.
     */
    final class LanguageAdapter extends RecyclerView.Adapter {
        List<LanguageItem> languages;
        Dialog dialog;

        LanguageAdapter(List<LanguageItem> languages, Dialog dialog) {
            this.languages = languages;
            this.dialog = dialog;
        }

        @NonNull
        @Override
        public LanguageViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(activity);
            return new LanguageViewHolder(layoutInflater.inflate(R.layout.adapter_language, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            final LanguageViewHolder holder = (LanguageViewHolder) viewHolder;
            LanguageItem language = languages.get(position);
            holder.languageTitle.setText(language.displayName);
            // The radio state comes only from the selected flag set by loadLanguages; tapping a
            // row doesn't change any flags.
            holder.radioButton.setChecked(language.selected);
        }

        @Override
        public int getItemCount() {
            return languages.size();
        }

        final class LanguageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            RadioButton radioButton;
            TextView languageTitle;

            LanguageViewHolder(@NonNull View view) {
                super(view);
                initViews(view);
                setClickListeners();
            }

            private void initViews(@NonNull View view) {
                radioButton = (RadioButton) view.findViewById(R.id.rbLanguage);
                languageTitle = (TextView) view.findViewById(R.id.tvLanguage);
            }

            private void setClickListeners() {
                itemView.setOnClickListener(this);
            }

            @Override
            public final void onClick(View v) {
                int position = getAdapterPosition();
                LanguageItem language = languages.get(position);
                // Stores only the language code; the toast tells the user a restart is needed for
                // the change to take effect. The settings label is updated at once.
                activity.getSharedPreferences("SHARE_PREFERENCES", Context.MODE_PRIVATE)
                        .edit()
                        .putString("SHARE_LANGUAGE", language.code)
                        .apply();
                Toast.makeText(activity, R.string.you_need_restart_app_change_language, Toast.LENGTH_SHORT).show();

                languageText.setText(language.displayName);

                // Dismisses only a dialog that is still showing.
                if (dialog != null) {
                    if (dialog.isShowing())
                        dialog.dismiss();
                }
            }
        }
    }
}
