/*
 * Turns a tap into a Wi-Fi Direct connection request for the device shown in the fragment. It
 * builds a push-button config, replaces any open progress dialog with a new one, and leaves the
 * connection itself to the host activity's connect callback.
 */
package com.pelvolix.privatetalk;

import android.app.ProgressDialog;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.view.View;

/**
 * Connects to the fragment's device with push-button setup, showing a progress dialog meanwhile.
 */
final class ConnectButtonListener implements View.OnClickListener {
    final DeviceDetailFragment fragment;

    ConnectButtonListener(DeviceDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        WifiP2pConfig config = new WifiP2pConfig();
        // The fragment's device must already be set, because only its address is copied into the
        // config.
        config.deviceAddress = fragment.device.deviceAddress;
        config.wps.setup = WpsInfo.PBC;
        // An earlier dialog that is still open is dismissed first, so repeated taps never stack
        // dialogs and fragment.progressDialog always refers to the visible one.
        if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
        }
        // The dialog is indeterminate and cancelable, and it is stored on the fragment so that
        // other fragment code can close it.
        fragment.progressDialog = ProgressDialog.show(fragment.getActivity(), null,
                fragment.getString(R.string.wait_for_connection), true, true);
        ((DeviceActionCallbacks) fragment.getActivity()).connect(config);
    }
}
