/*
 * Shows a Wi-Fi Direct group's details for a peer and opens the chat screen when connection info
 * arrives. onCreateView inflates the layout into rootView and hands this fragment to the listeners
 * of the connect, disconnect and start-chat buttons. onConnectionInfoAvailable reads rootView, so
 * onCreateView must have run first; the callback fills the owner labels, swaps the connect button
 * for start-chat, and launches ChatActivity only if chatLaunched is still false.
 */
package com.pelvolix.privatetalk;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A fragment that shows the connection state of a peer and lets the user
 * connect, disconnect or start a chat.
 */
public class DeviceDetailFragment extends Fragment implements WifiP2pManager.ConnectionInfoListener {

	WifiP2pDevice device;
	private View rootView = null;
	ProgressDialog progressDialog = null;
	/**
	 * Static, so the flag is shared by every instance in the process; nothing in this class resets
	 * it, so a recreated fragment does not open the chat again.
	 */
	private static boolean chatLaunched = false;


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}


	@Override
	public void onConnectionInfoAvailable(final WifiP2pInfo info) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		// getView() returns the rootView built in onCreateView.
		getView().setVisibility(View.VISIBLE);

		// The owner IP is now known.
		TextView view = (TextView) rootView.findViewById(R.id.group_owner);
		view.setText(getResources().getString(R.string.group_owner_text) + (info.isGroupOwner ? getResources().getString(R.string.yes) : getResources().getString(R.string.no)));

		// InetAddress from WifiP2pInfo struct.
		view = (TextView) rootView.findViewById(R.id.device_info);
		// Requires info.groupOwnerAddress to be non-null; no check is made before
		// getHostAddress().
		view.setText("Group Owner IP - " + info.groupOwnerAddress.getHostAddress());

		rootView.findViewById(R.id.btn_start_chat).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.btn_connect).setVisibility(View.GONE);
		
		if (!chatLaunched) {
			chatLaunched = true;
			Intent intent = new Intent(getActivity(), ChatActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.device_detail, null);
		rootView.findViewById(R.id.btn_connect).setOnClickListener(
				new ConnectButtonListener(this));
		rootView.findViewById(R.id.btn_disconnect).setOnClickListener(
				new DeviceDetailDisconnectListener(this));
		rootView.findViewById(R.id.btn_start_chat).setOnClickListener(
				new DeviceDetailClickListener(this));
		return rootView;
	}


}
