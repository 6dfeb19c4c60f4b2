/*
 * Non-instantiable static holder whose init entry point has an empty body.
 */
package com.pelvolix.privatetalk.widget;

/**
 * One-time static set-up for the music browser's media lists.
 */
public final class MediaStoreHelper {

    private MediaStoreHelper() {
    }

    /**
     * Nothing to set up: FileLoader reads the folders itself. Safe to call more than once.
     */
    public static void init() {
    }
}
