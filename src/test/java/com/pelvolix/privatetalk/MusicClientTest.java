/*
 * Acts as the group owner against a client's real ChatActivity and MessageService. First it makes
 * sure ports 4446 and 4449 are free, then starts both components as a non-owner. It then writes
 * serialized objects to those ports the way the owner's device would. The fake player accepts the
 * song only once it is saved in full. Each later control code is checked by waiting on the player
 * or panel view it should change. The song goes on 4446 before the play code on 4449, and the play
 * code carries the owner's path, not the client's saved one.
 */
package com.pelvolix.privatetalk;

import android.content.Intent;
import android.view.View;

import com.pelvolix.privatetalk.Entities.Message;
import com.pelvolix.privatetalk.Entities.MusicControlMessage;
import com.pelvolix.privatetalk.util.MediaFileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import static com.pelvolix.privatetalk.ChatHarness.await;
import static com.pelvolix.privatetalk.MusicHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Group music, client side: the owner's song and control codes arrive on 4446/4449; the client saves, plays and follows. */
@RunWith(RobolectricTestRunner.class)
public class MusicClientTest {

    @Test
    public void clientSavesSongPlaysItAndFollowsTheOwner() throws Exception {
        // Binding and closing at once only waits out any other run still holding the port, so the
        // service started below can bind it.
        MusicHarness.listen(4446).close();
        MusicHarness.listen(4449).close();
        Intent role = new Intent().putExtra("isGroupOwner", false);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, role).setup().get();
        Robolectric.buildService(MessageService.class, role).create().startCommand(0, 1);

        // as on a phone, a file can be played only once it is saved whole
        byte[] bytes = new byte[3 * 1024 * 1024];
        // One non-zero byte, so the byte-for-byte check below compares more than a zeroed buffer.
        bytes[9] = 7;
        // The client's own save location for a type-8 message named song.mp3; the player must be
        // pointed here, not at the owner's path.
        String saved = MediaFileUtils.buildOutputPath(8, "song.mp3");
        // Media info exists only for the saved path, and only while the file on disk holds the
        // full 3 * 1024 * 1024 = 3145728 bytes. For anything else the provider returns null, so a
        // half-written file has no media info. 180000 ms makes a 3:00 track.
        ShadowMediaPlayer.setMediaInfoProvider(source ->
                source.equals(DataSource.toDataSource(saved)) && new File(saved).length() == bytes.length
                        ? new ShadowMediaPlayer.MediaInfo(180000, 0) : null);

        // the owner's SendMessageTask: the song on 4446, then "play" on 4449
        Message song = new Message(8, "", bytes, "owner");
        song.setFileName("song.mp3");
        song.setFilePath("/storage/owner/Music/song.mp3");
        send(4446, song);
        // a control connection that drops and a chat message on the control port are passed over
        ChatHarness.send("127.0.0.1", 4449, null);
        try {
            send(4449, new Message(1, "hi", null, "owner"));
        } catch (java.net.SocketException closedOnRefusal) {
            // the control server may close as soon as it refuses the class, before the message is all written
        }
        // The play code names the owner's path; the asserts below check that the client played its
        // saved copy instead.
        send(4449, control(32897, "/storage/owner/Music/song.mp3", 0));
        await(() -> chat.mediaPlayer != null);
        assertTrue(saved.contains("NearShare_Download/Audio/"));
        assertArrayEquals(bytes, Files.readAllBytes(new File(saved).toPath()));
        assertEquals(View.VISIBLE, chat.controllers.getVisibility());
        assertTrue(chat.mediaPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(saved), shadowOf(chat.mediaPlayer).getDataSource());

        // pause, resume, seek to 1:00 (labels advance), stop
        send(4449, control(32898, null, 0));
        await(() -> !chat.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_play_arrow_black, icon(chat.playPauseButton));
        send(4449, control(32899, null, 0));
        await(() -> chat.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_pause_black, icon(chat.playPauseButton));
        send(4449, control(32904, null, 60000));
        // After a seek to 60000 ms the bar and start label read 1:00. Advancing the main looper
        // 2000 ms must move the label to 1:02, so the label keeps updating while the track plays.
        await(() -> chat.seekBar.getProgress() == 60000);
        assertEquals("1:00", chat.startTimeText.getText().toString());
        idle(2000);
        await(() -> "1:02".equals(chat.startTimeText.getText().toString()));
        send(4449, control(32903, null, 0));
        await(() -> chat.controllers.getVisibility() == View.GONE);
        // Stop also drops the player, leaving the field null.
        assertEquals(null, chat.mediaPlayer);
    }

    /**
     * Builds a control message from a code, an optional path and a progress in milliseconds; only
     * the seek code uses the progress here.
     */
    private static MusicControlMessage control(int state, String path, int progress) {
        MusicControlMessage message = new MusicControlMessage();
        message.setState(state);
        message.setFilePath(path);
        message.setProgress(progress);
        return message;
    }
}
