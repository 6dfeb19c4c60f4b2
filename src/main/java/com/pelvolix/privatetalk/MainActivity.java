/*
 * Main screen that runs Wi-Fi Direct peer discovery, group creation and teardown, and hands each
 * request's outcome to a listener object or the message handler. Setup waits for
 * onPermissionGranted: unless the ShareQueue is busy, it gets the P2P manager and channel,
 * registers a P2pBroadcastReceiver for four P2P actions and may start a version check. Until that
 * setup runs, manager and channel stay null, so disconnectAll, closeSession, stopDiscovery and
 * onDestroy check manager first. The status of thisDevice, held by the DeviceListFragment, decides
 * whether discovery, room creation or disconnection is allowed.
 */
package com.pelvolix.privatetalk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import java.lang.reflect.Method;

import com.pelvolix.privatetalk.p2p.P2pBroadcastReceiver;
import com.pelvolix.privatetalk.media.BrowserState;
import com.pelvolix.privatetalk.util.DeviceInfo;
import com.pelvolix.privatetalk.util.PermissionHelper;
import com.pelvolix.privatetalk.util.ShareQueue;
import com.pelvolix.privatetalk.util.VersionCheckTask;
import com.pelvolix.privatetalk.util.VersionChecker;

public class MainActivity extends BaseActivity implements WifiP2pManager.ChannelListener, DeviceActionCallbacks {
	/**
	 * Log tag
	 */
	public final static String TAG = MainActivity.class.getSimpleName();

	/**
	 * Application context
	 */
	Context context;

	/**
	 * Activity
	 */
	private Activity activity;

	/**
	 * P2P Manager
	 */
	WifiP2pManager manager;

	/**
	 * Channel
	 */
	WifiP2pManager.Channel channel;

	/**
	 * P2P State
	 */
	private boolean p2pEnabled = false;

	/**
	 * Has channel retried
	 */
	private boolean channelRetried = false;

	/**
	 * Pending state
	 */
	boolean pending = false;

	/**
	 * Set to true by confirmExit once the user agrees to leave the app.
	 */
	boolean exitConfirmed = false;
	/**
	 * Set by confirmChatExit and cleared by closeSession; while it is true, resetPeers shows no
	 * chat-exit prompt and sends no alive-chat message.
	 */
	boolean chatExitConfirmed = false;

	/**
	 * Intent filter
	 */
	private final IntentFilter intentFilter = new IntentFilter();

	/**
	 * Broadcast receiver
	 */
	private BroadcastReceiver receiver = null;

	/**
	 * Built when the activity is constructed and handed to VersionChecker in onPermissionGranted,
	 * so messages sent to it are handled by MainMessageHandler.
	 */
	public final Handler handler = new Handler(new MainMessageHandler(this));

	/**
	 * Mark that the user agreed to leave the chat
	 */
	static boolean confirmChatExit(MainActivity activity) {
		// closeSession clears this flag again, so the prompt can come back in a later session.
		activity.chatExitConfirmed = true;
		return true;
	}

	/**
	 * Show the non-cancelable update dialog
	 */
	static void showUpdateDialog(MainActivity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// The dialog cannot be cancelled, so the only way out is the OK button handled by
		// UpdateConfirmListener.
		builder.setCancelable(false);
		builder.setMessage(activity.getString(R.string.confirm_update));
		builder.setPositiveButton(R.string.ok, new UpdateConfirmListener(activity));
		builder.show();
	}

	/**
	 * Discover peers
	 */
	private void discoverPeers() {
		if (p2pEnabled) {
			// The searching row is shown and its cancel button hidden before discovery is
			// requested.
			DeviceListFragment fragment = (DeviceListFragment) getFragmentManager().findFragmentById(R.id.frag_list);
			fragment.searchingLayout.setVisibility(View.VISIBLE);
			fragment.searchMessage.setVisibility(View.VISIBLE);
			fragment.searchMessage.setText(R.string.searching_message);
			fragment.searchProgress.setVisibility(View.VISIBLE);
			fragment.cancelButton.setVisibility(View.GONE);
			// The null listener means success or failure of the request is not reported here; peer
			// changes arrive as the broadcasts registered in onPermissionGranted.
			manager.discoverPeers(channel, null);
		} else {
			// If setP2pEnabled has not reported P2P as on, the user only gets a short warning.
			Toast.makeText(context, R.string.p2p_off_warning, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Show in other mode exit dialog
	 */
	private void showOtherModeExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.confirm_exit_in_other_mode));
		builder.setPositiveButton(R.string.yes, new MainDialogDismissListener(this));
		builder.show();
	}

	/**
	 * Mark that the user agreed to exit
	 */
	static boolean confirmExit(MainActivity activity) {
		activity.exitConfirmed = true;
		return true;
	}

	@Override
	public final void disconnectAll() {
		if (manager != null) {
			DeviceListFragment fragment = (DeviceListFragment) getFragmentManager().findFragmentById(R.id.frag_list);
			// A null thisDevice is treated like a connected one and goes through closeSession;
			// FAILED and UNAVAILABLE statuses match neither branch and nothing happens.
			if (fragment.thisDevice == null || fragment.thisDevice.status == WifiP2pDevice.CONNECTED) {
				closeSession();
			} else if (fragment.thisDevice.status == WifiP2pDevice.AVAILABLE || fragment.thisDevice.status == WifiP2pDevice.INVITED) {
				// While the device is only available or invited, the pending connect request is
				// cancelled instead of removing a group.
				this.manager.cancelConnect(this.channel, new ConnectAbortListener(this));
			}
		}
	}

	@Override
	public final void connect(WifiP2pConfig config) {
		// Failures go to ConnectFailureListener; this method does not handle success itself.
		this.manager.connect(this.channel, config, new ConnectFailureListener(this));
	}

	@Override
	public final void createRoom(WifiP2pDevice device) {
		// A device that is not connected is renamed first so peers see the prefix, then becomes
		// group owner; for example "Pixel" is advertised as "[TALK]Pixel". A connected device only
		// gets a warning.
		if (device == null || device.status != WifiP2pDevice.CONNECTED) {
			setDeviceName("[TALK]" + DeviceInfo.getInstance(context).getDeviceName());
			this.manager.createGroup(this.channel, new CreateRoomListener(this));
		} else {
			Toast.makeText(context, R.string.create_room_warning, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public final void setDeviceName(String name) {
		try {
			// setDeviceName is not public WifiP2pManager API, so it is looked up by reflection
			// with channel, name and listener parameters.
			Method method = this.manager.getClass().getMethod("setDeviceName",
					WifiP2pManager.Channel.class, String.class, WifiP2pManager.ActionListener.class);

			method.invoke(this.manager, this.channel, name, new ActionResultListener(
					context, "setDeviceNameWithReflection",
					"Device name changed",
					"Device name changed",
					"Error, device name not changed",
					"Error, device name not changed"));
		} catch (Exception e) {
			// Any failure, such as the method being absent on this platform or the call throwing,
			// ends here with a log entry and a toast, and the caller goes on without a rename.
			Log.e(TAG, "Exception during setDeviceNameWithReflection", e);
			Toast.makeText(context, "Impossible to change the device name", Toast.LENGTH_SHORT).show();
		}
	}

	public final void setP2pEnabled(boolean enabled) {
		this.p2pEnabled = enabled;
		// Only a change to enabled starts discovery; disabling just records the state.
		if (enabled) {
			discoverPeers();
		}
	}

	@Override
	public final void closeSession() {
		if (this.manager != null) {
			// Restores the plain device name, dropping the [TALK] prefix set by createRoom, before
			// the group is removed.
			setDeviceName(DeviceInfo.getInstance(context).getDeviceName());
			this.manager.removeGroup(this.channel, new PeerDiscoveryListener(this));
			// Local browser state and chat messages are cleared, and the exit flag is reset, so
			// the next session starts empty and prompts again.
			BrowserState.getInstance(context).reset();
			AppUtils.clearMessages();
			this.chatExitConfirmed = false;
		}
	}

	@Override
	public final void onPermissionGranted(int index) {
		// Setup is done here and not in onCreate, which only asks for the permission.
		this.context = this.getApplicationContext();
		this.activity = this;
		this.setContentView(R.layout.main);
		this.setTitle(this.getString(R.string.app_name) + " "
				+ AppUtils.getVersionName(this.activity));
		ShareQueue queue = ShareQueue.getInstance(this.context);
		// While another mode holds the share queue, P2P setup is skipped, which leaves manager,
		// channel and receiver null.
		if (queue.busy) {
			DeviceListFragment fragment = (DeviceListFragment) getFragmentManager().findFragmentById(R.id.frag_list);
			fragment.setActionsEnabled(false);
			this.showOtherModeExitDialog();
		} else {
			this.intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
			this.intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
			this.intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
			this.intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);

			this.manager = (WifiP2pManager) this.getSystemService(Context.WIFI_P2P_SERVICE);
			// Passing this activity as the ChannelListener sends channel loss to
			// onChannelDisconnected.
			this.channel = this.manager.initialize(this, this.getMainLooper(), this);
			WifiManager wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);

			// Wi-Fi Direct needs the Wi-Fi radio, so it is switched on if it is off.
			if (!wifiManager.isWifiEnabled()) {
				Toast.makeText(this.context, R.string.wifi_off_warning, Toast.LENGTH_SHORT).show();
				wifiManager.setWifiEnabled(true);
			}

			this.receiver = new P2pBroadcastReceiver(this.manager, this.channel, this);
			this.registerReceiver(this.receiver, intentFilter);
			VersionChecker checker = VersionChecker.getInstance(this.context, this.handler);
			// No new check starts while one is already running.
			if (!checker.checking) {
				String packageName = checker.context.getPackageName();
				long currentTimeMillis = System.currentTimeMillis();
				long lastCheckTime = DeviceInfo.getInstance(checker.context).preferences.getLong("version_check_time", 0L);
				// On the first run the time is only stored. Later the elapsed time is turned into
				// whole days by integer division and must be above 1: 36 hours gives 129600
				// seconds, which is 1 day, so no task starts; 48 hours gives 2, which starts a
				// VersionCheckTask on the thread pool.
				if (lastCheckTime == 0L) {
					DeviceInfo.getInstance(checker.context).saveVersionCheckTime(currentTimeMillis);
				} else if ((currentTimeMillis - lastCheckTime) / 1000L / 86400L > 1L) {
					// more than a day since the last check
					new VersionCheckTask(checker)
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, packageName);
				}
			}
		}
	}

	@Override
	public final void stopDiscovery() {
		if (this.manager != null) {
			// stopPeerDiscovery exists only from API 16, so on older releases discovery keeps
			// running.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				this.manager.stopPeerDiscovery(this.channel, null);
			}
		}
	}

	public final void resetPeers() {
		DeviceListFragment fragment = (DeviceListFragment) getFragmentManager().findFragmentById(R.id.frag_list);
		// The fragment can be absent, so the peer list and connect dialog are reset only when it
		// exists.
		if (fragment != null) {
			fragment.dismissConnectDialog();
			fragment.peers.clear();
			((PeerListAdapter) fragment.getListAdapter()).notifyDataSetChanged();
		}

		ShareQueue shareQueue = ShareQueue.getInstance(this.context);
		Handler uiHandler = shareQueue.uiHandler;
		if (uiHandler != null) {
			// Both message codes go to the share-queue UI handler and are sent only when that
			// handler is set.
			uiHandler.sendMessage(uiHandler.obtainMessage(32903));
		}

		if (!this.chatExitConfirmed) {
			// With isAliveChat set in preferences, the UI handler gets a message instead of a
			// dialog; if there is no handler, nothing happens.
			if (DeviceInfo.getInstance(this.context).preferences.getBoolean("isAliveChat", false)) {
				if (uiHandler != null) {
					uiHandler.sendMessage(uiHandler.obtainMessage(31027));
				}
			} else {
				// The dialog appears only while messages remain. With no messages, nothing is shown.
				if (AppUtils.getMessages().size() > 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setCancelable(false);
					builder.setMessage(this.context.getString(R.string.confirm_exit_chat));
					builder.setPositiveButton(R.string.yes, new ClearPeersDialogListener(this));
					builder.show();
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back never finishes the activity itself; the user's answer goes to ExitConfirmListener
		// or CancelDialogListener.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.exit_app));
		builder.setPositiveButton(R.string.yes, new ExitConfirmListener(this));
		builder.setNegativeButton(R.string.no, new CancelDialogListener(this));
		builder.show();
	}

	@Override
	public void onChannelDisconnected() {
		// The channel is rebuilt only once; nothing in this class clears channelRetried, so a
		// second loss only shows the warning.
		if (this.manager != null && !this.channelRetried) {
			Toast.makeText(this, "Channel lost. Trying again", Toast.LENGTH_LONG).show();
			this.resetPeers();
			this.channelRetried = true;
			this.channel = this.manager.initialize(this, this.getMainLooper(), this);
			// The receiver keeps its own channel reference, so it is switched to the new channel
			// for later requests.
			if (this.receiver != null) {
				((P2pBroadcastReceiver) this.receiver).channel = this.channel;
			}
		} else {
			Toast.makeText(this, "Severe! Channel is probably lost premanently. Try Disable/Re-Enable P2P.", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only asks for the permission, with request code 5; the screen is built later in
		// onPermissionGranted.
		PermissionHelper.requestPermission(this, Manifest.permission.GET_ACCOUNTS, 5);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.action_items, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (this.manager != null && this.channel != null) {
			// Leaves any group and starts discovery again on the old channel before the activity
			// goes away; neither call reports its result.
			this.manager.removeGroup(this.channel, null);
			this.manager.discoverPeers(this.channel, null);
		}
		// The receiver is null when onPermissionGranted took the busy-queue path, so it is unregistered
		// only if it was registered.
		if (this.receiver != null) {
			unregisterReceiver(this.receiver);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		DeviceListFragment fragment = (DeviceListFragment) getFragmentManager().findFragmentById(R.id.frag_list);
		// thisDevice may be null before this device's details are known, and both actions treat
		// null as not connected.
		WifiP2pDevice device = fragment.thisDevice;

		switch (item.getItemId()) {
			case R.id.btn_direct_discover:
				if (device == null || device.status != WifiP2pDevice.CONNECTED) {
					discoverPeers();
				} else {
					Toast.makeText(this.context, R.string.discovery_room_warning, Toast.LENGTH_SHORT).show();
				}
				return true;
			case R.id.btn_create_room:
				createRoom(device);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		DeviceListFragment fragment = (DeviceListFragment) getFragmentManager().findFragmentById(R.id.frag_list);
		if (fragment != null) {
			// Any open connect dialog is closed whenever the activity leaves the foreground.
			fragment.dismissConnectDialog();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		AppUtils.sendScreenView(this);
		DeviceListFragment fragment = (DeviceListFragment) getFragmentManager().findFragmentById(R.id.frag_list);
		if (fragment != null) {
			ShareQueue queue = ShareQueue.getInstance(this.context);
			// This mirrors the busy check in onPermissionGranted. Discovery restarts only when P2P is
			// on and this device is not connected.
			if (queue.busy) {
				fragment.setActionsEnabled(false);
				this.showOtherModeExitDialog();
			} else {
				fragment.setActionsEnabled(true);
				WifiP2pDevice device = fragment.thisDevice;
				if (this.p2pEnabled && (device == null || device.status != WifiP2pDevice.CONNECTED)) {
					discoverPeers();
				}
			}
		}
	}
}
