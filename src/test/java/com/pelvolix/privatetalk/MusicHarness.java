/*
 * Helpers the music tests share for the device at the other end: advancing Robolectric's main
 * looper clock, sending one object over loopback through ChatHarness, binding that device's ports
 * with retries, and reading which resource an icon was built from.
 */
package com.pelvolix.privatetalk;

import android.os.Looper;
import android.widget.ImageView;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** The other device for the music tests: one serialized object per connection on 127.0.0.1; await and receive are ChatHarness's. */
final class MusicHarness {
    private MusicHarness() {
    }

    /**
     * Moves the paused main looper's clock forward by ms and runs every task that falls due,
     * delayed ones included; 0 runs only what is already due.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits while the port is not yet listening, as ChatHarness.send does. */
    static void send(int port, Object object) throws Exception {
        ChatHarness.send("127.0.0.1", port, object);
    }

    /** Binds a port of the other device, waiting while another test run holds it. */
    static ServerSocket listen(int port) throws Exception {
        // A refused bind is retried once a second; on the 61st failure (i == 60, about a minute)
        // the BindException is rethrown.
        for (int i = 0; ; i++) {
            try {
                ServerSocket server = new ServerSocket();
                // Set before bind, so a port an earlier run left in TIME_WAIT can be bound again.
                server.setReuseAddress(true);
                server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
                // accept on the returned socket waits at most 10 s before throwing
                // SocketTimeoutException.
                server.setSoTimeout(10000);
                return server;
            } catch (java.net.BindException e) {
                if (i == 60) throw e;
                Thread.sleep(1000);
            }
        }
    }

    /**
     * Returns the drawable resource ID that Robolectric recorded when the drawable was created.
     */
    static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
