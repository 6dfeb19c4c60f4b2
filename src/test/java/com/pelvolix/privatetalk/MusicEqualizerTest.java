/*
 * Follows the equalizer path from ChatActivity's playing panel: clicking the equalizer view starts
 * MusicEqualizerActivity, whose single child view draws the FFT data the Visualizer captures. The
 * test reaches the Visualizer by reflection, feeds it a fixed FFT and counts non-black pixels in a
 * 120 by 120 render. Tearing the screen down must release the Visualizer and leave the view
 * drawing nothing. Native graphics mode makes Canvas drawing produce real pixels for that count.
 */
package com.pelvolix.privatetalk;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.audiofx.Visualizer;
import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The playing panel's equalizer opens the visualizer screen, which draws the sound; leaving releases it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MusicEqualizerTest {

    @Test
    public void equalizerOpensVisualizerThatDrawsAndLeavingReleasesIt() {
        // RECORD_AUDIO is the permission Android's Visualizer requires; it is granted before the
        // screens open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/song.mp3"), new ShadowMediaPlayer.MediaInfo(180000, 0));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        // idle(0) runs whatever playMusic posted to the main looper, so the player is already
        // playing when the equalizer is tapped.
        chat.playMusic("/music/song.mp3");
        MusicHarness.idle(0);
        assertTrue(chat.mediaPlayer.isPlaying());

        chat.findViewById(R.id.equalizer_view).performClick();
        Intent next = shadowOf(chat).getNextStartedActivity();
        assertEquals(MusicEqualizerActivity.class.getName(), next.getComponent().getClassName());
        // The screen is built from the very intent the chat started, so it gets the same extras.
        ActivityController<MusicEqualizerActivity> screen = Robolectric.buildActivity(MusicEqualizerActivity.class, next).setup();
        RelativeLayout layout = (RelativeLayout) screen.get().findViewById(R.id.equalizer_display_layout);
        // Exactly one child is expected: the view that draws the sound.
        assertEquals(1, layout.getChildCount());
        View view = layout.getChildAt(0);

        // sound data from the Visualizer reaches the view, which draws it
        Visualizer visualizer = ReflectionHelpers.getField(ReflectionHelpers.getField(screen.get(), "visualizerHelper"), "visualizer");
        shadowOf(visualizer).setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getFft(byte[] fft) {
                // Every FFT byte set to 100 gives non-zero magnitudes, so the view has something
                // to draw.
                Arrays.fill(fft, (byte) 100);
                return Visualizer.SUCCESS;
            }
        });
        shadowOf(visualizer).triggerDataCapture();
        assertTrue(coloredPixels(view) > 0);

        screen.pause().stop().destroy();
        // A released Visualizer throws IllegalStateException from getEnabled, which shows that
        // destroying the screen released it.
        assertThrows(IllegalStateException.class, visualizer::getEnabled);
        // After release the view must paint nothing but black.
        assertEquals(0, coloredPixels(view));
    }

    /**
     * Lays the view out at 120 by 120, draws it into a fresh bitmap and counts those of the 14400
     * pixels that are not opaque black. A fresh ARGB_8888 bitmap starts transparent, which also
     * differs from Color.BLACK. So a count of zero means the view itself painted every pixel
     * black.
     */
    private static int coloredPixels(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 120, 120);
        Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int count = 0;
        for (int x = 0; x < 120; x++)
            for (int y = 0; y < 120; y++)
                if (bitmap.getPixel(x, y) != Color.BLACK) count++;
        return count;
    }
}
