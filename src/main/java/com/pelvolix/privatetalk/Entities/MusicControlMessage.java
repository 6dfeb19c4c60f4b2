/*
 * Serializable command for music playback: a state code, a progress value and a file path, with
 * plain getters and setters, so it can be written with Java object serialization.
 */
package com.pelvolix.privatetalk.Entities;

import java.io.Serializable;

public class MusicControlMessage implements Serializable {
    private String filePath;
    /**
     * The seek bar listener fills this from the seek bar position, the same value it passes to
     * MediaPlayer.seekTo, which takes milliseconds.
     */
    private int mProgress;
    private int mState;

    public String getFilePath() {
        return this.filePath;
    }

    public int getProgress() {
        return this.mProgress;
    }

    public int getState() {
        return this.mState;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setProgress(int progress) {
        this.mProgress = progress;
    }

    public void setState(int state) {
        this.mState = state;
    }
}
