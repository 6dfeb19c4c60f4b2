package com.pelvolix.privatetalk;

import android.view.View;

/**
 * Stops discovery in the activity and hides the searching layout here.
 */
final class HideBannerClickListener implements View.OnClickListener {
    final DeviceListFragment fragment;

    HideBannerClickListener(DeviceListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        ((DeviceActionCallbacks) fragment.getActivity()).stopDiscovery();
        fragment.searchingLayout.setVisibility(View.GONE);
    }
}
