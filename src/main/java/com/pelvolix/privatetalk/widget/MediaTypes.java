/*
 * Decides from the file name alone whether the app handles a file itself, by comparing
 * MediaFileUtils' type code with ShareTVItem.AUDIO.
 */
package com.pelvolix.privatetalk.widget;

import com.pelvolix.privatetalk.WFD.ShareTVItem;
import com.pelvolix.privatetalk.util.MediaFileUtils;

/**
 * File types the app opens itself: audio the chat's music panel can play.
 */
public final class MediaTypes {

    private MediaTypes() {
    }

    /**
     * True for the files MediaFileUtils types as audio (type code 1: mp3, wav, 3gp).
     */
    public static boolean canOpenInApp(String fileName) {
        // A null name gives false without calling MediaFileUtils.
        return fileName != null && MediaFileUtils.getFileTypeCode(fileName) == ShareTVItem.AUDIO;
    }
}
