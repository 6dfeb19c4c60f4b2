/*
 * Records a voice note and sends it end to end from a client chat. send-audio opens
 * RecordAudioActivity for result (code 3), and the test presses record, stop, play and OK. The
 * result is fed back to the chat, and the type-4 message read at the owner is relayed back. The
 * test then checks the saved Audio file and that the row's play button re-enables. Every
 * MediaPlayer created must end released, whether playback completes or prepare fails.
 */
package com.pelvolix.privatetalk;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.view.View;

import com.pelvolix.privatetalk.Entities.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Record, stop, play back, OK -> the peer shows a voice row that plays. */
@RunWith(RobolectricTestRunner.class)
public class MediaVoiceTest {

    private static void playable(String path) {
        // Registers a 1000 ms clip with no preparation delay, so ShadowMediaPlayer can prepare
        // this path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void recordedVoiceReachesPeerAndPlays() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ServerSocket owner = MediaHarness.listen(4445);
        ChatActivity chat = MediaHarness.clientChat();

        shadowOf(chat).clickMenuItem(R.id.send_audio);
        ShadowActivity.IntentForResult request = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(3, request.requestCode);
        RecordAudioActivity recorder = Robolectric.buildActivity(RecordAudioActivity.class, request.intent).setup().get();
        // OK stays hidden until something has been recorded.
        assertEquals(View.GONE, recorder.okButton.getVisibility());

        recorder.recordButton.performClick();
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder.recorder).getState());
        // The recorder writes to the activity's outputPath, which the file write below relies on.
        assertEquals(recorder.outputPath, shadowOf(recorder.recorder).getOutputPath());
        // the microphone's bytes, which the host's recorder does not write
        byte[] voice = new byte[3000];
        voice[9] = 5;
        Files.write(new File(recorder.outputPath).toPath(), voice);
        // The second tap stops recording and shows the play button.
        recorder.recordButton.performClick();
        assertFalse(recorder.recording);
        assertEquals(View.VISIBLE, recorder.playButton.getVisibility());

        // Must be registered before the play tap, or preparing the file fails.
        playable(recorder.outputPath);
        recorder.playButton.performClick();
        assertTrue(recorder.player.isPlaying());
        recorder.okButton.performClick();
        assertTrue(recorder.isFinishing());
        // Hands the recorder's own result code and intent back to the chat, as a real activity
        // result would.
        shadowOf(chat).receiveResult(request.intent, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());

        Message sent = MediaHarness.receive(owner, 4);
        assertArrayEquals(voice, sent.getByteArray());

        MediaHarness.relay(sent);
        MediaHarness.await(() -> chat.messages.size() == 2);
        // The received file keeps the recorder's file name.
        File saved = MediaHarness.saved("Audio", new File(recorder.outputPath).getName());
        assertArrayEquals(voice, Files.readAllBytes(saved.toPath()));
        View play = ChatHarness.row(chat, 1).findViewById(R.id.playAudio);
        assertEquals(View.VISIBLE, play.getVisibility());
        playable(saved.getAbsolutePath());
        List<MediaPlayer> players = new ArrayList<>();
        // Collects every MediaPlayer created from here on, so all of them can be checked at the
        // end.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        play.performClick();
        assertFalse(play.isEnabled()); // disabled while it plays
        // One second of looper time covers the 1000 ms clip, so completion re-enables the button.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(play.isEnabled());
        // each player is released once it completes, or when the file fails to prepare
        ShadowMediaPlayer.addException(DataSource.toDataSource(saved.getAbsolutePath()), new IOException());
        play.performClick();
        assertTrue(play.isEnabled());
        // One player per tap: the completed one and the failed one.
        assertEquals(2, players.size());
        for (MediaPlayer player : players)
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        owner.close();
    }
}
