package com.pelvolix.privatetalk.WFD;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.view.View;

import com.pelvolix.privatetalk.R;

/**
 * Rebuilds the activity's peer list from one discovery result.
 */
final class PeerListUpdater implements Runnable {
	
	private final NearShareTVActivity activity;
	private final WifiP2pDeviceList deviceList;
	
	PeerListUpdater(NearShareTVActivity activity, WifiP2pDeviceList deviceList) {
		this.activity = activity;
		this.deviceList = deviceList;
	}

	@Override
	public final void run() {
		activity.peers.clear();
		for (WifiP2pDevice device : deviceList.getDeviceList()) {
			final boolean isSource = NearShareTVActivity.isWfdSource(device);
			final boolean isSink = NearShareTVActivity.isWfdSink(device);

			// Only sink devices that are not yet connected are listed.
			if (isSink && device.status != WifiP2pDevice.CONNECTED) {
				activity.peers.add(device);
			}
			new StringBuilder().append(device.deviceName).append(" isSource[").append(isSource).append("] isSink[")
					.append(isSink).append("]");
		}

		// The list is told in both cases, also when it became empty. With no peers, the spinner
		// and cancel button hide and the Miracast help message shows instead.
		activity.deviceAdapter.notifyDataSetChanged();
		if (activity.peers.size() > 0) {
			activity.roomSearchingLayout.setVisibility(View.GONE);
			
		} else {
			activity.progressBar.setVisibility(View.GONE);
			activity.searchMessage.setVisibility(View.VISIBLE);
			activity.searchMessage.setText(R.string.help_message_for_miracast);
			activity.cancelButton.setVisibility(View.GONE);
		}
	}
}
