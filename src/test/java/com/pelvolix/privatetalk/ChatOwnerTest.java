/*
 * Robolectric tests of ChatActivity as group owner. RoomServer takes joins on 4444 and messages on
 * 4445. Test ServerSockets on separate loopback addresses stand in for each client's 4446 message
 * listener, its 4448 file listener and its 4449 music-control listener. Membership comes from
 * RoomServer.updateDevices with fake WifiP2pDevice lists. A join connection from a client address
 * is matched to a connected device not yet in the room. The tests check join and leave notices,
 * relays that skip the sender, a file relay past a dropped connection and an unreachable member,
 * and the warning when nobody is present.
 */
package com.pelvolix.privatetalk;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;

import com.pelvolix.privatetalk.Entities.Message;
import com.pelvolix.privatetalk.Entities.MusicControlMessage;
import com.pelvolix.privatetalk.net.RoomServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static com.pelvolix.privatetalk.ChatHarness.await;
import static com.pelvolix.privatetalk.ChatHarness.lastRowIs;
import static com.pelvolix.privatetalk.ChatHarness.listen;
import static com.pelvolix.privatetalk.ChatHarness.receive;
import static com.pelvolix.privatetalk.ChatHarness.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The group owner's chat (ports 4444/4445); clients are plain sockets: Bob on 127.0.0.1, Carol on
 * 127.0.0.2, each with its own 4446 listener. Fixed ports: run in its own JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatOwnerTest {
    /**
     * Static, so RoomServer.start runs once across this class's tests in the JVM; later tests only
     * build a RoomServer for their new chat and replace the device list.
     */
    private static boolean roomStarted;
    /**
     * Client listeners, closed after each test so the fixed 4446 ports are free for the next one.
     */
    private ServerSocket bob, carol;

    private static WifiP2pDevice device(String name, String address, int status) {
        WifiP2pDevice device = new WifiP2pDevice();
        device.deviceName = name;
        device.deviceAddress = address;
        // status decides membership: CONNECTED devices can join, and a device turning AVAILABLE
        // counts as having left.
        device.status = status;
        return device;
    }

    /** As DeviceListFragment.startChat(true) and PeerListUpdater do on a phone. */
    private static void room(ChatActivity chat, WifiP2pDevice... connected) {
        RoomServer room = new RoomServer(chat);
        if (!roomStarted) {
            room.start();
            roomStarted = true;
        }
        // Replaces the whole peer list; calling with no devices leaves nobody connected.
        RoomServer.updateDevices(new WifiP2pDeviceList(new ArrayList<WifiP2pDevice>(Arrays.asList(connected))));
    }

    @After
    public void closeClients() throws Exception {
        if (bob != null) bob.close();
        if (carol != null) carol.close();
    }

    @Test
    public void ownerSeesClientsJoinAndLeave() throws Exception {
        ChatActivity chat = ChatHarness.open(true).get();
        room(chat, device("[TALK]Bob", "02:00:00:00:00:01", WifiP2pDevice.CONNECTED));
        send("127.0.0.1", 4444, null);
        await(lastRowIs(chat, "\"Bob\" has joined the room"));

        // Same device, now AVAILABLE: the room drops Bob, shows the leave notice and ends with no
        // clients.
        RoomServer.updateDevices(new WifiP2pDeviceList(new ArrayList<WifiP2pDevice>(Arrays.asList(
                device("[TALK]Bob", "02:00:00:00:00:01", WifiP2pDevice.AVAILABLE)))));
        await(lastRowIs(chat, "\"Bob\" has left the room"));
        assertEquals(0, RoomServer.clientCount());
    }

    @Test
    public void ownerRelaysToOtherClientsAndSendsToAll() throws Exception {
        ChatActivity chat = ChatHarness.open(true).get();
        // The listeners must exist before anything is relayed, or the owner's sends to 4446 would
        // find nobody.
        bob = listen("127.0.0.1", 4446);
        carol = listen("127.0.0.2", 4446);
        // The owner maps a joining address to a connected device not yet in the room, so the two
        // join one after the other, each after the peer list showed it.
        WifiP2pDevice bobDevice = device("[TALK]Bob", "02:00:00:00:00:01", WifiP2pDevice.CONNECTED);
        room(chat, bobDevice);
        send("127.0.0.1", 4444, null);
        await(lastRowIs(chat, "\"Bob\" has joined the room"));
        RoomServer.updateDevices(new WifiP2pDeviceList(new ArrayList<WifiP2pDevice>(Arrays.asList(
                bobDevice, device("[TALK]Carol", "02:00:00:00:00:02", WifiP2pDevice.CONNECTED)))));
        send("127.0.0.2", 4444, null);
        await(lastRowIs(chat, "\"Carol\" has joined the room"));

        // Bob's message to the owner's 4445 must show as someone else's row under Bob's name and
        // be relayed to Carol only.
        send("127.0.0.1", 4445, new Message(1, "hello", null, "Bob"));
        await(lastRowIs(chat, "hello"));
        Message shown = chat.messages.get(chat.messages.size() - 1);
        assertEquals("Bob", shown.getChatName());
        assertFalse(shown.isMine());
        assertEquals("hello", ((Message) receive(carol)).getmText());
        // A short timeout: 1 s with nothing arriving is taken as proof that no copy went back to
        // Bob.
        bob.setSoTimeout(1000);
        try {
            receive(bob);
            fail("the relay went back to its sender");
        } catch (SocketTimeoutException expected) {
        }

        chat.messageInput.setText("hi all");
        chat.findViewById(R.id.sendMessage).performClick();
        await(lastRowIs(chat, "hi all"));
        assertTrue(chat.messages.get(chat.messages.size() - 1).isMine());
        // Back to the normal timeout for the owner's own message. That message must reach every
        // client, and the input box must be cleared after sending.
        bob.setSoTimeout(5000);
        assertEquals("hi all", ((Message) receive(bob)).getmText());
        assertEquals("hi all", ((Message) receive(carol)).getmText());
        assertEquals("", chat.messageInput.getText().toString());
    }

    /** Idles the main looper (its delays too) until the server takes a connection. */
    private static void accepts(ServerSocket server) throws Exception {
        // A 50 ms accept timeout lets each await round poll once without holding up the looper for
        // long.
        server.setSoTimeout(50);
        // A one-element array, so the lambda can store the accepted socket.
        Socket[] accepted = {null};
        MediaHarness.await(() -> {
            try {
                if (accepted[0] == null) accepted[0] = server.accept();
            } catch (SocketTimeoutException notYet) {
            }
            return accepted[0] != null;
        });
        // Only the arrival of the connection matters; its content is not read.
        accepted[0].close();
    }

    @Test
    public void ownerRelaysALargeFilePastADroppedConnectionAndAMemberOutOfReach() throws Exception {
        ChatActivity chat = ChatHarness.open(true).get();
        // Dave (127.0.0.3), first in the room's client map, is out of reach; Eve (127.0.0.4) sends.
        bob = listen("127.0.0.1", 4446);
        carol = listen("127.0.0.2", 4446);
        ServerSocket bobFiles = listen("127.0.0.1", 4448), carolFiles = listen("127.0.0.2", 4448),
                carolControls = listen("127.0.0.2", 4449);
        // The room starts empty; members are added one at a time below.
        room(chat);
        ArrayList<WifiP2pDevice> peers = new ArrayList<WifiP2pDevice>();
        for (String name : new String[] {"Bob", "Carol", "Dave", "Eve"}) {
            peers.add(device("[TALK]" + name, "02:00:00:00:00:0" + (peers.size() + 1), WifiP2pDevice.CONNECTED));
            RoomServer.updateDevices(new WifiP2pDeviceList(peers));
            send("127.0.0." + peers.size(), 4444, null);
            await(lastRowIs(chat, "\"" + name + "\" has joined the room"));
        }

        send("127.0.0.4", 4445, null); // a connection that drops before its message
        // Eve announces a 1000-byte file. The owner shows the row and relays the announcement to
        // Bob and Carol, though Dave, who has no listener, comes first.
        Message file = new Message(6, "big.bin", null, "Eve");
        file.setFileName("big.bin");
        file.setFilePath("/sdcard/big.bin");
        file.setFileSize(1000);
        send("127.0.0.4", 4445, file);
        await(lastRowIs(chat, "big.bin"));
        assertEquals("big.bin", ((Message) receive(bob)).getFileName());
        assertEquals("big.bin", ((Message) receive(carol)).getFileName());
        accepts(bobFiles); // each member gets the file on its own connection
        accepts(carolFiles);

        // Eve's upload to the owner breaks off: the file is not taken as received
        send("127.0.0.4", 4447, "part");
        // The owner's receiving task ends with null for the cut-off upload, and the newest row
        // stays below 100 percent.
        assertNull(chat.audioLoadTask.get(5, TimeUnit.SECONDS));
        assertTrue(chat.messages.get(chat.messages.size() - 1).getFileTransferProgress() < 100);

        chat.findViewById(R.id.power_off).performClick();
        // Power off sends a MusicControlMessage to the members; Carol's control listener must get
        // the state the test expects.
        assertEquals(32903, ((MusicControlMessage) receive(carolControls)).getState());
        // Closed here, since closeClients only handles bob and carol.
        for (ServerSocket server : new ServerSocket[] {bobFiles, carolFiles, carolControls}) server.close();
    }

    @Test
    public void ownerAloneIsWarnedAndShowsNoRow() throws Exception {
        final ChatActivity chat = ChatHarness.open(true).get();
        // An empty room with no connected device, so a send has nobody to reach.
        room(chat);
        chat.messageInput.setText("anyone?");
        chat.findViewById(R.id.sendMessage).performClick();
        // The toast appears asynchronously, so the test waits for any toast before checking its
        // text.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals(chat.getString(R.string.warning_no_participant), ShadowToast.getTextOfLatestToast());
        // Nothing was sent, so no own row is added.
        assertTrue(chat.messages.isEmpty());
    }
}
