/*
 * Broadcasts one MusicControlMessage to every client returned by RoomServer.getClients, then
 * informs the local UI. For each address it opens a fresh socket, connects to port 4449 with a
 * 3000 ms timeout and writes the message by Java serialization. A client that fails is closed and
 * skipped. After the loop, a Handler message whose what is the control message's state is posted
 * 150 ms later, and the control message is returned.
 */
package com.pelvolix.privatetalk.transfer;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.pelvolix.privatetalk.Entities.MusicControlMessage;
import com.pelvolix.privatetalk.net.RoomServer;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Collection;

public class MusicControlSender extends AsyncTask<MusicControlMessage, Void, MusicControlMessage>{
	
	private static final String TAG = MusicControlSender.class.getSimpleName();
	private Context context;
	private Handler handler;
	
    public MusicControlSender(Context context, Handler uiHandler){
        this.context = context;
        this.handler = uiHandler;
    }
    
    private MusicControlMessage sendToClients(MusicControlMessage... params) {
    	Collection<InetAddress> clientAddresses = null;
		try {
			clientAddresses = RoomServer.getClients();
			// With a null collection the task returns null at once and the UI is not told, but an
			// empty collection still leads to the UI post.
			if (clientAddresses==null) return null;
			for(InetAddress addr : clientAddresses){
				Socket transferSocket = new Socket();
				try {
					transferSocket.setReuseAddress(true);
					transferSocket.bind(null);

					Log.d(TAG, "Connect to client: "+addr.getHostAddress());
					transferSocket.connect(new InetSocketAddress(addr, 4449), 3000);
		    
					Log.d(TAG, "doInBackground: connect to " + addr.getHostAddress() + " succeeded");
					OutputStream outputStream = transferSocket.getOutputStream();
					ObjectOutputStream oos = new ObjectOutputStream(outputStream);
					
					oos.writeObject(params[0]);
				} catch (IOException e) {
					// A client that cannot be reached is skipped; the others and the UI still get it.
					e.printStackTrace();
					// If this close itself throws, the exception reaches the outer catch, which
					// skips the remaining clients and the UI post.
					transferSocket.close();
					continue;
				}
				
				Log.d(TAG, "doInBackground: wrote to "+addr.getHostAddress()+" succeeded");
	        	transferSocket.close();
			}
			// The state doubles as the Handler's what, the same way MusicControlServer forwards
			// the messages it receives.
			android.os.Message msg = handler.obtainMessage(params[0].getState());
			msg.obj = params[0];
			handler.sendMessageDelayed(msg, 150);
	        
		} catch (IOException e) {
			e.printStackTrace();
		}
  
		return params[0];
		}

	@Override
	protected MusicControlMessage doInBackground(MusicControlMessage... params) {
		return sendToClients(params);
    }
}
