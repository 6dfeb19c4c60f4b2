package com.pelvolix.privatetalk;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.ListView;

import com.pelvolix.privatetalk.Entities.Message;
import com.pelvolix.privatetalk.Entities.TypedPayload;

import org.robolectric.RuntimeEnvironment;

import java.io.ObjectOutputStream;
import java.net.BindException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The media jobs' other device: the group owner on 127.0.0.1 (4445, 4447), relaying back to this client (4446, 4448). */
final class MediaHarness {
    private MediaHarness() {
    }

    /** This device joins as a client; the owner is this machine. Its ports are fixed, so it waits while another run holds them. */
    static ChatActivity clientChat() throws Exception {
        for (int port : new int[] {4446, 4448, 4449}) {
            for (int i = 0; ; i++) {
                try {
                    new ServerSocket(port).close(); // as the app binds it: any address
                    break;
                } catch (BindException busy) {
                    if (i == 90) throw busy;
                    Thread.sleep(1000);
                }
            }
        }
        AppUtils.setLocalAddress(InetAddress.getLoopbackAddress());
        return ChatHarness.open(false).get();
    }

    /** Lets the main looper's clock run (the app posts some steps with a delay) until the condition holds. */
    static void await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.call() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue("condition not reached in time", condition.call());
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

    /** The owner's next message of the given type (other runs on this machine may send to the same port). */
    static Message receive(ServerSocket owner, int type) throws Exception {
        while (true) {
            Object received = ChatHarness.receive(owner);
            if (received instanceof Message && ((Message) received).getmType() == type) {
                return (Message) received;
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

    /** Taps the picker's row with that name; a file row then asks before sending. */
    static void pick(FilePickerActivity picker, String name) {
        ListView list = (ListView) picker.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((TypedPayload) list.getAdapter().getItem(i)).name)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("no row " + name);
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
