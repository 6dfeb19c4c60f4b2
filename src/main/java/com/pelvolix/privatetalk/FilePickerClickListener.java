package com.pelvolix.privatetalk;

import android.content.Intent;
import android.net.wifi.p2p.WifiP2pDevice;
import android.view.View;
import android.widget.Toast;

/**
 * Opens the system content chooser for files of any type, with multiple selection allowed. Results
 * come back to the fragment under request code 2. The chooser is offered only while this device is
 * not connected; otherwise a connection warning toast is shown.
 */
final class FilePickerClickListener implements View.OnClickListener {
    final DeviceListFragment fragment;

    FilePickerClickListener(DeviceListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // A null thisDevice counts as not connected, so the picker still opens before any device
        // info has arrived.
        if (fragment.thisDevice == null || fragment.thisDevice.status != WifiP2pDevice.CONNECTED) {
            try {
                Intent intent = new Intent();
                intent.setType("*/*");
                // ALLOW_MULTIPLE asks the picker to return several items, which pickers that
                // support it put in the result's clip data.
                intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
                intent.setAction("android.intent.action.GET_CONTENT");
                fragment.startActivityForResult(Intent.createChooser(intent, fragment.getString(R.string.select_files)), 2);
            } catch (Exception e) {
                // Any failure to launch the chooser is reported with a toast instead of crashing.
                Toast.makeText(fragment.getActivity(), fragment.getString(R.string.error_not_found_explorer), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(fragment.getActivity(), R.string.connection_warning, Toast.LENGTH_SHORT).show();
        }
    }
}
