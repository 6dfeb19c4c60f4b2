/*
 * Runs the screen that sends shared media to a TV over Wi-Fi Direct and an external display.
 * onCreate builds the P2P channel, the broadcast receiver, the peer list, the display listener and
 * a PresentationManager, and marks the ShareQueue busy. onResume asks for storage permission, and
 * onPermissionGranted then imports any SEND or SEND_MULTIPLE uris into the queue's pending list,
 * refreshes the grid, restarts discovery and re-attaches the media route callback. Peer results
 * come back through onPeersAvailable, and pager page changes choose what the presentation shows.
 * Leaving through tearDownP2p (directly, from disconnect, or on permission denial) removes the
 * group, finishes and releases the queue; a plain pause instead posts an ongoing notification that
 * reopens this activity.
 */
package com.pelvolix.privatetalk.WFD;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.display.DisplayManager;
import android.media.MediaRouter;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelvolix.privatetalk.AnalyticsApplication;
import com.pelvolix.privatetalk.AppUtils;
import com.pelvolix.privatetalk.R;
import com.pelvolix.privatetalk.callback.Listener;
import com.pelvolix.privatetalk.ui.FloatingActionButton;
import com.pelvolix.privatetalk.ui.LoadingDialog;
import com.pelvolix.privatetalk.ui.ThemeHelper;
import com.pelvolix.privatetalk.util.PermissionHelper;
import com.pelvolix.privatetalk.util.ShareQueue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The activity is its own channel, connection-info and peer-list listener, so the system calls
 * back into this instance through the channel passed to initialize.
 */
public class NearShareTVActivity extends FragmentActivity implements WifiP2pManager.ChannelListener, WifiP2pManager.ConnectionInfoListener, WifiP2pManager.PeerListListener, FragmentManager.OnBackStackChangedListener, ImagePagerChangedListener, Listener {
	
    public static final String TAG = NearShareTVActivity.class.getSimpleName();
    
    /**
     * Read once when the class loads and compared in onCreate against the minimum supported
     * version.
     */
    private static int sdkVersion = Build.VERSION.SDK_INT;
    /**
     * Static so that static helpers such as showDeviceList can reach it; each onCreate assigns it
     * again.
     */
    static ListView deviceListView;
    /**
     * ID counter shared by all instances; onCreate resets it to 0 only when the queue's pending
     * list is empty, so IDs keep growing while queued items remain.
     */
    private static int nextItemId = 0;
    
    Activity activity;
    Context appContext;
    private DisplayManager.DisplayListener displayListener;
    DisplayManager displayManager;
    /**
     * Holds what openWifiDisplaySettings returned: true only if it started a settings screen.
     */
    private boolean displaySupported;
    private PresentationManager presentationManager;
    boolean fromNearShare;
    private boolean fromTubemate;
    LinearLayout roomSearchingLayout;
    ProgressBar progressBar;
    TextView searchMessage;
    ImageView cancelButton;
    
    /**
     * Pager index shown on the presentation: -1 on a fresh start, read from the saved bundle on
     * recreation, and updated by onImagePageChanged.
     */
    private int position;
    
    WifiP2pManager wifiP2pManager;
    /**
     * Read by disconnect and onPermissionGranted; null counts as not connected in both.
     */
    WifiP2pDevice connectedDevice;
    
    
    WifiP2pManager.Channel p2pChannel;
    private BroadcastReceiver p2pReceiver;
    /**
     * Filled in onCreate with the four P2P state, peer, connection and this-device actions before
     * the receiver is registered.
     */
    private final IntentFilter intentFilter;
    /**
     * Created once here and handed to the device adapter in onCreate, so the adapter and later
     * peer updates work on the same list.
     */
    List peers;
    WifiP2pDeviceAdapter deviceAdapter;
    
    /**
     * Set through setP2pEnabled; discoverPeers and onPermissionGranted only search while it is
     * true.
     */
    private boolean p2pEnabled;
    private boolean channelRetried;
    private boolean hasShareData;
    /**
     * Set by tearDownP2p just before finish so onPause skips the notification.
     */
    private boolean finishing;
    LoadingDialog loadingDialog;
    /**
     * Alias of the queue's pending list, taken in onCreate and again in onNewIntent.
     */
    List shareItems;
    
    /**
     * Messages are handled by NearShareHandler holding this activity; onCreate posts 31033 when
     * more than one display exists and onPermissionGranted posts 11 for launches marked
     * from_tubemate.
     */
    final Handler handler;
    
    /**
     * The Handler binds to the looper of the thread that constructs the activity.
     */
    public NearShareTVActivity() {
    	p2pEnabled = false;
        channelRetried = false;
        hasShareData = false;
        finishing = false;
        displaySupported = false;
        intentFilter = new IntentFilter();
        p2pReceiver = null;
        peers = new ArrayList();
        loadingDialog = null;
        displayManager = null;
        fromNearShare =false;
        fromTubemate =false;
        handler = new Handler(new NearShareHandler(this));
    }
    
    /**
     * Scans a device's text for a "WFD enabled: true" line and only then for a "WFD DeviceInfo"
     * line, returning its integer; -1 means null text, WFD not enabled or no DeviceInfo line.
     * Example: lines "WFD enabled: true" and "WFD DeviceInfo: 273" give 273. A value that is not a
     * number makes parseInt throw NumberFormatException.
     */
    private static int parseWfdDeviceInfo(String s) {
        int deviceInfo = -1;
        if (s == null) {
            deviceInfo = -1;
        } else {
            int wfdEnabled = 0;
            // Each line is split on ':', so the label sits in one part and its value in the next.
            for (String line : s.split("\n")) {
                if (!line.matches(".*WFD enabled:.*")) continue;
                String[] parts = line.split(":");
                int partCount = parts.length;
                int i = 0;
                while (true) {
                    // The bound stops one short of the end so that parts[i + 1], the value
                    // after the label, always exists.
                    if (i >= partCount - 1) break;
                    // Whitespace is stripped before the test, so " true" matches; once set, a
                    // later line cannot clear the flag.
                    if (parts[i].contains("WFD enabled") && parts[i + 1].replaceAll("\\s", "").startsWith("true")) {
                        wfdEnabled = 1;
                        break;
                    }
                    ++i;
                    continue;
                }
            }
            if (wfdEnabled == 0) {
                deviceInfo = -1;
            } else {
                // The second pass runs only after WFD was found enabled.
                for (String line : s.split("\n")) {
                    if (!line.matches(".*WFD DeviceInfo:.*")) continue;
                    String[] parts = line.split(":");
                    for (int i = 0; i < parts.length - 1; i++) {
                        if (parts[i].contains("WFD DeviceInfo")) {
                            // the value follows the "WFD DeviceInfo" label
                            deviceInfo = Integer.parseInt(parts[i + 1].replaceAll("\\s", ""));
                            new StringBuilder("line[").append(line).append("] DeviceInfo[").append(deviceInfo).append("] masked[").append(deviceInfo & 3).append("]");
                            // The first DeviceInfo line found decides the result; later lines are
                            // not read.
                            return deviceInfo;
                        }
                    }
                }
                // WFD is enabled but no DeviceInfo value was found.
                deviceInfo = -1;
            }
        }
        return deviceInfo;
    }    
    
    /**
     * Starts a connection on the current channel; success or failure is reported to
     * ConnectActionListener, not returned.
     */
    static void connectToPeer(NearShareTVActivity activity, WifiP2pConfig config) {
        activity.wifiP2pManager.connect(activity.p2pChannel, config, new ConnectActionListener(activity));
    }
    
    // The two low bits of the WFD device info hold the device type.
    static boolean isWfdSource(WifiP2pDevice device) {
        // Types 0 and 3 count as a source, so type 3 is both source and sink; a -1 parse gives
        // false. Example: 272 & 3 = 0 gives true.
        if (device != null) {
            int info = parseWfdDeviceInfo(device.toString());
            if (info != -1) {
                int type = info & 3;
                if (type == 0 || type == 3) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Linear search by uri: true at the first equal uri, false when the iterator runs out, so an
     * empty list gives false. Each element is cast to ShareTVItem.
     */
    private static boolean containsUri(List list, Uri uri) {
        boolean bl;
        Iterator iterator = list.iterator();
        do {
            if (iterator.hasNext()) continue;
            bl = false;
            return bl;
        } while (!((ShareTVItem)iterator.next()).getUri().equals(uri));
        bl = true;
        return bl;
    }    
    
    /**
     * Types 1 and 3 count as a sink. Example: 273 & 3 = 1 gives true here and false from
     * isWfdSource.
     */
    static boolean isWfdSink(WifiP2pDevice device) {
        if (device != null) {
            int info = parseWfdDeviceInfo(device.toString());
            if (info != -1) {
                int type = info & 3;
                if (type == 1 || type == 3) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Mode 2 shows the find-group icon with RoomWarningClickListener, mode 1 the home icon with
     * HomeClickListener; any other value leaves the button as it was.
     */
    final void setHomeButtonMode(int mode) {
        FloatingActionButton floatingActionButton = (FloatingActionButton)this.findViewById(R.id.action_home);
        switch (mode) {
            case 2: {
                floatingActionButton.setIconDrawable(this.getResources().getDrawable(R.drawable.ic_find_group));
                floatingActionButton.setOnClickListener(new RoomWarningClickListener(this));
                break;
            }
            case 1: {
                floatingActionButton.setIconDrawable(this.getResources().getDrawable(R.drawable.ic_home));
                floatingActionButton.setOnClickListener(new HomeClickListener(this));
                break;
            }
        }
    }

    /**
     * Returns true only when the pager fragment was found and handled. Callers then skip their own
     * back or home action.
     */
    final boolean closePager() {
        Fragment fragment = this.getSupportFragmentManager().findFragmentByTag(ImagePagerFragment.TAG);
        if (fragment != null && fragment.isAdded()) {
            this.getSupportFragmentManager().popBackStack();
            this.findViewById(R.id.adView).setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    /**
     * Order matters here. The route callback is removed (always, so no route change reaches a
     * finished activity) before the presentation is dismissed.
     * finishing is set before finish() so that the onPause that follows skips posting the ongoing
     * notification. The queue's busy flag set in onCreate is released last.
     */
    final void tearDownP2p() {
        if (this.presentationManager != null) {
            PresentationManager helper = this.presentationManager;
            MediaRouteHelper.mediaRouter.removeCallback(helper.router.callback);
            if (helper.presentation != null) {
                helper.dismissPresentation();
                Glide.get(helper.activity).clearMemory();
            }
            this.presentationManager = null;
        }
        // Group removal and the new discovery pass null listeners, so their results are not
        // reported.
        this.wifiP2pManager.removeGroup(this.p2pChannel, null);
        this.wifiP2pManager.discoverPeers(this.p2pChannel, null);
        this.finishing = true;
        this.finish();
        this.hasShareData = false;
        ShareQueue.getInstance(this.appContext).busy = false;
    }

    /**
     * Results are not returned here; this only starts a search, or shows a warning while P2P is
     * off.
     */
    final void discoverPeers() {
        if (!this.p2pEnabled) {
            Toast.makeText(this.appContext, R.string.p2p_off_warning, Toast.LENGTH_SHORT).show();
        } else {
            this.wifiP2pManager.discoverPeers(this.p2pChannel, null);
        }
    }

    /**
     * When the global wifi_display_on setting reads 0 (also the default when it is absent), tries
     * two vendor-specific actions and then the platform's wireless display settings, each only
     * after the one before it throws. Returns true if any of them started and false if all failed;
     * a nonzero setting returns false without launching anything.
     */
    private boolean openWifiDisplaySettings() {
        boolean launched;
        launched = false;
        if (Settings.Global.getInt(this.getContentResolver(), "wifi_display_on", 0) == 0) {
            launched = true;
            try {
            	this.startActivity(new Intent("com.htc.wifidisplay.CONFIGURE_MODE_NORMAL"));
            }
            catch (Exception ex) {
                try {
                    this.startActivity(new Intent("com.samsung.wfd.LAUNCH_WFD_PICKER_DLG"));
                }
                catch (Exception ex2) {
                	Intent settingsIntent = null;
                    try {
                        settingsIntent = new Intent("android.settings.WIFI_DISPLAY_SETTINGS");
                        // For this manufacturer the settings action is aimed at an explicit
                        // settings component.
                        if (Build.MANUFACTURER.contains("LGE")) {
                        	settingsIntent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$WifiScreenSettingsActivity"));
                        }
                        // NEW_TASK with CLEAR_TOP opens the settings screen in its own task.
                        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        this.startActivity(settingsIntent);
                    }
                    catch (Exception ex3) {
                        // Uses the activity field, which onCreate sets before it calls this
                        // method.
                        Toast.makeText(activity, "Please, Activate Miracast or screen mirroring!", Toast.LENGTH_SHORT).show();
                        launched = false;
                    }
                }
			}
        }
        return launched;
    }
    
    void showExitDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(getString(R.string.exit_app));
        alertDialogBuilder.setPositiveButton(R.string.yes, new DialogConfirmListener(this));
        alertDialogBuilder.setNegativeButton(R.string.no, new DialogCancelListener(this));
        alertDialogBuilder.show();
    }    
    
    /**
     * With no known device or a connected one, tears everything down and finishes. With a device
     * still AVAILABLE or INVITED, it only cancels the attempt and reports to
     * AbortConnectActionListener. Other statuses do nothing, and so does a missing manager.
     */
    static void disconnect(NearShareTVActivity activity) {
        if (activity.wifiP2pManager != null) {
            WifiP2pDevice device = activity.connectedDevice;
            if (device != null && device.status != WifiP2pDevice.CONNECTED) {
                if (device.status == WifiP2pDevice.AVAILABLE || device.status == WifiP2pDevice.INVITED) {
                    activity.wifiP2pManager.cancelConnect(activity.p2pChannel, new AbortConnectActionListener(activity));
                }
            } else {
                activity.tearDownP2p();
            }
        }
    }
    
    static void showHomeButton(NearShareTVActivity activity) {
        activity.setHomeButtonMode(1);
    }
    
    /**
     * Shows the ad, the device list and the searching layout, hides the fragment container, and
     * switches the button to mode 2.
     */
    static void showDeviceList(NearShareTVActivity activity) {
        activity.findViewById(R.id.adView).setVisibility(View.VISIBLE);
        deviceListView.setVisibility(View.VISIBLE);
        activity.roomSearchingLayout.setVisibility(View.VISIBLE);
        activity.findViewById(R.id.fragment_container).setVisibility(View.GONE);
        activity.setHomeButtonMode(2);
    }
    
    /**
     * Requires presentationManager to be set; tearDownP2p nulls it.
     */
    @Override
    public final void onImagePageChanged(int index) {
        Log.isLoggable(TAG, Log.DEBUG);
        this.position = index;
        PresentationManager helper = this.presentationManager;
        // The presentation's mode follows the pager index, so the external display shows the same
        // item as the phone.
        helper.mode = this.position;
        helper.showItem(helper.mode);
    }

    @Override
    public final void onPermissionGranted(int n) {
        Intent intent = this.getIntent();
        if (intent != null) {
            String action = intent.getAction();
            String mimeType = intent.getType();
            // Both flags are reset on each call, so they reflect only the intent being read now.
            this.fromNearShare = false;
            this.fromTubemate = false;
            if(intent.hasExtra("from_nearshare")) {
            	this.fromNearShare = true;
            }else if(intent.hasExtra("from_tubemate")) {
            	this.fromTubemate = true;
            	this.handler.sendEmptyMessage(11);
            }
            
            // A single shared uri is added even when its path did not resolve or its size is 0;
            // only SEND_MULTIPLE drops such items.
            if ("android.intent.action.SEND".equals(action) && mimeType != null) {
                if (intent.hasExtra("android.intent.extra.STREAM")) {
                    this.hasShareData = true;
                    Uri uri = (Uri) intent.getParcelableExtra("android.intent.extra.STREAM");
                    // Uris already in the queue are skipped, so sharing the same file twice adds
                    // one item.
                    if (uri != null && !NearShareTVActivity.containsUri(this.shareItems, uri)) {
                        ShareTVItem shareTVItem = new ShareTVItem(this.appContext, mimeType, uri);
                        shareTVItem.setID(NearShareTVActivity.nextItemId++);
                        this.shareItems.add(shareTVItem);
                    }
                }
            } else if ("android.intent.action.SEND_MULTIPLE".equals(action) && mimeType != null && intent.hasExtra("android.intent.extra.STREAM")) {
                this.hasShareData = true;
                List uris = intent.getParcelableArrayListExtra("android.intent.extra.STREAM");
                for (Iterator iterator = uris.iterator(); iterator.hasNext();) {
                    Uri uri = (Uri) iterator.next();
                    if (uri == null || NearShareTVActivity.containsUri(this.shareItems, uri)) continue;
                    ShareTVItem shareTVItem = new ShareTVItem(this.appContext, mimeType, uri);
                    // The ID is used before the size check, so dropped items leave gaps. Example:
                    // starting at 0, three uris with an empty middle one are stored with IDs 0 and
                    // 2.
                    shareTVItem.setID(NearShareTVActivity.nextItemId++);
                    long fileSize = shareTVItem.getFileSize();
                    if (fileSize > 0L) {
                        this.shareItems.add(shareTVItem);
                    }
                }
            }
            ShareTVGridFragment shareTVGridFragment = (ShareTVGridFragment) this.getSupportFragmentManager().findFragmentByTag("ImageGridFragment");
            if (shareTVGridFragment != null && shareTVGridFragment.isAdded()) {
                // Runs the grid adapter refresh on the UI thread so the new queue items appear.
                shareTVGridFragment.getActivity().runOnUiThread(new RefreshAdapterRunnable(shareTVGridFragment));
            }
            // Clearing the intent stops the next resume from importing the same items again;
            // onNewIntent supplies a fresh one.
            this.setIntent(null);
        }
        if(this.fromTubemate) {
        	Tracker tracker = ((AnalyticsApplication)this.getApplication()).getTracker();
        	tracker.set("&cd", NearShareTVActivity.class.getSimpleName() + " from_tubemate");
        	tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }else {
        	AppUtils.sendScreenView(this);
        }
        ((NotificationManager) this.getSystemService("notification")).cancel(7929);
        // Discovery restarts only when P2P is on and no device has status CONNECTED. Example:
        // enabled with a connected device skips it; enabled with no device searches.
        if (!(!this.p2pEnabled || this.connectedDevice != null && this.connectedDevice.status == WifiP2pDevice.CONNECTED)) {
            this.discoverPeers();
        }
        if (this.presentationManager != null) {
            PresentationManager helper = this.presentationManager;
            // route type 2: live video
            MediaRouteHelper.mediaRouter.addCallback(MediaRouter.ROUTE_TYPE_LIVE_VIDEO, helper.router.callback);
            helper.updatePresentation();
        }
    }

    /**
     * Turning P2P on starts a search at once; turning it off only records the state, so
     * discoverPeers then shows the warning.
     */
    public final void setP2pEnabled(boolean isEnabled) {
        this.p2pEnabled = isEnabled;
        
        if (isEnabled) {
        	discoverPeers();
        }        
    }

    public final void dismissDialog() {
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = this.getSupportFragmentManager().findFragmentByTag(ImagePagerFragment.TAG);
        if (fragment != null && fragment.isAdded()) {
            this.getSupportFragmentManager().popBackStack();
            this.findViewById(R.id.adView).setVisibility(View.VISIBLE);
            return;
        }
        this.showExitDialog();
    }

    /**
     * Only one re-initialization is attempted, because channelRetried is never reset here. Later
     * losses only show the warning. The new channel replaces the lost one here and in the receiver.
     */
    public void onChannelDisconnected() {
        if (this.wifiP2pManager != null && !this.channelRetried) {
            Toast.makeText(this, "Channel lost. Trying again", Toast.LENGTH_LONG).show();
            this.channelRetried = true;
            // The new channel reports back to this activity as its listener, like the one from
            // onCreate.
            this.p2pChannel = this.wifiP2pManager.initialize(this, this.getMainLooper(), this);
            if (this.p2pReceiver != null) {
                ((WifiP2pBroadcastReceiver) this.p2pReceiver).channel = this.p2pChannel;
            }
        } else {
            Toast.makeText(this, "Severe! Channel is probably lost premanently. Try Disable/Re-Enable P2P.", Toast.LENGTH_LONG).show();
        }
    }

    public void onConnectionInfoAvailable(WifiP2pInfo wifiP2pInfo) {
    }

	/**
	 * The version check finishes before any setup, which is why onDestroy guards each receiver,
	 * listener, list and manager against null.
	 */
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        this.appContext = this.getApplicationContext();
        this.activity = this;
        ThemeHelper.applyTheme(this.appContext, this.activity);
        this.setTitle(this.getString(R.string.share_to_TV) + " " + AppUtils.getVersionName(this.activity));
        if (NearShareTVActivity.sdkVersion < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Toast.makeText(this.activity, "Sorry, Your device is not supported miracast.", Toast.LENGTH_SHORT).show();
            this.finish();
            return;
        }
        
        // The settings screen is launched before the layout is set, so the user may go to it at
        // once.
        this.displaySupported = this.openWifiDisplaySettings();
        this.setContentView(R.layout.activity_near_share_tv);
        ((AdView)this.findViewById(R.id.adView)).loadAd(new AdRequest.Builder().build());
        this.intentFilter.addAction("android.net.wifi.p2p.STATE_CHANGED");
        this.intentFilter.addAction("android.net.wifi.p2p.PEERS_CHANGED");
        this.intentFilter.addAction("android.net.wifi.p2p.CONNECTION_STATE_CHANGE");
        this.intentFilter.addAction("android.net.wifi.p2p.THIS_DEVICE_CHANGED");
        this.displayManager = ((DisplayManager) this.getSystemService("display"));
        this.displayListener = new DisplayChangeListener(this);
        // A null handler delivers display callbacks on the calling thread's looper, here the main
        // thread.
        this.displayManager.registerDisplayListener(this.displayListener, null);
        this.wifiP2pManager = (WifiP2pManager) this.getSystemService("wifip2p");
        this.p2pChannel = this.wifiP2pManager.initialize(this, this.getMainLooper(), this);
        WifiManager wm = (WifiManager) this.getSystemService("wifi");
        if (!wm.isWifiEnabled()) {
            Toast.makeText(this.appContext, R.string.wifi_off_warning, Toast.LENGTH_SHORT).show();
            // Wi-Fi is switched on here because P2P needs it.
            wm.setWifiEnabled(true);
        }
        this.findViewById(R.id.fragment_container).setVisibility(View.GONE);
        deviceListView = (ListView) this.findViewById(R.id.deviceList);
        this.deviceAdapter = new WifiP2pDeviceAdapter( this,this, this.peers);
        deviceListView.setAdapter(this.deviceAdapter);
        deviceListView.setOnItemClickListener(new PeerItemClickListener(this));
        // This is the queue's own list, not a copy. Items added in onPermissionGranted go into the
        // queue, and onDestroy's clear() empties it.
        this.shareItems = ShareQueue.getInstance(this.appContext).pendingItems;
        // A list that still holds items keeps the counter running so that new IDs do not clash
        // with queued ones.
        if (this.shareItems != null) {
            if (this.shareItems.size() == 0) {
            	nextItemId = 0;
            }
        }
        roomSearchingLayout = (LinearLayout) this.findViewById(R.id.room_searching_state_layout);
        roomSearchingLayout.setVisibility(View.GONE);
        progressBar = (ProgressBar) this.findViewById(R.id.progress_bar);
        searchMessage = (TextView) this.findViewById(R.id.search_message);
        searchMessage.setText(R.string.empty_message);
        cancelButton = (ImageView) this.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new HideViewClickListener(this));
        cancelButton.setVisibility(View.GONE);
        this.setHomeButtonMode(2);
        // Registered once the views exist: a sticky P2P broadcast may be handled right away and
        // touches the device list, the search layout and the button.
        this.p2pReceiver = new WifiP2pBroadcastReceiver(this.wifiP2pManager, this.p2pChannel, this);
        // Registered after the views and the channel exist because the receiver gets this channel
        // and manager.
        this.registerReceiver(this.p2pReceiver, this.intentFilter);
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        fragmentManager.addOnBackStackChangedListener(this);

        // On recreation the fragment manager restores the grid fragment, so adding it again would
        // give a duplicate.
        if (savedInstanceState == null) {
            Fragment fragment = new ShareTVGridFragment();
            fragmentManager.beginTransaction().add(R.id.fragment_container, fragment, "ImageGridFragment").commit();
            position = -1;
        } else {
            position = savedInstanceState.getInt("position");
        }
        // Built on every onCreate with the restored position, before the display check posts its
        // message.
        this.presentationManager = new PresentationManager(this.activity, this.position);
        // More than one display means at least one display besides the built-in one is present.
        if (displayManager.getDisplays().length > 1) {
        	Message msg = handler.obtainMessage(31033);
	        handler.sendMessage(msg);
        }
        if (this.getActionBar() != null) {
            this.getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Set last; only tearDownP2p clears it again.
        ShareQueue.getInstance(this.appContext).busy = true;
    }

    protected void onDestroy() {
        super.onDestroy();
        NotificationManager nm = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
        nm.cancel(7929);
        if (this.p2pReceiver != null) {
            this.unregisterReceiver(this.p2pReceiver);
        }
        if (this.displayManager != null) {
            this.displayManager.unregisterDisplayListener(this.displayListener);
        }
        if (this.shareItems != null) {
            // This clears the queue's own list, so pending items are dropped for every holder of
            // that queue.
            this.shareItems.clear();
        }
        this.fromNearShare = false;
        this.fromTubemate = false;
        this.getSupportFragmentManager().removeOnBackStackChangedListener(this);
        // onPermissionGranted registered the route callback; a way out other than tearDownP2p drops it here.
        if (this.presentationManager != null) {
            // Drops the route callback added in onPermissionGranted when the activity ends without
            // tearDownP2p.
            MediaRouteHelper.mediaRouter.removeCallback(this.presentationManager.router.callback);
        }
    }

    public void onLowMemory() {
        super.onLowMemory();
        // Frees Glide's in-memory image cache under system memory pressure.
        Glide.get(this).clearMemory();
    }
    
    /**
     * The pager lives on the back stack: opening a thumbnail and going back to the grid both
     * change it, and neither finishes the activity.
     */
    @Override
    public final void onBackStackChanged() {
    }
    
    /**
     * Re-reads the queue's list and stores the intent so that the next onPermissionGranted processes
     * it.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.shareItems = ShareQueue.getInstance(this.appContext).pendingItems;
        this.setIntent(intent);
    }
    
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = true;
        switch (menuItem.getItemId()) {

            // Up closes the pager first. Otherwise a launch marked from_nearshare asks to exit,
            // while any other launch sends the task to the back and leaves the activity alive.
            case android.R.id.home: {
            	if(!this.closePager()) {
            		if(this.fromNearShare) { 
            			showExitDialog();
            		} else {
            			moveTaskToBack(true);
            		}
            	}
                break;
            }
            default: {
                handled = super.onOptionsItemSelected(menuItem);
                break;
            }
        }
        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A deliberate exit posts no notification; otherwise the pager is closed and an ongoing
        // notification reopening this activity is posted under the id cancelled in
        // onPermissionGranted and onDestroy.
        if (finishing) { return; }
        
        closePager();
        
        NotificationManager nm = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder nb = new Notification.Builder(this);
        // Request code 0 with no flags; tapping the notification opens this activity class.
        PendingIntent returnIntent = PendingIntent.getActivity(this, 0, new Intent(this,NearShareTVActivity.class), 0);
        
        nb.setTicker(getString(R.string.share_mode_running));
        nb.setOngoing(true);
        nb.setSmallIcon(R.drawable.ic_noti_display);
        nb.setContentTitle(getTitle());
        nb.setContentText(getString(R.string.return_to_share_status));
        nb.setContentIntent(returnIntent);
        
        AppUtils.showNotification(nm, nb, 7929);
    }    
    
    @Override
    public void onPeersAvailable(WifiP2pDeviceList p2pDeviceList) {
        // Peer callbacks may arrive off the UI thread, so PeerListUpdater is run on it with the
        // new list.
        this.runOnUiThread(new PeerListUpdater(this, p2pDeviceList));
    }
    
    /**
     * Called when the storage permission is denied: leaves like the exit dialog's "yes", so the
     * activity finishes and the queue's busy flag is released.
     */
    @Override
    public void onPermissionDenied() {
        this.tearDownP2p();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the result to PermissionHelper with this activity as the listener.
        PermissionHelper.handlePermissionResult(this, requestCode, grantResults);
    }
    
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // A nonzero saved value restores only DISPLAY_HOME_AS_UP, not the exact saved flags.
        if (bundle.getInt("display_option") != 0) {
            if (this.getActionBar() != null) {
                this.getActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP);
            }
        }
    }
    
    protected void onResume() {
        super.onResume();
        // Asks again on each resume with request code 2, the code that comes back to
        // onRequestPermissionsResult.
        PermissionHelper.requestPermission(this, "android.permission.READ_EXTERNAL_STORAGE", 2);
    }
    
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt("display_option", this.getActionBar() != null ? this.getActionBar().getDisplayOptions() : 0);
        // Read back by onCreate as the PresentationManager's starting item.
        bundle.putInt("position", this.position);
    }
    
    protected void onStop() {
        super.onStop();
    }    
    
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Passes the trim level to Glide so its cache shrinks with the system's request.
        Glide.get(this).trimMemory(level);
    }
}
