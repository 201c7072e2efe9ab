/*
 * Supplies the five main library pages to a ViewPager: songs, albums, artists, playlists and
 * folders, in that order. The page count comes from the titles array, which the constructor builds
 * from string resources. getItem creates a new fragment for each of the same five positions, so
 * the array and the switch must stay in step when a tab is added or moved.
 */
package com.music.player.s20.ui.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.music.player.s20.ui.fragment.AlbumsFragment;
import com.music.player.s20.ui.fragment.AllSongsFragment;
import com.music.player.s20.ui.fragment.ArtistsFragment;
import com.music.player.s20.ui.fragment.FoldersFragment;
import com.music.player.s20.ui.fragment.PlaylistsFragment;
import com.samsung.galaxy.s20.music.player.R;

public final class TabPagerAdapter extends FragmentPagerAdapter {
    /**
     * Only its length is read here, as the page count.
     */
    private String[] titles;

    public TabPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        titles = new String[]{
                context.getString(R.string.songs),
                context.getString(R.string.albums),
                context.getString(R.string.artists),
                context.getString(R.string.playlists),
                context.getString(R.string.folders),
        };
    }

    @Override
    public Fragment getItem(int i) {
        // A position outside 0 to 4 matches no case and yields null.
        Fragment fragment = null;
        switch (i) {
            case 0:
                fragment = new AllSongsFragment();
                break;
            case 1:
                fragment = new AlbumsFragment();
                break;
            case 2:
                fragment = new ArtistsFragment();
                break;
            case 3:
                fragment = new PlaylistsFragment();
                break;
            case 4:
                fragment = new FoldersFragment();
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }

    @Override
    public int getCount() {
        return titles.length;
    }
}
