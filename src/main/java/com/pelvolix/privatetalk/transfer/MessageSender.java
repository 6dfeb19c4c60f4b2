/*
 * Sends one Message object to a peer's port 4445, where MessageListener reads it, as an AsyncTask
 * tied to a UI Handler. sendMessage first publishes the Message, which onProgressUpdate posts with
 * what 31019 and arg1 1. It then connects with a 3000 ms timeout and writes the Message by Java
 * object serialization. On failure it instead posts a new error Message under the same what, with
 * the could_not_send_msg text filled in from the original's text. After a connected send, a type 6
 * Message is also posted with what 31022 after 500 ms.
 */
package com.pelvolix.privatetalk.transfer;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.pelvolix.privatetalk.Entities.Message;
import com.pelvolix.privatetalk.R;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A simple client socket that connects to the given address and sends
 * a message object.
 */
public class MessageSender extends AsyncTask<Message, Message, Message> {
    private static final String TAG = MessageSender.class.getSimpleName();
	private Handler handler;
	private InetAddress address;
	private Context context;

    public MessageSender(Context context, Handler uiHandler, InetAddress address){
    	this.context = context;
    	this.handler = uiHandler;
    	this.address = address;
    }

    
    private Message sendMessage(Message... params) {
    	
    	// Published before any network work, so the UI gets the Message even if the send then
    	// fails.
    	publishProgress(params);
    	
		Socket transferSocket = null;
		OutputStream outputStream;
		transferSocket = new Socket();
		
			try {
				// Lets the local address be reused even while an earlier socket on it is still
				// closing.
				transferSocket.setReuseAddress(true);
				transferSocket.bind(null);

				transferSocket.connect(new InetSocketAddress(address, 4445), 3000);
	    
				outputStream = transferSocket.getOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(outputStream);
				
				// The Message must be serializable, or writeObject throws an IOException and the
				// error path below runs.
				oos.writeObject(params[0]);
			} catch (IOException e) {
				e.printStackTrace();
				android.os.Message msg = handler.obtainMessage(31019);
				// Built with type -1 and nulls in the last two arguments, and it reaches the
				// handler with arg1 left at 0, unlike the published original.
				Message res = new Message(-1, 
						String.format(context.getString(R.string.could_not_send_msg), params[0].getmText()),
						null, null);
				msg.obj = res;
				handler.sendMessage(msg);
			} finally {
				if (transferSocket.isConnected()){
					try {
						transferSocket.close();
						// Only type 6 gets this follow-up, which carries the destination address
						// in its sender field.
						if (params[0].getmType()==6){
							android.os.Message msg = handler.obtainMessage(31022);
							params[0].setSenderAddress(address);
							msg.obj = params[0];
							handler.sendMessageDelayed(msg, 500);
					        
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		return params[0];
	}

    @Override
    protected Message doInBackground(Message... params) {
        return sendMessage(params);
    }

    @Override
    protected void onProgressUpdate(Message... values) { 
            super.onProgressUpdate(values);
            android.os.Message msg = handler.obtainMessage(31019);
            msg.obj = values[0];
            msg.arg1 = 1;
            handler.sendMessage(msg);
    } 
}
