package com.pelvolix.privatetalk.WFD;

import android.support.v4.app.Fragment;

/**
 * One ShareItemFragment per item. It reads fragment.items on every call, so count and titles
 * follow that list.
 */
final class ImagePagerAdapter extends android.support.v4.app.aj {

    final ImagePagerFragment fragment;

    public ImagePagerAdapter(ImagePagerFragment fragment, android.support.v4.app.x fm) {
        super(fm);
        this.fragment = fragment;
    }

    @Override
    public final Fragment a(int i) {
        return ShareItemFragment.newInstance(i);
    }

    /** Page title: the item's file name. */
    @Override
    public final CharSequence b(int position) {
        ShareTVItem item = (ShareTVItem) fragment.items.get(position);

        // A null file name shows as an empty title.
        return item.getFileName() == null ? "" : item.getFileName();
    }

    @Override
    public final int c() {
        return fragment.items.size();
    }
}
