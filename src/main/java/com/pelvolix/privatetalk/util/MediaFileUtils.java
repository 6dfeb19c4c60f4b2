/*
 * Static media helpers for shared files. They build save paths in per-type folders of a download
 * directory on external storage. They resolve MediaStore ids from content or document URIs to find
 * image and video thumbnails and album art. They map file extensions to MIME types and to
 * ShareTVItem type codes. They also format transfer progress, open files with a viewer, and load
 * bitmaps from assets or paths. The resolve-then-query step appears in several methods, and
 * getAudioAlbumArtUri writes its query argument into a shared static array.
 */
package com.pelvolix.privatetalk.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.widget.Toast;

import com.pelvolix.privatetalk.Entities.Message;
import com.pelvolix.privatetalk.ShareFiles.ShareItem;
import com.pelvolix.privatetalk.WFD.ShareTVItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.Calendar;

public final class MediaFileUtils {
	static final String TAG = MediaFileUtils.class.getSimpleName();

	/**
	 * Built once when the class loads and ends with a separator, so folder names are appended
	 * directly.
	 */
	private final static String downloadDir = Environment.getExternalStorageDirectory() + File.separator + "NearShare_Download" + File.separator;
	/**
	 * This is the same folder buildOutputPath uses for type 5, plus a trailing separator.
	 */
	public final static String filesDir = downloadDir + "Files" + File.separator;

	private final static boolean isKitKatOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

	/**
	 * Shared projection, never modified, used by getVideoThumbnailUri and getMediaId. "_id" is the same
	 * column in every MediaStore table.
	 */
	private static String[] idProjection = {MediaStore.Video.Media._ID};
	/**
	 * Selects audio rows by file path. The placeholder is bound through selectionArgs.
	 */
	private static String dataSelection = MediaStore.Audio.Media.DATA + "=?";
	/**
	 * A single-element argument array reused by every call to getAudioAlbumArtUri.
	 */
	private static String selectionArgs[] = new String[1];
	private static String[] albumArtProjection = {MediaStore.Audio.AlbumColumns.ALBUM_ART};
	/**
	 * getAudioAlbumArtUri reads this only column as column 0.
	 */
	private static String[] albumIdProjection = {MediaStore.Audio.AudioColumns.ALBUM_ID};

	public static String timestampFileName() {
		final Calendar calendar = Calendar.getInstance();
		final StringBuilder n = new StringBuilder();
		// Calendar.MONTH is zero-based, and no field is zero-padded. The result is year, month,
		// day, underscore, then hour, minute and second, and it has no fixed width.
		n.append(calendar.get(Calendar.YEAR))
		 .append(calendar.get(Calendar.MONTH))
		 .append(calendar.get(Calendar.DATE))
		 .append("_")
		 .append(calendar.get(Calendar.HOUR_OF_DAY))
		 .append(calendar.get(Calendar.MINUTE))
		 .append(calendar.get(Calendar.SECOND));

		return n.toString();
	}

	/**
	 * Return output file path of the saved file.
	 *
	 * @param fileType
	 *          Type of file: 2: Picture, 3: Video, 4 and 8: Audio, 5: Files, 7: Drawing
	 */
	public static String buildOutputPath(final int fileType, final String fileName) {
		File extStorageDir = null;
		String fileDir = null;

		// Types 4 and 8 both map to Audio. Any other code, 6 included, returns null before a
		// directory is created.
		switch (fileType) {
			case 2:
				extStorageDir = new File(downloadDir + "Picture");
				fileDir = downloadDir + "Picture";
				break;
			case 4:
				extStorageDir = new File(downloadDir + "Audio");
				fileDir = downloadDir + "Audio";
				break;
			case 3:
				extStorageDir = new File(downloadDir + "Video");
				fileDir = downloadDir + "Video";
				break;
			case 5:
				extStorageDir = new File(downloadDir + "Files");
				fileDir = downloadDir + "Files";
				break;
			case 7:
				extStorageDir = new File(downloadDir + "Drawing");
				fileDir = downloadDir + "Drawing";
				break;
			case 8:
				extStorageDir = new File(downloadDir + "Audio");
				fileDir = downloadDir + "Audio";
				break;
			default:
				return null;
		}

		// Create directory if it doesn't exist.
		if (extStorageDir != null && !extStorageDir.exists()) {
			// mkdirs also creates missing parents. Its result is not checked, so the path is
			// returned whether or not the folder now exists.
			extStorageDir.mkdirs();
		}
		// Only the last name component of fileName is kept. For example, type 2 with "a/b/c.jpg"
		// gives downloadDir + "Picture" + separator + "c.jpg".
		return fileDir + File.separator + new File(fileName).getName();
	}

	/**
	 * Get the mini thumbnail file path of an image
	 */
	@SuppressLint("NewApi")
	public static String getImageThumbnailPath(final Activity activity, final Uri uri) {
		final String columns[] = {MediaStore.Images.Media._ID};
		long id = 0;

		// Will return "image:x*"
		if (isKitKatOrLater && DocumentsContract.isDocumentUri(activity, uri)) {
			// A document URI from a provider other than the media provider leaves id at 0.
			if (isMediaDocument(uri)) {
				final String docId = DocumentsContract.getDocumentId(uri);
				// Split at colon, use second item in the array
				id = Long.parseLong(docId.split(":")[1]);
			}
		}
		// Get image from MediaStore
		else {
			// A plain content URI is queried for its own _ID. Only the first row is used.
			final Cursor cursor = activity.getContentResolver().query(uri, columns, null, null, null);
			// If the Cursor has contents
			if (cursor != null && cursor.getCount() > 0) {
				final int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
				cursor.moveToFirst();
				id = cursor.getLong(idIndex);
			}
			if (cursor != null)
				cursor.close();
		}
		// id is still 0 when nothing resolved. The mini thumbnail's file path, or null if no row
		// exists, is returned.
		final Cursor cursorMini = MediaStore.Images.Thumbnails.queryMiniThumbnail(activity.getContentResolver(), id, MediaStore.Images.Thumbnails.MINI_KIND, null);
		String path = null;
		if (cursorMini != null && cursorMini.getCount() > 0) {
			cursorMini.moveToFirst();
			path = cursorMini.getString(cursorMini.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA));
		}
		if (cursorMini != null)
			cursorMini.close();
		return path;
	}

	public static String formatTransferProgress(final Message msg) {
		final long fileSize = msg.getFileSize();
		// The progress is a percentage. Multiplying before dividing keeps integer precision: a
		// progress of 50 on 3072 bytes gives 1536, shown as "1.50KB/3.00KB".
		final long transfered = msg.getFileTransferProgress() * fileSize / 100;
		return formatFileSize(transfered) + "/" + formatFileSize(fileSize);
	}

	public static String formatTransferProgress(final ShareItem shareItem) {
		final long fileSize = shareItem.getFileSize();
		final long transfered = shareItem.getFileTransferProgress() * fileSize / 100;
		return formatFileSize(transfered) + "/" + formatFileSize(fileSize);
	}

	/**
	 * Copies the file at fromPath into toPath under the last name component of fileName. The toast
	 * appears only after a successful copy. An IOException is only printed.
	 */
	public static void saveDownloadedFile(final Activity activity, final String fromPath, final String toPath, final String fileName) {
		final File src = new File(fromPath);
		final File dst = new File(toPath + File.separator + new File(fileName).getName());
		try {
			org.apache.commons.io.FileUtils.copyFile(src, dst);
			Toast.makeText(activity, "File downloaded to " + toPath, Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void notifyMediaScanner(final Context context) {
		// On KitKat and later, a scan request is sent for the public Pictures directory only.
		// Earlier versions broadcast ACTION_MEDIA_MOUNTED for the whole external storage root.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			final File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			intent.setData(Uri.fromFile(dir));
			context.sendBroadcast(intent);
		} else {
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
		}
	}

	public static void openFile(final Context context, final String url) {
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		final Uri uri = Uri.fromFile(new File(url));

		final String fileName = uri.getLastPathSegment();
		// The MIME type comes only from the extension of the last path segment.
		final String mimetype = getMimeType(fileName);

		intent.setDataAndType(uri, mimetype);
		// The activity starts only if some activity resolves the intent. Otherwise a toast shows
		// the file name followed by "no link".
		if (context.getPackageManager().queryIntentActivities(intent, PackageManager.GET_META_DATA).size() > 0) {
			context.startActivity(intent);
		} else {
			Toast.makeText(context, fileName + "no link", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Writes JPEG at quality 85. The finally block recycles the bitmap whether or not writing
	 * succeeds, so the caller must not use it afterwards. A null bitmap does nothing.
	 */
	public static void saveBitmapAsJpeg(final Bitmap bitmap, final String file) {
		if (bitmap != null) {
			final File f = new File(file);
			try {
				final FileOutputStream fos = new FileOutputStream(f);
				try {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
					fos.flush();
				} finally {
					fos.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				bitmap.recycle();
			}
		}
	}

	/**
	 * The bound is inclusive: a size of exactly 10485760 bytes counts as large.
	 */
	public static boolean isLargeFile(final long fileSize) {
		// 10 MB
		return (fileSize >= 10485760L);
	}

	private static boolean isMediaDocument(final Uri uri) {
		// Comparing from the literal side makes a null authority return false.
		return "com.android.providers.media.documents".equals(uri.getAuthority());
	}

	/**
	 * Return the type code for the MIME type of the given file name
	 */
	public static int getFileTypeCode(final String url) {
		final String mimeType = getMimeType(url);
		int typeCode = ShareTVItem.NO_TYPE;
		if ("audio/*".equals(mimeType)) {
			typeCode = ShareTVItem.AUDIO;
		} else if ("video/*".equals(mimeType)) {
			typeCode = ShareTVItem.VIDEO;
		} else if ("image/*".equals(mimeType)) {
			typeCode = ShareTVItem.IMAGE;
		} else if ("text/*".equals(mimeType)) {
			typeCode = ShareTVItem.TEXT;
		} else if ("application/msword".equals(mimeType)
				|| "application/vnd.ms-excel".equals(mimeType)
				|| "application/vnd.ms-powerpoint".equals(mimeType)
				|| "application/pdf".equals(mimeType)
				|| "application/haansofthwp".equals(mimeType)) {
			typeCode = ShareTVItem.DOCUMENT;
		} else if ("*/*".equals(mimeType)) {
			typeCode = ShareTVItem.OTHER;
		}
		return typeCode;
	}

	private static String formatFileSize(final long bytes) {
		final String[] types = {"B", "KB", "MB", "GB"};
		final DecimalFormat df = new DecimalFormat("#.##");
		String type = types[0];
		double value = bytes;
		// Binary thresholds: below 1024 is shown in B, below 1048576 in KB, and below 1048576 *
		// 1024 in MB; anything larger is shown in GB. 1048576 * 1024 is 2^30 and still fits in an
		// int. A negative size falls into the B branch.
		if (bytes < 1024) {
			type = types[0];
			value = bytes;
		} else if (bytes >= 1024 && bytes < 1048576) {
			type = types[1];
			value = ((double) bytes) / 1024;
		} else if (bytes >= (1048576) && bytes < (1048576) * 1024) {
			type = types[2];
			value = ((double) bytes) / (1048576);
		} else if (bytes >= (1048576) * 1024) {
			type = types[3];
			value = ((double) bytes) / ((1048576) * 1024);
		}

		final StringBuilder sb = new StringBuilder();
		// Two decimals in the default locale, so 1048576 gives "1.00MB".
		sb.append(String.format("%.2f", value)).append(type);
		return sb.toString();
	}

	/**
	 * Get the thumbnail file Uri of a video
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public static String getVideoThumbnailUri(final Activity activity, final Uri fromUri) {
		String thumbnailUri = null;
		final String[] projection = {MediaStore.Video.Media.DATA};
		long videoId = 0;

		if (isKitKatOrLater && DocumentsContract.isDocumentUri(activity, fromUri)) {
			if (isMediaDocument(fromUri)) {
				final String docId = DocumentsContract.getDocumentId(fromUri);
				// Split at colon, use second item in the array
				videoId = Long.parseLong(docId.split(":")[1]);
			}
		} else {
			// managedQuery hands the cursor's lifecycle to the Activity, so it is not closed here.
			// The id is read with getInt.
			final Cursor cursor = activity.managedQuery(fromUri, idProjection, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				final int videoIdIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
				videoId = cursor.getInt(videoIdIndex);
			}
		}

		try {
			// The id is concatenated into the selection. When resolution failed, the query looks
			// for video_id = 0. The projection's DATA column is "_data", the same name used in the
			// thumbnails table.
			final Cursor mapCursor = activity.managedQuery(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, projection, "video_id = " + videoId, null, null);
			if (mapCursor != null && mapCursor.moveToFirst()) {
				final String filePath = mapCursor.getString(mapCursor.getColumnIndex(MediaStore.Video.Media.DATA));
				// The thumbnail file path is returned as a file URI string.
				thumbnailUri = Uri.fromFile(new File(filePath)).toString();
			}
		} finally {
		}
		return thumbnailUri;
	}

	/**
	 * Get album art for audio file
	 */
	public static String getAudioAlbumArtUri(final Context context, final String path) {
		// Binds the path into the shared argument array used by dataSelection.
		selectionArgs[0] = path;
		final ContentResolver cr = context.getContentResolver();
		// Long.MIN_VALUE marks "no matching audio row" because a real album id is never that
		// value.
		long album_id = Long.MIN_VALUE;
		final Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, albumIdProjection, dataSelection, selectionArgs, null);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				album_id = cursor.getLong(0);
			}
			cursor.close();
		}
		Uri uri = null;
		if (album_id != Long.MIN_VALUE) {
			selectionArgs[0] = Long.toString(album_id);
			final Uri artworkUri = Uri.parse("content://media/external/audio/albumart");
			// Appends the album id as the last segment, so album 7 becomes .../albumart/7. Whether
			// art exists for that album is not checked.
			uri = ContentUris.withAppendedId(artworkUri, album_id);
		}
		return uri == null ? null : uri.toString();
	}

	/**
	 * Get thumbnail for image file
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public static Bitmap getImageThumbnail(final Activity activity, final Uri fromUri) {
		// Returns a MICRO_KIND thumbnail, or null for a null URI. Id resolution mirrors
		// getImageThumbnailPath.
		final String[] projection = {MediaStore.Images.Media._ID};
		long id = 0;
		Bitmap thumbnail = null;

		if (fromUri != null) {
			// Will return "image:x*"
			if (isKitKatOrLater && DocumentsContract.isDocumentUri(activity, fromUri)) {
				if (isMediaDocument(fromUri)) {
					final String docId = DocumentsContract.getDocumentId(fromUri);
					// Split at colon, use second item in the array
					id = Long.parseLong(docId.split(":")[1]);
				}
			}
			// Get image from MediaStore
			else {
				final Cursor cursor = activity.getContentResolver().query(fromUri, projection, null, null, null);
				// If the Cursor has contents
				if (cursor != null && cursor.getCount() > 0) {
					final int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
					cursor.moveToFirst();
					id = cursor.getLong(idIndex);
				}
				if (cursor != null)
					cursor.close();
			}
			// id may still be 0 here. The MICRO_KIND thumbnail for that id is returned as a
			// Bitmap, not a path.
			thumbnail = MediaStore.Images.Thumbnails.getThumbnail(activity.getContentResolver(), id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
		}
		return thumbnail;
	}

	/**
	 * Return video thumbnail bitmap
	 */
	public static Bitmap getVideoThumbnail(final Context context, final String videoPath) {
		// Decodes a frame straight from the file path. If none can be made, null is returned
		// before any layering.
		final Bitmap videoBitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MICRO_KIND);
		if(videoBitmap == null)
			return null;
		final Drawable videoCover = new BitmapDrawable(context.getResources(), videoBitmap);
		final Resources resources = context.getResources();
		final Drawable playCover = resources.getDrawable(android.R.drawable.ic_media_play);

		final Drawable[] layers = new Drawable[2];
		layers[0] = videoCover;
		layers[1] = playCover;
		// The play icon is drawn on top at alpha 180 of 255 so that the frame shows through.
		layers[1].setAlpha(180);
		return drawableToBitmap(layerToBitmapDrawable(context, new LayerDrawable(layers)));
	}

	private static String getMimeType(final String url) {
		String type = "*/*";
		final String end = url.substring(url.lastIndexOf(".") + 1, url.length());
		if (end.equalsIgnoreCase("mp3") || end.equalsIgnoreCase("wav") || end.equalsIgnoreCase("3gp")) {
			type = "audio/*";
		} else if (end.equalsIgnoreCase("mp4") || end.equalsIgnoreCase("mov") || end.equalsIgnoreCase("avi") || end.equalsIgnoreCase("mkv")) {
			type = "video/*";
		} else if (end.equalsIgnoreCase("jpg") || end.equalsIgnoreCase("jpeg") || end.equalsIgnoreCase("gif") || end.equalsIgnoreCase("png") || end.equalsIgnoreCase("bmp")) {
			type = "image/*";
		} else if (end.equalsIgnoreCase("txt")) {
			type = "text/*";
		} else if (end.equalsIgnoreCase("doc") || end.equalsIgnoreCase("docx")) {
			type = "application/msword";
		} else if (end.equalsIgnoreCase("xls") || end.equalsIgnoreCase("xlsx")) {
			type = "application/vnd.ms-excel";
		} else if (end.equalsIgnoreCase("ppt") || end.equalsIgnoreCase("pptx")) {
			type = "application/vnd.ms-powerpoint";
		} else if (end.equalsIgnoreCase("pdf")) {
			type = "application/pdf";
		} else if (end.equalsIgnoreCase("hwp")) {
			type = "application/haansofthwp";
		} else if (end.equalsIgnoreCase("apk")) {
			type = "application/vnd.android.package-archive";
		}
		return type;
	}

	/**
	 * Return video thumbnail bitmap with a play icon on top
	 */
	@SuppressWarnings("deprecation")
	public static Bitmap getVideoThumbnailFromUri(final Activity activity, final Uri videoUri) {
		final String[] projection = {MediaStore.Video.Media.DATA};
		Bitmap videoBitmap = null;
		if (videoUri != null) {
			// Resolves the id the same way as getImageThumbnail, with 0 when unresolved. The frame
			// is then layered under a play icon as in getVideoThumbnail.
			final long videoId = getMediaId(activity, videoUri);
			videoBitmap = MediaStore.Video.Thumbnails.getThumbnail(activity.getContentResolver(), videoId, MediaStore.Video.Thumbnails.MICRO_KIND, null);
			final Drawable videoCover = new BitmapDrawable(activity.getResources(), videoBitmap);
			final Resources resources = activity.getResources();
			final Drawable playCover = resources.getDrawable(android.R.drawable.ic_media_play);

			final Drawable[] layers = new Drawable[2];
			layers[0] = videoCover;
			layers[1] = playCover;
			layers[1].setAlpha(180);
			videoBitmap = drawableToBitmap(layerToBitmapDrawable(activity, new LayerDrawable(layers)));
		}
		return videoBitmap;
	}

	private static Bitmap drawableToBitmap(final Drawable drawable) {
		Bitmap bitmap = null;
		// Results of layerToBitmapDrawable are always BitmapDrawables, so they take this shortcut.
		// It returns the bitmap the drawable holds.
		if (drawable instanceof BitmapDrawable) {
			final BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			return bitmapDrawable.getBitmap();
		}
		// Other drawables are rendered at their intrinsic size.
		bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	@SuppressWarnings("deprecation")
	private static Drawable layerToBitmapDrawable(final Context context, final LayerDrawable layers) {
		Drawable drawable;
		final int validDensity = context.getResources().getDisplayMetrics().densityDpi;
		// The output size follows screen density. At densityDpi 480, the width is 432 and the
		// height is 432 * 136 / 153 = 384.
		final int playIconDefaultRealSize = (int) (0.9f * validDensity);
		final int iconWidth = playIconDefaultRealSize;
		final int iconHeight = playIconDefaultRealSize * 136 / 153;
		final int offset = 100;
		// Only the icon layer is inset, by 100 px on each side, while the frame is stretched over
		// the whole bitmap. At 432 x 384 the icon occupies 232 x 184. With a width of 200 or less,
		// the insets leave the icon no area.
		layers.setLayerInset(1, offset, offset, offset, offset);
		final Bitmap bmp = Bitmap.createBitmap(iconWidth, iconHeight, Bitmap.Config.ARGB_8888);
		final Canvas mergedCanvas = new Canvas(bmp);
		layers.setBounds(0, 0, iconWidth, iconHeight);
		layers.draw(mergedCanvas);
		drawable = new BitmapDrawable(context.getResources(), bmp);
		drawable.setBounds(0, 0, iconWidth, iconHeight);
		return drawable;
	}

	/**
	 * Load asset file as Drawable
	 */
	public static Drawable loadAssetDrawable(final Context context, final String imageFile) {
		InputStream inputStream = null;
		Drawable drawable = null;
		// Any exception while opening or decoding is ignored, and null is returned. The stream is
		// closed in every case.
		try {
			inputStream = context.getAssets().open(imageFile);
			drawable = Drawable.createFromStream(inputStream, null);
		} catch (Exception e) {
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
				}
			}
		}
		return drawable;
	}

	@SuppressLint("NewApi")
	private static long getMediaId(final Activity activity, final Uri fromUri) {
		long id = 0;

		if (isKitKatOrLater && DocumentsContract.isDocumentUri(activity, fromUri)) {
			if (isMediaDocument(fromUri)) {
				final String docId = DocumentsContract.getDocumentId(fromUri);
				// Split at colon, use second item in the array
				id = Long.parseLong(docId.split(":")[1]);
			}
		} else {
			final Cursor cursor = activity.managedQuery(fromUri, idProjection, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				final int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
				id = cursor.getInt(idIndex);
			}
		}
		return id;
	}

	/**
	 * Load asset file as Bitmap
	 */
	public static Bitmap loadAssetBitmap(final Context context, final String assetBitmapPath) {
		InputStream is = null;
		Bitmap bitmap = null;
		try {
			is = context.getAssets().open(assetBitmapPath);
			// Returns null if the asset is missing or cannot be decoded. The stream is closed in
			// every case.
			bitmap = BitmapFactory.decodeStream(is);
		} catch (Exception e) {
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
		return bitmap;
	}

	/**
	 * Ask the media scanner to scan the given file
	 */
	public static void scanMediaFile(final Context context, final String filePath) {
		// A null path is ignored. Otherwise that single file is scanned asynchronously.
		if (filePath != null) {
			MediaScannerConnection.scanFile(context, new String[]{filePath}, null, new MediaScanCompletedListener());
		}
	}

	/**
	 * Load bitmap from file path
	 */
	public static Bitmap loadBitmapFromPath(final String imageFilePath) {
		Bitmap result = null;
		final File imgFile = new File(imageFilePath);
		if (imgFile.exists()) {
			// Null is returned if the file is missing or decodeFile cannot decode it.
			result = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
		}
		return result;
	}

}
