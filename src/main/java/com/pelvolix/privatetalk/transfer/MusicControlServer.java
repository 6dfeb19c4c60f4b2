/*
 * Receives music control messages on TCP port 4449, one per connection, from MusicControlSender,
 * and MessageServer starts it on construction. listen accepts clients in a loop, reads a
 * MusicControlMessage through a buffered MessageInputStream and publishes it. On the UI thread,
 * onProgressUpdate rewrites any file path into a local output path. It then forwards the message
 * to ShareQueue's UI Handler, using the message's state as the what. onCancelled closes the
 * listening socket.
 */
package com.pelvolix.privatetalk.transfer;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;

import com.pelvolix.privatetalk.Entities.MusicControlMessage;
import com.pelvolix.privatetalk.util.MediaFileUtils;
import com.pelvolix.privatetalk.util.ShareQueue;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.ServerSocketChannel;

public final class MusicControlServer extends AsyncTask<Void,MusicControlMessage,Void>{

	private Context context = null;
	private ServerSocket serverSocket = null;
	private String statusText = null;
	
	public MusicControlServer(Context context) {
		this.context = context;
	}
	
	@Override
	protected final Void doInBackground(Void... arg0) {
		return listen();
	}
	
	private Void listen(){
			try {
				// A channel's socket: cancel(true) interrupts accept(), which closes it and ends the loop
				// (onCancelled runs only after that).
				serverSocket = ServerSocketChannel.open().socket();
				serverSocket.bind(new InetSocketAddress(4449));
				Socket socket;
				MessageInputStream ois;
				MusicControlMessage ctrMsg;
				InputStream inputStream;
				BufferedInputStream bis;
				while(true){
				socket = serverSocket.accept();
				// The check follows accept, so a connection arriving after cancellation is left
				// unread and the loop ends.
				if (!this.isCancelled()){
					
					try {
						inputStream = socket.getInputStream();
						bis = new BufferedInputStream(inputStream);
						
						ois = new MessageInputStream(bis, MusicControlMessage.class);
						// An IOException drops only this client, while a ClassNotFoundException
						// from readMessage ends the whole listener.
						ctrMsg = (MusicControlMessage)ois.readMessage();
					} catch (IOException e) {
						// A client that drops or sends no control message is closed; the next one is accepted.
						e.printStackTrace();
						socket.close();
						continue;
					}
					socket.close();
					this.publishProgress(ctrMsg);
				}
				else break;
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			return null;
	}
	
	@Override
	protected final void onCancelled() {
    	// Closes and clears the listening socket, so a new instance can bind 4449 again.
    	try {
    		if (serverSocket != null)
    			serverSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			serverSocket = null;
		}
    	super.onCancelled();
	}
	
	@Override
    protected final void onProgressUpdate(final MusicControlMessage... values) { 
            super.onProgressUpdate(values);
            
            Handler uiHandler = ShareQueue.getInstance(context).uiHandler;
			
			// Using the state as the what matches how MusicControlSender notifies its own UI, so
			// both sides handle a control under the same code.
			android.os.Message fwdMessage = uiHandler.obtainMessage(values[0].getState());

			// The path came from the sending device, so only its last segment is kept:
			// "/a/b/track.mp3" becomes buildOutputPath(8, "track.mp3").
			if (values[0].getFilePath() != null){
				Uri fileUri = Uri.fromFile(new File(values[0].getFilePath()));
				String filePath = MediaFileUtils.buildOutputPath(8, fileUri.getLastPathSegment());
				values[0].setFilePath(filePath);
			}
			
			fwdMessage.obj = values[0];
			uiHandler.sendMessage(fwdMessage);
    } 
}
