/*
 * Helper shared by the chat tests. It opens ChatActivity under Robolectric, optionally in a role,
 * and stands in for remote devices with blocking plain sockets that carry Java-serialized objects,
 * one object per connection. Network tasks run on real threads, so await alternates idling the
 * main looper with short sleeps until a condition holds or 8 s pass. send retries its connect
 * while the app's server sockets come up, and listen and receive play a remote listener with a 5 s
 * accept timeout.
 */
package com.pelvolix.privatetalk;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.pelvolix.privatetalk.Entities.Message;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opens the chat screen and plays the other device with plain sockets. */
final class ChatHarness {
    private ChatHarness() {
    }

    /** Opens the chat; a role starts MessageService as the phone would. */
    static ActivityController<ChatActivity> open(Boolean owner) {
        // Clears AppUtils' shared message store first, so rows from an earlier test do not carry
        // over.
        AppUtils.clearMessages();
        Intent intent = new Intent();
        // null opens the chat without the isGroupOwner extra and starts no service; true or false
        // sets the role.
        if (owner != null) {
            intent.putExtra("isGroupOwner", owner.booleanValue());
        }
        ActivityController<ChatActivity> controller =
                Robolectric.buildActivity(ChatActivity.class, intent).setup();
        if (owner != null) {
            // Robolectric only records started services, so the recorded Intent is taken and
            // MessageService is created and started with it by hand.
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            Robolectric.buildService(MessageService.class, service).create().startCommand(0, 1);
        }
        return controller;
    }

    /** A message reaching the chat's handler as the network tasks post it (31019). */
    static void post(ChatActivity chat, Message message, boolean mine) {
        // arg1 is 1 for the user's own message and 0 otherwise. idle then runs the handler, so the
        // row exists when post returns.
        chat.handler.obtainMessage(31019, mine ? 1 : 0, 0, message).sendToTarget();
        idle();
    }

    static View row(ChatActivity chat, int position) {
        // Builds a fresh row view, with no convertView, so each call reflects the adapter's
        // current state.
        return chat.messageAdapter.getView(position, null, ChatActivity.messageList);
    }

    /** For await: the newest row has this text. */
    static Callable<Boolean> lastRowIs(final ChatActivity chat, final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Gives false on an empty list, so it never reads index -1.
                return !chat.messages.isEmpty() && text.equals(chat.messages.get(chat.messages.size() - 1).getmText());
            }
        };
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (background tasks run on real threads). */
    static void await(Callable<Boolean> condition) throws Exception {
        // A condition that turns true after about 300 ms returns after roughly 15 rounds of idle
        // plus a 20 ms sleep.
        long deadline = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < deadline) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // One last check after the deadline; its failure message says the wait timed out.
        assertTrue("condition not reached in time", condition.call());
    }

    /** One object per connection, from the given local address. */
    static void send(String from, int port, Object object) throws Exception {
        Socket socket = null;
        for (int tries = 0; socket == null; tries++) {
            socket = new Socket();
            // Binding to the given loopback address on an ephemeral port makes the connection
            // appear to come from that client.
            socket.bind(new InetSocketAddress(from, 0));
            try {
                // Up to 51 attempts, 100 ms apart, while the target is not listening yet; the
                // refusal on attempt 51 (tries 50) is rethrown.
                socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 3000);
            } catch (java.net.ConnectException notYetListening) {
                socket.close();
                socket = null;
                if (tries == 50) {
                    throw notYetListening;
                }
                Thread.sleep(100);
            }
        }
        // null sends a connection with no payload, which the receivers see as a dropped
        // connection.
        if (object != null) {
            // Each connection gets its own ObjectOutputStream and stream header, matching the one
            // ObjectInputStream that receive opens per connection.
            new ObjectOutputStream(socket.getOutputStream()).writeObject(object);
        }
        socket.close();
    }

    static ServerSocket listen(String address, int port) throws Exception {
        ServerSocket server = new ServerSocket();
        // Address reuse lets the fixed ports be bound again soon after an earlier test closed
        // them.
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(address, port));
        // accept throws SocketTimeoutException after 5 s instead of blocking the test forever.
        server.setSoTimeout(5000);
        return server;
    }

    /** Accepts one connection and reads its one object. */
    static Object receive(ServerSocket server) throws Exception {
        Socket socket = server.accept();
        try {
            // Exactly one object is read, and the socket is closed whether or not the read
            // succeeds.
            return new ObjectInputStream(socket.getInputStream()).readObject();
        } finally {
            socket.close();
        }
    }
}
