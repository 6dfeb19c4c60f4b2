/*
 * Streams a local file to a peer over TCP as an AsyncTask and reports percent progress to a UI
 * Handler. doInBackground runs sendFile on a worker thread, which reads the path, destination and
 * expected size from the first Message. It connects to port 4448, the port FileReceiver listens
 * on, and copies the file in 8 KB chunks. It publishes that same Message each time the
 * whole-number percent rises, and onProgressUpdate posts it on the UI thread with what 31026. The
 * Message is returned in every case, and its progress field shows how far the copy got.
 */
package com.pelvolix.privatetalk.transfer;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.pelvolix.privatetalk.Entities.Message;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A simple client socket that connects to the client's file server and
 * transfers the chosen file.
 */
public class ClientFileSender extends AsyncTask<Message, Message, Message> {
    private static final String TAG = ClientFileSender.class.getSimpleName();
	private Handler handler;

    public ClientFileSender(Handler uiHandler){
    	this.handler = uiHandler;
    }

    
    private Message sendFile(Message... params) {
		String filePath = params[0].getFilePath();
		InetAddress destAddress = params[0].getClientAddress();
		Socket transferSocket = null;
		InputStream inputStream = null;
		OutputStream outputStream;
		byte[] buf;
		
		transferSocket = new Socket();
		
			try {
				// Binding to null takes any free local port before connecting, and the connect
				// gives up after 5000 ms.
				transferSocket.bind(null);
				transferSocket.connect(new InetSocketAddress(destAddress, 4448), 5000);

				Log.d(TAG, "Client socket - " + transferSocket.isConnected());
				outputStream = transferSocket.getOutputStream();
				inputStream = new FileInputStream(filePath);
				buf = new byte[8192]; 
				long fileSize = params[0].getFileSize(); 
				long trBytes = 0;
				int progress = 0;
				int lastProg = 0;
				int len;
				try {
					while ( (len = inputStream.read(buf)) != -1 ) {
						outputStream.write(buf, 0, len);
						trBytes += len;
						// Multiplying before dividing keeps whole percents. With fileSize
						// 1,000,000, the first 8192-byte chunk gives 819,200 / 1,000,000 = 0 and
						// nothing is published, while the second gives 1. The expected size is the
						// divisor, so it must be positive.
						progress = (int) ((trBytes * 100L) / fileSize);
						if (progress > lastProg){
							params[0].setFileTransferProgress(progress);
							publishProgress(params[0]);
							lastProg = progress;
						}	
					}
					// Reached only when the file hits end of stream, so 100 is posted even if
					// rounding stopped below it.
					params[0].setFileTransferProgress(100);
					publishProgress(params[0]);
					// close streams
					outputStream.close();
					inputStream.close();
				} catch (IOException e) {
					// A write failure leaves progress at its last published value, and the finally
					// block closes the socket.
					e.printStackTrace();
					inputStream.close();
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
			} finally {
				// Only a connected socket is closed, because a failed connect leaves nothing open.
				if (transferSocket.isConnected()){
					try {
						transferSocket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		
		return params[0];
	}

    @Override
    protected Message doInBackground(Message... params) {
        return sendFile(params);
    }

    @Override
    protected void onProgressUpdate(Message... values) { 
            super.onProgressUpdate(values);
            // Every update carries the same Message instance, so the handler sees whatever
            // progress it holds when the handler runs.
            android.os.Message msg = handler.obtainMessage(31026);
            msg.obj = values[0];
            handler.sendMessage(msg);
    } 
}
