/*
 * Actions the device list screens ask their hosting activity to perform. Callers cast
 * getActivity() to this type.
 */
package com.pelvolix.privatetalk;

import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;

public interface DeviceActionCallbacks {
	void connect(WifiP2pConfig config);

	void disconnectAll();

	void closeSession();

	void createRoom(WifiP2pDevice device);

	void setDeviceName(String name);

	void stopDiscovery();
}
