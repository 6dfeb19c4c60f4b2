/*
 * Contract that VisualizerController drives: updateWaveform and updateFft receive each raw capture
 * buffer, and the other methods follow the host's lifecycle.
 */
package com.pelvolix.privatetalk.visualizer;

/**
 * A view that draws audio data; hosts cast it to View to add it. Every release method may be
 * called more than once.
 */
public interface VisualizerView {
    void onActivityResume();

    void onActivityPause();

    void releaseView();

    void cancelLoading();

    void release();

    void updateWaveform(byte[] waveform);

    void updateFft(byte[] fft);
}
