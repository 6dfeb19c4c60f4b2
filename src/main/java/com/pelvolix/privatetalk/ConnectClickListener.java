package com.pelvolix.privatetalk;

import android.view.View;

/**
 * Creates a room for this device, which may be null.
 */
final class ConnectClickListener implements View.OnClickListener {
    final DeviceListFragment fragment;

    ConnectClickListener(DeviceListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        ((DeviceActionCallbacks) fragment.getActivity()).createRoom(fragment.thisDevice);
    }
}
