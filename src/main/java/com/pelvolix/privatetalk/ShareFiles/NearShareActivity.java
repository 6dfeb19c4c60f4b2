/*
 * Runs one near-share session in either the host role or the receiver role. The role is read from
 * the intent in onCreate. The P2P broadcast receiver then starts hosting through setHosting, and
 * background threads and tasks report back through handleMessage as numbered messages. The
 * volatile stopped flag is written by stopSharing on the main thread and read by the announcing
 * thread. stopSharing undoes the renaming, the group, the sockets and the busy flag exactly once,
 * whether it is reached by back or by destroy.
 */
package com.pelvolix.privatetalk.ShareFiles;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvolix.privatetalk.AppUtils;
import com.pelvolix.privatetalk.R;
import com.pelvolix.privatetalk.util.DeviceInfo;
import com.pelvolix.privatetalk.util.MediaFileUtils;
import com.pelvolix.privatetalk.util.ShareQueue;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Near file share. Started with SEND_MULTIPLE and EXTRA_STREAM this device is the host: it becomes
 * a group owner named "[SHARE]" + its name and sends the files to every receiver that announces
 * itself on port 8888. Started with "isGroupOwner" false it is a receiver: it listens on 4450 and
 * announces itself to the group owner on 8888 until the host connects. Leaving the screen stops
 * sharing in both roles.
 */
public class NearShareActivity extends Activity implements WifiP2pManager.PeerListListener,
		WifiP2pManager.ConnectionInfoListener, Handler.Callback {

	private static final String TAG = NearShareActivity.class.getSimpleName();

	Context appContext;
	WifiP2pDevice thisDevice;
	WifiP2pManager manager;
	WifiP2pManager.Channel channel;
	/**
	 * The receiver is registered in onCreate and unregistered in onDestroy. It stays null when
	 * onCreate ends early with no files, so onDestroy then skips unregistering.
	 */
	private BroadcastReceiver p2pReceiver;

	// true for the host (no "isGroupOwner" extra), false for a receiver
	private boolean isGroupOwner;
	private volatile boolean stopped;
	/**
	 * Starts from AppUtils.getGroupOwnerAddress and may be replaced by the connection info. While
	 * it is null, the announcing loop skips its connect attempt.
	 */
	private volatile InetAddress groupOwnerAddress;

	/**
	 * On the host, items and uris are parallel lists in which index i holds the same file. On a
	 * receiver, items grows through message 31031, and uris is never filled because readShareItems
	 * runs only for the host.
	 */
	List items = new ArrayList();
	List uris = new ArrayList();
	ShareItemAdapter adapter;

	ClientDiscoveryThread discoveryThread;
	SendFilesTask sendTask;
	ReceiveFilesTask receiveTask;

	/**
	 * The handler is bound to the main looper with this activity as its callback. Messages from
	 * the discovery thread and the tasks therefore run handleMessage on the UI thread, where the
	 * adapter and items may be touched.
	 */
	final Handler handler = new Handler(Looper.getMainLooper(), this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.appContext = this.getApplicationContext();
		Intent intent = this.getIntent();
		this.isGroupOwner = intent.getBooleanExtra("isGroupOwner", true);
		if (this.isGroupOwner) {
			this.readShareItems(intent);
			// Returning here skips the layout, the busy flag and the receiver registration.
			// Because manager stays null, the stopSharing call in onDestroy returns at once and
			// never clears a flag that was never set.
			if (this.items.size() == 0) {
				Toast.makeText(this.appContext, R.string.near_share_no_files, Toast.LENGTH_SHORT).show();
				this.finish();
				return;
			}
		}
		this.setContentView(R.layout.activity_near_share);
		this.setTitle(R.string.near_share_title);
		((TextView) this.findViewById(R.id.share_status)).setText(this.isGroupOwner
				? R.string.near_share_waiting_receiver : R.string.near_share_waiting_files);
		ListView listView = (ListView) this.findViewById(R.id.share_list);
		this.adapter = new ShareItemAdapter(this, this.items, this.uris);
		listView.setAdapter(this.adapter);

		// Stays true until stopSharing clears it.
		ShareQueue.getInstance(this.appContext).busy = true;

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
		intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
		intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
		this.manager = (WifiP2pManager) this.getSystemService(Context.WIFI_P2P_SERVICE);
		// The channel uses the main looper, so the peer-list and connection-info callbacks also
		// arrive on the UI thread.
		this.channel = this.manager.initialize(this, this.getMainLooper(), null);
		// The Wi-Fi Direct state is sticky: registering delivers it, and setHosting starts the host.
		this.p2pReceiver = new WifiP2pReceiver(this.manager, this.channel, this);
		this.registerReceiver(this.p2pReceiver, intentFilter);

		if (!this.isGroupOwner) {
			// listen on 4450 first, then tell the group owner where to send
			this.receiveTask = new ReceiveFilesTask(this.appContext, this.handler);
			this.receiveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			this.groupOwnerAddress = AppUtils.getGroupOwnerAddress();
			this.manager.requestConnectionInfo(this.channel, this);
			this.startAnnouncing();
		}
	}

	/**
	 * Builds one item per shared Uri. Items of size 0 are dropped with their Uri, so the two lists
	 * stay parallel and the progress never divides by 0.
	 */
	private void readShareItems(Intent intent) {
		List streams = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		for (Object o : streams) {
			Uri uri = (Uri) o;
			// Every item receives the intent's single MIME type, even when several URIs of
			// different kinds were shared.
			ShareItem item = new ShareItem(this.appContext, intent.getType(), uri);
			if (item.getFileSize() > 0) {
				this.items.add(item);
				this.uris.add(uri);
			}
		}
	}

	/**
	 * Receiver only: once 4450 is listening, connects to the group owner on 8888 and closes again
	 * (no payload). The host ignores an announcement until its peer list shows this device as
	 * connected, so it is repeated every second until the host has connected to 4450.
	 */
	private void startAnnouncing() {
		new Thread() {
			@Override
			public void run() {
				while (!stopped && receiveTask.firstRound) {
					// The volatile field is read once per pass, so the null check and the connect
					// both use the same address.
					InetAddress address = groupOwnerAddress;
					if (receiveTask.serverSocket != null && address != null) {
						Socket socket = new Socket();
						try {
							// Each pass makes one connect attempt of up to 5 seconds and then
							// sleeps 1 second. While the host is not accepting, a pass can
							// therefore take about 6 seconds.
							socket.connect(new InetSocketAddress(address, ClientDiscoveryThread.PORT), 5000);
						} catch (IOException e) {
							Log.d(TAG, "announcement not accepted: " + e.getMessage());
						} finally {
							try {
								socket.close();
							} catch (IOException e) {
							}
						}
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						// An interrupt ends the announcing thread without a further attempt.
						return;
					}
				}
			}
		}.start();
	}

	/**
	 * setDeviceName is not public API, so it is called by reflection. A failure leaves the name
	 * unchanged.
	 */
	private void setDeviceName(String name) {
		try {
			// The method is looked up by name with its exact parameter types. Invoking it with a
			// null listener means its outcome is not reported.
			Method method = this.manager.getClass().getMethod("setDeviceName",
					WifiP2pManager.Channel.class, String.class, WifiP2pManager.ActionListener.class);
			method.invoke(this.manager, this.channel, name, null);
		} catch (Exception e) {
			Log.e(TAG, "Exception during setDeviceName", e);
		}
	}

	/**
	 * Wi-Fi Direct on: the host, once, renames this device with the "[SHARE]" tag, creates the
	 * group and listens for receivers on 8888. Off: a warning.
	 */
	public void setHosting(boolean enabled) {
		if (!enabled) {
			Toast.makeText(this.appContext, R.string.near_share_p2p_off, Toast.LENGTH_SHORT).show();
		} else if (this.isGroupOwner && this.discoveryThread == null && !this.stopped) {
			this.setDeviceName("[SHARE]" + DeviceInfo.getInstance(this.appContext).getDeviceName());
			// The null listener means the result of group creation is not reported here.
			this.manager.createGroup(this.channel, null);
			this.discoveryThread = new ClientDiscoveryThread(this.appContext, this.handler);
			this.discoveryThread.start();
		}
	}

	@Override
	public void onPeersAvailable(WifiP2pDeviceList peers) {
		// only the host maps receivers to peers
		if (this.discoveryThread != null) {
			// The static updatePeers lets the discovery thread compare announcing addresses
			// against the latest peer list.
			ClientDiscoveryThread.updatePeers(peers);
		}
	}

	@Override
	public void onConnectionInfoAvailable(WifiP2pInfo info) {
		// the receiver announces itself to the group owner
		if (!this.isGroupOwner && info.groupOwnerAddress != null) {
			this.groupOwnerAddress = info.groupOwnerAddress;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case 31024:
				// someone came into or left the room
				Toast.makeText(this.appContext, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case 31026:
				this.adapter.notifyDataSetChanged();
				break;
			case 31028:
				// a receiver announced itself: send it every item
				if (!this.stopped) {
					// Every item gets the announcing receiver's address before a new send task
					// starts. A later announcement starts another send of all items, and sendTask
					// then refers only to the newest task.
					for (Object o : this.items)
						((ShareItem) o).setClientAddress((InetAddress) msg.obj);
					this.sendTask = new SendFilesTask(this.handler, this.items);
					this.sendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				break;
			case 31030:
				// the send ended; it succeeded only if every item reached 100
				this.adapter.notifyDataSetChanged();
				// For example, with progress 100, 100 and 40 allSent returns false, so the failure
				// toast is shown even though two files arrived.
				Toast.makeText(this.appContext, this.allSent() ? R.string.near_share_send_done
						: R.string.near_share_send_failed, Toast.LENGTH_SHORT).show();
				break;
			case 31031:
				// The receiver appends the list it received, so its rows appear after any rows
				// already shown.
				this.items.addAll((List) msg.obj);
				this.adapter.notifyDataSetChanged();
				break;
			case 31032:
				this.adapter.notifyDataSetChanged();
				// The toast names MediaFileUtils.filesDir, which is where the received files were
				// written.
				Toast.makeText(this.appContext, String.format(this.appContext.getString(R.string.saved_to_path),
						MediaFileUtils.filesDir), Toast.LENGTH_LONG).show();
				break;
			case 31034:
				Toast.makeText(this.appContext, R.string.near_share_receive_failed, Toast.LENGTH_SHORT).show();
				break;
		}
		return true;
	}

	private boolean allSent() {
		for (Object o : this.items) {
			if (((ShareItem) o).getFileTransferProgress() < 100)
				return false;
		}
		return true;
	}

	/**
	 * Closes 8888 and 4450, stops the tasks, restores the plain device name, leaves the group and
	 * releases the share queue. Runs once.
	 */
	final void stopSharing() {
		// The stopped flag turns the second call (back, then destroy) into a no-op. manager is
		// null only when onCreate ended before the P2P setup.
		if (this.stopped || this.manager == null)
			return;
		// The flag is set first, so the announcing thread and a late setHosting or 31028 message
		// stop acting while the teardown runs.
		this.stopped = true;
		if (this.discoveryThread != null) {
			this.discoveryThread.interrupt();
			this.discoveryThread = null;
		}
		if (this.sendTask != null)
			this.sendTask.cancel(true);
		if (this.receiveTask != null) {
			// accept() ignores cancel, so the sockets are closed as well
			this.receiveTask.cancel(true);
			try {
				if (this.receiveTask.serverSocket != null)
					this.receiveTask.serverSocket.close();
				if (this.receiveTask.clientSocket != null)
					this.receiveTask.clientSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The plain name is restored in both roles, which undoes the "[SHARE]" prefix that
		// setHosting adds on the host.
		this.setDeviceName(DeviceInfo.getInstance(this.appContext).getDeviceName());
		this.manager.removeGroup(this.channel, null);
		ShareQueue.getInstance(this.appContext).busy = false;
	}

	@Override
	public void onBackPressed() {
		// Sharing stops before super.onBackPressed finishes the activity, so the sockets and the
		// group are released right away rather than at destroy time.
		this.stopSharing();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		this.stopSharing();
		if (this.p2pReceiver != null) {
			// Unregistering after stopSharing means the state broadcasts that arrive during
			// teardown still reach setHosting, where the stopped flag makes them no-ops.
			this.unregisterReceiver(this.p2pReceiver);
			this.p2pReceiver = null;
		}
		super.onDestroy();
	}
}
