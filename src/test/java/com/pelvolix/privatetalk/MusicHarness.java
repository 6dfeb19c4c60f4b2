package com.pelvolix.privatetalk;

import android.os.Looper;
import android.widget.ImageView;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The other device for the music tests: one serialized object per connection on 127.0.0.1 (chat.md A.0). */
final class MusicHarness {
    private MusicHarness() {
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Idles until the condition holds (network tasks and the progress timer run on real threads). */
    static void await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("condition not reached in time", condition.call());
    }

    static void send(int port, Object object) throws Exception {
        Socket socket = new Socket();
        socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 3000);
        new ObjectOutputStream(socket.getOutputStream()).writeObject(object);
        socket.close();
    }

    /** Binds a port of the other device, waiting while another test run holds it. */
    static ServerSocket listen(int port) throws Exception {
        for (int i = 0; ; i++) {
            try {
                ServerSocket server = new ServerSocket();
                server.setReuseAddress(true);
                server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
                server.setSoTimeout(10000);
                return server;
            } catch (java.net.BindException e) {
                if (i == 60) throw e;
                Thread.sleep(1000);
            }
        }
    }

    static Object receive(ServerSocket server) throws Exception {
        Socket socket = server.accept();
        try {
            return new ObjectInputStream(socket.getInputStream()).readObject();
        } finally {
            socket.close();
        }
    }

    static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
