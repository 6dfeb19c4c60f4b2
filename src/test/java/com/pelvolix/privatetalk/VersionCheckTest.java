/*
 * Checks that the store-page version check prompts for an update only when the page's version
 * differs from the installed one. A local HttpServer serves whatever the page field holds at
 * request time, and serve() points VersionChecker's static storePageUrl at it. Because
 * VersionChecker keeps one instance per JVM, the test reuses the instance the activity created and
 * runs further checks through new VersionCheckTask runs, each followed by awaitCheck.
 */
package com.pelvolix.privatetalk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.pelvolix.privatetalk.util.VersionCheckTask;
import com.pelvolix.privatetalk.util.VersionChecker;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import static com.pelvolix.privatetalk.MainActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The version check reads a store page served on this machine (VersionChecker keeps one instance per JVM). */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {
    /** The rest of a store page: the checker reads up to 100 characters after the marker. */
    private static final String REST = "<div itemprop=\"operatingSystems\"> 4.0 and up </div>"
            + "<div itemprop=\"contentRating\">Everyone</div><div class=\"footer\"></div>";
    /**
     * Volatile because the server's handler thread reads it while the test thread swaps pages
     * between checks.
     */
    private volatile String page;
    private HttpServer server;

    private void serve() throws IOException {
        // Port 0 lets the system pick a free loopback port, which is read back through
        // getAddress() for the URL.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = page.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        VersionChecker.storePageUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/store";
    }

    private static void awaitCheck(VersionChecker checker) throws InterruptedException {
        // Polls up to 100 times 50 ms (about 5 s), draining the main looper each time, and stops
        // once checking is false and some alert dialog exists. A dialog from an earlier check
        // stays the latest, so later calls end as soon as checking clears.
        for (int i = 0; i < 100 && (checker.checking || ShadowAlertDialog.getLatestAlertDialog() == null); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    @Test
    public void anotherStoreVersionPromptsUpdate() throws Exception {
        page = "<div itemprop=\"softwareVersion\"> 2.0 </div>" + REST;
        serve();
        // Stores a last check three days back (3 × 86,400,000 ms) under version_check_time before
        // the activity starts; the test relies on start() then running a check against the served
        // page.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("version_check_time", System.currentTimeMillis() - 3 * 86400000L).commit();
        MainActivity activity = start();
        // getInstance hands back the JVM-wide instance, so checking reflects the check started at
        // launch.
        VersionChecker checker = VersionChecker.getInstance(activity, activity.handler);
        awaitCheck(checker);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(prompt);
        assertFalse(shadowOf(prompt).isCancelable());
        assertEquals("A new version is available. Please update the app.", MainActivityTest.message(prompt));
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(VersionChecker.storePageUrl, store.getDataString());

        // The installed version (1.0) on the page asks for nothing.
        int shown = ShadowDialog.getShownDialogs().size();
        // The dialog count taken just above is the baseline: each later check is judged by whether
        // the count grows.
        page = "<div itemprop=\"softwareVersion\">1.0</div>" + REST;
        new VersionCheckTask(checker).execute(activity.getPackageName());
        awaitCheck(checker);
        assertFalse(checker.checking);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // A page that ends soon after the marker still gives its version; one with no '<' gives none.
        page = "<div itemprop=\"softwareVersion\"> 2.0 </div>";
        // Only the marker and the version: fewer than 100 characters follow, yet the version is
        // read, differs from 1.0, and one more dialog appears.
        new VersionCheckTask(checker).execute(activity.getPackageName());
        awaitCheck(checker);
        assertFalse(checker.checking);
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        // No '<' after the version, so no version is found and no dialog is added; the count stays
        // at shown + 1.
        page = "<div itemprop=\"softwareVersion\"> 2.0";
        new VersionCheckTask(checker).execute(activity.getPackageName());
        awaitCheck(checker);
        assertFalse(checker.checking);
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        server.stop(0);
    }
}
