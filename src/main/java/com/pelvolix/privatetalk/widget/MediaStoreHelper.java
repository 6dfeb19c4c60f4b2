package com.pelvolix.privatetalk.widget;

/**
 * One-time static set-up for the music browser's media lists.
 */
public final class MediaStoreHelper {

    private static boolean initialized;

    private MediaStoreHelper() {
    }

    /**
     * Safe to call more than once.
     */
    public static synchronized void init() {
        if (initialized)
            return;
        initialized = true;
    }
}
