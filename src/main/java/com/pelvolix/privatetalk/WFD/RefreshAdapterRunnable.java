/*
 * Re-reads the share item list from the activity into the grid fragment and redraws the grid; it
 * does nothing before the adapter exists.
 */
package com.pelvolix.privatetalk.WFD;

final class RefreshAdapterRunnable implements Runnable {

    final ShareTVGridFragment gridFragment;

    RefreshAdapterRunnable(ShareTVGridFragment fragment) {
        gridFragment = fragment;
    }

    @Override
    public final void run() {
        if (gridFragment.adapter != null) {
            gridFragment.shareItems =
                    ((NearShareTVActivity) gridFragment.getActivity()).shareItems;
            gridFragment.adapter.notifyDataSetChanged();
            if (gridFragment.gridView != null) {
                // Rebuilds the visible cells so changed thumbnails and selection show at once.
                gridFragment.gridView.invalidateViews();
            }
        }
    }

}
