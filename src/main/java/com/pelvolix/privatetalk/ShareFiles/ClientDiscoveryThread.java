/*
 * Listens on a TCP port and pairs the IP address of each incoming connection with a Wi-Fi P2P
 * device address, keeping the pairing in static collections shared by every instance. The
 * constructor resets those collections. updatePeers rebuilds the list of connected devices from a
 * peer broadcast. run accepts connections and maps each new IP through onClientConnected. Arrivals
 * and departures go to the caller's Handler as a message carrying the InetAddress plus a status
 * text, and the constructor must run before updatePeers because the collections stay null until
 * then.
 */
package com.pelvolix.privatetalk.ShareFiles;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.os.Handler;
import android.os.Message;

import com.pelvolix.privatetalk.R;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class ClientDiscoveryThread extends Thread {
	private ServerSocket serverSocket;
	static final int PORT = 8888;
	private static boolean initialized = false;

	private static Context context = null;
	private static Handler handler = null;
	/**
	 * Keys are P2P device addresses and values are the IP seen on the socket; run checks the
	 * values, while updatePeers and onClientConnected add and remove keys.
	 */
	private static HashMap<String, InetAddress> clientsByAddress = null;
	/**
	 * deviceList holds the connected WifiP2pDevice objects and deviceAddresses their addresses in
	 * the same order; both are rebuilt on every updatePeers call.
	 */
	private static ArrayList deviceList = null;
	private static ArrayList deviceAddresses = null;	

	// pass context and handler from caller's side
	// to provide access to resources
	public ClientDiscoveryThread(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		this.initialized = true;
		clientsByAddress = new HashMap<String, InetAddress>();
		deviceList = new ArrayList();
		deviceAddresses = new ArrayList();
	}

	// update peers' info
	// if a device's status is connected
	// add the peer into deviceList
	// if a device has left the group
	// notify UI
	public static void updatePeers(WifiP2pDeviceList peers) {
		// Both lists are rebuilt from scratch, so a device absent from the new peer list simply
		// drops out of them.
		deviceList.clear();
		deviceAddresses.clear();
		String deviceAddress;
		for (WifiP2pDevice device : peers.getDeviceList()) {
			deviceAddress = device.deviceAddress;
			if (device.status == WifiP2pDevice.CONNECTED) {
				deviceList.add(device);
				deviceAddresses.add(deviceAddress);
			} else {
				// someone leaves the room
				if (clientsByAddress.containsKey(deviceAddress)) {
					InetAddress inetAddress = clientsByAddress
							.get(deviceAddress);
					Message msg = handler
							.obtainMessage(31029);
					msg.obj = inetAddress;
					// Removing the entry lets a later connection from the same IP count as a new
					// arrival, because run skips any IP already present as a value.
					clientsByAddress.remove(deviceAddress);
					handler.sendMessage(msg);
					String s = "\"" + device.deviceName + "\""
							+ context.getString(R.string.left_room);
					showStatus(s);
				}
			}
		}
	}

	private static void showStatus(String text) {
		Message msg = handler
				.obtainMessage(31024);
		msg.obj = text;
		handler.sendMessage(msg);
	}

	/**
	 * Chooses the device the new IP belongs to: with an empty map the first connected device,
	 * otherwise the first connected address not yet a key, and the IP is dropped silently if none
	 * qualifies. Example: deviceAddresses [A, B] with map {A: ip1} maps the new IP to B.
	 */
	private static void onClientConnected(InetAddress inetAddress) {
		String tmpDeviceAddress;
		String deviceAddress = null;
		for (Iterator iterator = clientsByAddress.keySet().iterator(); iterator
				.hasNext();) {
			String da = (String) iterator.next();
			// take the first connected device that is not yet mapped to a client
			for (Iterator iterator2 = deviceAddresses.iterator(); iterator2
					.hasNext();) {
				tmpDeviceAddress = (String) iterator2.next();
				if (!clientsByAddress.containsKey(tmpDeviceAddress)) {
					deviceAddress = tmpDeviceAddress;
					break;
				}
			}
		}
		// The loop above only runs when the map already has entries, so the empty-map case needs
		// this separate fallback.
		if (clientsByAddress.size() == 0 && deviceAddresses.size() > 0)
			deviceAddress = (String) deviceAddresses.get(0);

		if (deviceAddress != null) {
			clientsByAddress.put(deviceAddress, inetAddress);
		} else {
			return;
		}

		// show status on the screen
		Iterator iteratorDevice = deviceList.iterator();
		while (iteratorDevice.hasNext()) {
			WifiP2pDevice device = (WifiP2pDevice) iteratorDevice.next();
			if (deviceAddress.equals(device.deviceAddress)) {
				Message msg = handler
						.obtainMessage(31028);
				msg.obj = inetAddress;
				handler.sendMessage(msg);
				String s = "\"" + device.deviceName + "\""
						+ context.getString(R.string.came_into_room);
				showStatus(s);
				break;
			}
		}
	}

	@Override
	public final void interrupt() {
		super.interrupt();
		clientsByAddress.clear();
		try {
			if (serverSocket != null)
				serverSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void run() {
		clientsByAddress.clear();
		try {
			serverSocket = new ServerSocket(PORT);
			while (true) {
				Socket client = serverSocket.accept();
				InetAddress inetAddress = client.getInetAddress();
				// An IP that is already mapped is ignored, so repeated connections from one client
				// don't produce repeated arrival messages.
				if (!clientsByAddress.containsValue(inetAddress)) {
					onClientConnected(inetAddress);
				}

				client.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
