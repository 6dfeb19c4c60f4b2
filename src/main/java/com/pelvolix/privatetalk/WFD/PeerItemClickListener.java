/*
 * Handles a tap on a listed peer. For a peer that is not yet connected, it builds a push-button
 * Wi-Fi Direct config and replaces any open dialog with a loading dialog that cannot be cancelled.
 * That dialog's cancel button disconnects, and then the activity is asked to connect. Taps on
 * connected peers do nothing.
 */
package com.pelvolix.privatetalk.WFD;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.pelvolix.privatetalk.R;
import com.pelvolix.privatetalk.ui.LoadingDialog;

final class PeerItemClickListener implements AdapterView.OnItemClickListener {
	
	/**
	 * Visible within the package so CancelConnectClickListener can reach the activity through this
	 * listener.
	 */
	final NearShareTVActivity activity;
	
	PeerItemClickListener(final NearShareTVActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		WifiP2pDevice device = (WifiP2pDevice) activity.deviceAdapter.getItem(position);

		if (device.status != WifiP2pDevice.CONNECTED) {
			WifiP2pConfig config = new WifiP2pConfig();
			config.deviceAddress = device.deviceAddress;
			// WpsInfo 用來指定兩個無線裝置之間建立連線的方法 (Push Button Configuration, PBC)
			config.wps.setup = WpsInfo.PBC;

			// Any earlier dialog is dismissed before loadingDialog is replaced, so the old one is
			// not left showing without a reference.
			activity.dismissDialog();
			activity.loadingDialog = new LoadingDialog(activity.activity);
			activity.loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			((TextView) activity.loadingDialog.findViewById(R.id.textView1)).setText(R.string.wait_for_connection);
			((Button) activity.loadingDialog.findViewById(R.id.btn_cancel)).setOnClickListener(
					new CancelConnectClickListener(this));
			// Back presses and outside taps cannot close the dialog, so the cancel button, which
			// also disconnects, is the way to stop waiting.
			activity.loadingDialog.setCancelable(false);
			activity.loadingDialog.show();

			NearShareTVActivity.connectToPeer(activity, config);

		}
	}
}
