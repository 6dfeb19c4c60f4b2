/*
 * Sends a camcorder clip end to end from a client chat. A 5000-byte file is written under DCIM, a
 * camcorder app is registered and CAMERA is granted in advance, so send-video goes straight to
 * capture (code 4). The type-3 message read at the owner is relayed back and saved under Video,
 * byte for byte. The row's play button then opens PlayVideoActivity, which starts the saved file.
 */
package com.pelvolix.privatetalk;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.VideoView;

import com.pelvolix.privatetalk.Entities.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A clip from the camcorder reaches the peer as a video row whose play button opens the video screen. */
@RunWith(RobolectricTestRunner.class)
public class MediaVideoTest {

    @Test
    public void recordedVideoReachesPeerAndPlays() throws Exception {
        File clip = new File(Environment.getExternalStorageDirectory(), "DCIM/clip.mp4");
        clip.getParentFile().mkdirs();
        byte[] bytes = new byte[5000];
        // One nonzero byte, so the byte comparisons below can't match a zero-filled buffer.
        bytes[100] = 7;
        Files.write(clip.toPath(), bytes);
        MediaHarness.installApp(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), "camcorder");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        // Granted up front, so no permission request comes before the capture intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ServerSocket owner = MediaHarness.listen(4445);
        ChatActivity chat = MediaHarness.clientChat();

        shadowOf(chat).clickMenuItem(R.id.send_video);
        ShadowActivity.IntentForResult record = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, record.intent.getAction());
        assertEquals(4, record.requestCode);
        shadowOf(chat).receiveResult(record.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));

        // Type 3 is the index MediaRulesTest maps to the Video folder.
        Message sent = MediaHarness.receive(owner, 3);
        assertEquals("clip.mp4", sent.getFileName());
        // The whole clip travels inside the message as its byte array.
        assertArrayEquals(bytes, sent.getByteArray());

        MediaHarness.relay(sent);
        MediaHarness.await(() -> chat.messages.size() == 2);
        File saved = MediaHarness.saved("Video", "clip.mp4");
        // The received copy matches the original byte for byte.
        assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
        View play = ChatHarness.row(chat, 1).findViewById(R.id.buttonPlayVideo);
        assertEquals(View.VISIBLE, play.getVisibility());

        play.performClick();
        Intent open = shadowOf(chat).getNextStartedActivity();
        PlayVideoActivity screen = Robolectric.buildActivity(PlayVideoActivity.class, open).setup().get();
        VideoView video = (VideoView) screen.findViewById(R.id.videoPlayer);
        // The player is given the saved copy's absolute path, not the DCIM source.
        assertEquals(saved.getAbsolutePath(), shadowOf(video).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        // Frees port 4445.
        owner.close();
    }
}
