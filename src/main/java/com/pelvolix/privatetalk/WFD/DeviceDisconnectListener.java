/*
 * Click handler for a device row's disconnect button; it asks the activity held by the owning
 * adapter to tear down the peer-to-peer connection.
 */
package com.pelvolix.privatetalk.WFD;

import android.view.View;

final class DeviceDisconnectListener implements View.OnClickListener {
	final WifiP2pDeviceAdapter adapter;

	DeviceDisconnectListener(WifiP2pDeviceAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View v) {
		adapter.activity.tearDownP2p();
	}
}
