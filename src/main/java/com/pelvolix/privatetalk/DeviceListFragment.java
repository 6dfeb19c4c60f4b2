/*
 * Lists discovered Wi-Fi Direct peers, connects to a chosen one and, once the group forms, opens
 * chat or file sharing. onPeersAvailable hands each peer list to PeerListUpdater on the UI thread,
 * which fills the peers list behind the PeerListAdapter. A click on an unconnected owner shows a
 * loading dialog, asks the host activity to connect and sets awaitingConnection; the next valid
 * onConnectionInfoAvailable stores the owner address and opens NearShareActivity or startChat.
 * startChat either runs the single static RoomServer as owner or a ConnectThread to the stored
 * owner address. Every valid connection info is also posted to MainActivity's handler.
 */
package com.pelvolix.privatetalk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListFragment;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pelvolix.privatetalk.ShareFiles.NearShareActivity;
import com.pelvolix.privatetalk.WFD.NearShareTVActivity;
import com.pelvolix.privatetalk.net.ConnectThread;
import com.pelvolix.privatetalk.net.RoomServer;
import com.pelvolix.privatetalk.ui.FloatingActionButton;
import com.pelvolix.privatetalk.ui.FloatingActionsMenu;
import com.pelvolix.privatetalk.ui.LoadingDialog;
import com.pelvolix.privatetalk.ui.drawable.CircleBitmapDrawable;
import com.pelvolix.privatetalk.util.DeviceInfo;
import com.pelvolix.privatetalk.util.MediaFileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListFragment that displays available peers on discovery and requests the
 * parent activity to handle user interaction events
 */
public class DeviceListFragment extends ListFragment implements WifiP2pManager.ConnectionInfoListener, WifiP2pManager.PeerListListener {

	/**
	 * Same list object the adapter wraps, so updates to it appear in the list view.
	 */
	List peers = new ArrayList();
	View rootView = null;
	/**
	 * Set on every list click and cleared after sharing is opened; its "[SHARE]" name prefix
	 * chooses sharing over chat.
	 */
	WifiP2pDevice selectedDevice;
	/**
	 * Compared with the item at position 0 to detect a click on this device while it is connected.
	 */
	public WifiP2pDevice thisDevice;
	private LoadingDialog connectDialog = null;
	private ImageView myPicture;

	LinearLayout searchingLayout;
	ProgressBar searchProgress;
	TextView searchMessage;
	ImageView cancelButton;
	FloatingActionsMenu actionsMenu;
	Dialog coachMarkDialog = null;
	boolean sharingPending = false;
	private AdView adView;
	
	private Activity activity;
	/**
	 * Static flag set only after the user asks to connect, and cleared on the first valid
	 * connection info or when the user cancels the request. This way only a requested connection opens chat or sharing; later callbacks
	 * just forward the info.
	 */
	static boolean awaitingConnection = false;

	/**
	 * One server per process: startChat(true) creates it only when null, and disconnect()
	 * interrupts and clears it so the next owner chat builds a fresh one.
	 */
	public static RoomServer serverThread = null;

	/**
	 * Maps a WifiP2pDevice status constant to its localized label; any value other than the five
	 * handled cases yields the "unknown" string.
	 */
	String getDeviceStatus(int deviceStatus) {
		String status;
		switch (deviceStatus) {
		case WifiP2pDevice.CONNECTED:
			status = getResources().getString(R.string.connected);
			break;
		case WifiP2pDevice.INVITED:
			status = getResources().getString(R.string.invited);
			break;
		case WifiP2pDevice.FAILED:
			status = getResources().getString(R.string.failed);
			break;
		case WifiP2pDevice.AVAILABLE:
			status = getResources().getString(R.string.available);
			break;
		case WifiP2pDevice.UNAVAILABLE:
			status = getResources().getString(R.string.unavailable);
			break;
		default:
			status = getResources().getString(R.string.unknown);
			break;
		}
		return status;
	}

	void disconnect() {
		((DeviceActionCallbacks) getActivity()).disconnectAll();
		if (serverThread != null) {
			serverThread.interrupt();
			serverThread = null;
		}
	}

	void showEditNameDialog() {
		Activity parent = getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(parent);
		builder.setTitle(R.string.edit_display_name);
		EditText input = new EditText(parent);
		String name = DeviceInfo.getInstance(getActivity()).getDisplayName();
		input.setText(name);
		// Places the cursor after the current name so typing appends to it.
		input.setSelection(name.length());
		input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		builder.setView(input);
		builder.setPositiveButton(R.string.yes, new ChatNameDialogListener(this, input));
		builder.setNegativeButton(R.string.no, new DialogDismissListener(this));
		builder.create().show();
	}

	void showDisconnectConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getString(R.string.confirm_disconnect_unknown));
		// Not cancelable and has only a Yes button, so the user must confirm to close it.
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.yes, new DisconnectDialogOkListener(this));
		builder.show();
	}
	
	public final void dismissConnectDialog() {
		if (connectDialog != null && connectDialog.isShowing())
			connectDialog.dismiss();
	}

	/**
	 * Static record of the role passed to the most recent startChat call.
	 */
	static boolean groupOwner = false;
	public final void startChat(boolean owner) {
		rootView.findViewById(R.id.my_name);
		groupOwner = owner;
		if (owner) {
			// An owner reuses a running server, so opening chat again as owner does not start a
			// second one.
			if (serverThread == null) {
				serverThread = new RoomServer(getActivity());
				serverThread.start();
			}
		}
		else {
			// Clients connect to the address that onConnectionInfoAvailable stored through
			// AppUtils.setGroupOwnerAddress, so that callback must have run first.
			new ConnectThread(AppUtils.getGroupOwnerAddress()).start();
		}
		Intent intent = new Intent(getActivity(), ChatActivity.class);
		// Tells ChatActivity which role this device has in the group.
		intent.putExtra("isGroupOwner", owner);
		startActivity(intent);
	}
	
	public final void setActionsEnabled(boolean enable) {
		if (actionsMenu != null) {
			// Collapsing first keeps an open menu from staying expanded while disabled.
			actionsMenu.collapse();
			actionsMenu.setEnabled(enable);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		setListAdapter(new PeerListAdapter(this, activity, peers));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == Activity.RESULT_OK && data != null) {
			
	    	ClipData clipData = null;
	        // getClipData exists only from API 16; older versions fall through to getData().
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
	        	clipData = data.getClipData();
	        
	        ArrayList<Uri> uris = new ArrayList<Uri>();
	        // Multi-select results come in ClipData, a single pick in getData(); choosing three
	        // files gives uris of size 3.
	        if (clipData != null) {
	        	for (int i = 0; i < clipData.getItemCount(); ++i)
	        		uris.add(clipData.getItemAt(i).getUri());
	        }
	        else
	        	uris.add(data.getData());
	    	
	    	// Zero only when ClipData holds no items; the single-pick branch always adds one
	    	// entry, which may be null.
	    	if (uris.size() > 0) {
				Intent shareIntent = new Intent("android.intent.action.SEND_MULTIPLE");
				shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
				shareIntent.putExtra("from_nearshare", true);
				shareIntent.setType("*/*");
				sharingPending = true;
				// Code 1 sends to NearShareTVActivity and code 2 to NearShareActivity; code 3
				// starts no activity and only updates the avatar.
				switch(requestCode) {
				case 1:
					shareIntent.setClass(getActivity(), NearShareTVActivity.class);
					startActivity(shareIntent);
					break;
				case 2:
					shareIntent.setClass(getActivity(), NearShareActivity.class);
					startActivity(shareIntent);
					break;
				case 3:
					if (data.hasExtra("avatar_image_path")) {
						String path = data.getStringExtra("avatar_image_path");
						// An empty path is ignored; if the bitmap fails to load the path is still
						// saved but the picture stays unchanged.
						if (path.length() > 0) {
							DeviceInfo.getInstance(activity).setAvatarPath(path);
							Bitmap b = MediaFileUtils.loadAssetBitmap(activity, path);
							if (b != null)
								myPicture.setImageDrawable(new CircleBitmapDrawable(b));
						}
					}
					break;
				}
			}
	    }
	}

	@Override
	public void onConnectionInfoAvailable(final WifiP2pInfo info) {
		
		// Dismissed before validation so the loading dialog closes even when the info is unusable.
		dismissConnectDialog();

		// These checks guard both the stored owner address and the host address read below.
		if (info != null && info.groupOwnerAddress != null && info.groupOwnerAddress.getHostAddress() != null) {
			AppUtils.setGroupOwnerAddress(info.groupOwnerAddress);
			
			// Cleared before acting, so later callbacks for the same group only forward the info.
			if (awaitingConnection) {
				awaitingConnection = false;
				// A peer whose name starts with "[SHARE]" opens file sharing as a non-owner
				// instead of chat.
				if (selectedDevice != null && selectedDevice.deviceName.startsWith("[SHARE]")) {
					selectedDevice = null;
					Intent intent = new Intent(getActivity(), NearShareActivity.class);
					intent.putExtra("isGroupOwner", false);
					startActivity(intent);
				}
				else
					startChat(info.isGroupOwner);
			}
			
			// Assumes the host activity is MainActivity; the info is passed on as message 31018.
			Handler handler = ((MainActivity) getActivity()).handler;
			Message message = handler.obtainMessage(31018);
			message.obj = info;
			handler.sendMessage(message);
		}
	}

	/**
	 * Initialize the UI components and click listeners
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.device_list, null);

		activity = getActivity();

		adView = (AdView) rootView.findViewById(R.id.adView);

		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		
		ImageView btnDisconnect = (ImageView) rootView.findViewById(R.id.btn_disconnect);
		btnDisconnect.setImageDrawable(getResources().getDrawable(R.drawable.ic_disconnect));
		btnDisconnect.setOnClickListener(new PeerActionClickListener(this));

		LinearLayout myProfileLayout = (LinearLayout) rootView.findViewById(R.id.my_profile_layout);
		myProfileLayout.setOnClickListener(new PeerRefreshClickListener(this));
		
		myPicture = (ImageView) rootView.findViewById(R.id.my_picture);
		boolean avatar_set = false;
		// An empty saved path or a bitmap that fails to load falls back to the default contact
		// picture.
		String path = DeviceInfo.getInstance(activity).preferences.getString("avatar_path", "");
		if (path.length() > 0) {
			Bitmap b = MediaFileUtils.loadAssetBitmap(activity, path);
			if (b != null) {
				avatar_set = true;
				myPicture.setImageDrawable(new CircleBitmapDrawable(b));
			}
		}
		if (!avatar_set) {
			// The cast requires ic_contact_picture to resolve to a BitmapDrawable.
			myPicture.setImageDrawable(new CircleBitmapDrawable(((BitmapDrawable) getResources().getDrawable(R.drawable.ic_contact_picture)).getBitmap()));
		}

		myPicture.setOnClickListener(new AvatarChooserClickListener(this));
		
		searchingLayout = (LinearLayout) rootView.findViewById(R.id.room_searching_state_layout);
		searchingLayout.setVisibility(View.GONE);
		
		searchProgress = (ProgressBar) rootView.findViewById(R.id.progress_bar);
		searchMessage = (TextView) rootView.findViewById(R.id.search_message);
		searchMessage.setText(R.string.empty_message);
		
		cancelButton = (ImageView) rootView.findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new HideBannerClickListener(this));
		
		actionsMenu = (FloatingActionsMenu) rootView.findViewById(R.id.multiple_actions);
		FloatingActionButton createChat = (FloatingActionButton) rootView.findViewById(R.id.action_create_chat);
		createChat.setIconDrawable(getResources().getDrawable(R.drawable.ic_create_group));
    	createChat.setOnClickListener(new ConnectClickListener(this));
    	
    	FloatingActionButton shareToTV = (FloatingActionButton) rootView.findViewById(R.id.action_share_to_tv);
    	shareToTV.setIconDrawable(getResources().getDrawable(R.drawable.ic_display));
    	shareToTV.setOnClickListener(new VideoPickerClickListener(this));

    	FloatingActionButton shareFile = (FloatingActionButton) rootView.findViewById(R.id.action_share_file);
    	shareFile.setIconDrawable(getResources().getDrawable(R.drawable.ic_share));
    	shareFile.setOnClickListener(new FilePickerClickListener(this));

		return rootView;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		// Adapter items are WifiP2pDevice objects, as filled in through PeerListUpdater.
		WifiP2pDevice device = (WifiP2pDevice) getListAdapter().getItem(position);
		selectedDevice = device;
		sharingPending = true;

		// This device is taken as owner only when it is first in the list, connected, and has the
		// same name as the clicked item; then chat opens directly as owner.
		if (position == 0 && thisDevice != null && thisDevice.status == WifiP2pDevice.CONNECTED && device.deviceName.equals(thisDevice.deviceName)) {
			// groupOwner
			startChat(true);
		}
		else if (device.isGroupOwner()) {
			// clientDevice
			if (device.status == WifiP2pDevice.CONNECTED)
				startChat(false);
			else {
				((DeviceActionCallbacks) getActivity()).setDeviceName(DeviceInfo.getInstance(getActivity()).getDisplayName());
				WifiP2pConfig config = new WifiP2pConfig();
				config.deviceAddress = device.deviceAddress;
				// Uses push-button WPS setup for the connection request.
				config.wps.setup = WpsInfo.PBC;
				// Any earlier dialog is closed before the field is replaced, so none is left
				// showing without a reference.
				dismissConnectDialog();
				connectDialog = new LoadingDialog(getActivity());
				
				connectDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				
				TextView text = ((TextView) connectDialog.findViewById(R.id.textView1));
				if (selectedDevice.deviceName.startsWith("[SHARE]"))
					text.setText(R.string.wait_for_connection);
				else
					text.setText(R.string.requesting_participate);
				Button cancel = (Button) connectDialog.findViewById(R.id.btn_cancel);
				cancel.setOnClickListener(new DisconnectAllClickListener(this));
				// Only the cancel button, through DisconnectAllClickListener, can close this
				// dialog.
				connectDialog.setCancelable(false);
				connectDialog.show();

				((DeviceActionCallbacks) getActivity()).connect(config);
				// Set only on this path, so clicks on peers that are already connected never
				// trigger the launch in onConnectionInfoAvailable.
				awaitingConnection = true;
			}
		}
	}

	@Override
	public void onPeersAvailable(WifiP2pDeviceList peerList) {
		// Requires the fragment to be attached, since getActivity() supplies the UI thread the
		// list is updated on.
		getActivity().runOnUiThread(new PeerListUpdater(this, peerList));
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		
		// The coach mark appears while "first_use" is missing or true.
		if (DeviceInfo.getInstance(getActivity()).preferences.getBoolean("first_use", true)) {
			// Checked so that each fragment instance builds and shows the coach mark at most once,
			// even across repeated resumes.
			if (coachMarkDialog == null) {
				if (actionsMenu != null) {
					// The actions menu is expanded while the coach mark is shown.
					actionsMenu.expand();
				}
				
				coachMarkDialog = new Dialog(getActivity());
				coachMarkDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				coachMarkDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				coachMarkDialog.setContentView(R.layout.dialog_coach_mark);
				coachMarkDialog.setCancelable(false);
				((Button) coachMarkDialog.findViewById(R.id.btn_close)).setOnClickListener(new FirstUseDismissListener(this));
				coachMarkDialog.show();
			}
		}
	}
}
