package com.pelvolix.privatetalk.WFD;

import android.net.wifi.p2p.WifiP2pDevice;

/**
 * Shows the home button when the device is connected, and the device list for any other status.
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
			NearShareTVActivity.showHomeButton(activity);
		} else {
			NearShareTVActivity.showDeviceList(activity);
		}
	}
}
