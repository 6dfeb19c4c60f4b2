/*
 * Holds static helpers that the other main-screen test classes import, plus tests of the main
 * screen that need no fixed port. launch() grants GET_ACCOUNTS before building the activity, and
 * start() also marks the coach mark as seen first. WifiDirectShadow keeps the peer list the app
 * sees and records every manager call, and the tests assert on that record. Default preferences
 * persist between launches within one test, which is how the "kept after restart" checks work.
 */
package com.pelvolix.privatetalk;

import android.Manifest;
import android.app.*;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.*;
import android.graphics.drawable.Drawable;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.*;
import android.os.Process;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.*;

import com.pelvolix.privatetalk.ui.drawable.CircleBitmapDrawable;
import com.pelvolix.privatetalk.util.ShareQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import wifidirect.WifiDirectShadow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Main screen jobs without fixed ports (creating and joining a room and the version check have their own classes). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /**
     * Clicks, broadcasts and dialog buttons post their work to the main looper, so tests call this
     * before asserting on the result.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches the app with GET_ACCOUNTS granted. */
    static ActivityController<MainActivity> launch() {
        // The grant must come before building; otherwise the activity requests the permission and
        // does not add the device list fragment.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    /** The same with the coach mark already seen. */
    static MainActivity start() {
        // The flag must be written before launch because the coach mark decision is made during
        // setup.
        seenCoachMark();
        return launch().get();
    }

    static void seenCoachMark() {
        // commit writes synchronously, so the value is in place when the activity reads it during
        // the next setup.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("first_use", false).commit();
    }

    static DeviceListFragment list(Activity activity) {
        // Returns null while the fragment has not been added, for example before GET_ACCOUNTS has
        // been granted.
        return (DeviceListFragment) activity.getFragmentManager().findFragmentById(R.id.frag_list);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void broadcast(Intent intent) {
        // sendBroadcast only queues delivery on the main looper; idle hands it to the receivers.
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        idle();
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /**
     * Paints the drawable into a 96 by 96 bitmap and reads the centre pixel with alpha masked off,
     * so only RGB is compared. The centre is used because a round drawable leaves the corners
     * transparent.
     */
    private static int centerColor(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 96, 96);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(48, 48) & 0xffffff;
    }

    @Test
    public void grantedAccountsOpenTheMainScreenWithCoachMarkOnce() {
        ActivityController<MainActivity> first = launch();
        MainActivity activity = first.get();
        assertEquals("PrivateTalk 1.0", activity.getTitle().toString());
        assertEquals(Build.MODEL, text(activity, R.id.my_name));
        assertEquals("Available", text(activity, R.id.my_status));
        // The preference is unset on this first launch, so the coach mark is shown.
        Dialog coachMark = ShadowDialog.getLatestDialog();
        assertTrue(coachMark.isShowing());
        coachMark.findViewById(R.id.btn_close).performClick();
        assertFalse(coachMark.isShowing());
        first.pause().stop().destroy();
        launch();
        // If the second launch showed a coach mark, it would be a new dialog; the latest dialog
        // being unchanged proves that closing it saved the preference.
        assertEquals(coachMark, ShadowDialog.getLatestDialog());
    }

    @Test
    public void deniedAccountsCloseTheApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without a grant, setup requests the permission with code 5. Answering that request with
        // a denial must finish the activity.
        activity.onRequestPermissionsResult(5, new String[]{Manifest.permission.GET_ACCOUNTS},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wifiDirectOnShowsSearchingBannerAndDiscovers() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        seenCoachMark();
        // Checked before the stand-in's empty peer broadcast (sent on every discoverPeers) replaces it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        // The activity was only resumed and the looper was not idled, so the banner is still in
        // the state set at start.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.room_searching_state_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_bar).getVisibility());
        assertEquals("Searching for chat rooms…", text(activity, R.id.search_message));
        assertTrue(WifiDirectShadow.calls().contains("discoverPeers"));
    }

    @Test
    public void wifiDirectOffWarnsOnDiscover() {
        // When Wi-Fi Direct is disabled, discovery stops at the toast and the manager is never
        // asked to discover.
        WifiDirectShadow.setEnabled(false);
        shadowOf(start()).clickMenuItem(R.id.btn_direct_discover);
        assertEquals("Wi-Fi Direct is off. Please turn it on.", ShadowToast.getTextOfLatestToast());
        assertFalse(WifiDirectShadow.calls().contains("discoverPeers"));
    }

    @Test
    public void peerListShowsRoomsWithStatusAndIcon() {
        // Three peers are added: two tagged group owners and one untagged non-owner. Only tagged
        // owners are listed, so the count is 2, and each row shows its status label and the icon
        // that matches its tag.
        WifiDirectShadow.addPeer("[TALK]Bob", "02:00:00:00:00:0b", true, WifiP2pDevice.AVAILABLE);
        WifiDirectShadow.addPeer("[SHARE]Ann", "02:00:00:00:00:0a", true, WifiP2pDevice.INVITED);
        WifiDirectShadow.addPeer("Carl", "02:00:00:00:00:0c", false, WifiP2pDevice.AVAILABLE);
        MainActivity activity = start();
        DeviceListFragment fragment = list(activity);
        ListAdapter adapter = fragment.getListAdapter();
        assertEquals(2, adapter.getCount());
        String[][] rows = {{"[TALK]Bob", "Available"}, {"[SHARE]Ann", "Invited"}};
        int[] icons = {R.drawable.ic_group, R.drawable.app_icon};
        for (int i = 0; i < 2; i++) {
            View row = adapter.getView(i, null, fragment.getListView());
            assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.device_name)).getText().toString());
            assertEquals(rows[i][1], ((TextView) row.findViewById(R.id.device_details)).getText().toString());
            Drawable icon = ((ImageView) row.findViewById(R.id.icon)).getDrawable();
            assertEquals(icons[i], shadowOf(icon).getCreatedFromResId());
            // Rows offer a disconnect button only for a connected device, and none of these are
            // connected.
            assertEquals(View.GONE, row.findViewById(R.id.btn_disconnect).getVisibility());
        }
        assertEquals(View.GONE, activity.findViewById(R.id.room_searching_state_layout).getVisibility());

        // With the peers removed, the broadcast makes the screen reload an empty list. The banner
        // then comes back with the "none found" text and no spinner.
        WifiDirectShadow.peers().clear();
        broadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
        assertEquals(0, adapter.getCount());
        assertTrue(activity.findViewById(R.id.search_message).isShown());
        assertEquals("No chat rooms found", text(activity, R.id.search_message));
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void groupOrChannelLostResetsTheList() {
        WifiDirectShadow.addPeer("[TALK]Bob", "02:00:00:00:00:0b", true, WifiP2pDevice.AVAILABLE);
        MainActivity activity = start();
        assertEquals(1, list(activity).getListAdapter().getCount());
        // A message is added so that clearing the history can be observed after the prompt.
        AppUtils.getMessages().add("a message of the last chat");
        // A DISCONNECTED network state empties the room list and asks whether to leave; Yes clears
        // the shared message history.
        broadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, 13, 0, true, NetworkInfo.State.DISCONNECTED)));
        assertEquals(0, list(activity).getListAdapter().getCount());
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to leave the chat? The conversation will be cleared.", message(prompt));
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(AppUtils.getMessages().isEmpty());

        // The record is cleared so that the "initialize" check below can only come from the retry
        // after the channel is lost.
        WifiDirectShadow.calls().clear();
        activity.onChannelDisconnected();
        assertEquals("Channel lost. Trying again", ShadowToast.getTextOfLatestToast());
        assertTrue(WifiDirectShadow.calls().contains("initialize"));
        // Only the first channel loss retries; a second one reports a severe error instead.
        activity.onChannelDisconnected();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Severe!"));
    }

    @Test
    public void unknownConnectionAsksToDisconnect() {
        MainActivity activity = start();
        // A copy of this device is marked CONNECTED without any room having been joined, which the
        // screen treats as an unknown connection and offers to remove the group.
        WifiP2pDevice me = new WifiP2pDevice(WifiDirectShadow.thisDevice());
        me.status = WifiP2pDevice.CONNECTED;
        broadcast(new Intent(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE, me));
        assertEquals("Connected", text(activity, R.id.my_status));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This device is connected to an unknown device. Disconnect?", message(prompt));
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(WifiDirectShadow.calls().contains("removeGroup"));
    }

    @Test
    public void renamedDeviceKeepsItsNameAfterRestart() {
        MainActivity activity = start();
        activity.findViewById(R.id.my_profile_layout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The rename dialog's view is the EditText itself, prefilled with the current name.
        EditText input = (EditText) shadowOf(dialog).getView();
        assertEquals(Build.MODEL, input.getText().toString());
        input.setText("Dana");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(WifiDirectShadow.calls().contains("setDeviceName:Dana"));
        assertEquals("Dana", text(activity, R.id.my_name));
        // A fresh launch still shows the new name, so the rename is persisted and not only written
        // to the label.
        assertEquals("Dana", text(launch().get(), R.id.my_name));
    }

    @Test
    public void chosenAvatarIsShownRoundAndKept() {
        MainActivity activity = start();
        activity.findViewById(R.id.my_picture).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AvatarChooseActivity.class.getName(), request.getComponent().getClassName());
        // The chooser's answer carries the chosen image path under "avatar_image_path"; the screen
        // loads it into a round drawable.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra("avatar_image_path", "avatar/avatar_1.png"));
        Drawable avatar = ((ImageView) activity.findViewById(R.id.my_picture)).getDrawable();
        assertTrue(avatar instanceof CircleBitmapDrawable);
        assertEquals(0xe53935, centerColor(avatar));
        // A new launch draws the same centre colour, so the chosen path was stored and reloaded.
        Drawable kept = ((ImageView) launch().get().findViewById(R.id.my_picture)).getDrawable();
        assertEquals(0xe53935, centerColor(kept));
    }

    @Test
    public void otherModeRunningDisablesActions() {
        ShareQueue queue = ShareQueue.getInstance(RuntimeEnvironment.getApplication());
        // ShareQueue is a shared instance, so the flag is reset in finally; otherwise a failing
        // assertion would leave it set for later tests in the same JVM.
        queue.busy = true;
        try {
            MainActivity activity = start();
            assertEquals("Another sharing mode is running. Please close it first.",
                    message(ShadowAlertDialog.getLatestAlertDialog()));
            assertFalse(activity.findViewById(R.id.action_create_chat).isEnabled());
            // While the other mode runs, Wi-Fi Direct is never initialised and the create button
            // is disabled.
            assertFalse(WifiDirectShadow.calls().contains("initialize"));
        } finally {
            queue.busy = false;
        }
    }

    @Test
    public void backAsksBeforeEndingTheApp() {
        MainActivity activity = start();
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit the app?", message(dialog));
        // No dismisses the dialog and leaves the activity running; a second back press is needed
        // to ask again.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        // Yes both finishes the activity and kills the process, which ShadowProcess records.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
