package com.pelvolix.privatetalk;

import android.view.View;

/**
 * Opens the fragment's name edit dialog when clicked.
 */
final class PeerRefreshClickListener implements View.OnClickListener {
    final DeviceListFragment fragment;

    PeerRefreshClickListener(DeviceListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.showEditNameDialog();
    }
}
