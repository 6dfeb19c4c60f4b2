/*
 * Drives a client's ChatActivity music handler directly, without sockets. Each control code is
 * posted as a handler message whose what and obj are the code and a MusicControlMessage. The main
 * looper is then run so the code takes effect before the asserts. Covers codes sent with no
 * player, a second play, time labels, the end of a track and the client's own panel buttons.
 */
package com.pelvolix.privatetalk;

import android.content.Intent;
import android.view.View;

import com.pelvolix.privatetalk.Entities.MusicControlMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static com.pelvolix.privatetalk.MusicHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Rules of the chat screen's music panel: control codes, time labels, end of track, a client's own buttons. */
@RunWith(RobolectricTestRunner.class)
public class MusicPanelTest {

    private static final String SONG = "/music/song.mp3";

    /**
     * Registers 185000 ms (3:05) of media info for SONG before the activity exists, then opens the
     * chat as a non-owner.
     */
    private static ChatActivity client() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SONG), new ShadowMediaPlayer.MediaInfo(185000, 0));
        return Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("isGroupOwner", false)).setup().get();
    }

    /**
     * The code doubles as the message's what, so the handler can switch on it; idle(0) runs the
     * delivery at once.
     */
    private static void code(ChatActivity chat, int state, int progress) {
        MusicControlMessage message = new MusicControlMessage();
        message.setState(state);
        message.setFilePath(SONG);
        message.setProgress(progress);
        chat.handler.obtainMessage(state, message).sendToTarget();
        idle(0);
    }

    @Test
    public void controlCodesWithoutAPlayerChangeNothingAndANewSongReleasesTheOldPlayer() {
        ChatActivity chat = client();
        // Every code except play (32897), sent while no player exists, must leave the player null
        // and the panel hidden.
        for (int state : new int[]{32898, 32899, 32900, 32903, 32904})
            code(chat, state, 1000);
        assertNull(chat.mediaPlayer);
        assertEquals(View.GONE, chat.controllers.getVisibility());
        code(chat, 32897, 0);
        android.media.MediaPlayer first = chat.mediaPlayer;
        // After 32900 and a second play, the first player must be in the END state, that is
        // released, and a player must be playing.
        code(chat, 32900, 0);
        code(chat, 32897, 0);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(chat.mediaPlayer.isPlaying());
    }

    @Test
    public void timeLabelsAndEndOfTrack() {
        ChatActivity chat = client();
        code(chat, 32897, 0);
        // both times zero-pad the seconds
        assertEquals("3:05", chat.endTimeText.getText().toString());
        assertEquals(185000, chat.seekBar.getMax());
        // Seeking to 125000 ms shows 2:05, with the seconds zero-padded.
        code(chat, 32904, 125000);
        assertEquals("2:05", chat.startTimeText.getText().toString());

        // at the end the bar rewinds and the button shows play
        idle(61000);
        assertFalse(chat.mediaPlayer.isPlaying());
        assertEquals(0, chat.seekBar.getProgress());
        assertEquals(R.drawable.ic_play_arrow_black, icon(chat.playPauseButton));
    }

    @Test
    public void aClientsOwnButtonsActOnlyOnItsOwnPlayer() {
        ChatActivity chat = client();
        code(chat, 32897, 0);
        // On a client the play/pause button acts only on the local player, which is PAUSED after a
        // second of looper time.
        chat.playPauseButton.performClick();
        idle(1000);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(chat.mediaPlayer).getState());
        // next and prev leave the paused player as it was.
        chat.findViewById(R.id.next).performClick();
        chat.findViewById(R.id.prev).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(chat.mediaPlayer).getState());
        // power_off hides the panel and drops the player on a client too.
        chat.findViewById(R.id.power_off).performClick();
        idle(1000);
        assertEquals(View.GONE, chat.controllers.getVisibility());
        assertNull(chat.mediaPlayer);
    }
}
