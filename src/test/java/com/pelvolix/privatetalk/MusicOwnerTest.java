/*
 * Runs the owner side end to end. A song and a text file are written to shared storage, and the
 * client device's ports 4446 and 4449 are bound here so the owner's sends land in them. RoomServer
 * is started and one connected peer joins on 4444. The menu opens MusicBrowserActivity, and its
 * result is fed back to ChatActivity, which must then send the song, send a play code and start
 * its own player. Each button is then checked twice: by the code read from 4449 and by the owner's
 * own player state.
 */
package com.pelvolix.privatetalk;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.os.Environment;
import android.view.View;
import android.widget.SeekBar;

import com.pelvolix.privatetalk.Entities.Message;
import com.pelvolix.privatetalk.Entities.MusicControlMessage;
import com.pelvolix.privatetalk.net.RoomServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import static com.pelvolix.privatetalk.ChatHarness.await;
import static com.pelvolix.privatetalk.ChatHarness.receive;
import static com.pelvolix.privatetalk.MusicHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Group music, owner side: the group owner picks a song in the music browser, sends it to a client and drives the group's player. */
@RunWith(RobolectricTestRunner.class)
public class MusicOwnerTest {

    @Test
    public void ownerPicksSongSendsItAndDrivesThePlayers() throws Exception {
        // Lets the browser read the files on external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File storage = Environment.getExternalStorageDirectory();
        File folder = new File(storage, "Party");
        folder.mkdirs();
        // 300000 bytes with one marked byte, compared in full once sent.
        byte[] bytes = new byte[300000];
        bytes[7] = 42;
        File song = new File(folder, "song.mp3");
        Files.write(song.toPath(), bytes);
        // A non-audio file in the same folder; the browser must leave it out, which the row count
        // of one checks.
        Files.write(new File(folder, "notes.txt").toPath(), "notes".getBytes());
        // 185000 ms gives the owner's player a 3:05 track.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(185000, 0));

        // the owner's chat and room; the client device listens on 4446/4449 and joins on 4444
        ServerSocket clientMessages = MusicHarness.listen(4446);
        ServerSocket clientControls = MusicHarness.listen(4449);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("isGroupOwner", true)).setup().get();
        new RoomServer(chat.getApplicationContext()).start();
        WifiP2pDevice peer = new WifiP2pDevice();
        peer.deviceAddress = "02:00:00:00:00:01";
        peer.status = WifiP2pDevice.CONNECTED;
        // RoomServer is given a list with one CONNECTED peer before the join below.
        RoomServer.updateDevices(new WifiP2pDeviceList(new ArrayList<WifiP2pDevice>(Collections.singletonList(peer))));
        // Each poll opens a connection to 4444 and holds it 50 ms. A refused connection only means
        // the room is not listening yet, and the loop ends once the room counts one client.
        await(() -> {
            try (Socket join = new Socket(InetAddress.getLoopbackAddress(), 4444)) {
                Thread.sleep(50);
            } catch (java.io.IOException notYet) {
            }
            return RoomServer.clientCount() == 1;
        });

        // menu "play music for the group" opens the browser
        shadowOf(chat).clickMenuItem(R.id.group_play_music);
        ShadowActivity.IntentForResult request = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(MusicBrowserActivity.class.getName(), request.intent.getComponent().getClassName());
        // The browser is started for a result with request code 7; receiveResult below hands the
        // result back for that same request.
        assertEquals(7, request.requestCode);

        // browse: storage -> Party (only song.mp3 listed) -> back -> Party -> song.mp3
        MusicBrowserActivity browser = Robolectric.buildActivity(MusicBrowserActivity.class, request.intent).setup().get();
        // The browser opens at an empty current path whose row to tap is the storage directory.
        tap(browser, "", storage.getAbsolutePath());
        tap(browser, storage.getAbsolutePath(), "Party");
        // Waits for Party's listing to load before counting, since tap only waited for the folder
        // it tapped in.
        await(() -> !browser.adapter.loading);
        assertEquals(1, browser.adapter.getCount());
        // Back returns to the storage listing, and tapping Party there again shows that it did.
        browser.onBackPressed();
        tap(browser, storage.getAbsolutePath(), "Party");
        tap(browser, folder.getAbsolutePath(), "song.mp3");
        // Picking a file ends the browser with RESULT_OK and the file's absolute path under
        // filePath.
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        Intent result = shadowOf(browser).getResultIntent();
        assertEquals(song.getAbsolutePath(), result.getStringExtra("filePath"));

        // the song goes to the client on 4446, then "play" on 4449; the owner plays it too
        shadowOf(chat).receiveResult(request.intent, Activity.RESULT_OK, result);
        // The song arrives first on 4446 as a type-8 message with its name and full bytes. Then
        // play code 32897 arrives on 4449 with the owner's absolute path.
        Message sent = (Message) receive(clientMessages);
        assertEquals(8, sent.getmType());
        assertEquals("song.mp3", sent.getFileName());
        assertArrayEquals(bytes, sent.getByteArray());
        MusicControlMessage play = (MusicControlMessage) receive(clientControls);
        assertEquals(32897, play.getState());
        assertEquals(song.getAbsolutePath(), play.getFilePath());
        // Each poll advances the looper 50 ms, so the owner's posted start can run.
        await(() -> { idle(50); return chat.mediaPlayer != null && chat.mediaPlayer.isPlaying(); });
        assertEquals(View.VISIBLE, chat.controllers.getVisibility());

        // pause pauses the owner and the client, and stays paused after the owner's own echo
        chat.playPauseButton.performClick();
        assertEquals(32898, ((MusicControlMessage) receive(clientControls)).getState());
        idle(300);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(chat.mediaPlayer).getState());
        chat.playPauseButton.performClick();
        assertEquals(32899, ((MusicControlMessage) receive(clientControls)).getState());
        idle(300);
        assertTrue(chat.mediaPlayer.isPlaying());

        // seek to 1:00 moves both
        SeekBar.OnSeekBarChangeListener seek = shadowOf(chat.seekBar).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(chat.seekBar);
        seek.onProgressChanged(chat.seekBar, 60000, true);
        seek.onStopTrackingTouch(chat.seekBar);
        MusicControlMessage moved = (MusicControlMessage) receive(clientControls);
        assertEquals(32904, moved.getState());
        assertEquals(60000, moved.getProgress());
        idle(300);
        // After the seek to 60000 and 300 ms more of playback the position should be 60300, within
        // 300 ms either way.
        assertEquals(60300, chat.mediaPlayer.getCurrentPosition(), 300);

        // stop hides both panels
        chat.findViewById(R.id.power_off).performClick();
        // power_off sends stop code 32903; the owner then hides its panel and drops its player.
        assertEquals(32903, ((MusicControlMessage) receive(clientControls)).getState());
        idle(300);
        assertEquals(View.GONE, chat.controllers.getVisibility());
        assertNull(chat.mediaPlayer);
    }

    /** Taps the row named name once the list of path has loaded. */
    private static void tap(MusicBrowserActivity browser, String path, String name) throws Exception {
        // Waits until loading has ended and the browser's shared current path is the expected
        // folder, so a stale listing is never tapped.
        await(() -> !browser.adapter.loading && path.equals(com.pelvolix.privatetalk.media.BrowserState.currentPath));
        for (int i = 0; i < browser.adapter.getCount(); i++) {
            if (name.equals(browser.adapter.itemAt(i).name)) {
                // The click carries a null view, position i and id i to the list's click listener.
                browser.listView.performItemClick(null, i, i);
                return;
            }
        }
        // Fails with the folder named when the row is missing.
        throw new AssertionError(name + " not listed in " + path);
    }
}
