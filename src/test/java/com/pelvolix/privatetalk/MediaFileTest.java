/*
 * Sends two files from a client chat through the file picker. The 2 KB file travels inside the
 * chat message on port 4445 and is saved under Files after the test relays it back. The 12 MB file
 * is announced by a message without bytes, and its content then streams on a separate connection
 * to port 4447. The test reads that stream on its own thread while the row's progress reaches 100.
 */
package com.pelvolix.privatetalk;

import android.Manifest;
import android.app.AlertDialog;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvolix.privatetalk.Entities.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Random;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A small file goes inline and is saved under Files; a 12 MB file follows on its own connection with progress. */
@RunWith(RobolectricTestRunner.class)
public class MediaFileTest {

    /** Menu "send file" -> picker -> Download -> name -> Yes -> the chat gets the result. */
    private static void sendFile(ChatActivity chat, String name) {
        // Order matters: the picker is built from the chat's request intent, the folder is opened
        // before the file, and the confirming Yes sets the picker's result before it is handed
        // back.
        shadowOf(chat).clickMenuItem(R.id.send_file);
        ShadowActivity.IntentForResult request = shadowOf(chat).getNextStartedActivityForResult();
        // The file picker must be started for a result with code 5; receiveResult pairs the answer
        // with this intent.
        assertEquals(5, request.requestCode);
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, request.intent).setup().get();
        MediaHarness.pick(picker, "Download");
        MediaHarness.pick(picker, name);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ChatHarness.idle();
        shadowOf(chat).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void smallFileInlineAndLargeFileOnItsOwnConnection() throws Exception {
        // The permission lets the picker list external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File folder = new File(Environment.getExternalStorageDirectory(), "Download");
        folder.mkdirs();
        byte[] small = new byte[2048];
        // 12 << 20 is 12,582,912 bytes. The fixed seeds make the contents the same on every run,
        // so a byte-for-byte comparison is meaningful.
        byte[] large = new byte[12 << 20];
        new Random(1).nextBytes(small);
        new Random(2).nextBytes(large);
        Files.write(new File(folder, "small.bin").toPath(), small);
        Files.write(new File(folder, "large.bin").toPath(), large);
        ServerSocket owner = MediaHarness.listen(4445);
        ServerSocket ownerFiles = MediaHarness.listen(4447);
        ChatActivity chat = MediaHarness.clientChat();

        sendFile(chat, "small.bin");
        Message inline = MediaHarness.receive(owner, 5);
        // An inline message carries the whole file in its byte array.
        assertArrayEquals(small, inline.getByteArray());
        MediaHarness.relay(inline);
        MediaHarness.await(() -> chat.messages.size() == 2);
        assertArrayEquals(small, Files.readAllBytes(MediaHarness.saved("Files", "small.bin").toPath()));
        // The received row shows the saved file's name, and the file on disk matches byte for
        // byte.
        assertEquals("small.bin", ((TextView) ChatHarness.row(chat, 1).findViewById(R.id.fileSaved)).getText().toString());

        sendFile(chat, "large.bin");
        Message announced = MediaHarness.receive(owner, 6);
        // The large file's announcement has no bytes, only its size; the content follows on port
        // 4447.
        assertNull(announced.getByteArray());
        assertEquals(large.length, announced.getFileSize());
        ByteArrayOutputStream upload = new ByteArrayOutputStream();
        // Reading on another thread keeps the app's upload moving once socket buffers fill while
        // the test thread waits. The copy ends when the app closes its side of the connection.
        Thread reader = new Thread(() -> {
            try (Socket socket = ownerFiles.accept(); InputStream in = socket.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) upload.write(buffer, 0, n);
            } catch (Exception e) {
                // An exception here ends only this thread and is not passed to the test; it shows
                // up as a failed wait or a failed comparison.
                throw new RuntimeException(e);
            }
        });
        reader.start();
        // The client's own large-file message is the third one, after the sent and echoed small
        // file.
        MediaHarness.await(() -> chat.messages.size() == 3);
        Message mine = chat.messages.get(2);
        // Both conditions are needed: the reader being finished means the stream was closed, and
        // progress 100 means the row has finished updating.
        MediaHarness.await(() -> !reader.isAlive() && mine.getFileTransferProgress() == 100);
        assertArrayEquals(large, upload.toByteArray());
        View row = ChatHarness.row(chat, 2);
        assertEquals(100, ((ProgressBar) row.findViewById(R.id.progress_bar)).getProgress());
        // 12,582,912 bytes divided by 1024 twice gives 12.00, shown as sent and total.
        assertEquals("12.00MB/12.00MB", ((TextView) row.findViewById(R.id.progress_status)).getText().toString());
        // The attachment icon becomes clickable once the transfer is complete.
        assertTrue(row.findViewById(R.id.file_attached_icon).hasOnClickListeners());
        owner.close();
        ownerFiles.close();
    }
}
