/*
 * Covers joining and leaving a room while the test acts as the room owner on loopback port 4444.
 * Each test opens the server socket before it runs and closes it afterwards, so the port is free
 * for the next test. Tapping the only listed room makes the app connect through WifiDirectShadow,
 * open a socket to the owner and start ChatActivity as a client. joined() accepts that socket as
 * proof the app reached the owner.
 */
package com.pelvolix.privatetalk;

import android.app.Dialog;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;

import wifidirect.WifiDirectShadow;

import static com.pelvolix.privatetalk.MainActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Joining and leaving a room; the test plays the room owner on 127.0.0.1:4444, so this class runs in its own JVM. */
@RunWith(RobolectricTestRunner.class)
public class MainJoinTest {
    private ServerSocket owner;

    @Before
    public void listen() throws Exception {
        owner = new ServerSocket(4444, 5, InetAddress.getLoopbackAddress());
        // A 5 second accept timeout makes a join that never connects fail with
        // SocketTimeoutException instead of hanging the run.
        owner.setSoTimeout(5000);
    }

    @After
    public void close() throws Exception {
        owner.close();
    }

    /** Starts the app with Bob's room in range and taps it. */
    private MainActivity tapBobsRoom() {
        WifiDirectShadow.addPeer("[TALK]Bob", "02:00:00:00:00:0b", true, WifiP2pDevice.AVAILABLE);
        MainActivity activity = start();
        // Position 0 is the single tagged room added above.
        list(activity).getListView().performItemClick(null, 0, 0);
        return activity;
    }

    private void joined(MainActivity activity) throws Exception {
        idle();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The default of true makes a missing extra fail the check just as an owner flag would.
        assertFalse(chat.getBooleanExtra("isGroupOwner", true));
        // accept blocks until the app's client socket arrives; the connection is closed at once
        // because only its arrival matters.
        owner.accept().close();
    }

    @Test
    public void joinRoomOpensChatAsClient() throws Exception {
        MainActivity activity = tapBobsRoom();
        Dialog requesting = ShadowDialog.getLatestDialog();
        assertTrue(requesting.isShowing());
        assertEquals("Asking to join the room…",
                ((TextView) requesting.findViewById(R.id.textView1)).getText().toString());
        // The connect request carries the tapped peer's address after the colon.
        assertTrue(WifiDirectShadow.calls().contains("connect:02:00:00:00:00:0b"));
        joined(activity);
        // The "asking" dialog is closed only once the join has finished.
        assertFalse(requesting.isShowing());
    }

    @Test
    public void cancelInTheDialogAbortsTheJoin() {
        MainActivity activity = tapBobsRoom();
        Dialog requesting = ShadowDialog.getLatestDialog();
        // Cancel closes the dialog and calls cancelConnect; even after idling, no chat screen is
        // started.
        requesting.findViewById(R.id.btn_cancel).performClick();
        assertFalse(requesting.isShowing());
        assertTrue(WifiDirectShadow.calls().contains("cancelConnect"));
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void leaveRoomRestoresPlainNameAndClearsHistory() throws Exception {
        MainActivity activity = tapBobsRoom();
        joined(activity);
        assertEquals("Connected", text(activity, R.id.my_status));
        AppUtils.getMessages().add("a chat message");
        // The record is cleared so the calls checked next can only come from the disconnect
        // button.
        WifiDirectShadow.calls().clear();
        activity.findViewById(R.id.btn_disconnect).performClick();
        idle();
        assertTrue(WifiDirectShadow.calls().contains("removeGroup"));
        // Leaving sets the device name back to the model without a room tag and clears the shared
        // message history.
        assertTrue(WifiDirectShadow.calls().contains("setDeviceName:" + Build.MODEL));
        assertTrue(AppUtils.getMessages().isEmpty());
        assertEquals("Available", text(activity, R.id.my_status));
        assertEquals(View.GONE, activity.findViewById(R.id.btn_disconnect).getVisibility());
    }
}
