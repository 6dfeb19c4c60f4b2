/*
 * Routes calls for the media authority: Video.Thumbnails paths go to an in-memory SQLite table
 * created in onCreate, all else to the provider Robolectric had registered. install() must capture
 * that provider before registering this one, and shutdown() closes the database.
 */
package com.pelvolix.privatetalk.WFD;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The phone's media provider for the TV-share tests. Robolectric's FakeMediaProvider keeps every
 * MediaStore table in one "files" table without a video_id column, so a Video.Thumbnails query
 * fails there, while Android's provider answers it from its videothumbnails table (_id, _data,
 * video_id, kind, width, height). This provider adds that table and passes all else to
 * Robolectric's provider.
 */
public class TvMediaProvider extends ContentProvider {
    private ContentProvider media;
    /**
     * SQLiteDatabase.create(null) opens an in-memory database with no cursor factory; the table
     * starts empty, so thumbnail queries return no rows.
     */
    private final SQLiteDatabase thumbnails = SQLiteDatabase.create(null);

    /** Puts this provider in front of Robolectric's for the "media" authority. */
    static TvMediaProvider install() {
        // Looked up first, because after setupContentProvider the authority maps to this provider
        // instead.
        ContentProvider media = ShadowContentResolver.getProvider(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        TvMediaProvider provider = Robolectric.setupContentProvider(TvMediaProvider.class, MediaStore.AUTHORITY);
        // Set only after setup, so onCreate runs without media and must not touch it.
        provider.media = media;
        return provider;
    }

    @Override
    public void shutdown() {
        thumbnails.close();
    }

    private static boolean isVideoThumbnails(Uri uri) {
        // Matches by path prefix only, so a thumbnail Uri with an appended id also goes to the
        // local table; the authority is not compared.
        return uri.getPath().startsWith(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI.getPath());
    }

    @Override
    public boolean onCreate() {
        thumbnails.execSQL("CREATE TABLE videothumbnails (_id INTEGER PRIMARY KEY, _data TEXT,"
                + " video_id INTEGER, kind INTEGER, width INTEGER, height INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        if (isVideoThumbnails(uri)) {
            // No groupBy or having; selection, args and order pass through unchanged.
            return thumbnails.query("videothumbnails", projection, selection, args, null, null, order);
        }
        return media.query(uri, projection, selection, args, order);
    }

    @Override
    public String getType(Uri uri) {
        return media.getType(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return media.insert(uri, values);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return media.delete(uri, selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return media.update(uri, values, selection, args);
    }
}
