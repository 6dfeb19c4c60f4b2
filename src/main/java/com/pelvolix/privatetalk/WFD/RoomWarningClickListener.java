/*
 * Click handler that starts peer discovery unless the activity's connected device reports
 * CONNECTED; in that case it only shows a short toast with the discovery room warning.
 */
package com.pelvolix.privatetalk.WFD;

import android.net.wifi.p2p.WifiP2pDevice;
import android.view.View;
import android.widget.Toast;

import com.pelvolix.privatetalk.R;

final class RoomWarningClickListener implements View.OnClickListener {
	final NearShareTVActivity activity;

	RoomWarningClickListener(NearShareTVActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		if (activity.connectedDevice != null
				&& activity.connectedDevice.status == WifiP2pDevice.CONNECTED) {
			Toast.makeText(activity.appContext,
					R.string.discovery_room_warning, Toast.LENGTH_SHORT).show();
		} else {
			activity.discoverPeers();
		}
	}
}
