/*
 * Receives serialized Messages on TCP port 4446, one per connection, and starts a
 * MusicControlServer for control messages when it is constructed. listen accepts clients in a
 * loop, reads each Message through a buffered MessageInputStream and publishes it. On the UI
 * thread, onProgressUpdate shows a notification and writes out file content for file types. It
 * then forwards the Message to ShareQueue's UI Handler with what 31019 and arg1 0. Unlike
 * MessageListener, it does not stamp a sender address or pass the Message to SendMessageTask.
 */
package com.pelvolix.privatetalk.transfer;

import android.content.Context;
import android.os.Handler;

import com.pelvolix.privatetalk.Entities.Message;
import com.pelvolix.privatetalk.util.MediaFileUtils;
import com.pelvolix.privatetalk.util.ShareQueue;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.ServerSocketChannel;

public final class MessageServer extends MessageNotifier{

	private Context context;
	private ServerSocket serverSocket = null;
	private MusicControlServer musicServer;

	public MessageServer(Context context) {
		this.context = context;
		//Ecouteur pour mesage de controle de lecture
		musicServer = new MusicControlServer(context);
		// The control server runs on the thread pool with no arguments, alongside this task, from
		// construction on.
		musicServer.executeOnExecutor(THREAD_POOL_EXECUTOR, (Void[]) null);
	}

	@Override
	protected final Void listen() {
		try {
			// A channel's socket: cancel(true) interrupts accept(), which closes it and ends the loop
			// (onCancelled runs only after that).
			serverSocket = ServerSocketChannel.open().socket();
			serverSocket.bind(new InetSocketAddress(4446));
			//Server: Socket opened
			Socket client = null;
			InputStream inputStream;
			BufferedInputStream bis;
			MessageInputStream ois;
			Message msg;
			while(true){
				client = serverSocket.accept();
				// The check comes after accept returns, so a client that connects once the task is
				// cancelled is not read and the loop breaks.
				if (!this.isCancelled()){
					
					try {
						inputStream = client.getInputStream();
						// Reads from the socket go through the buffer in larger pieces instead of
						// many small ones.
						bis = new BufferedInputStream(inputStream);
						
						ois = new MessageInputStream(bis, Message.class);
						msg = (Message)ois.readMessage();
					} catch (IOException e) {
						// A client that drops or sends no message is closed; the next one is accepted.
						e.printStackTrace();
						client.close();
						continue;
					}
					// The client is closed before publishing, so the connection is never held open
					// during UI work.
					client.close();
					this.publishProgress(msg);
				}
				else break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected final Void doInBackground(Void... arg0) {
		return listen();
	}
	
	@Override
	protected final void onCancelled() {
    	// Closes and clears the listening socket, so a new instance can bind 4446 again.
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
	protected final void onProgressUpdate(final Message... values) { 
		super.onProgressUpdate(values);
		
		// notify about the message
		showNotification(context, values[0]);
		
		/* Test si le message est un fichier
		// ensuite sauvegarder le fichier
		 * */
		int type = values[0].getmType();
		// Types 2, 3, 4, 5, 7 and 8 are handled as files: saved from the Message's bytes, then
		// scanned by their stored path.
		boolean isFile = type == 2 || type == 4 ||
				type == 3 || type == 7 ||
				type == 5 || type == 8;
		if (isFile){
			values[0].saveByteArrayToFile(context);
			MediaFileUtils.scanMediaFile(context, values[0].getFilePath());
		}

		Handler uiHandler = ShareQueue.getInstance(context).uiHandler;
		
		android.os.Message message = uiHandler.obtainMessage(31019);
		message.obj = values[0];
		// arg1 is 0 here, while MessageSender posts its outgoing Message under the same what with
		// arg1 1, so the handler can tell the two apart.
		message.arg1 = 0;
		uiHandler.sendMessage(message);
	} 
}
