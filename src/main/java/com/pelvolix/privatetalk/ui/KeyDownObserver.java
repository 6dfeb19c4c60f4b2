/*
 * Callback through which a BgListView offers each key code before handling it itself.
 */
package com.pelvolix.privatetalk.ui;

/**
 * Gets the key presses of a BgListView first; returns true when it handled the key.
 */
public interface KeyDownObserver {
    boolean handleKey(int keyCode);
}
