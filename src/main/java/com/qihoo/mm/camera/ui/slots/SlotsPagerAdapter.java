/*
 * Gives the pager a fixed, prebuilt list of card fragments by position; getCount returns 0 when
 * the list is null.
 */
package com.qihoo.mm.camera.ui.slots;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class SlotsPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public SlotsPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only for positions whose fragment isn't already
        // attached, so each listed instance is handed over once.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }
}
