/*
 * Bundle of public fields for a thumbnail loader: a lock, the ItemProvider that supplies rows, the
 * active and queued Request objects, shared decode options, and a Handler with its HandlerThread.
 * Nothing in this class creates the thread or fills the lists.
 */
package com.pelvolix.privatetalk.widget;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.List;

/**
 * Holds the state of the background thumbnail loader of the music browser. The activity tears
 * it down in onDestroy; nothing hands it rows yet, so no thumbnails are loaded.
 */
public final class MediaLoader {

    /**
     * A pending load; finish(-1) cancels it.
     */
    public static final class Request {
        public void finish(int result) {
        }
    }

    public final Object lock = new Object();
    public ItemProvider listener;
    public Request activeRequest;
    public final BitmapFactory.Options options = new BitmapFactory.Options();
    public List<Request> pendingItems;
    public List<Request> loadedItems;
    public Handler handler;
    public HandlerThread thread;
}
