/*
 * Plays the host with bare sockets against a real NearShareActivity in receive mode. Before each
 * test a server on 8888 waits for the receiver's announcement, which also shows the receiver is
 * up. A manifest is then written as one serialized object on one connection to 4450, and each
 * file's raw bytes follow on a fresh connection in manifest order. Results are read from the
 * receiver's list rows, its toasts and the files under MediaFileUtils.filesDir. After each test
 * the screen is destroyed and 8888 closed, so the next test can bind them again.
 */
package com.pelvolix.privatetalk.ShareFiles;

import static com.pelvolix.privatetalk.ShareFiles.ShareHarness.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.TextView;

import com.pelvolix.privatetalk.AppUtils;
import com.pelvolix.privatetalk.R;
import com.pelvolix.privatetalk.util.MediaFileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Rules of the receiving side, against a host played with plain sockets: the manifest on 4450
 * takes only the expected classes, progress moves in whole percent of the announced size, and each
 * file is saved under NearShare_Download/Files with the name from the manifest.
 */
@RunWith(RobolectricTestRunner.class)
public class NearShareRulesTest {
	/**
	 * Takes the place of the host's 8888 listener that the receiver announces itself to.
	 */
	private ServerSocket announcements;
	private ActivityController<NearShareActivity> screen;

	/** Opens the receiver screen as DeviceListFragment does and waits for its announcement on 8888. */
	@Before
	public void openReceiver() throws Exception {
		announcements = new ServerSocket(8888);
		// accept gives up after 20 s instead of hanging the run.
		announcements.setSoTimeout(20000);
		// Points the receiver's group owner address at loopback, where the 8888 listener waits.
		AppUtils.setGroupOwnerAddress(InetAddress.getLoopbackAddress());
		screen = Robolectric.buildActivity(NearShareActivity.class, new Intent().putExtra("isGroupOwner", false)).setup();
		// Blocks until the receiver connects; that connection carries nothing and is closed at
		// once.
		announcements.accept().close();
	}

	@After
	public void close() throws Exception {
		screen.pause().stop().destroy();
		announcements.close();
	}

	/**
	 * Each call opens a new connection, because the receiver takes the manifest and each file on
	 * separate connections.
	 */
	private static Socket connect() throws Exception {
		return new Socket(InetAddress.getLoopbackAddress(), 4450);
	}

	/**
	 * Writes exactly one object, which may be null or a list of anything, then closes so the
	 * receiver reaches the end of the stream.
	 */
	private static void sendManifest(Object list) throws Exception {
		Socket socket = connect();
		new ObjectOutputStream(socket.getOutputStream()).writeObject(list);
		socket.close();
	}

	@Test
	public void manifestWithForeignClassIsRejected() throws Exception {
		NearShareActivity receiver = screen.get();
		try {
			// A java.io.File inside the list is a class the manifest must refuse.
			sendManifest(new ArrayList<Object>(Arrays.asList(new File("a.txt"))));
		} catch (java.net.SocketException closedOnRefusal) {
			// the receiver may close as soon as it refuses the class, before the whole list is written
		}
		// Refusal must end the task with no rows and release 4450.
		waitFor("task ended", () -> receiver.receiveTask.getStatus() == AsyncTask.Status.FINISHED);
		assertEquals(0, rows(receiver));
		assertTrue(portFree(4450));
	}

	@Test
	public void nullManifestEndsTaskWithNotice() throws Exception {
		NearShareActivity receiver = screen.get();
		// A null object is read without error; the task must end normally, not cancelled, and show
		// the failed-receive notice.
		sendManifest(null);
		waitFor("task ended", () -> receiver.receiveTask.getStatus() == AsyncTask.Status.FINISHED);
		assertFalse("doInBackground threw", receiver.receiveTask.isCancelled());
		assertTrue(ShadowToast.showedToast(receiver.getString(R.string.near_share_receive_failed)));
	}

	@Test
	public void droppedConnectionIsReportedNotSaved() throws Exception {
		NearShareActivity receiver = screen.get();
		// A 1000-byte file is announced, then only 250 bytes are sent before the connection
		// closes.
		File notes = randomFile(tempDir(), "notes.txt", 1000);
		sendManifest(new ArrayList<>(Arrays.asList(new ShareItem(receiver, "*/*", Uri.fromFile(notes)))));
		Socket socket = connect();
		socket.getOutputStream().write(Files.readAllBytes(notes.toPath()), 0, 250);
		socket.close();
		waitFor("failure notice", () -> ShadowToast.showedToast(receiver.getString(R.string.near_share_receive_failed)));
		// 250 of 1000 bytes is 25 %, and the row keeps it; the saved notice must not appear for a
		// short file.
		assertEquals(25, progress(row(receiver, 0)));
		assertFalse(ShadowToast.showedToast(String.format(receiver.getString(R.string.saved_to_path), MediaFileUtils.filesDir)));
	}

	@Test
	public void nameWithParentSegmentsStaysInFilesFolder() throws Exception {
		NearShareActivity receiver = screen.get();
		File up = randomFile(tempDir(), "up.txt", 10);
		ShareItem item = new ShareItem(receiver, "*/*", Uri.fromFile(up));
		// ShareItem takes its name from the file, so reflection sets fileName to one with a parent
		// segment.
		Field name = ShareItem.class.getDeclaredField("fileName");
		name.setAccessible(true);
		name.set(item, "../up.txt");
		sendManifest(new ArrayList<>(Arrays.asList(item)));
		Socket socket = connect();
		socket.getOutputStream().write(Files.readAllBytes(up.toPath()));
		socket.close();
		waitFor("saved to", () -> ShadowToast.showedToast(
				String.format(receiver.getString(R.string.saved_to_path), MediaFileUtils.filesDir)));
		// The parent segment is dropped: nothing lands beside the Files folder, and the bytes land
		// as up.txt inside it. filesDir is joined by plain concatenation, so it ends with a
		// separator.
		assertFalse(new File(MediaFileUtils.filesDir + "../up.txt").exists());
		assertArrayEquals(Files.readAllBytes(up.toPath()), Files.readAllBytes(new File(MediaFileUtils.filesDir + "up.txt").toPath()));
	}

	@Test
	public void progressStepsAndSavedNames() throws Exception {
		NearShareActivity receiver = screen.get();
		File dir = tempDir();
		File notes = randomFile(dir, "notes.txt", 1000);
		File slides = randomFile(dir, "my slides.pdf", 10);
		ArrayList<ShareItem> items = new ArrayList<>();
		for (File f : new File[] { notes, slides })
			items.add(new ShareItem(receiver, "*/*", Uri.fromFile(f)));
		sendManifest(items);
		// Rows appear from the manifest alone, before any byte arrives, with names in list order
		// and 0 progress.
		waitFor("rows", () -> rows(receiver) == 2);
		assertEquals("notes.txt", name(row(receiver, 0)));
		assertEquals("my slides.pdf", name(row(receiver, 1)));
		assertEquals(0, progress(row(receiver, 0)));

		// one connection per file, raw bytes, in manifest order
		byte[] bytes = Files.readAllBytes(notes.toPath());
		Socket socket = connect();
		OutputStream out = socket.getOutputStream();
		// flush pushes the first 250 bytes out, so the receiver can report them before the rest is
		// written.
		out.write(bytes, 0, 250);
		out.flush();
		waitFor("25 %", () -> progress(row(receiver, 0)) == 25);
		// 200 ms more without data shows that progress holds at 25 rather than creeping.
		Thread.sleep(200);
		assertEquals(25, progress(row(receiver, 0)));
		// The status line shows the bytes received over the announced size, each with two decimals
		// and a B suffix.
		assertEquals("250.00B/1000.00B", ((TextView) row(receiver, 0).findViewById(R.id.progress_status)).getText().toString());
		out.write(bytes, 250, 750);
		socket.close();
		waitFor("100 %", () -> progress(row(receiver, 0)) == 100);
		// The saved notice is still absent after the first file; it is expected once the second
		// and last file is done.
		assertFalse(ShadowToast.showedToast(String.format(receiver.getString(R.string.saved_to_path), MediaFileUtils.filesDir)));

		socket = connect();
		socket.getOutputStream().write(Files.readAllBytes(slides.toPath()));
		socket.close();
		waitFor("saved to", () -> ShadowToast.showedToast(
				String.format(receiver.getString(R.string.saved_to_path), MediaFileUtils.filesDir)));
		// Each item's path is the Files folder plus the original name, spaces kept, and each saved
		// file matches its source byte for byte.
		for (int i = 0; i < 2; i++) {
			File source = i == 0 ? notes : slides;
			String path = MediaFileUtils.filesDir + source.getName();
			assertEquals(path, ((ShareItem) receiver.items.get(i)).getFilePath());
			assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(new File(path).toPath()));
		}
	}
}
