package com.pelvolix.privatetalk;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.view.View;

import com.pelvolix.privatetalk.net.RoomServer;

/**
 * Runnable that rebuilds the fragment's peer list from a fresh WifiP2pDeviceList. It then shows
 * the list, or the empty search message when nothing qualifies.
 */
final class PeerListUpdater implements Runnable {
    final DeviceListFragment fragment;
    final WifiP2pDeviceList list;

    PeerListUpdater(DeviceListFragment fragment, WifiP2pDeviceList list) {
        this.fragment = fragment;
        this.list = list;
    }

    @Override
    public final void run() {
        // Cleared first, so devices that vanished from the scan drop out.
        fragment.peers.clear();
        // Unless this device is a connected group owner, only group owners whose name passes
        // hasNameTag are listed.
        if (!DeviceListFragment.groupOwner || fragment.thisDevice == null || fragment.thisDevice.status != WifiP2pDevice.CONNECTED) {
            for (WifiP2pDevice device : this.list.getDeviceList()) {
                if (device.isGroupOwner() && AppUtils.hasNameTag(device.deviceName)) {
                    fragment.peers.add(device);
                }
            }
        } else {
            // A connected group owner lists only itself and hands the full scan to
            // RoomServer.updateDevices.
            fragment.peers.add(0, fragment.thisDevice);
            RoomServer.updateDevices(this.list);
        }
        // At least one peer hides the searching banner.
        if (fragment.peers.size() > 0) {
            ((PeerListAdapter) fragment.getListAdapter()).notifyDataSetChanged();
            fragment.searchingLayout.setVisibility(View.GONE);
            return;
        }
        ((PeerListAdapter) fragment.getListAdapter()).notifyDataSetChanged();
        // With no peers, the banner stays visible with its spinner and cancel button hidden and
        // shows the empty message.
        fragment.searchingLayout.setVisibility(View.VISIBLE);
        fragment.searchProgress.setVisibility(View.GONE);
        fragment.searchMessage.setVisibility(View.VISIBLE);
        fragment.searchMessage.setText(R.string.empty_message);
        fragment.cancelButton.setVisibility(View.GONE);
    }
}
