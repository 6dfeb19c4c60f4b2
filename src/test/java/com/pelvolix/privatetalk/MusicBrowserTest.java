/*
 * Checks which rows the music browser lists and how navigation moves through
 * BrowserState.currentPath. Hidden entries and non-audio files are left out, and folders come
 * before audio files, each group sorted by name. Listing finishes asynchronously, so each step
 * waits for the adapter's loading flag to clear before reading rows. A second test checks that a
 * missing storage permission is requested and that a denial closes the browser.
 */
package com.pelvolix.privatetalk;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.pelvolix.privatetalk.media.BrowserState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.pelvolix.privatetalk.ChatHarness.await;
import static com.pelvolix.privatetalk.MusicHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Rules of the music browser: which rows a folder lists, where taps, keys and Back lead, and the storage permission. */
@RunWith(RobolectricTestRunner.class)
public class MusicBrowserTest {

    @Test
    public void listsFoldersThenAudioAndBackWalksUpToTheRootAndOut() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File storage = Environment.getExternalStorageDirectory();
        // The dot entries and the txt and jpg files are seeded so their absence can be checked;
        // a.WAV shows that an uppercase extension still counts as audio.
        for (String dir : new String[]{"b_dir", "A_dir/inner", ".hidden"})
            new File(storage, dir).mkdirs();
        for (String file : new String[]{"z.mp3", "a.WAV", "clip.3gp", "notes.txt", "cover.jpg", ".secret.mp3"})
            new File(storage, file).createNewFile();
        MusicBrowserActivity browser = Robolectric.buildActivity(MusicBrowserActivity.class).setup().get();
        TextView pathLabel = (TextView) browser.findViewById(R.id.lblPath);

        // the root lists the storage; the path bar is hidden there
        loaded(browser);
        // The root lists a single row, the storage path itself.
        assertEquals(Arrays.asList(storage.getAbsolutePath()), names(browser));
        assertEquals(View.GONE, pathLabel.getVisibility());

        // DPAD_CENTER on the focused row opens it, like a tap
        browser.adapter.setSelection(0, true);
        // Row 0 at the root is the storage folder.
        browser.listView.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        loaded(browser);
        assertEquals(Arrays.asList("A_dir", "b_dir", "a.WAV", "clip.3gp", "z.mp3"), names(browser));
        assertEquals(View.VISIBLE, pathLabel.getVisibility());
        assertEquals(storage.getAbsolutePath(), pathLabel.getText().toString());

        // Row 0 after sorting is A_dir.
        browser.listView.performItemClick(null, 0, 0);
        loaded(browser);
        assertEquals(Arrays.asList("inner"), names(browser));
        assertEquals(new File(storage, "A_dir").getAbsolutePath(), BrowserState.currentPath);

        // Back: folder -> storage -> root -> leaves the browser
        browser.onBackPressed();
        loaded(browser);
        assertEquals(storage.getAbsolutePath(), BrowserState.currentPath);
        browser.onBackPressed();
        loaded(browser);
        // The root is represented by an empty currentPath, and Back there does not finish yet.
        assertEquals("", BrowserState.currentPath);
        assertFalse(browser.isFinishing());
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void withoutStoragePermissionItAsksAndLeavesOnDenial() {
        ActivityController<MusicBrowserActivity> controller = Robolectric.buildActivity(MusicBrowserActivity.class).setup();
        MusicBrowserActivity browser = controller.get();
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(browser).getLastRequestedPermission().requestedPermissions));
        browser.onRequestPermissionsResult(2, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(browser.isFinishing());
        // Takes the activity through its full teardown within the test.
        controller.pause().stop().destroy();
    }

    private static void loaded(MusicBrowserActivity browser) throws Exception {
        // Polled through ChatHarness.await, which advances the main looper between checks.
        await(() -> !browser.adapter.loading);
    }

    private static List<String> names(MusicBrowserActivity browser) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < browser.adapter.getCount(); i++)
            names.add(browser.adapter.itemAt(i).name);
        return names;
    }
}
