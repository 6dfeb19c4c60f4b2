/*
 * Reacts to Wi-Fi P2P broadcasts for NearShareActivity. It sets the activity's hosting flag from
 * the P2P state, and asks the manager for the peer list or the connection info, which reach the
 * activity as listener callbacks. It also stores this device's details on the activity.
 */
package com.pelvolix.privatetalk.ShareFiles;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pManager.Channel;

public final class WifiP2pReceiver extends BroadcastReceiver {
    private NearShareActivity activity;
    private WifiP2pManager manager;
    private Channel channel;

    public WifiP2pReceiver(WifiP2pManager manager, Channel channel,
                           NearShareActivity activity) {
        super();
        this.manager = manager;
        this.channel = channel;
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
            // A missing state extra defaults to -1, which is not the enabled state, so it clears
            // the hosting flag.
            int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
            if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
                activity.setHosting(true);
            } else {
                activity.setHosting(false);
            }
        } else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
            // The peer list has changed. Request updated list
            if (manager != null)
                manager.requestPeers(channel, activity);
        } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
            // Respond to new connection or disconnection
            if (manager == null)
                return;

            NetworkInfo networkInfo = intent
                    .getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);

            // Connection info is only requested on connect; a disconnect broadcast passes through
            // with no action here.
            if (networkInfo.isConnected()) {
                // We are connected with the other device, request connection
                // info
                manager.requestConnectionInfo(channel, activity);
            }

        } else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
            activity.thisDevice = intent
                    .getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
        }
    }
}
