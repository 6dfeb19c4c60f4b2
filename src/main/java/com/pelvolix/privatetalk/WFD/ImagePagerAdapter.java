/*
 * Pages through the share items held by the pager fragment, creating a fresh ShareItemFragment for
 * each index; the state-saving base class lets off-screen pages be destroyed and later rebuilt.
 */
package com.pelvolix.privatetalk.WFD;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

final class ImagePagerAdapter extends FragmentStatePagerAdapter {

    final ImagePagerFragment fragment;

    public ImagePagerAdapter(ImagePagerFragment fragment, FragmentManager fm) {
        super(fm);
        this.fragment = fragment;
    }

    @Override
    public final Fragment getItem(int i) {
        return ShareItemFragment.newInstance(i);
    }

    /** Page title: the item's file name. */
    @Override
    public final CharSequence getPageTitle(int position) {
        ShareTVItem item = (ShareTVItem) fragment.items.get(position);

        // A missing file name shows as an empty title.
        return item.getFileName() == null ? "" : item.getFileName();
    }

    @Override
    public final int getCount() {
        return fragment.items.size();
    }
}
