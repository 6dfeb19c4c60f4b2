/*
 * Sends a gallery image end to end from a client chat. The test writes a 64x64 red PNG into
 * external storage, registers fake gallery and camera apps, sends the image through the send-image
 * popup and reads it at the owner socket. It then relays the image back and checks the saved file,
 * the peer's row and the full-screen viewer. A second relay, using a name with parent segments,
 * checks where the file lands. Last, take-photo is checked: the CAMERA request (code 7) must come
 * before the capture intent (code 2).
 */
package com.pelvolix.privatetalk;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.pelvolix.privatetalk.Entities.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A gallery image reaches the peer's list and its viewer; take-photo asks for CAMERA first. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaImageTest {

    /**
     * Calls the listener of the most recently shown popup directly, so it must follow the click
     * that opened that popup.
     */
    private static void popupItem(int id) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
    }

    @Test
    public void galleryImageReachesPeerAndViewerAndPhotoAsksCameraFirst() throws Exception {
        File png = new File(Environment.getExternalStorageDirectory(), "DCIM/dot.png");
        png.getParentFile().mkdirs();
        // 64x64, so the width and height checks on the wire, the row and the viewer all trace back
        // to this bitmap.
        Bitmap dot = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        dot.eraseColor(0xFFFF0000);
        FileOutputStream out = new FileOutputStream(png);
        dot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Gives the pick and capture intents an app to resolve to.
        MediaHarness.installApp(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), "gallery");
        MediaHarness.installApp(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), "camera");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        // The owner socket listens before the chat opens, so the first send has somewhere to
        // connect.
        ServerSocket owner = MediaHarness.listen(4445);
        ChatActivity chat = MediaHarness.clientChat();

        // send image -> pick from gallery -> the gallery answers with the file
        shadowOf(chat).clickMenuItem(R.id.send_image);
        popupItem(R.id.pick_image);
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(1, pick.requestCode);
        // The gallery's answer is a file Uri pointing at the PNG written above.
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

        // Type 2, the same index that MediaRulesTest maps to the Picture folder.
        Message sent = MediaHarness.receive(owner, 2);
        assertEquals("dot.png", sent.getFileName());
        // Decoding the bytes shows that the message carries the image itself, still 64 pixels
        // wide.
        Bitmap wire = BitmapFactory.decodeByteArray(sent.getByteArray(), 0, sent.getByteArray().length);
        assertEquals(64, wire.getWidth());

        // the owner relays it; this device shows the peer's row and keeps the file
        MediaHarness.relay(sent);
        // Two messages: the one this device sent and the relayed one.
        MediaHarness.await(() -> chat.messages.size() == 2);
        File saved = MediaHarness.saved("Picture", "dot.png");
        assertTrue(saved.isFile());
        // Row 1 is the relayed peer message; row 0 is this device's own.
        ImageView image = (ImageView) ChatHarness.row(chat, 1).findViewById(R.id.image);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());
        // a name with parent segments is kept in the same folder
        sent.setFileName("../up.png");
        MediaHarness.relay(sent);
        MediaHarness.await(() -> chat.messages.size() == 3);
        // Only the last name segment counts: the file appears in Picture rather than one level
        // above it.
        assertTrue(MediaHarness.saved("Picture", "up.png").isFile());

        // tap -> full-screen viewer titled with the name
        image.performClick();
        // Takes the next queued start, so the image tap must be the last activity started before
        // it.
        Intent open = shadowOf(chat).getNextStartedActivity();
        ViewImageActivity viewer = Robolectric.buildActivity(ViewImageActivity.class, open).setup().get();
        assertEquals("dot.png", viewer.getTitle().toString());
        ImageView full = (ImageView) viewer.findViewById(R.id.fullscreen_content);
        assertEquals(64, ((BitmapDrawable) full.getDrawable()).getBitmap().getWidth());

        // take photo: CAMERA not granted yet -> asked (code 7) -> granted -> the camera is asked (code 2)
        shadowOf(chat).clickMenuItem(R.id.send_image);
        popupItem(R.id.take_photo);
        // Code 7 appears twice: as the permission request and as the system prompt's activity.
        // Taking the prompt here leaves the camera intent as the next started-for-result.
        assertEquals(7, shadowOf(chat).getLastRequestedPermission().requestCode);
        assertEquals(7, shadowOf(chat).getNextStartedActivityForResult().requestCode); // the system's prompt
        // The grant is recorded before the callback, so any permission check inside
        // onRequestPermissionsResult sees it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        chat.onRequestPermissionsResult(7, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(2, camera.requestCode);
        // Frees port 4445 for the next test that listens on it.
        owner.close();
    }
}
