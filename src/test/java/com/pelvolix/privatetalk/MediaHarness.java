/*
 * Plays the other side of a media chat on this machine, so the media tests can run a full send and
 * receive. clientChat waits until the client ports are free, points the app at loopback as group
 * owner and opens a chat. A test's listen socket stands in place of the owner: receive reads what
 * the app sends to it, and relay pushes a message back to the client port. await advances the
 * Robolectric main looper until background network work has finished. rows, pick, saved and
 * installApp read or drive the file picker, the download folders and the package manager.
 */
package com.pelvolix.privatetalk;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelvolix.privatetalk.Entities.Message;
import com.pelvolix.privatetalk.Entities.TypedPayload;
import com.pelvolix.privatetalk.util.MediaFileUtils;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.ObjectOutputStream;
import java.net.BindException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The media jobs' other device: the group owner on 127.0.0.1 (4445, 4447) relaying back to this client (4446). */
final class MediaHarness {
    private MediaHarness() {
    }

    /** Binds a port, waiting while another run on this machine holds it (null address: any, as the app binds). */
    static ServerSocket listen(InetAddress address, int port) throws Exception {
        // After the first attempt it retries once a second, up to 90 times, so a busy port is
        // waited out for about a minute and a half before the BindException is rethrown.
        for (int i = 0; ; i++) {
            try {
                ServerSocket server = new ServerSocket();
                // Reuse-address lets the bind succeed while a socket closed by an earlier run
                // still lingers on the port.
                server.setReuseAddress(true);
                server.bind(new InetSocketAddress(address, port));
                // accept on this socket gives up after 10 seconds, so a missing message fails the
                // test instead of hanging it.
                server.setSoTimeout(10000);
                return server;
            } catch (BindException busy) {
                if (i == 90) throw busy;
                Thread.sleep(1000);
            }
        }
    }

    static ServerSocket listen(int port) throws Exception {
        return listen(InetAddress.getLoopbackAddress(), port);
    }

    /** This device joins as a client; the owner is this machine. */
    static ChatActivity clientChat() throws Exception {
        for (int port : new int[] {4446, 4448, 4449}) {
            // Each socket is closed at once. The bind only proves that no other run holds the
            // port, so the chat can bind it itself.
            listen(null, port).close();
        }
        AppUtils.setGroupOwnerAddress(InetAddress.getLoopbackAddress());
        return ChatHarness.open(false).get();
    }

    /** Lets the main looper's clock run (some steps are posted with a delay) until the condition holds. */
    static void await(Callable<Boolean> condition) throws Exception {
        // The 15-second limit is wall-clock time. Each pass moves the looper clock 50 ms and
        // sleeps 20 ms, so posted work and background threads both make progress.
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.call() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // Checks once more after the loop, so a timeout fails with this message instead of passing
        // silently.
        assertTrue("condition not reached in time", condition.call());
    }

    /** The owner's next message of that type (other runs on this machine may send to the same port). */
    static Message receive(ServerSocket owner, int type) throws Exception {
        // Skips other objects and other message types. The loop only ends on a match or on an
        // exception from ChatHarness.receive.
        while (true) {
            Object received = ChatHarness.receive(owner);
            if (received instanceof Message && ((Message) received).getmType() == type) {
                return (Message) received;
            }
        }
    }

    /** The owner relays a message to this client (4446) as it relays a member's message. */
    static void relay(Message message) throws Exception {
        // Up to 100 retries, 50 ms apart (about 5 seconds), while the client's listener on 4446 is
        // not up yet. The last ConnectException is rethrown.
        for (int i = 0; ; i++) {
            try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), 4446)) {
                // One serialized object per connection. try-with-resources closes the socket after
                // the write.
                new ObjectOutputStream(socket.getOutputStream()).writeObject(message);
                return;
            } catch (ConnectException notYet) {
                if (i == 100) throw notYet;
                Thread.sleep(50);
            }
        }
    }

    /**
     * Row names in adapter order. Every item is cast to TypedPayload, and the adapter must already
     * be set; it is null before the storage permission is granted.
     */
    static List<String> rows(FilePickerActivity picker) {
        ListAdapter adapter = ((ListView) picker.findViewById(android.R.id.list)).getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((TypedPayload) adapter.getItem(i)).name);
        }
        return names;
    }

    /** Taps the picker's row with that name. */
    static void pick(FilePickerActivity picker, String name) {
        ListView list = (ListView) picker.findViewById(android.R.id.list);
        // indexOf takes the first row with that name.
        int i = rows(picker).indexOf(name);
        assertTrue("no row " + name, i >= 0);
        // Passes a freshly built row view and uses the position as the id, as a tap would.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    /** Where a received file of that folder lands (under NearShare_Download). */
    static File saved(String folder, String name) {
        // Resolves against the parent of filesDir: saved("Picture", "dot.png") is the file dot.png
        // inside the folder Picture, which sits beside filesDir.
        return new File(new File(MediaFileUtils.filesDir).getParentFile(), folder + "/" + name);
    }

    /** Another app on the device answers the intent (gallery, camera, camcorder). */
    static void installApp(Intent intent, String name) {
        // A minimal activity entry, so resolving the intent finds a handler. The package and class
        // names are built only from the given name.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example." + name;
        info.activityInfo.name = "com.example." + name + ".Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }
}
