/*
 * Runnable that refreshes the device list fragment's header for this device: its name, its status
 * text and the disconnect button. When the device is connected it may prompt to disconnect, and it
 * makes sure the peer list shows either the connected peer or this device.
 */
package com.pelvolix.privatetalk;

import android.net.wifi.p2p.WifiP2pDevice;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvolix.privatetalk.util.DeviceInfo;
import com.pelvolix.privatetalk.util.ShareQueue;

import java.util.Iterator;

public final class DeviceStatusUpdater implements Runnable {
    final WifiP2pDevice device;
    final DeviceListFragment fragment;

    public DeviceStatusUpdater(DeviceListFragment fragment, WifiP2pDevice device) {
        this.fragment = fragment;
        this.device = device;
    }

    @Override
    public final void run() {
        ((TextView) fragment.rootView.findViewById(R.id.my_name)).setText(DeviceInfo.getInstance(fragment.getActivity()).getName());
        ((TextView) fragment.rootView.findViewById(R.id.my_status)).setText(fragment.getDeviceStatus(device.status));
        ImageView disconnectBtn = (ImageView) fragment.rootView.findViewById(R.id.btn_disconnect);
        if (device.status == WifiP2pDevice.CONNECTED) {
            boolean found = false;
            ShareQueue instance = ShareQueue.getInstance(fragment.getActivity());
            // A share in progress counts as busy when ShareQueue has a UI handler or its busy flag
            // is set.
            boolean shareBusy = instance.uiHandler != null || instance.busy;
            // The disconnect prompt appears only when no share is running, the user has not
            // confirmed exit and no sharing is pending.
            if (!shareBusy && !((MainActivity) fragment.getActivity()).exitConfirmed && !fragment.sharingPending) {
                fragment.showDisconnectConfirmDialog();
            }
            disconnectBtn.setVisibility(View.VISIBLE);
            // With an empty list, this device becomes its only row and the method stops there.
            if (fragment.getListAdapter().getCount() == 0) {
                fragment.peers.clear();
                fragment.peers.add(0, device);
                ((PeerListAdapter) fragment.getListAdapter()).notifyDataSetChanged();
                return;
            }
            Iterator it = fragment.peers.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                WifiP2pDevice wifiP2pDevice = (WifiP2pDevice) it.next();
                // A row counts as the connection when it matches the selected device's address or
                // is itself CONNECTED.
                if ((fragment.selectedDevice != null && fragment.selectedDevice.deviceAddress.equals(wifiP2pDevice.deviceAddress)) || wifiP2pDevice.status == WifiP2pDevice.CONNECTED) {
                    found = true;
                    break;
                }
            }
            // If no row represents the connection, the list is replaced by this device alone.
            // Otherwise the list is left untouched.
            if (!found) {
                fragment.peers.clear();
                fragment.peers.add(0, device);
                ((PeerListAdapter) fragment.getListAdapter()).notifyDataSetChanged();
            }
        } else {
            // No disconnect button unless connected.
            disconnectBtn.setVisibility(View.GONE);
        }
    }
}
