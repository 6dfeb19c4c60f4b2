package com.pelvolix.privatetalk;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.pelvolix.privatetalk.Entities.Message;

import org.robolectric.RuntimeEnvironment;

import java.io.ObjectOutputStream;
import java.net.BindException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import static org.robolectric.Shadows.shadowOf;

/** The media jobs' other device: the group owner on 127.0.0.1 (4445, 4447), relaying back to this client (4446, 4448). */
final class MediaHarness {
    private MediaHarness() {
    }

    /** This device joins as a client; the owner is this machine. Its ports are fixed, so it waits while another run holds them. */
    static ChatActivity clientChat() throws Exception {
        for (int port : new int[] {4446, 4448, 4449}) {
            listen(port).close();
        }
        AppUtils.setLocalAddress(InetAddress.getLoopbackAddress());
        return ChatHarness.open(false).get();
    }

    /** Binds a port of the owner, waiting while another run holds it. */
    static ServerSocket listen(int port) throws Exception {
        for (int i = 0; ; i++) {
            try {
                ServerSocket server = new ServerSocket();
                server.setReuseAddress(true);
                server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
                server.setSoTimeout(10000);
                return server;
            } catch (BindException busy) {
                if (i == 60) throw busy;
                Thread.sleep(1000);
            }
        }
    }

    /** Opens a connection to this device, waiting until its listener is up. */
    static Socket connect(int port) throws Exception {
        for (int i = 0; ; i++) {
            try {
                return new Socket(InetAddress.getLoopbackAddress(), port);
            } catch (ConnectException notYet) {
                if (i == 100) throw notYet;
                Thread.sleep(50);
                ChatHarness.idle();
            }
        }
    }

    /** The owner relays a message to this client as it relays a member's message (4446). */
    static void relay(Message message) throws Exception {
        Socket socket = connect(4446);
        new ObjectOutputStream(socket.getOutputStream()).writeObject(message);
        socket.close();
    }

    /** Another app on the device answers the intent (gallery, camera, camcorder). */
    static void installApp(Intent intent, String name) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example." + name;
        info.activityInfo.name = "com.example." + name + ".Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }
}
