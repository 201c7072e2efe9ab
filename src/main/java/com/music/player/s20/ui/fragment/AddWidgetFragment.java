/*
 * Fragment that helps the user add one of two home-screen widgets, 4x1 or 4x4. On view creation it
 * shows the first page with both previews, loads a banner ad, embeds a MiniBarFragment and shows
 * the current track artwork as background. Tapping a preview asks the launcher to pin the widget
 * where Android O or later and the launcher support it. Otherwise it swaps to a four-page tutorial
 * ViewPager whose Next and Got it buttons take turns by page. Private helpers forward playback
 * events to any attached MiniBarFragment children.
 */
package com.music.player.s20.ui.fragment;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.music.player.s20.base.BaseFragment;
import com.music.player.s20.bean.Artwork;
import com.music.player.s20.playback.PlaybackManager;
import com.music.player.s20.util.AdHelper;
import com.music.player.s20.widgets.BigWidget;
import com.music.player.s20.widgets.StandardWidget;
import com.samsung.galaxy.s20.music.player.R;
import com.viewpagerindicator.CirclePageIndicator;

public final class AddWidgetFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Both buttons stay null until the tutorial branch of pinWidget looks them up and wires them.
     */
    private TextView nextButton, gotItButton;

    private ImageView closeButton, smallWidgetPreview, bigWidgetPreview, backgroundImage;

    private View firstPage, tutorialPage;

    /**
     * Null until pinWidget falls back to the tutorial; onClick only reaches code using it through
     * buttons wired in that same branch.
     */
    private ViewPager tutorialPager;

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_widget, container, false);
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView smallSizeText, bigSizeText;
        FrameLayout bannerLayout = view.findViewById(R.id.admob);
        AdHelper.loadBanner(activity, bannerLayout);
        backgroundImage = view.findViewById(R.id.imgBlurAddWidget);
        closeButton = view.findViewById(R.id.imgHideAddWidget);
        smallWidgetPreview = view.findViewById(R.id.imgWidgetSmall);
        bigWidgetPreview = view.findViewById(R.id.imgWidgetBig);
        firstPage = view.findViewById(R.id.layoutAddWidget1);
        tutorialPage = view.findViewById(R.id.layoutAddWidget2);
        smallSizeText = view.findViewById(R.id.tvSizeWidgetSmall);
        bigSizeText = view.findViewById(R.id.tvSizeWidgetBig);
        // The view starts on the preview page with the tutorial hidden, whatever state was saved.
        firstPage.setVisibility(View.VISIBLE);
        tutorialPage.setVisibility(View.GONE);
        // Size labels read as the app name followed by " 4x1" or " 4x4".
        smallSizeText.setText(this.activity.getString(R.string.app_name) + " 4x1");
        bigSizeText.setText(this.activity.getString(R.string.app_name) + " 4x4");
        MiniBarFragment fragment = new MiniBarFragment();
        // The mini player bar is placed as a child fragment, so the helper loops below can find it
        // in the child fragment manager.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.minibarAddWidget, fragment)
                .commit();
        Artwork artwork = PlaybackManager.getCurrentArtwork(this.activity);
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.bg_theme_1)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .dontAnimate();
        // The artwork's image path is used when set, else its drawable resource id; the current
        // artwork must not be null.
        Glide.with(this.activity).load(artwork.imagePath != null ? artwork.imagePath : artwork.imageResId).apply(requestOptions.priority(Priority.HIGH)).into(backgroundImage);
        // Only close and the two previews get listeners here; Next and Got it are wired when the
        // tutorial is built.
        closeButton.setOnClickListener(this);
        smallWidgetPreview.setOnClickListener(this);
        bigWidgetPreview.setOnClickListener(this);
    }

    @SuppressLint("SetTextI18n")
    private void bindViews(View view) {
        TextView smallSizeText, bigSizeText;
        FrameLayout bannerLayout = view.findViewById(R.id.admob);
        AdHelper.loadBanner(activity, bannerLayout);
        backgroundImage = view.findViewById(R.id.imgBlurAddWidget);
        closeButton = view.findViewById(R.id.imgHideAddWidget);
        smallWidgetPreview = view.findViewById(R.id.imgWidgetSmall);
        bigWidgetPreview = view.findViewById(R.id.imgWidgetBig);
        firstPage = view.findViewById(R.id.layoutAddWidget1);
        tutorialPage = view.findViewById(R.id.layoutAddWidget2);
        smallSizeText = view.findViewById(R.id.tvSizeWidgetSmall);
        bigSizeText = view.findViewById(R.id.tvSizeWidgetBig);
        firstPage.setVisibility(View.VISIBLE);
        tutorialPage.setVisibility(View.GONE);
        smallSizeText.setText(this.activity.getString(R.string.app_name) + " 4x1");
        bigSizeText.setText(this.activity.getString(R.string.app_name) + " 4x4");
        MiniBarFragment fragment = new MiniBarFragment();
        getChildFragmentManager().beginTransaction()
                .replace(R.id.minibarAddWidget, fragment)
                .commit();
        Artwork artwork = PlaybackManager.getCurrentArtwork(this.activity);
        RequestOptions requestOptions = new RequestOptions().centerCrop().placeholder(R.drawable.bg_theme_1).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate();
        Glide.with(this.activity).load(artwork.imagePath != null ? artwork.imagePath : artwork.imageResId).apply(requestOptions.priority(Priority.HIGH)).into(backgroundImage);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgHideAddWidget:
                activity.onBackPressed();
                break;
            case R.id.imgWidgetSmall:
                pinWidget(1);
                break;
            case R.id.imgWidgetBig:
                pinWidget(2);
                break;
            // Got it returns the pager to page 0 and switches back to the preview page with Next
            // showing, so a later tutorial starts fresh (8 is View.GONE, 0 is View.VISIBLE).
            case R.id.tvGotItWidget:
                tutorialPager.setCurrentItem(0);
                tutorialPage.setVisibility(8);
                firstPage.setVisibility(0);
                nextButton.setVisibility(0);
                gotItButton.setVisibility(8);
                break;
            case R.id.tvNextWidget:
                // Next moves one page forward; on the last page the Got it button replaces it, so
                // this is normally pressed on pages 0 to 2.
                tutorialPager.setCurrentItem(tutorialPager.getCurrentItem() + 1);
                break;
        }
    }

    private void setClickListeners() {
        closeButton.setOnClickListener(this);
        smallWidgetPreview.setOnClickListener(this);
        bigWidgetPreview.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        // Drops the bitmap held by the background view when the fragment is destroyed.
        if (backgroundImage != null) {
            backgroundImage.setImageBitmap(null);
        }
        super.onDestroy();
    }

    private void pinWidget(int size) {
        AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(this.activity);
        // Pinning needs API 26 (Build.VERSION_CODES.O) and a launcher that reports support; both
        // must hold or the tutorial is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mAppWidgetManager.isRequestPinAppWidgetSupported()) {
            ComponentName myProvider;
            // Size 1 selects the 4x1 StandardWidget provider; any other value, here 2, selects
            // BigWidget.
            if (size == 1) {
                myProvider = new ComponentName(requireActivity(), StandardWidget.class);
            } else {
                myProvider = new ComponentName(requireActivity(), BigWidget.class);
            }
            // Pinning is requested with empty extras and no success callback, so this fragment is
            // not told whether the user accepted.
            AppWidgetManager.getInstance(this.activity).requestPinAppWidget(myProvider, new Bundle(), null);
        } else {
            // Pinning is not available, so show the manual tutorial pages instead
            tutorialPage.requestLayout();
            // Each time this branch runs, the views are looked up again and a new adapter and page
            // listener are attached, in place of the earlier listeners.
            tutorialPager = tutorialPage.findViewById(R.id.viewpagerWidget);
            // Earlier page listeners are removed first, so repeated taps leave one listener per
            // pager instead of stacking them.
            tutorialPager.clearOnPageChangeListeners();
            CirclePageIndicator circlePageIndicator = tutorialPage.findViewById(R.id.circle_page_indicator_widget);
            WidgetPagerAdapter widgetPagerAdapter = new WidgetPagerAdapter(getChildFragmentManager());
            nextButton = tutorialPage.findViewById(R.id.tvNextWidget);
            gotItButton = tutorialPage.findViewById(R.id.tvGotItWidget);
            tutorialPager.setAdapter(widgetPagerAdapter);
            circlePageIndicator.setViewPager(tutorialPager);
            tutorialPage.setVisibility(0);
            firstPage.setVisibility(8);
            nextButton.setOnClickListener(this);
            gotItButton.setOnClickListener(this);
            tutorialPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public final void onPageScrollStateChanged(int value) {
                }

                @Override
                public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public final void onPageSelected(int position) {
                    // Page 3 is the last of the four pages from WidgetPagerAdapter, so Got it
                    // replaces Next there; any other page shows Next.
                    if (position == 3) {
                        nextButton.setVisibility(8);
                        gotItButton.setVisibility(0);
                    } else {
                        nextButton.setVisibility(0);
                        gotItButton.setVisibility(8);
                    }
                }
            });
        }
    }

    private void loadBackground() {
        // Reloads only the background artwork with the same options as onViewCreated.
        Artwork artwork = PlaybackManager.getCurrentArtwork(this.activity);
        RequestOptions requestOptions = new RequestOptions().centerCrop().placeholder(R.drawable.bg_theme_1).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate();
        Glide.with(this.activity).load(artwork.imagePath != null ? artwork.imagePath : artwork.imageResId).apply(requestOptions.priority(Priority.HIGH)).into(backgroundImage);
    }

    private void refreshChildren() {
        // Each of these four helpers forwards one playback event to every child that is a
        // MiniBarFragment and is still added, skipping null entries.
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment != null
                    && fragment.isAdded()
                    && fragment instanceof MiniBarFragment)
                ((MiniBarFragment) fragment).refreshSong();
        }
    }

    private void resumeChildren() {
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment != null
                    && fragment.isAdded()
                    && fragment instanceof MiniBarFragment)
                ((MiniBarFragment) fragment).onPlaybackResumed();
        }
    }

    private void pauseChildren() {
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment != null
                    && fragment.isAdded()
                    && fragment instanceof MiniBarFragment)
                ((MiniBarFragment) fragment).showPauseIcon();
        }
    }

    private void resetChildren() {
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment != null
                    && fragment.isAdded()
                    && fragment instanceof MiniBarFragment)
                ((MiniBarFragment) fragment).onPlaybackCompleted();
        }
    }

    /**
     * Supplies the four tutorial pages, each a PagerWidgetFragment built with its page index.
     */
    final class WidgetPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        WidgetPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public final Fragment getItem(int position) {
            switch (position) {
                default:
                    // Positions outside 0 to 3 return null; getCount keeps the pager from asking
                    // for them.
                    return null;
                case 0:
                    return PagerWidgetFragment.newInstance(0);
                case 1:
                    return PagerWidgetFragment.newInstance(1);
                case 2:
                    return PagerWidgetFragment.newInstance(2);
                case 3:
                    // Page 3 leaves the switch and is built by the return after it.
                    break;
            }
            return PagerWidgetFragment.newInstance(3);
        }

        @Override
        public final int getCount() {
            // Four pages, matching the last-page check of 3 in the page change listener.
            return 4;
        }
    }
}
