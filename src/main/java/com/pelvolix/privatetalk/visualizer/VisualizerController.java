/*
 * Binds an android.media.audiofx.Visualizer to the audio session of the player held by
 * BrowserState, using session 0 when there is no player, and forwards each waveform and FFT
 * capture to the VisualizerView. All set-up happens in the constructor. Any exception there frees
 * the partial Visualizer and tells the listener. The owner must call release to stop capture;
 * after a failed start the field is already null, so that call does nothing.
 */
package com.pelvolix.privatetalk.visualizer;

import android.app.Application;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.util.Log;

import com.pelvolix.privatetalk.media.BrowserState;

/**
 * Attaches an audio Visualizer to the shared music player (or to the output mix when there is
 * none) and feeds its waveform and FFT to the view. When the Visualizer cannot be created
 * (e.g. no RECORD_AUDIO permission) the listener shows "not supported".
 */
public final class VisualizerController implements Visualizer.OnDataCaptureListener {

    private static final String TAG = VisualizerController.class.getSimpleName();

    private final VisualizerView view;
    private final EqualizerListener listener;
    private Visualizer visualizer;

    public VisualizerController(Application app, VisualizerView view, EqualizerListener listener) {
        this.view = view;
        this.listener = listener;
        MediaPlayer player = BrowserState.getInstance(app).player;
        int session = player != null ? player.getAudioSessionId() : 0;
        try {
            visualizer = new Visualizer(session);
            int[] range = Visualizer.getCaptureSizeRange();
            // Caps the capture size at 1024 bytes. A range of {128, 1024} gives 1024 and {128,
            // 512} gives 512; a null, one-element or non-positive range falls back to 1024.
            int size = range != null && range.length > 1 && range[1] > 0 ? Math.min(range[1], 1024) : 1024;
            visualizer.setCaptureSize(size);
            int maxRate = Visualizer.getMaxCaptureRate();
            // getMaxCaptureRate is in millihertz, so halving it asks for callbacks at half the
            // fastest rate; 10000 (10 Hz) is used when the platform reports no rate.
            int rate = maxRate > 0 ? maxRate / 2 : 10000;
            visualizer.setDataCaptureListener(this, rate, true, true);
            // Enabling comes last because setCaptureSize is only accepted while the Visualizer is
            // disabled.
            visualizer.setEnabled(true);
        } catch (Exception e) {
            Log.e(TAG, "visualizer not supported", e);
            // Frees whatever Visualizer was built before the failure, so the listener is told only
            // after the audio effect is let go.
            release();
            listener.showNotSupported();
        }
    }

    @Override
    public void onWaveFormDataCapture(Visualizer v, byte[] waveform, int samplingRate) {
        view.updateWaveform(waveform);
    }

    @Override
    public void onFftDataCapture(Visualizer v, byte[] fft, int samplingRate) {
        view.updateFft(fft);
    }

    /**
     * Stops and frees the Visualizer. Safe to call more than once.
     */
    public void release() {
        if (visualizer != null) {
            visualizer.release();
            visualizer = null;
        }
    }
}
