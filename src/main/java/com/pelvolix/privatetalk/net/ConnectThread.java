/*
 * Opens a TCP connection from this device to port 4444 at the given address, then closes it at
 * once, so the connection itself is the only signal sent.
 */
package com.pelvolix.privatetalk.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 *	连接篇
 */
public final class ConnectThread extends Thread{
	private InetAddress address;
	
	public ConnectThread(InetAddress address){
		this.address = address;
	}
	
	/** 
	 * (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	@Override
	public final void run() {
		Socket client = new Socket();
		
		try {
			// Binding to null picks an ephemeral local port and local address.
			client.bind(null);
			client.connect((new InetSocketAddress(address, 4444)));
			client.close();
		} catch (IOException e) {
			e.printStackTrace();
			try {
				client.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}
	
}
