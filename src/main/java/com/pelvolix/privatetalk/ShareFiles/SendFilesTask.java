/*
 * Sends a list of ShareItems, then each item's file, to the peer at the first item's client
 * address on port 4450 in the background. One connection carries the serialized list, then a new
 * connection per item carries its raw bytes, in the order ReceiveFilesTask reads them. Progress is
 * reported per item through the Handler, and notifySendEnded fires once when the task stops,
 * whether every file went out or an error ended it early.
 */
package com.pelvolix.privatetalk.ShareFiles;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Iterator;
import java.util.List;

public class SendFilesTask extends AsyncTask {
    private final static String TAG = SendFilesTask.class.getSimpleName();
	private Handler handler;
    List items = null;

	public SendFilesTask(Handler handler, List items) {
		this.handler = handler;
		this.items = items;
	}

    @Override
    protected Object doInBackground(Object[] objects) {
        return sendFiles();
    }

    private ShareItem sendFiles() {
        // Every file goes to the address of the first item, so the list is expected to target a
        // single peer.
        InetAddress clientAddress = ((ShareItem) items.get(0)).getClientAddress();

        // sending list of ShareItems first
        if (items != null) {
            Socket socket = new Socket();
            try {
                socket.setReuseAddress(true);
                // The timeout only bounds reads, which this socket never does; connect has its own
                // 5000 ms limit.
                socket.setSoTimeout(2000);
                // Binding to null lets the system choose the local address and an ephemeral port.
                socket.bind(null);
                socket.connect(new InetSocketAddress(clientAddress, 4450), 5000);

                // write list to socket.
                OutputStream os = socket.getOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(os);
                oos.writeObject(items);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                notifySendEnded();
                return null;
            } finally {
                if (socket.isConnected()) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // copy files to socket one by one.
        for (Iterator iterator = items.iterator(); iterator.hasNext();) {
            ShareItem item = (ShareItem) iterator.next();
            String filePath = item.getFilePath();
            int itemType = item.getItemType();

            // Each file gets its own socket, and closing it marks the file's end, because the
            // receiver reads until end of stream and no length is sent.
            Socket s = new Socket();
            try {
                s.setReuseAddress(true);
                s.setSoTimeout(2000);
                s.bind(null);
                s.connect(new InetSocketAddress(clientAddress, 4450), 5000);

                OutputStream outStream = s.getOutputStream();
                InputStream inStream = new FileInputStream(filePath);

                byte[] buf = new byte[8192];
                int len;
                long totalBytesRead = 0;
                final long totalSize = item.getFileSize();
                int currentPercent = 0;
                int oldPercent = 0;
                try {
                    while ((len = inStream.read(buf)) != -1) {
                        outStream.write(buf, 0, len);
                        totalBytesRead += len;
                        // Example: a file of 81,920 bytes sent in 8,192-byte reads reaches 10
                        // after the first read and 100 after the tenth.
                        currentPercent = (int) (totalBytesRead * 100 / totalSize);
                        if (currentPercent > oldPercent) {
                            item.setFileTransferProgress(currentPercent);
                            publishProgress(item);
                            oldPercent = currentPercent;
                        }
                    }// end of while
                    // Set to 100 even if fewer bytes were read than getFileSize declared; an empty
                    // file skips the loop, so no division takes place.
                    item.setFileTransferProgress(100);
                    publishProgress(item);
                    outStream.close();
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    try {
                        inStream.close();
                    } catch (IOException e1) {
                    }
                    notifySendEnded();
                    return null;
                }
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                notifySendEnded();
                return null;
            } finally {
                // Only a socket that connected is closed here; one whose connect failed is not.
                if (s.isConnected()) {
                    try {
                        s.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // all files have been sent
        notifySendEnded();
        return null;
    }

    private void notifySendEnded() {
        Message msg = handler.obtainMessage(31030);
        handler.sendMessage(msg);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        super.onProgressUpdate(values);
        ShareItem item = (ShareItem) values[0];
        Message msg = handler.obtainMessage(31026);
        msg.obj = item;
        handler.sendMessage(msg);
    }
}
