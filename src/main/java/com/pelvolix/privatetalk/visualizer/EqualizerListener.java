/*
 * VisualizerController calls showNotSupported here after its Visualizer setup throws and the
 * half-built Visualizer is freed.
 */
package com.pelvolix.privatetalk.visualizer;

/**
 * Host of a visualizer: told when the audio visualizer cannot run, and asked to drop its view.
 */
public interface EqualizerListener {
    void showNotSupported();

    void releaseView();
}
