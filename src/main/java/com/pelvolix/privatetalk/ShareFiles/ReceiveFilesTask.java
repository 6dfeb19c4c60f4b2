/*
 * Receives a batch of files over TCP port 4450 in an AsyncTask. The first accepted connection
 * carries a serialized List of ShareItem objects, and each later connection carries the raw bytes
 * of the next item, taken in order from a queue. Files are written under MediaFileUtils.filesDir,
 * and progress and results go to the Handler as messages. It pairs with SendFilesTask, which
 * connects once for the list and then once per file in the same order.
 */
package com.pelvolix.privatetalk.ShareFiles;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.pelvolix.privatetalk.util.MediaFileUtils;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class ReceiveFilesTask extends AsyncTask {
	private final static String TAG = ReceiveFilesTask.class.getSimpleName();
	private Handler handler;
	private Context context;
	ServerSocket serverSocket = null;
	Socket clientSocket = null;
	boolean firstRound = true;
	List receivedItems = null;
	/**
	 * The queue head decides which item the next connection's bytes belong to, so the sender must
	 * send files in list order.
	 */
	Queue pendingItems = new LinkedList<ShareItem>();

	public ReceiveFilesTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	};

	@Override
	protected Object doInBackground(Object[] params) {
		return receiveFiles();
	}

	@SuppressWarnings("unchecked")
	private Void receiveFiles() {
		OutputStream outputStream = null;
		try {
			serverSocket = new ServerSocket(4450);
			clientSocket = serverSocket.accept();

			// the first connection carries the list of items to receive
			if (firstRound) {
				firstRound = false;
				InputStream is = clientSocket.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);
				ObjectInputStream ois = openItemListStream(bis);
				receivedItems = (List)ois.readObject();
				// An empty or null list ends the task early; the finally block still closes both
				// sockets.
				if (receivedItems == null || receivedItems.size() <= 0) {
					// no items received
					handler.sendEmptyMessage(31034);
					return null;
				}
				clientSocket.close();

				pendingItems.addAll(receivedItems);

				// Update UI for first round
				Message msg = handler.obtainMessage(31031);
				msg.obj = receivedItems;
				handler.sendMessage(msg);
			}

			// every following connection carries the content of one file
			while (true) {
				if (isCancelled() == true) {
					break;
				}

				// has done receiving all
				if (pendingItems.size() <= 0) {
					// all done
					Message msg = handler.obtainMessage(31032);
					handler.sendMessage(msg);
					break;
				}

				clientSocket = serverSocket.accept();

				if (isCancelled() == true) {
					break;
				}

				// write the next file into the files directory, under the last segment of its name
				ShareItem item = (ShareItem) pendingItems.poll();
				if (item != null) {
					// The path is built by plain concatenation, so filesDir must already end with
					// a separator; getName keeps only the last segment of the sender's name,
					// turning "DCIM/a/b.jpg" into "b.jpg".
					File f = new File(MediaFileUtils.filesDir
							+ new File(item.getFileName()).getName());
					File dirs = new File(f.getParent());
					if (!dirs.exists())
						dirs.mkdirs();
					// createNewFile returns false for an existing file, and the FileOutputStream
					// below then overwrites it.
					f.createNewFile();	
					item.setFilePath(f.getPath());
					
					InputStream inputStream = null;
					inputStream = clientSocket.getInputStream();
					outputStream = new FileOutputStream(f);
					int bytesRead;

					long totalBytesRead = 0;
					final long totalSize = item.getFileSize();
					int currentPercent = 0;
					int oldPercent = 0;
					byte[] receivedBytes = new byte[serverSocket
							.getReceiveBufferSize()];
					while ((bytesRead = inputStream.read(receivedBytes)) != -1) {
						if (isCancelled()) {
							break;
						}
						
						outputStream.write(receivedBytes, 0, bytesRead);
						totalBytesRead += bytesRead;
						// Example: with totalSize 2,000,000 and 1,000,000 bytes read this gives
						// 50; progress is only published when the whole percent rises, so there
						// are at most about 100 updates per file.
						currentPercent = (int) (totalBytesRead * 100 / totalSize);
						if (currentPercent > oldPercent) {
							item.setFileTransferProgress(currentPercent);
							publishProgress(item);
							oldPercent = currentPercent;
						}
					}
					// A stream that ends short of the declared size, including one cut off by the
					// cancel check above, throws here and reaches the IOException handler, which
					// stays silent when cancelled.
					if (totalBytesRead < totalSize)
						throw new EOFException("connection closed before the whole file");
					item.setFileTransferProgress(100);
					publishProgress(item);
					outputStream.close();
					inputStream.close();
					
					// update media scanner
					MediaFileUtils.scanMediaFile(context, item.getFilePath());

					clientSocket.close();
				} else {
					break;
				}
			}// while
		} catch (IOException e) {
			// a dropped connection or a failed write; leaving the screen cancels first
			if (!isCancelled())
				handler.sendEmptyMessage(31034);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(31034);
		}	finally {
			try {
				if (outputStream != null)
					outputStream.close();
				if (clientSocket != null)
					clientSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (serverSocket != null) {
				try {
					serverSocket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}			
			}
		}
		return null;
	}

	/**
	 * Returns a stream whose resolveClass checks every class named in the data before loading it.
	 * Array names are unwrapped first: "[[I" has two dimensions and the primitive element "I", so
	 * it passes, while "[Ljava.lang.String;" becomes "java.lang.String" and goes to
	 * isAllowedItemClass. Any other class throws InvalidClassException, which reaches the
	 * IOException handler in receiveFiles.
	 */
	private static ObjectInputStream openItemListStream(InputStream in)
			throws IOException {
		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc)
					throws IOException, ClassNotFoundException {
				String name = desc.getName();
				int dims = 0;
				while (dims < name.length() && name.charAt(dims) == '[') {
					dims++;
				}
				String element = name.substring(dims);
				if (dims > 0 && element.length() == 1) {
					// array of a primitive type
					return super.resolveClass(desc);
				}
				if (dims > 0 && element.startsWith("L") && element.endsWith(";")) {
					element = element.substring(1, element.length() - 1);
				}
				if (!isAllowedItemClass(element)) {
					throw new InvalidClassException(name, "Unexpected class in item list");
				}
				return super.resolveClass(desc);
			}
		};
	}

	/**
	 * Accepts ShareItem, its nested classes (names after a "$"), and anything in java.lang,
	 * java.util or java.net, which includes the List implementation and the InetAddress type
	 * returned by getClientAddress.
	 */
	private static boolean isAllowedItemClass(String name) {
		String itemClass = ShareItem.class.getName();
		return name.equals(itemClass) || name.startsWith(itemClass + "$")
				|| name.startsWith("java.lang.")
				|| name.startsWith("java.util.")
				|| name.startsWith("java.net.");
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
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
