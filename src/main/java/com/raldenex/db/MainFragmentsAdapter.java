/*
 * Supplies the pages of a three-tab pager: each of positions 0, 1 and 2 gets one fragment, built
 * the first time the pager asks for it and kept in a field so later calls return the same
 * instance.
 */
package com.raldenex.db;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.raldenex.view.BoxFragment;
import com.raldenex.view.HomeFragment;
import com.raldenex.view.MyptFragment;
import com.raldenex.view.ScheActivity;

public class MainFragmentsAdapter extends FragmentPagerAdapter {

    public static final int TAB_COUNT = 3;

    private HomeFragment homeFragment;

    private MyptFragment myptFragment;
    private BoxFragment boxFragment;
    private ScheActivity scheFragment;
    public MainFragmentsAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * The empty body replaces the base adapter's detach step, so a page scrolled out of range
     * stays attached to the FragmentManager.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public int getCount() {
        return TAB_COUNT;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0, 1 or 2 falls to the default branch and returns null; getCount
        // keeps the pager within 0..2.
        Fragment fragment = null;
        switch (position) {
            case 0:
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                }
                fragment = homeFragment;
                break;
            case 1:
                if (myptFragment == null) {
                    myptFragment = new MyptFragment();
                }
                fragment = myptFragment;
                break;
            case 2:
                if (boxFragment == null) {
                    boxFragment = new BoxFragment();
                }
                fragment = boxFragment;
                break;
            default:
                break;
        }
        return fragment;
    }

}
