/*
 * Wraps a local file that will be attached to a chat message. The constructor reads the name and
 * size from the file system once, and toByteArray reads the full content later, when the message
 * is sent. The static helper turns a picked URI into a path that can be fed back into the
 * constructor.
 */
package com.pelvolix.privatetalk.Entities;

import android.content.Context;
import android.net.Uri;

import com.pelvolix.privatetalk.WFD.ShareTVItem;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * A local file to be sent in a chat message: its name, path and size, and its whole content on
 * demand.
 */
public class MediaFile {
    public String fileName;
    public String filePath;
    public long fileSize;

    public MediaFile(String path) {
        File file = new File(path);
        this.fileName = file.getName();
        this.filePath = path;
        // File.length() returns 0 for a missing file, so a bad path gives size 0 instead of an
        // exception.
        this.fileSize = file.length();
    }

    /**
     * Reads the whole file; null when it cannot be read.
     */
    public byte[] toByteArray() {
        try {
            // The whole file is loaded into one array, so memory use grows with fileSize.
            return FileUtils.readFileToByteArray(new File(filePath));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Resolves a file:// or content:// URI (documents, downloads, MediaStore) to a file path, as
     * WFD.ShareTVItem does; null when it cannot be resolved.
     */
    public static String getPath(Context context, Uri uri) {
        return new ShareTVItem(context, "", uri).getFilePath();
    }
}
