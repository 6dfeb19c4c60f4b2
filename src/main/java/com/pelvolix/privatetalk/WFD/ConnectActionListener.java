/*
 * Receives the result of a Wi-Fi Direct connect request. Success does nothing here, and a failure
 * shows a short retry toast without the reason code.
 */
package com.pelvolix.privatetalk.WFD;

import android.net.wifi.p2p.WifiP2pManager;
import android.widget.Toast;

final class ConnectActionListener implements WifiP2pManager.ActionListener {
	
	private final NearShareTVActivity activity;
	
	ConnectActionListener(final NearShareTVActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onSuccess() {
	}

	@Override
	public final void onFailure(int reason) {
		Toast.makeText(activity.appContext, "Connect failed. Retry.", Toast.LENGTH_SHORT).show();
	}
}
