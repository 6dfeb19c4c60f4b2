/*
 * Thin wrappers that turn a media URI or path into a thumbnail string. Each returns null for a
 * null argument; otherwise it returns the URI's text or the result from MediaFileUtils.
 */
package com.pelvolix.privatetalk.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

/**
 * Thumbnail sources for the TV share grid, as strings Glide can load. Each returns null when there
 * is none, so the grid falls back to its own thumbnail. Delegates to MediaFileUtils.
 */
public final class MediaUtils {

	private MediaUtils() {
	}

	/** An image is its own thumbnail: the image URI. */
	public static String getImageInfo(final Context context, final Uri uri) {
		// The context is not used; the image URI's text is returned unchanged.
		return uri == null ? null : uri.toString();
	}

	/** The file URI of a video's MediaStore thumbnail. */
	public static String getMediaInfo(final Activity activity, final Uri uri) {
		// The overloads differ by argument type: an Activity with a Uri selects the video form, a
		// Context with a path the audio form.
		return uri == null ? null : MediaFileUtils.getVideoThumbnailUri(activity, uri);
	}

	/** The album-art URI of an audio file. */
	public static String getMediaInfo(final Context context, final String filePath) {
		return filePath == null ? null : MediaFileUtils.getAudioAlbumArtUri(context, filePath);
	}
}
