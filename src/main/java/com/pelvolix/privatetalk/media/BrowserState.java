/*
 * Holds one MediaPlayer and two browser paths for the whole process. The singleton is created on
 * first use, and the paths are static, so both outlive any activity. createPlayer and release keep
 * the player, playing and paused in step, and reset also clears the paths.
 */
package com.pelvolix.privatetalk.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * Process-wide holder of the shared music player, so playback survives a new ChatActivity.
 * It also keeps the music browser's current and root paths.
 */
public final class BrowserState {

    private static final String TAG = BrowserState.class.getSimpleName();

    /** Path shown by the music browser; "" is the root list. */
    public static String currentPath;
    /** Path the browser entered from the root list. */
    public static String rootPath;

    /**
     * Created lazily under the class lock in getInstance; the Context argument is not used.
     */
    private static BrowserState instance;

    public MediaPlayer player;
    /** Set by createPlayer, cleared by release. */
    public boolean playing;
    /** Set when the player is paused; cleared by createPlayer and release. */
    public boolean paused;

    private BrowserState() {
    }

    /**
     * Nothing to set up: the browser keeps only the two static paths.
     */
    public static void init(Context context) {
    }

    public static synchronized BrowserState getInstance(Context context) {
        if (instance == null) {
            instance = new BrowserState();
        }
        return instance;
    }

    /**
     * True while a player exists.
     */
    public boolean isActive() {
        return player != null;
    }

    /**
     * True while a player exists and is paused with its track loaded.
     */
    public boolean hasPlayback() {
        // Differs from isActive only through the paused flag, which this class never sets, so
        // callers must set paused for this to return true.
        return player != null && paused;
    }

    /**
     * Releases the previous player, then prepares and starts a new one on the file at path.
     * Returns null when the file cannot be played.
     */
    public MediaPlayer createPlayer(String path) {
        // The old player is released before the new one is prepared. If the new file then fails,
        // no player remains and player is null.
        release();
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setDataSource(path);
            mp.prepare();
            mp.start();
        } catch (Exception e) {
            Log.e(TAG, "cannot play " + path, e);
            // A player that failed to prepare or start is released at once, so it never leaks and
            // is never stored.
            mp.release();
            return null;
        }
        player = mp;
        playing = true;
        return mp;
    }

    /**
     * Stops and releases the player. Safe to call when there is none.
     */
    public void release() {
        MediaPlayer mp = player;
        // The fields are cleared before stopping, so state already shows no player even if stop
        // throws.
        player = null;
        playing = false;
        paused = false;
        if (mp != null) {
            try {
                mp.stop();
            } catch (IllegalStateException e) {
                // not started or already stopped
            }
            // release() runs whether or not stop threw, so the native player resources are always
            // freed.
            mp.release();
        }
    }

    /**
     * Releases the player and clears the browser paths.
     */
    public void reset() {
        release();
        currentPath = null;
        rootPath = null;
    }
}
