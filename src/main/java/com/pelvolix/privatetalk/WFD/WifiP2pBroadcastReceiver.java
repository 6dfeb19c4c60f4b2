/*
 * Turns Wi-Fi Direct broadcasts into calls on NearShareTVActivity. State changes toggle the
 * activity's P2P flag, peer changes ask the manager for the peer list, a connected network asks
 * for connection info, and device changes store this device on the activity and post a status
 * update to the UI thread. The activity is passed as the listener for both manager requests, so
 * their results arrive in its callbacks.
 */
package com.pelvolix.privatetalk.WFD;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;

public final class WifiP2pBroadcastReceiver extends BroadcastReceiver {
    @SuppressWarnings("unused")
    private static final String activityName = NearShareTVActivity.class.getSimpleName();

    private WifiP2pManager wifiP2pManager;
    WifiP2pManager.Channel channel;
    private NearShareTVActivity activity;

    public WifiP2pBroadcastReceiver(WifiP2pManager wifiP2pManager, WifiP2pManager.Channel channel,
                             NearShareTVActivity activity) {
        super();
        this.wifiP2pManager = wifiP2pManager;
        this.channel = channel;
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {

            // Determine if wifi p2p mode is enabled.
            int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
            if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
                activity.setP2pEnabled(true);
            } else {
                activity.setP2pEnabled(false);
            }
        } else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {

            // Request a list of peer devices. The activity receives it
            // asynchronously through its peer list callback.
            if (wifiP2pManager != null) {
                wifiP2pManager.requestPeers(channel, activity);
            }
        } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {

            if (wifiP2pManager == null) {
                return;
            }

            NetworkInfo networkInfo = intent
                    .getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);

            // A disconnection is ignored here; only a connected state triggers the connection info
            // request.
            if (networkInfo.isConnected()) {

                // We are connected with the other device, request connection info
                wifiP2pManager.requestConnectionInfo(channel,
                        activity);

            }
        } else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {

            final WifiP2pDevice connectedDevice = (WifiP2pDevice) intent.getParcelableExtra(
                                        WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
            // Stored before posting, so the activity's field is already set when the runnable runs
            // on the UI thread.
            activity.connectedDevice = connectedDevice;
            activity.runOnUiThread(new ConnectionStatusRunnable(activity, connectedDevice));
        }
    }
}
