/*
 * Checks the rules the media features rest on. It covers the folder for each message type, the
 * file picker's listing and navigation behind the storage permission, the large-file threshold and
 * the picker's refusal with two room members, receive tasks cancelled before they start, the
 * progress text, and the recorder's permission handling and restart after a pause. Only the
 * large-file test uses the network. It starts RoomServer on 4444, reports two connected peers and
 * joins from two loopback addresses.
 */
package com.pelvolix.privatetalk;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.os.Environment;

import com.pelvolix.privatetalk.Entities.Message;
import com.pelvolix.privatetalk.net.RoomServer;
import com.pelvolix.privatetalk.transfer.FileReceiver;
import com.pelvolix.privatetalk.transfer.MusicControlServer;
import com.pelvolix.privatetalk.transfer.ReceivedFileServer;
import com.pelvolix.privatetalk.util.MediaFileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The rules the media jobs rest on: where files go, the large-file limit, the picker's folders, the progress text. */
@RunWith(RobolectricTestRunner.class)
public class MediaRulesTest {

    /**
     * setLength sizes the file without writing its bytes, so the 10 MB files cost little to
     * create.
     */
    private static File sized(File dir, String name, long length) throws Exception {
        File file = new File(dir, name);
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        raf.setLength(length);
        raf.close();
        return file;
    }

    @Test
    public void eachTypeHasItsOwnFolder() {
        String root = new File(MediaFileUtils.filesDir).getParent();
        // Indexed by message type. Null marks types with no folder, for which buildOutputPath
        // returns null; types 4 and 8 both map to Audio.
        String[] folders = {null, null, "Picture", "Video", "Audio", "Files", null, "Drawing", "Audio"};
        for (int type = 0; type < folders.length; type++) {
            String path = MediaFileUtils.buildOutputPath(type, "a.bin");
            if (folders[type] == null) {
                assertNull(path);
            } else {
                assertEquals(root + "/" + folders[type] + "/a.bin", path);
                // buildOutputPath also creates the folder, as this check requires.
                assertTrue(new File(path).getParentFile().isDirectory());
            }
        }
    }

    @Test
    public void pickerListsFoldersFirstAndGoesUpWithDotDotAndBack() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File folder = new File(root, "Docs");
        new File(folder, "Inner").mkdirs();
        sized(folder, "note.txt", 10);
        sized(root, "a.txt", 10);
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class).setup().get();
        // nothing is listed until READ_EXTERNAL_STORAGE is granted (first time: asked, code 2)
        assertNull(((android.widget.ListView) picker.findViewById(android.R.id.list)).getAdapter());
        // Code 2 is the storage request. The grant goes into the shadow before the callback, so
        // the picker's check passes.
        assertEquals(2, shadowOf(picker).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        picker.onRequestPermissionsResult(2, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});

        // At the root the title is the full path; inside a folder it is just the folder's name.
        assertEquals(root.getPath(), picker.getTitle().toString());
        List<String> top = MediaHarness.rows(picker);
        assertFalse(top.contains("../"));
        // Folders are listed before files, and there is no "../" row at the root.
        assertTrue(top.indexOf("Docs") < top.indexOf("a.txt"));
        MediaHarness.pick(picker, "Docs");
        assertEquals("Docs", picker.getTitle().toString());
        // Inside a folder, "../" comes first, then folders, then files.
        assertEquals(Arrays.asList("../", "Inner", "note.txt"), MediaHarness.rows(picker));
        MediaHarness.pick(picker, "../");
        // Going up restores exactly the rows listed at the root.
        assertEquals(top, MediaHarness.rows(picker));
        MediaHarness.pick(picker, "Docs");
        // Back from Docs returns to the root; a second Back at the root finishes the picker.
        picker.onBackPressed();
        assertEquals(root.getPath(), picker.getTitle().toString());
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
    }

    @Test
    public void overTenMegabytesIsLargeAndRefusedWithTwoPeers() throws Exception {
        // isLargeFile is true from 10485760 bytes (10 x 1024 x 1024) up; one byte less is not
        // large.
        assertFalse(MediaFileUtils.isLargeFile(10485759L));
        assertTrue(MediaFileUtils.isLargeFile(10485760L));

        // a room with two members
        MediaHarness.listen(null, 4444).close();
        new RoomServer(ChatHarness.open(null).get()).start();
        ArrayList<WifiP2pDevice> peers = new ArrayList<WifiP2pDevice>();
        for (int i = 1; i <= 2; i++) {
            WifiP2pDevice peer = new WifiP2pDevice();
            peer.deviceAddress = "02:00:00:00:00:0" + i;
            peer.deviceName = "peer" + i;
            peer.status = WifiP2pDevice.CONNECTED;
            peers.add(peer);
        }
        // Two CONNECTED devices. Their addresses only need to be distinct.
        RoomServer.updateDevices(new WifiP2pDeviceList(peers));
        // The two loopback source addresses count as two separate clients.
        for (String from : new String[] {"127.0.0.1", "127.0.0.2"}) {
            MediaHarness.await(() -> { // join the room once it listens
                try {
                    // A ConnectException means the room is not listening yet; await retries until
                    // the send connects.
                    ChatHarness.send(from, 4444, null);
                    return true;
                } catch (java.net.ConnectException notYet) {
                    return false;
                }
            });
        }
        // Both joins must be registered before picking, since the test expects the refusal only
        // with two members.
        MediaHarness.await(() -> RoomServer.clientCount() == 2);

        File root = Environment.getExternalStorageDirectory();
        // over.bin is one byte past 10485760, and exact.bin is exactly at it.
        sized(root, "over.bin", 10485761L);
        sized(root, "exact.bin", 10485760L);
        // Granted before the picker is built, so the picker lists at once without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class).setup().get();
        MediaHarness.pick(picker, "over.bin");
        // The file past the threshold gets the warning toast and no dialog.
        assertEquals(picker.getString(R.string.warning_large_file), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        MediaHarness.pick(picker, "exact.bin");
        // For the file at the threshold a dialog is shown instead; confirming it is what sets the
        // result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets posted work run, so the picker records its result.
        ChatHarness.idle();
        // The result intent carries the chosen path under "filePath".
        assertTrue(shadowOf(picker).getResultIntent().getStringExtra("filePath").endsWith("/exact.bin"));
    }

    @Test
    public void receiveTasksCancelledBeforeTheyListenEndQuietly() {
        ChatActivity chat = ChatHarness.open(null).get();
        // Each task is cancelled before it runs. The test only needs idling the looper to raise
        // nothing.
        new FileReceiver(chat, chat.handler).cancel(true);
        new ReceivedFileServer(chat, chat.handler).cancel(true);
        new MusicControlServer(chat).cancel(true);
        ChatHarness.idle();
    }

    @Test
    public void progressTextIsTheDoneShareOfTheSize() {
        // Type 6 with empty text from "Bob"; 2048 bytes shows as 2.00KB.
        Message file = new Message(6, "", null, "Bob");
        file.setFileSize(2048);
        assertEquals("0.00B/2.00KB", MediaFileUtils.formatTransferProgress(file));
        // Progress is a percentage: 50 of 2048 bytes is 1024 bytes, which shows as 1.00KB.
        file.setFileTransferProgress(50);
        assertEquals("1.00KB/2.00KB", MediaFileUtils.formatTransferProgress(file));
    }

    @Test
    public void recorderStartsOnFirstGrantRestartsAfterPauseAndClosesWhenDenied() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        ActivityController<RecordAudioActivity> screen = Robolectric.buildActivity(RecordAudioActivity.class).setup();
        RecordAudioActivity recorder = screen.get();
        // Without RECORD_AUDIO the first tap only asks (code 9). Recording starts in the grant
        // callback.
        recorder.recordButton.performClick();
        assertFalse(recorder.recording);
        assertEquals(9, shadowOf(recorder).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        recorder.onRequestPermissionsResult(9, new String[] {Manifest.permission.RECORD_AUDIO},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(recorder.recording);

        screen.pause().resume(); // the recorder is released while paused
        // After the pause and resume, one tap starts a new recording and the next tap stops it.
        recorder.recordButton.performClick();
        assertTrue(recorder.recording);
        recorder.recordButton.performClick();
        assertFalse(recorder.recording);

        // A fresh recorder: a denial in the callback finishes the activity.
        RecordAudioActivity denied = Robolectric.buildActivity(RecordAudioActivity.class).setup().get();
        denied.onRequestPermissionsResult(9, new String[] {Manifest.permission.RECORD_AUDIO},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(denied.isFinishing());
    }
}
