package com.pelvolix.privatetalk;

import android.view.View;

/**
 * Asks the device list fragment to disconnect when the bound view is clicked.
 */
final class PeerActionClickListener implements View.OnClickListener {
    final DeviceListFragment fragment;

    PeerActionClickListener(DeviceListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.disconnect();
    }
}
