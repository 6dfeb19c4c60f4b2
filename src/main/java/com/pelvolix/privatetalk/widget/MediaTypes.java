package com.pelvolix.privatetalk.widget;

/**
 * File types the app opens itself: audio the chat's music panel can play.
 */
public final class MediaTypes {

    private MediaTypes() {
    }

    /**
     * True for the audio extensions mp3, wav and 3gp (those MediaFileUtils opens as audio/*).
     */
    public static boolean canOpenInApp(String fileName) {
        if (fileName == null) {
            return false;
        }
        String end = fileName.substring(fileName.lastIndexOf(".") + 1);
        return end.equalsIgnoreCase("mp3") || end.equalsIgnoreCase("wav") || end.equalsIgnoreCase("3gp");
    }
}
