/*
 * Dispatches the main screen's Wi-Fi P2P system broadcasts to the objects that act on them. On
 * each broadcast it looks up the peer list fragment by R.id.frag_list and branches on the intent
 * action. The enabled state goes to the activity, and peer and connection changes start
 * asynchronous requests whose answers arrive in the fragment. A lost connection calls resetPeers,
 * and this device's new details are stored on the fragment and shown through a posted
 * DeviceStatusUpdater. The channel field is public because the activity swaps it when the channel
 * is rebuilt.
 */
package com.pelvolix.privatetalk.p2p;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;

import com.pelvolix.privatetalk.DeviceListFragment;
import com.pelvolix.privatetalk.DeviceStatusUpdater;
import com.pelvolix.privatetalk.MainActivity;
import com.pelvolix.privatetalk.R;

/**
 * Forwards the main screen's Wi-Fi P2P broadcasts: P2P on/off to the activity, peer and
 * connection-info requests to the peer list fragment (their listener), this device's state to the
 * fragment, and a lost connection to resetPeers.
 */
public class P2pBroadcastReceiver extends BroadcastReceiver {

	private final WifiP2pManager manager;
	/**
	 * Replaced by MainActivity.onChannelDisconnected when the channel is made anew.
	 */
	public WifiP2pManager.Channel channel;
	private final MainActivity activity;

	public P2pBroadcastReceiver(WifiP2pManager manager, WifiP2pManager.Channel channel, MainActivity activity) {
		super();
		this.manager = manager;
		this.channel = channel;
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Looked up on every broadcast because the fragment may not exist yet or may have been
		// recreated; each branch that uses it checks for null first.
		DeviceListFragment fragment = (DeviceListFragment) activity.getFragmentManager().findFragmentById(R.id.frag_list);

		if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
			// A missing extra (-1) counts as disabled.
			int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
			activity.setP2pEnabled(state == WifiP2pManager.WIFI_P2P_STATE_ENABLED);
		} else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
			// The list arrives asynchronously in DeviceListFragment.onPeersAvailable.
			if (manager != null && fragment != null) {
				// The fragment serves as the peer list listener; the channel held at this moment
				// is used, so a replaced channel takes effect on the next broadcast.
				manager.requestPeers(channel, fragment);
			}
		} else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
			if (manager == null) {
				// Without a manager no connection info can be requested, and the disconnect branch
				// is skipped as well.
				return;
			}
			NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
			// Tells whether the P2P connection is now up or has gone down.
			if (networkInfo.isConnected()) {
				// Answered in DeviceListFragment.onConnectionInfoAvailable.
				if (fragment != null) {
					manager.requestConnectionInfo(channel, fragment);
				}
			} else {
				// Disconnected: the peer list is emptied and the chat is told.
				activity.resetPeers();
			}
		} else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
			// This device's own P2P details, such as its name and status.
			WifiP2pDevice device = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
			if (fragment != null) {
				// Assigned before the runnable is posted, so it is current when the runnable runs.
				// Posted (not run at once) so that a sticky broadcast delivered while the activity is
				// still being created finds the fragment's list adapter in place.
				fragment.thisDevice = device;
				new Handler(Looper.getMainLooper()).post(new DeviceStatusUpdater(fragment, device));
			}
		}
	}
}
