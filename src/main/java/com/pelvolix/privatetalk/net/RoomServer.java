/*
 * Runs a listening thread on port 4444 that learns which IP address belongs to which connected
 * Wi-Fi P2P device. Each accepted socket is closed straight away, and only its remote address is
 * used. addClient pairs that address with a connected device address that updateDevices recorded
 * from the latest peer list. All state is static and shared by every instance and by the static
 * methods, so the constructor must run before updateDevices or getClients, which use the
 * collections it creates. Joins and departures go to the UI handler as message 31019, carrying a
 * text Message entity.
 */
package com.pelvolix.privatetalk.net;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.os.Handler;
import android.os.Message;

import com.pelvolix.privatetalk.AppUtils;
import com.pelvolix.privatetalk.R;
import com.pelvolix.privatetalk.util.ShareQueue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 *	创座房间
 */
public final class RoomServer extends Thread{
	private static Context context = null;
	private ServerSocket serverSocket;
	private static boolean started = false;
	/**
	 * Maps a P2P device address string to the InetAddress that connected from that device.
	 */
	private static HashMap clients;
	private static ArrayList devices, deviceAddresses;
	
	public RoomServer(Context context) {
		RoomServer.context = context;
		RoomServer.started = true;
		
		clients = new HashMap();
		devices = new ArrayList();
		deviceAddresses = new ArrayList();
	}
	
	public static synchronized Collection getClients(){
		// A copy: the UI thread may change the room while a sender goes through it.
		return new ArrayList(clients.values());
	}
	
	/**
	 *	维护已连接
	 * @param deviceList WiFi P2P对像
	 */
	public static synchronized void updateDevices(WifiP2pDeviceList deviceList){
		devices.clear();
		deviceAddresses.clear();
		for(WifiP2pDevice device : deviceList.getDeviceList()){
			String address = device.deviceAddress;
			int status = device.status;
		
			// Only CONNECTED devices become candidates for addClient. A device in any other status
			// that still has an entry in clients is removed and announced as having left.
			if(status == WifiP2pDevice.CONNECTED){
				devices.add(device);
				deviceAddresses.add(address);
			}else if(clients.containsKey(address)){
				Handler handler = ShareQueue.getInstance(context).uiHandler;
				clients.remove(address);
				
				Message msg = handler.obtainMessage(31019);
				msg.obj = new com.pelvolix.privatetalk.Entities.Message(-1, "\"" + AppUtils.stripNameTag(device.deviceName) + "\"" + context.getString(R.string.left_room), null, null);
				handler.sendMessage(msg);
			}
		}
	}
		
	/**
	 * 加入客户端
	 * @param address
	 */
	private static synchronized void addClient(InetAddress address){
		String clientAddress = null;
		
		// With deviceAddresses [A, B] and clients {A}, the loop runs once and settles on B, the
		// first connected device with no entry yet.
		for(Object key : clients.keySet()){
		    for(Iterator i=deviceAddresses.iterator(); i.hasNext(); ){
		    	String deviceAddress = (String)i.next();
		    	if(!clients.containsKey(deviceAddress)){
		    		clientAddress = deviceAddress;
		    		break;
		    	}
		    }
		}
		
		// When clients is empty the loop above never runs, so the first connected device is taken.
		// If every connected device already has an entry, clientAddress stays null and nothing is
		// recorded.
		if(clients.size() == 0 && deviceAddresses.size() > 0)
			clientAddress = (String)deviceAddresses.get(0); 
		
		if(clientAddress != null){
			clients.put(clientAddress, address);
			
			StringBuilder sb = new StringBuilder();
			sb.append("New client ");
			sb.append("Device : ");
			sb.append(clientAddress);
			sb.append(", Address : ");
			sb.append(address.getHostAddress());
			
			// The join notice needs the device name, so the chosen address is matched against the
			// stored WifiP2pDevice objects.
			for(Iterator i=devices.iterator(); i.hasNext(); ){
				WifiP2pDevice device = (WifiP2pDevice)i.next();
				
				if(clientAddress.equals(device.deviceAddress)){
					Handler handler = ShareQueue.getInstance(context).uiHandler;
					
					Message msg = handler.obtainMessage(31019);
					msg.obj = new com.pelvolix.privatetalk.Entities.Message(-1, "\"" + AppUtils.stripNameTag(device.deviceName) + "\"" + context.getString(R.string.came_into_room), null, null);
					handler.sendMessage(msg);
					break;
				}
			}
		}		
	}
	
	public static synchronized int clientCount(){
		return clients == null ? 0 : clients.size();
	}
	
	/**
	 * (non-Javadoc)
	 * @see java.lang.Thread#interrupt()
	 */
	@Override
	public final void interrupt(){
		super.interrupt();
		
		clients.clear();
		
		try {
			// Closing the socket makes the blocked accept() throw, which ends run(). Interrupting
			// the thread alone would not unblock it. Before run has bound it there is no socket yet.
			if (serverSocket != null)
				serverSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/** 
	 * (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	@Override
	public final void run() {
		clients.clear();
		
		try {
			serverSocket = new ServerSocket(4444);
		
			while(true){
				Socket client = serverSocket.accept();
				
				// An address already in the room is not added again. The socket is closed either
				// way, because no data is exchanged over it.
				if(!clients.containsValue(client.getInetAddress()))
					addClient(client.getInetAddress());
				
				client.close();
			}
		} catch (IOException e) {
			// Failing to bind, or any error from accept, ends the thread after the trace is
			// printed. This includes the error raised when interrupt closes the socket.
			e.printStackTrace();
		}
	}
}
