package com.pelvolix.privatetalk.Entities;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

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
        this.fileSize = file.length();
    }

    /**
     * Reads the whole file; null when it cannot be read.
     */
    public byte[] toByteArray() {
        byte[] bytes = null;
        InputStream in = null;
        try {
            File file = new File(filePath);
            bytes = new byte[(int) file.length()];
            in = new FileInputStream(file);
            int offset = 0;
            int len;
            while (offset < bytes.length && (len = in.read(bytes, offset, bytes.length - offset)) != -1) {
                offset += len;
            }
        } catch (IOException e) {
            e.printStackTrace();
            bytes = null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bytes;
    }

    /**
     * Resolves a file:// or content:// URI (documents, downloads, MediaStore) to a file path, as
     * WFD.ShareTVItem does; null when it cannot be resolved.
     */
    @SuppressLint("NewApi")
    public static String getPath(Context context, Uri uri) {
        String result = null;
        if (uri == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // "primary:DCIM/a.mp4" becomes the external storage directory + "/DCIM/a.mp4".
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                if ("primary".equalsIgnoreCase(split[0])) {
                    result = Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                String documentId = DocumentsContract.getDocumentId(uri);
                Uri documentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.valueOf(documentId));
                result = getDataColumn(context, documentUri, null, null);
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // "video:42" queries the video table with _id=42.
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                Uri mediaUri = null;
                if ("image".equals(split[0])) {
                    mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                if (mediaUri != null) {
                    result = getDataColumn(context, mediaUri, "_id=?", new String[] { split[1] });
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            if ("com.google.android.apps.photos.content".equals(uri.getAuthority())) {
                result = uri.getLastPathSegment();
            } else {
                result = getDataColumn(context, uri, null, null);
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            result = uri.getPath();
        }
        return result;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String result = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[] { "_data" }, selection,
                    selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            }
        } catch (IllegalArgumentException e) {
            // no "_data" column for this uri
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
}
