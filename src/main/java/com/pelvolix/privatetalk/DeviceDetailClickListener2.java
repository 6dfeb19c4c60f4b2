package com.pelvolix.privatetalk;

import android.view.View;

final class DeviceDetailClickListener2 implements View.OnClickListener {
    final DeviceDetailFragment fragment;

    DeviceDetailClickListener2(DeviceDetailFragment deviceDetailFragment) {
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
