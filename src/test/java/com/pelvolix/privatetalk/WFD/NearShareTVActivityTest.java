/*
 * Drives NearShareTVActivity under Robolectric with shared media, fake Wi-Fi Direct peers from
 * WifiDirectShadow, and an external display added through ShadowDisplayManager as the TV. start()
 * builds a SEND_MULTIPLE intent and runs the activity through setup(); addTv() then makes the
 * activity open its presentation, which tv() reads by reflection from the private
 * presentationManager. Each test follows one path: grid and ongoing notification, device listing
 * and a failed connect, what the TV shows per page, pager controls, leaving by back or denied
 * storage, WFD type rules and item typing. setUp fixes every media duration at 60 s; tearDown
 * destroys a live activity and closes the provider.
 */
package com.pelvolix.privatetalk.WFD;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pWfdInfo;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvolix.privatetalk.R;
import com.pelvolix.privatetalk.util.ShareQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import wifidirect.WifiDirectShadow;

/** Share to TV through NearShareTVActivity, as DeviceListFragment starts it. */
@RunWith(RobolectricTestRunner.class)
public class NearShareTVActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<NearShareTVActivity> controller;
    private NearShareTVActivity activity;
    private TvMediaProvider mediaProvider;

    @Before
    public void setUp() {
        // Installed before any activity starts, so Video.Thumbnails queries the activity makes
        // reach the videothumbnails table instead of failing.
        mediaProvider = TvMediaProvider.install();
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        // Every data source reports a 60,000 ms duration and a 0 ms preparation delay, so players
        // prepare at once and the seek arithmetic in the pager test has a known length.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(60000, 0);
            }
        });
    }

    @After
    public void tearDown() {
        // The null check covers tests that never call start(); isDestroyed keeps a controller
        // whose activity is already gone from being driven again.
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        // Runs on every test, so the in-memory thumbnails database is closed even when no activity
        // ran.
        mediaProvider.shutdown();
    }

    /** A small media file in the app's external dir: a real JPEG for .jpg, dummy bytes otherwise. */
    private Uri media(String name, int size) throws Exception {
        File file = new File(app.getExternalFilesDir(null), name);
        FileOutputStream out = new FileOutputStream(file);
        // Only .jpg gets real image bytes (a 64×48 JPEG) so Glide can decode it; size is ignored
        // then, which is why beach.jpg passes 0 and still is not empty.
        if (name.endsWith(".jpg")) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        } else {
            out.write(new byte[size]);
        }
        out.close();
        return Uri.fromFile(file);
    }

    private void start(Uri... uris) {
        ArrayList<Uri> list = new ArrayList<Uri>();
        for (Uri uri : uris) {
            list.add(uri);
        }
        Intent intent = new Intent("android.intent.action.SEND_MULTIPLE");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);
        intent.putExtra("from_nearshare", true);
        intent.setType("*/*");
        intent.setClass(app, NearShareTVActivity.class);
        // setup() runs create, start, postCreate, resume and visible, so the activity has already
        // read its intent and registered receivers; idle() then runs what they posted.
        controller = Robolectric.buildActivity(NearShareTVActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    private void startWithThree() throws Exception {
        start(media("beach.jpg", 0), media("clip.mp4", 4096), media("song.mp3", 4096));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Glide decodes on its own threads: let them finish, then run what they posted. */
    private static void waitGlide() throws Exception {
        // Twenty rounds of 50 ms give about one second; a decode slower than that leaves the
        // drawable null and the assertion fails.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            idle();
        }
    }

    private int addTv() {
        // The qualifier string gives a 1280×720 dp external display; adding it fires display-added
        // callbacks, which idle() delivers so the activity can open its presentation.
        int id = ShadowDisplayManager.addDisplay("w1280dp-h720dp", Display.TYPE_EXTERNAL);
        idle();
        return id;
    }

    private VideoPresentation tv() throws Exception {
        // presentationManager is private, hence reflection; a null manager means no TV
        // presentation, and the method returns null rather than throwing.
        java.lang.reflect.Field field = NearShareTVActivity.class.getDeclaredField("presentationManager");
        field.setAccessible(true);
        PresentationManager manager = (PresentationManager) field.get(activity);
        return manager == null ? null : manager.presentation;
    }

    private GridView grid() {
        return (GridView) activity.findViewById(R.id.gridView);
    }

    private ShareTVItem item(int position) {
        return (ShareTVItem) activity.shareItems.get(position);
    }

    private static WifiP2pDevice wfd(WifiP2pDevice device, boolean enabled, int type) {
        // Writes the public wfdInfo field directly, replacing any info the device had.
        device.wfdInfo = new WifiP2pWfdInfo();
        device.wfdInfo.setEnabled(enabled);
        device.wfdInfo.setDeviceType(type);
        return device;
    }

    private static WifiP2pDevice wfd(int type) {
        return wfd(new WifiP2pDevice(), true, type);
    }

    @Test
    public void sharedMediaShowAsGridAndNotifyWhilePaused() throws Exception {
        startWithThree();
        // Starting with three shares queues all three in the app-wide ShareQueue and marks it
        // busy; the leaving tests check that busy is cleared again.
        assertEquals(3, ShareQueue.getInstance(app).pendingItems.size());
        assertTrue(ShareQueue.getInstance(app).busy);
        assertTrue(activity.getTitle().toString().startsWith(activity.getString(R.string.share_to_TV)));

        // Once the TV display exists, the fragment container shows and the device list is gone.
        addTv();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.deviceList).getVisibility());
        assertEquals(3, grid().getAdapter().getCount());

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        controller.pause();
        assertNotNull(shadowOf(notifications).getNotification(7929));
        assertTrue((shadowOf(notifications).getNotification(7929).flags & android.app.Notification.FLAG_ONGOING_EVENT) != 0);
        controller.resume();
        assertNull(shadowOf(notifications).getNotification(7929));
    }

    @Test
    public void onlyTvSinksListedConnectFailsThenCancel() throws Exception {
        // Only the TV gets WFD info, as a primary sink; the phone has none, so one entry is
        // listed. The BUSY failure is set before start so the first connect attempt gets it.
        wfd(WifiDirectShadow.addPeer("LivingRoomTV", "aa:bb:cc:00:00:01", true, WifiP2pDevice.AVAILABLE),
                true, WifiP2pWfdInfo.DEVICE_TYPE_PRIMARY_SINK);
        WifiDirectShadow.addPeer("Phone", "aa:bb:cc:00:00:02", false, WifiP2pDevice.AVAILABLE);
        WifiDirectShadow.setConnectFailure(WifiP2pManager.BUSY);
        startWithThree();

        ListView list = (ListView) activity.findViewById(R.id.deviceList);
        assertEquals(1, list.getAdapter().getCount());
        // populateItems gives the ListView child views, which the item click below needs at
        // position 0.
        shadowOf(list).populateItems();
        assertEquals("LivingRoomTV", ((WifiP2pDevice) list.getAdapter().getItem(0)).deviceName);

        shadowOf(list).performItemClick(0);
        idle();
        // The waiting dialog stays open even though the connect already failed with a toast; only
        // its cancel button closes it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.wait_for_connection),
                ((TextView) dialog.findViewById(R.id.textView1)).getText().toString());
        assertTrue(WifiDirectShadow.calls().contains("connect:aa:bb:cc:00:00:01"));
        assertEquals("Connect failed. Retry.", ShadowToast.getTextOfLatestToast());

        // Cancelling calls cancelConnect but keeps the activity open, so another device can be
        // picked.
        dialog.findViewById(R.id.btn_cancel).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(WifiDirectShadow.calls().contains("cancelConnect"));
        assertFalse(activity.isFinishing());

        // Emptying the shadow's peer list and sending PEERS_CHANGED makes the activity read peers
        // again; with none, the search message switches to the Miracast help text.
        WifiDirectShadow.peers().clear();
        app.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
        idle();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(activity.getString(R.string.help_message_for_miracast),
                ((TextView) activity.findViewById(R.id.search_message)).getText().toString());
    }

    @Test
    public void tvShowsWelcomeThenImageVideoAudioAndGoesAway() throws Exception {
        startWithThree();
        int id = addTv();
        VideoPresentation tv = tv();
        assertNotNull(tv);
        assertEquals(View.VISIBLE, tv.root.findViewById(R.id.welcomeScreen).getVisibility());
        assertEquals(activity.getString(R.string.welcome_instruction_text),
                ((TextView) tv.root.findViewById(R.id.welcomeInstructions)).getText().toString());

        // Calls the page-change callback directly instead of swiping the pager; page 0 is the
        // JPEG.
        activity.onImagePageChanged(0);
        waitGlide();
        assertEquals(View.VISIBLE, tv.imageView.getVisibility());
        assertNotNull(tv.imageView.getDrawable());
        assertEquals(View.GONE, tv.videoContainer.getVisibility());

        activity.onImagePageChanged(1);
        // idleFor advances the main looper's clock by 300 ms and runs work delayed up to then,
        // which idle() alone would not.
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, tv.videoContainer.getVisibility());
        assertEquals(DataSource.toDataSource(app, item(1).getUri()),
                shadowOf(tv.playerManager.player).getDataSource());
        assertTrue(tv.playerManager.isPlaying());
        // Video plays with no visualizer; the audio page next attaches one to the presentation
        // layout.
        assertNull(tv.visualizer);

        activity.onImagePageChanged(2);
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
        assertEquals(DataSource.toDataSource(app, item(2).getUri()),
                shadowOf(tv.playerManager.player).getDataSource());
        assertTrue(tv.playerManager.isPlaying());
        assertSame(tv.root.findViewById(R.id.presentation_display_layout), ((View) tv.visualizer).getParent());

        // Removing the display ends the presentation: the manager field goes null and the old
        // presentation's added flag clears; tv still holds the reference taken earlier.
        ShadowDisplayManager.removeDisplay(id);
        idle();
        assertNull(tv());
        assertFalse(tv.added);
    }

    @Test
    public void pagerControlsDriveTvPlayerAndBackReturnsToGrid() throws Exception {
        startWithThree();
        addTv();
        // Clicking grid position 1 (the clip) opens the pager fragment and hides the ad view.
        shadowOf(grid()).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(ImagePagerFragment.TAG).isAdded());
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());

        // The controller view belongs to the item, but its buttons act on the player inside the TV
        // presentation.
        MediaControllerView controls = (MediaControllerView) item(1).getVideoControllerView();
        android.media.MediaPlayer player = tv().playerManager.player;
        assertTrue(player.isPlaying());
        controls.findViewById(R.id.pause).performClick();
        assertFalse(player.isPlaying());

        // From 10,000 ms, ffwd lands at 25,000 and rew then at 20,000, so here ffwd moves 15 s
        // forward and rew 5 s back.
        player.seekTo(10000);
        idle();
        controls.findViewById(R.id.ffwd).performClick();
        idle();
        assertEquals(25000, player.getCurrentPosition());
        controls.findViewById(R.id.rew).performClick();
        idle();
        assertEquals(20000, player.getCurrentPosition());
        android.widget.SeekBar bar = (android.widget.SeekBar) controls.findViewById(R.id.mediacontroller_progress);
        // Progress 500 maps to 30,000 ms of the 60,000 ms duration from setUp, which implies a bar
        // range of 1000: 500 / 1000 × 60,000.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 500, true);
        idle();
        assertEquals(30000, player.getCurrentPosition());
        // The same pause button toggles, so pressing it again resumes playback.
        controls.findViewById(R.id.pause).performClick();
        assertTrue(player.isPlaying());

        // Back goes in as a key down/up pair through dispatchKeyEvent while the controls hold
        // focus, the path a hardware key takes; it closes the pager and returns to the three-item
        // grid without finishing.
        assertTrue(controls.hasFocus());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(ImagePagerFragment.TAG));
        assertEquals(3, grid().getAdapter().getCount());
        assertFalse(activity.isFinishing());

        // Opening the pager again and then stopping the activity also removes the pager fragment.
        shadowOf(grid()).performItemClick(0);
        idle();
        controller.pause().stop();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(ImagePagerFragment.TAG));
    }

    @Test
    public void backAsksThenYesLeavesAndReleasesSharingMode() throws Exception {
        startWithThree();
        addTv();
        // Back from the grid asks with the exit_app message; confirming finishes, removes the P2P
        // group, drops the presentation and clears ShareQueue's busy flag.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.exit_app), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertTrue(WifiDirectShadow.calls().contains("removeGroup"));
        assertNull(tv());
        assertFalse(ShareQueue.getInstance(app).busy);
    }

    @Test
    public void storageDenialLeavesAndReleasesSharingMode() throws Exception {
        // Denial is set before start so the activity requests the permission while starting.
        shadowOf(app).denyPermissions("android.permission.READ_EXTERNAL_STORAGE");
        startWithThree();
        assertEquals("android.permission.READ_EXTERNAL_STORAGE", shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The result -1 is PackageManager.PERMISSION_DENIED, passed as the system would after a
        // refusal; the activity then finishes and frees the queue.
        activity.onRequestPermissionsResult(2, new String[] {"android.permission.READ_EXTERNAL_STORAGE"}, new int[] {-1});
        assertTrue(activity.isFinishing());
        assertFalse(ShareQueue.getInstance(app).busy);
    }

    @Test
    public void wfdTypeDecidesSinkAndSource() {
        // A sink is a primary sink or source-or-primary-sink; a source is a WFD source or
        // source-or-primary-sink. Secondary sinks count as neither, and so does disabled WFD info
        // or a device with no wfdInfo.
        assertTrue(NearShareTVActivity.isWfdSink(wfd(WifiP2pWfdInfo.DEVICE_TYPE_PRIMARY_SINK)));
        assertFalse(NearShareTVActivity.isWfdSource(wfd(WifiP2pWfdInfo.DEVICE_TYPE_PRIMARY_SINK)));
        assertTrue(NearShareTVActivity.isWfdSource(wfd(WifiP2pWfdInfo.DEVICE_TYPE_WFD_SOURCE)));
        assertFalse(NearShareTVActivity.isWfdSink(wfd(WifiP2pWfdInfo.DEVICE_TYPE_WFD_SOURCE)));
        WifiP2pDevice both = wfd(WifiP2pWfdInfo.DEVICE_TYPE_SOURCE_OR_PRIMARY_SINK);
        assertTrue(NearShareTVActivity.isWfdSink(both) && NearShareTVActivity.isWfdSource(both));
        WifiP2pDevice secondary = wfd(WifiP2pWfdInfo.DEVICE_TYPE_SECONDARY_SINK);
        assertFalse(NearShareTVActivity.isWfdSink(secondary) || NearShareTVActivity.isWfdSource(secondary));
        WifiP2pDevice off = wfd(new WifiP2pDevice(), false, WifiP2pWfdInfo.DEVICE_TYPE_PRIMARY_SINK);
        assertFalse(NearShareTVActivity.isWfdSink(off) || NearShareTVActivity.isWfdSource(off));
        assertFalse(NearShareTVActivity.isWfdSink(new WifiP2pDevice()) || NearShareTVActivity.isWfdSource(new WifiP2pDevice()));
    }

    @Test
    public void downloadsDocumentWithPrefixedIdGivesNoPath() throws Exception {
        // Registering a provider for the downloads authority under
        // DocumentsContract.PROVIDER_INTERFACE lets the platform's DocumentsContract checks accept
        // the built Uri as a document Uri.
        ResolveInfo downloads = new ResolveInfo();
        downloads.providerInfo = new ProviderInfo();
        downloads.providerInfo.authority = "com.android.providers.downloads.documents";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), downloads);
        assertNull(new ShareTVItem(app, "video/mp4",
                DocumentsContract.buildDocumentUri(downloads.providerInfo.authority, "msf:12")).getFilePath());
    }

    @Test
    public void itemTypesFromExtensionsEmptyFilesDroppedAndOtherTypesShowFileIcon() throws Exception {
        // Six files go in, but empty.mp4 has zero bytes and is dropped, leaving four items; b.jpg
        // is kept despite size 0 because media() writes a real JPEG for it.
        start(media("a.png", 0), media("b.jpg", 0), media("c.mp4", 10), media("d.mp3", 10),
                media("e.txt", 10), media("empty.mp4", 0));
        int[] types = {ShareTVItem.IMAGE, ShareTVItem.VIDEO, ShareTVItem.AUDIO, ShareTVItem.TEXT};
        assertEquals(types.length, activity.shareItems.size());
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], item(i).getItemType());
        }
        addTv();
        VideoPresentation tv = tv();
        // The text and audio cells both show the generic file drawable, checked by the resource it
        // was created from.
        ImageView text = (ImageView) grid().getAdapter().getView(3, null, grid());
        assertEquals(R.drawable.file, shadowOf(text.getDrawable()).getCreatedFromResId());
        ImageView audio = (ImageView) grid().getAdapter().getView(2, null, grid());
        assertEquals(R.drawable.file, shadowOf(audio.getDrawable()).getCreatedFromResId());
        // A text item gives the TV nothing to play, so it stays on the welcome screen with the
        // video container hidden.
        activity.onImagePageChanged(3);
        waitGlide();
        assertEquals(View.VISIBLE, tv.root.findViewById(R.id.welcomeScreen).getVisibility());
        assertEquals(View.GONE, tv.videoContainer.getVisibility());
    }
}
