/*
 * Reports the result of a request to abort a pending Wi-Fi Direct connection. Success is silent,
 * and a failure shows a short toast with the framework's reason code.
 */
package com.pelvolix.privatetalk.WFD;

import android.net.wifi.p2p.WifiP2pManager;
import android.widget.Toast;

final class AbortConnectActionListener implements WifiP2pManager.ActionListener {
	private final NearShareTVActivity activity;
	
	AbortConnectActionListener(final NearShareTVActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onSuccess() {
	}

	@Override
	public final void onFailure(final int reasonCode) {
		Toast.makeText(activity.appContext, "Connect abort request failed. Reason Code: " + reasonCode, Toast.LENGTH_SHORT)
			.show();
	}
}
