package com.pelvolix.privatetalk.WFD;

import android.net.wifi.p2p.WifiP2pDevice;

/**
 * Calls clientHandler when the device is connected, and serverHandler for any other status.
 */
final class ConnectionStatusRunnable implements Runnable {

	private final NearShareTVActivity activity;
	private final WifiP2pDevice device;

	ConnectionStatusRunnable(final NearShareTVActivity activity, final WifiP2pDevice device) {
		this.activity = activity;
		this.device = device;
	}

	@Override
	public final void run() {
		if (device.status == WifiP2pDevice.CONNECTED) {
			activity.clientHandler();
		} else {
			activity.serverHandler();
		}
	}
}
