package com.pelvolix.privatetalk;

import android.content.Intent;
import android.net.wifi.p2p.WifiP2pDevice;
import android.view.View;
import android.widget.Toast;

/**
 * Offers the system chooser for photos or videos, allowing any type and several items. The result
 * comes back to the fragment under request code 1. While this device is connected, the chooser is
 * refused and a connection warning toast is shown.
 */
final class VideoPickerClickListener implements View.OnClickListener {
    final DeviceListFragment fragment;

    VideoPickerClickListener(DeviceListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // A null thisDevice counts as not connected, so the chooser can open before device info
        // arrives.
        if (fragment.thisDevice == null || fragment.thisDevice.status != WifiP2pDevice.CONNECTED) {
            try {
                Intent intent = new Intent();
                intent.setType("*/*");
                intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
                intent.setAction("android.intent.action.GET_CONTENT");
                // The chooser title comes from select_video_photo. The fragment sorts the result
                // by request code 1.
                fragment.startActivityForResult(Intent.createChooser(intent, fragment.getString(R.string.select_video_photo)), 1);
            } catch (Exception e) {
                // Any exception while launching the chooser becomes a short toast instead of a
                // crash.
                Toast.makeText(fragment.getActivity(), "Sorry! I can't find explorer", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(fragment.getActivity(), R.string.connection_warning, Toast.LENGTH_SHORT).show();
        }
    }
}
