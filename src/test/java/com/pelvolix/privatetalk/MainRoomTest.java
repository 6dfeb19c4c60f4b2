/*
 * Creating a room tags the device name with the model, creates a group and starts exactly one
 * ChatActivity as owner, with no error dialog. The room server then opens port 4444 on its own
 * thread, so the test polls until a plain socket connects. After that, discovery is refused while
 * in the room.
 */
package com.pelvolix.privatetalk;

import android.content.Intent;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.Socket;

import wifidirect.WifiDirectShadow;

import static com.pelvolix.privatetalk.MainActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Creating a room: the room server takes port 4444, so this class runs in its own JVM. */
@RunWith(RobolectricTestRunner.class)
public class MainRoomTest {
    @Test
    public void createRoomOpensChatAsOwnerAndListensOn4444() throws Exception {
        MainActivity activity = start();
        activity.findViewById(R.id.action_create_chat).performClick();
        idle();
        assertTrue(WifiDirectShadow.calls().contains("setDeviceName:[TALK]" + Build.MODEL));
        assertTrue(WifiDirectShadow.calls().contains("createGroup"));
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertTrue(chat.getBooleanExtra("isGroupOwner", false));
        // A second started activity would mean the chat was opened twice.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Connected", MainActivityTest.text(activity, R.id.my_status));

        Socket socket = null;
        // Tries up to 50 times, 100 ms apart, so about 5 seconds. If the server never opens,
        // socket stays null and the next line fails with a NullPointerException.
        for (int i = 0; socket == null && i < 50; i++) {
            try {
                socket = new Socket("127.0.0.1", 4444);
            } catch (java.io.IOException notYet) {
                Thread.sleep(100);
            }
        }
        assertTrue(socket.isConnected());
        socket.close();

        // Clearing the record makes any discoverPeers call after this point visible.
        WifiDirectShadow.calls().clear();
        shadowOf(activity).clickMenuItem(R.id.btn_direct_discover);
        assertEquals("You cannot search for rooms while in a room.", ShadowToast.getTextOfLatestToast());
        assertFalse(WifiDirectShadow.calls().contains("discoverPeers"));
    }
}
