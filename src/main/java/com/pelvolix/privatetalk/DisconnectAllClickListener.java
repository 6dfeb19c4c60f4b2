package com.pelvolix.privatetalk;

import android.view.View;

/**
 * Tells the host activity to drop every connection. It then clears the static awaiting-connection
 * flag and closes the fragment's connect dialog.
 */
final class DisconnectAllClickListener implements View.OnClickListener {
    final DeviceListFragment fragment;

    DisconnectAllClickListener(DeviceListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        ((DeviceActionCallbacks) fragment.getActivity()).disconnectAll();
        // The flag is static, so it is cleared for every DeviceListFragment instance.
        DeviceListFragment.awaitingConnection = false;
        fragment.dismissConnectDialog();
    }
}
