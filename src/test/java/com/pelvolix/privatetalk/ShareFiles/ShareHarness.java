/*
 * Static helpers for the near-share tests: polling a condition while draining Robolectric's main
 * looper, writing files of seeded random bytes, reading rows of an activity's share list, and
 * probing whether a TCP port can be bound.
 */
package com.pelvolix.privatetalk.ShareFiles;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvolix.privatetalk.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.Callable;

/** Small helpers shared by the near-share tests (waiting, rows, files, ports). */
final class ShareHarness {
	private ShareHarness() {
	}

	/** Runs the main looper until the condition holds (the tasks run on real threads). */
	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// Each pass checks the condition, fails with the given label once 30 s have passed, then
		// sleeps 20 ms and runs main-thread work that background threads posted, so their results
		// get delivered.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static File randomFile(File dir, String name, int size) throws IOException {
		byte[] bytes = new byte[size];
		// Seeding with the size makes the content repeatable: two files of the same size get
		// identical bytes, whatever their names.
		new Random(size).nextBytes(bytes);
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(bytes);
		out.close();
		return f;
	}

	static File tempDir() throws IOException {
		return Files.createTempDirectory("share-src").toFile();
	}

	static View row(NearShareActivity activity, int i) {
		ListView list = (ListView) activity.findViewById(R.id.share_list);
		// Builds the row fresh from the adapter with no recycled view, so it shows the adapter's
		// data at call time rather than what the ListView laid out.
		return list.getAdapter().getView(i, null, list);
	}

	static int rows(NearShareActivity activity) {
		return ((ListView) activity.findViewById(R.id.share_list)).getAdapter().getCount();
	}

	static String name(View row) {
		return ((TextView) row.findViewById(R.id.fileSaved)).getText().toString();
	}

	static int progress(View row) {
		return ((ProgressBar) row.findViewById(R.id.progress_bar)).getProgress();
	}

	static boolean portFree(int port) {
		try {
			// Binding and closing at once only shows the port was free at that moment.
			new ServerSocket(port).close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
