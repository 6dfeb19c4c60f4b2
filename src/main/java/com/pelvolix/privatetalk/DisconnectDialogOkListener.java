package com.pelvolix.privatetalk;

import android.content.DialogInterface;

/**
 * Runs when the disconnect confirmation is accepted. The fragment disconnects first, and then the
 * host activity closes the session.
 */
final class DisconnectDialogOkListener implements DialogInterface.OnClickListener {
    final DeviceListFragment fragment;

    DisconnectDialogOkListener(DeviceListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        fragment.disconnect();
        ((DeviceActionCallbacks) fragment.getActivity()).closeSession();
    }
}
