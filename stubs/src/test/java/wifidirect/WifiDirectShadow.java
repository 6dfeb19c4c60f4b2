/*
 * Stand-in for the phone's Wi-Fi Direct service (the device's part of WifiP2pManager), used by
 * Robolectric runs and tests in place of a real radio. It extends Robolectric's ShadowWifiP2pManager:
 * it answers the calls the app makes, keeps the peer list a run or test sets, renames this device,
 * and on createGroup / connect / removeGroup sends the broadcasts Android sends, with a group owner
 * address on this machine's loopback, so two JVMs (two devices) can talk over 127.0.0.1.
 */
package wifidirect;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiP2pManager;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps all state in static fields tied to the current Robolectric application, so sync() wipes it
 * whenever a new application appears. Every listener callback and every broadcast is posted to the
 * main looper rather than delivered at once, so a test must run that looper before it sees them.
 */
@Implements(WifiP2pManager.class)
public class WifiDirectShadow extends ShadowWifiP2pManager {
    private static boolean enabled = true;
    private static Integer connectFailure;
    private static final List<WifiP2pDevice> peers = new ArrayList<WifiP2pDevice>();
    private static final List<String> calls = new ArrayList<String>();
    /** The application (one per test) the state belongs to; a new one starts from a clean device. */
    private static Object owner;
    private static Handler handler;
    /** A connect whose group has not formed yet; cancelConnect aborts it. */
    private static Runnable pendingConnect;
    static WifiP2pDevice thisDevice = newThisDevice();
    static WifiP2pInfo info = new WifiP2pInfo();

    private static WifiP2pDevice newThisDevice() {
        WifiP2pDevice device = new WifiP2pDevice();
        device.deviceName = Build.MODEL;
        device.deviceAddress = "02:00:00:00:00:01";
        device.status = WifiP2pDevice.AVAILABLE;
        return device;
    }

    public static WifiP2pDevice thisDevice() {
        sync();
        return thisDevice;
    }

    /** The peers the radio "sees"; a run or test sets them. */
    public static List<WifiP2pDevice> peers() {
        sync();
        return peers;
    }

    /** Every call the app made, in order, e.g. "discoverPeers", "setDeviceName:[TALK]Bob". */
    public static List<String> calls() {
        sync();
        return calls;
    }

    /** Switches Wi-Fi Direct on or off (sent as the sticky STATE_CHANGED broadcast). */
    public static void setEnabled(boolean on) {
        sync();
        // Only initialize reads this flag, so a change made later sends no broadcast, unlike
        // Android, which broadcasts each change of the Wi-Fi Direct state.
        enabled = on;
    }

    /** When set, connect fails with this reason instead of forming a group. */
    public static void setConnectFailure(Integer reason) {
        sync();
        connectFailure = reason;
    }

    private static void sync() {
        if (owner != RuntimeEnvironment.getApplication()) {
            reset();
            owner = RuntimeEnvironment.getApplication();
        }
    }

    /** A peer as the radio reports it; groupOwner sets the group-owner capability bit. */
    public static WifiP2pDevice addPeer(String name, String address, boolean groupOwner, int status) {
        WifiP2pDevice device = new WifiP2pDevice();
        device.deviceName = name;
        device.deviceAddress = address;
        device.status = status;
        if (groupOwner) {
            device.groupCapability |= 1;
        }
        peers().add(device);
        return device;
    }

    @Resetter
    public static void reset() {
        ShadowWifiP2pManager.reset();
        enabled = true;
        peers.clear();
        calls.clear();
        connectFailure = null;
        thisDevice = newThisDevice();
        info = new WifiP2pInfo();
        handler = null;
        pendingConnect = null;
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * One main-looper handler carries every callback and ignores the looper given to initialize,
     * whereas Android delivers listener callbacks on that looper.
     */
    private static Handler handler() {
        sync();
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    private static void post(Runnable runnable) {
        handler().post(runnable);
    }

    private static void succeed(final WifiP2pManager.ActionListener listener) {
        if (listener != null) {
            post(new Runnable() {
                public void run() {
                    listener.onSuccess();
                }
            });
        }
    }

    private static void broadcast(Intent intent) {
        context().sendBroadcast(intent);
    }

    private static void sendThisDevice() {
        broadcast(new Intent(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE, new WifiP2pDevice(thisDevice)));
    }

    private static void sendConnection() {
        NetworkInfo network = ShadowNetworkInfo.newInstance(
                info.groupFormed ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                13, 0, true, info.groupFormed ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        broadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, network)
                .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, new WifiP2pInfo(info)));
    }

    /** Forms (or leaves) a group and tells the app as Android does. */
    private static void setGroup(boolean formed, boolean owner) {
        info = new WifiP2pInfo();
        info.groupFormed = formed;
        info.isGroupOwner = formed && owner;
        info.groupOwnerAddress = formed ? InetAddress.getLoopbackAddress() : null;
        thisDevice.status = formed ? WifiP2pDevice.CONNECTED : WifiP2pDevice.AVAILABLE;
        post(new Runnable() {
            public void run() {
                sendThisDevice();
                sendConnection();
                broadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
            }
        });
    }

    @Implementation
    protected WifiP2pManager.Channel initialize(Context context, Looper looper, WifiP2pManager.ChannelListener listener) {
        calls().add("initialize");
        // Android keeps the state and this device as sticky broadcasts: a receiver gets them on register.
        context().sendStickyBroadcast(new Intent(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_STATE,
                        enabled ? WifiP2pManager.WIFI_P2P_STATE_ENABLED : WifiP2pManager.WIFI_P2P_STATE_DISABLED));
        context().sendStickyBroadcast(new Intent(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE, new WifiP2pDevice(thisDevice)));
        return super.initialize(context, looper, listener);
    }

    @Implementation
    protected void discoverPeers(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        calls().add("discoverPeers");
        succeed(listener);
        if (peers().isEmpty()) {
            return; // Android reports a peer change only when a device is found or lost
        }
        post(new Runnable() {
            public void run() {
                broadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
            }
        });
    }

    @Implementation
    protected void stopPeerDiscovery(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        calls().add("stopPeerDiscovery");
        succeed(listener);
    }

    @Implementation
    protected void cancelConnect(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        calls().add("cancelConnect");
        if (pendingConnect != null) {
            handler().removeCallbacks(pendingConnect);
            pendingConnect = null;
        }
        succeed(listener);
    }

    @Implementation
    protected void requestPeers(WifiP2pManager.Channel channel, final WifiP2pManager.PeerListListener listener) {
        calls().add("requestPeers");
        final WifiP2pDeviceList list = new WifiP2pDeviceList(new ArrayList<WifiP2pDevice>(peers()));
        post(new Runnable() {
            public void run() {
                listener.onPeersAvailable(list);
            }
        });
    }

    @Implementation
    protected void requestConnectionInfo(WifiP2pManager.Channel channel, final WifiP2pManager.ConnectionInfoListener listener) {
        calls().add("requestConnectionInfo");
        final WifiP2pInfo current = new WifiP2pInfo(info);
        post(new Runnable() {
            public void run() {
                listener.onConnectionInfoAvailable(current);
            }
        });
    }

    @Implementation
    protected void setDeviceName(WifiP2pManager.Channel channel, String name, WifiP2pManager.ActionListener listener) {
        calls().add("setDeviceName:" + name);
        thisDevice.deviceName = name;
        succeed(listener);
        post(new Runnable() {
            public void run() {
                sendThisDevice();
            }
        });
    }

    @Implementation
    protected void createGroup(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        calls().add("createGroup");
        succeed(listener);
        setGroup(true, true);
    }

    @Implementation
    protected void connect(WifiP2pManager.Channel channel, WifiP2pConfig config, final WifiP2pManager.ActionListener listener) {
        calls().add("connect:" + config.deviceAddress);
        if (connectFailure != null) {
            final int reason = connectFailure;
            post(new Runnable() {
                public void run() {
                    listener.onFailure(reason);
                }
            });
            return;
        }
        succeed(listener);
        final String address = config.deviceAddress;
        pendingConnect = new Runnable() {
            public void run() {
                pendingConnect = null;
                for (WifiP2pDevice peer : peers) {
                    if (peer.deviceAddress.equals(address)) {
                        peer.status = WifiP2pDevice.CONNECTED;
                    }
                }
                setGroup(true, false);
            }
        };
        post(pendingConnect);
    }

    @Implementation
    protected void removeGroup(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        calls().add("removeGroup");
        succeed(listener);
        for (WifiP2pDevice peer : peers) {
            peer.status = WifiP2pDevice.AVAILABLE;
        }
        setGroup(false, false);
    }
}
