/*
 * Runs two real NearShareActivity screens in one JVM. The host is opened with a share intent, and
 * the receiver is opened as a non-owner. WifiDirectShadow supplies the peer list, this device's
 * name and a record of Wi-Fi Direct calls. The host renames itself with a share prefix and listens
 * on 8888; the receiver announces itself there and takes the files on 4450. Checks read rows and
 * progress on both screens, toasts and saved files, and which ports and ShareQueue busy flag are
 * held after Back.
 */
package com.pelvolix.privatetalk.ShareFiles;

import static com.pelvolix.privatetalk.ShareFiles.ShareHarness.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;

import com.pelvolix.privatetalk.R;
import com.pelvolix.privatetalk.util.DeviceInfo;
import com.pelvolix.privatetalk.util.MediaFileUtils;
import com.pelvolix.privatetalk.util.ShareQueue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import wifidirect.WifiDirectShadow;

/**
 * File sharing. Both roles fit in one JVM without a port clash (the host listens on 8888, the
 * receiver on 4450), so the tests run the host screen and the receiver screen together.
 */
@RunWith(RobolectricTestRunner.class)
public class NearShareTest {
	/**
	 * Every opened screen is kept here so closeScreens tears it down even when a test fails,
	 * freeing its ports.
	 */
	private final List<ActivityController<NearShareActivity>> screens = new ArrayList<>();

	@After
	public void closeScreens() {
		for (ActivityController<NearShareActivity> screen : screens)
			screen.pause().stop().destroy();
	}

	private NearShareActivity open(Intent intent) {
		ActivityController<NearShareActivity> screen = Robolectric.buildActivity(NearShareActivity.class, intent).setup();
		screens.add(screen);
		return screen.get();
	}

	/** The intent DeviceListFragment.onActivityResult sends after "share file". */
	private static Intent shareIntent(File... files) {
		ArrayList<Uri> uris = new ArrayList<>();
		for (File f : files)
			uris.add(Uri.fromFile(f));
		// SEND_MULTIPLE with the file URIs under EXTRA_STREAM, the from_nearshare flag and a type
		// matching any file.
		Intent intent = new Intent("android.intent.action.SEND_MULTIPLE");
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		intent.putExtra("from_nearshare", true);
		intent.setType("*/*");
		return intent;
	}

	/**
	 * True only when the screen lists exactly n rows and every row shows 100 %.
	 */
	private static boolean allDone(NearShareActivity screen, int n) {
		if (rows(screen) != n)
			return false;
		for (int i = 0; i < n; i++)
			if (progress(row(screen, i)) != 100)
				return false;
		return true;
	}

	@Test
	public void hostSendsThreeFilesAndReceiverOpensOne() throws Exception {
		// One connected peer named Receiver, so the host can name who joined.
		WifiDirectShadow.addPeer("Receiver", "02:00:00:00:00:02", false, WifiP2pDevice.CONNECTED);
		File dir = tempDir();
		// Sizes of 1 byte, 102400 bytes and 3145728 bytes; the 0-byte file is shared third among
		// the URIs.
		File[] files = { randomFile(dir, "one.txt", 1), randomFile(dir, "report.pdf", 100 * 1024),
				randomFile(dir, "archive.zip", 3 * 1024 * 1024) };
		File empty = randomFile(dir, "empty.dat", 0);

		NearShareActivity host = open(shareIntent(files[0], files[1], empty, files[2]));
		String shareName = "[SHARE]" + DeviceInfo.getInstance(host).getDeviceName();
		// The host's device name becomes "[SHARE]" followed by the usual name, both on the screen
		// and in the radio shadow.
		waitFor("host renamed", () -> host.thisDevice != null && shareName.equals(host.thisDevice.deviceName));
		assertEquals(shareName, WifiDirectShadow.thisDevice().deviceName);
		assertEquals("the empty file is dropped", 3, rows(host));

		NearShareActivity receiver = open(new Intent().putExtra("isGroupOwner", false));
		String saved = String.format(host.getString(R.string.saved_to_path), MediaFileUtils.filesDir);
		// Done means the receiver's saved notice was shown and both screens list three rows at 100
		// %.
		waitFor("transfer", () -> ShadowToast.showedToast(saved) && allDone(receiver, 3) && allDone(host, 3));
		// The join notice is the peer's name in quotes followed by the came_into_room text.
		assertTrue(ShadowToast.showedToast("\"Receiver\"" + host.getString(R.string.came_into_room)));
		// Rows and saved files follow the shared order with the empty file left out, and every
		// byte must match.
		for (int i = 0; i < 3; i++) {
			assertEquals(files[i].getName(), name(row(receiver, i)));
			File got = new File(MediaFileUtils.filesDir + files[i].getName());
			assertArrayEquals(Files.readAllBytes(files[i].toPath()), Files.readAllBytes(got.toPath()));
		}

		// a finished row's icon opens the received file with its type
		Uri received = Uri.fromFile(new File(MediaFileUtils.filesDir + "one.txt"));
		ResolveInfo viewer = new ResolveInfo();
		viewer.activityInfo = new ActivityInfo();
		viewer.activityInfo.packageName = "viewer";
		viewer.activityInfo.name = "viewer.Viewer";
		shadowOf(receiver.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW)
				.addCategory(Intent.CATEGORY_DEFAULT).setDataAndType(received, "text/*"), viewer);
		row(receiver, 0).findViewById(R.id.file_attached_icon).performClick();
		Intent opened = shadowOf(receiver).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(received, opened.getData());
		assertEquals("text/*", opened.getType());
	}

	@Test
	public void joinAndLeaveNoticesThenBackFreesPorts() throws Exception {
		WifiP2pDevice peer = WifiDirectShadow.addPeer("Receiver", "02:00:00:00:00:02", false, WifiP2pDevice.CONNECTED);
		NearShareActivity host = open(shareIntent(randomFile(tempDir(), "one.txt", 1)));
		// ShareQueue is a shared singleton; an open share screen must mark it busy.
		assertTrue(ShareQueue.getInstance(host).busy);

		// the other device announces itself on 8888 (connect and close, no payload)
		String joined = "\"Receiver\"" + host.getString(R.string.came_into_room);
		// The peer's announcement is only a connection that closes; each poll tries again until
		// 8888 accepts and the notice shows.
		waitFor("join notice", () -> {
			try {
				new Socket("127.0.0.1", 8888).close();
			} catch (IOException e) {
				// not listening yet
			}
			return ShadowToast.showedToast(joined);
		});

		// it leaves the group: the radio reports it no longer connected
		peer.status = WifiP2pDevice.AVAILABLE;
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
		String left = "\"Receiver\"" + host.getString(R.string.left_room);
		waitFor("leave notice", () -> ShadowToast.showedToast(left));

		// Back must finish the host, free 8888 and call removeGroup, leaving the queue no longer
		// busy.
		host.onBackPressed();
		assertTrue(host.isFinishing());
		waitFor("8888 freed", () -> portFree(8888));
		assertTrue(WifiDirectShadow.calls().contains("removeGroup"));
		// The call just before the last removeGroup must put the plain device name back.
		List<String> calls = WifiDirectShadow.calls();
		assertEquals("setDeviceName:" + DeviceInfo.getInstance(host).getDeviceName(),
				calls.get(calls.lastIndexOf("removeGroup") - 1));
		assertTrue(!ShareQueue.getInstance(host).busy);

		// a receiver waiting for files holds 4450 until Back
		NearShareActivity receiver = open(new Intent().putExtra("isGroupOwner", false));
		assertTrue(ShareQueue.getInstance(host).busy);
		// serverSocket is set once 4450 is bound; Back must close it and clear the busy flag.
		waitFor("4450 bound", () -> receiver.receiveTask.serverSocket != null);
		receiver.onBackPressed();
		waitFor("4450 freed", () -> portFree(4450));
		assertTrue(!ShareQueue.getInstance(host).busy);
	}
}
