/*
 * Receives one file over TCP as an AsyncTask. receiveFile listens on port 4447, the port
 * FileSender connects to, and accepts a single connection. It copies every byte into a file under
 * MediaFileUtils.filesDir, named after the last component of the Message's file name. The file's
 * path is stored in the Message before copying, so every progress update and the final media scan
 * refer to it, with updates sent to the UI Handler under what 31026. A full transfer returns the
 * absolute path, while an I/O error or a stream shorter than the expected size closes both sockets
 * and returns null.
 */
package com.pelvolix.privatetalk.transfer;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.pelvolix.privatetalk.Entities.Message;
import com.pelvolix.privatetalk.util.MediaFileUtils;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A simple server socket that accepts a connection and writes the received
 * data to a file.
 */
public class ReceivedFileServer extends AsyncTask<Message, Message, String> {

	private static final String TAG = ReceivedFileServer.class.getSimpleName();
	private Handler handler;
	private Context context;
	/**
	 * Kept as a field so onCancelled can close it from the UI thread while receiveFile is blocked.
	 */
	private ServerSocket serverSocket = null;
	
    public ReceivedFileServer(Context context, Handler uiHandler){
        this.context = context;
        this.handler = uiHandler;
    }
    
	private String receiveFile(Message... params) {
		InputStream inputStream = null;
		Socket client = null;
		byte[] byteBuf;
		long trBytes = 0;
		int progress = 0;
		try {
			// Only one listener per port works, so if another instance still holds 4447 the bind
			// throws and the task returns null.
			serverSocket = new ServerSocket(4447);
			//Server: Socket opened
			client = serverSocket.accept();

			// Le prochain est le chemin relatif !!
			File f = new File(MediaFileUtils.filesDir + new File(params[0].getFileName()).getName());

			// getName() drops any directories, so "x/y/doc.pdf" is written as filesDir +
			// "doc.pdf", and missing parent folders are created first.
			File dirs = new File(f.getParent());
			if (!dirs.exists())
				dirs.mkdirs();
			// Peut-etre sans createnewfile, serait creer automatiquement par
			// OutputStream
			f.createNewFile();
			// Set before copying so every published Message names the local file instead of the
			// sender's path.
			params[0].setFilePath(f.getPath());

			Log.d(TAG, "File server: copying files " + f.toString());

			inputStream = client.getInputStream();
			OutputStream outputStream = new FileOutputStream(f);
			
			// Sized to the socket's receive buffer so one read can drain what is already waiting.
			byteBuf = new byte[serverSocket.getReceiveBufferSize()]; 
			int len;
			long fileSize = params[0].getFileSize();
			int lastProg = 0;
			try {
				// The loop runs until the sender closes its side, not until fileSize bytes have
				// arrived.
				while ( (len = inputStream.read(byteBuf)) != -1 ) {
					outputStream.write(byteBuf, 0, len);
					trBytes += len;
					// With fileSize 300,000 and 6,000 bytes in, 600,000 / 300,000 = 2, and the
					// Message is republished only when this number passes the last one sent.
					progress = (int) ((trBytes * 100L) / fileSize);
					if (progress > lastProg){
						params[0].setFileTransferProgress(progress);
						publishProgress(params[0]);
						lastProg = progress;
					}
					
				}
				// A connection that ends before the whole file came is a failed transfer.
				if (trBytes < fileSize)
					throw new EOFException("Received " + trBytes + " of " + fileSize + " bytes");
				params[0].setFileTransferProgress(100);
				publishProgress(params[0]);
				// close streams
				outputStream.close();
				inputStream.close();
				// The scan happens only after a complete transfer, once both streams are closed.
				MediaFileUtils.scanMediaFile(context, params[0].getFilePath());
			} catch (IOException e) {
				e.toString();
				// The partial file is closed and not returned as received.
				outputStream.close();
				// Rethrown so the outer catch closes the sockets and returns null instead of a
				// path.
				throw e;
			}
			// The client socket was closed along with its input stream, and closing the listener
			// frees 4447 for the next transfer.
			serverSocket.close();
			return f.getAbsolutePath();
		} catch (IOException e) {
		    Log.e(TAG, e.getMessage());
		    // Frees the port for the next transfer.
		    try {
		    	if (client != null)
		    		client.close();
		    	if (serverSocket != null)
		    		serverSocket.close();
		    } catch (IOException e1) {
		    	e1.printStackTrace();
		    }
			return null;
		}
   } 

// The AsyncTask will manage the flow of messages for you. 
// doInBackground will be executed in a separate thread.
// onPostExecute will be called in the main application thread executing 
//	the AsyncTask, within onPostExecute, you should make only do work that 
//	is fast and non-blocking.
// If at any point during the execution of the AsyncTask it is no longer needed, 
//  the user can call cancel on the Task
// Messages like %done and errors can both be sent back to the parent thread using 
//  the publishProgress method
	
	@Override
	protected String doInBackground(Message... params) {
		return receiveFile(params);
    }
	
	@Override
	protected void onCancelled() {
    	// Closes and clears the listening socket, and closing it makes a pending accept fail with
    	// an IOException.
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
    protected void onProgressUpdate(Message... values) { 
            super.onProgressUpdate(values);
			// All updates carry the same Message instance, so the handler reads its progress at
			// the moment the handler runs.
			android.os.Message msg = handler.obtainMessage(31026);
			msg.obj = values[0];
            handler.sendMessage(msg);
    } 
}
