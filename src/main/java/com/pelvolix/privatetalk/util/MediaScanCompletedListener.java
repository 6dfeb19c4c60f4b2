/*
 * Receives the media scanner's callback for each scanned file and logs the path and the resulting
 * content URI under MediaFileUtils' log tag.
 */
package com.pelvolix.privatetalk.util;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

/**
 * Logs each file the media scanner has finished with.
 */
final class MediaScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {

    @Override
    public final void onScanCompleted(String path, Uri uri) {
        // String concatenation prints a null URI, which the scanner passes when a scan fails, as
        // "null".
        Log.d(MediaFileUtils.TAG, "Scanned " + path + " -> " + uri);
    }
}
