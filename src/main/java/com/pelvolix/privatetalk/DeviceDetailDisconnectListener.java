/*
 * Ends the current Wi-Fi Direct session when the fragment's disconnect control is tapped, by
 * passing the tap to the host activity's closeSession callback.
 */
package com.pelvolix.privatetalk;

import android.view.View;

final class DeviceDetailDisconnectListener implements View.OnClickListener {
    final DeviceDetailFragment fragment;

    DeviceDetailDisconnectListener(DeviceDetailFragment deviceDetailFragment) {
        this.fragment = deviceDetailFragment;
    }

    /**
     * The host activity must implement DeviceActionCallbacks, or the cast throws. A detached
     * fragment has a null activity.
     */
    public final void onClick(View v) {
        ((DeviceActionCallbacks) this.fragment.getActivity()).closeSession();
    }
}
