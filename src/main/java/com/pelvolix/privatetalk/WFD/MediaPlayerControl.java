package com.pelvolix.privatetalk.WFD;

/**
 * Playback operations driven by {@link MediaControllerView}.
 */
public interface MediaPlayerControl {
    /**
     * All positions and durations are in milliseconds, as the controller formats them.
     */
    int getCurrentPosition();

    void seekTo(int msec);

    int getDuration();

    boolean isPlaying();

    void start();

    void pause();
}
