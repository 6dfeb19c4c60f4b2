/*
 * Keeps one MediaPlayer per process for playback on the secondary display, reached through
 * getInstance. play() creates the player when there is none, resets it and starts an asynchronous
 * prepare, so starting the sound is left to whoever listens for onPrepared. stop() and release()
 * both clear the started flag that play() sets, and release() drops the player so the next play()
 * builds a new one. The player field is public and may be null, so callers check it before use.
 */
package com.pelvolix.privatetalk.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

/**
 * Process-wide holder of the MediaPlayer used for playback on the TV (secondary display). The
 * presentation creates the player when it is null and sets its own listeners on it; this class
 * never replaces them. It is kept apart from BrowserState, the chat's music player.
 */
public final class MediaPlayerManager {

	/**
	 * Created once in getInstance and never cleared, so every caller shares the same player.
	 */
	private static MediaPlayerManager instance;

	private final Context context;

	/** May be null: before the first presentation and after release(). */
	public MediaPlayer player;

	/** True from play() until stop() or release(), so stop() never runs on an idle player. */
	private boolean started;

	private MediaPlayerManager(final Context context) {
		// Only the application context is kept, so a singleton that outlives an activity does not
		// hold on to that activity.
		this.context = context.getApplicationContext();
	}

	public static synchronized MediaPlayerManager getInstance(final Context context) {
		if (instance == null) {
			instance = new MediaPlayerManager(context);
		}
		return instance;
	}

	/**
	 * Loads uri and prepares it asynchronously. Playback starts in the owner's onPrepared.
	 */
	public void play(final Uri uri) {
		if (player == null) {
			player = new MediaPlayer();
		}
		try {
			// reset() returns the player to the idle state, which setDataSource requires whether
			// the player was playing, prepared or new.
			player.reset();
			player.setDataSource(context, uri);
			// Set only once the source has been accepted, so from here on stop() treats the player
			// as started.
			started = true;
			player.prepareAsync();
		} catch (IOException e) {
			// Errors are only printed; play() returns normally and no playback begins.
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops playback. Does nothing when nothing was started, since MediaPlayer.stop() is not
	 * allowed in the idle state.
	 */
	public void stop() {
		if (player != null && started) {
			try {
				player.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
		// Cleared even when there is no player, so later stop() calls do nothing until play() runs
		// again.
		started = false;
	}

	/**
	 * Frees the player and clears it. Safe to call again.
	 */
	public void release() {
		if (player != null) {
			player.release();
			// Nulled because a released MediaPlayer cannot be reused; isPlaying() then returns
			// false and the next play() creates a new player.
			player = null;
		}
		started = false;
	}

	public boolean isPlaying() {
		// False when there is no player.
		return player != null && player.isPlaying();
	}
}
