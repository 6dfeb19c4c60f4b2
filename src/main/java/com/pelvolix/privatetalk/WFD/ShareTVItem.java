/*
 * Describes one shared file. The constructor resolves a content, file or document uri to a
 * filesystem path through getPath, then takes the name, size and item type from that path and the
 * MIME type. getPath picks a strategy by scheme and authority and often ends in getDataColumn,
 * which reads the _data column. When no path resolves, name, size, MIME type and item type keep
 * their defaults (null, 0, null, NO_TYPE), which lets callers drop such items by size. Other
 * members are plain accessors, including a client address and a video controller view set by
 * callers.
 */
package com.pelvolix.privatetalk.WFD;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;

import com.pelvolix.privatetalk.util.MediaFileUtils;

import java.io.File;
import java.io.Serializable;
import java.net.InetAddress;

public class ShareTVItem implements Serializable {
	private static final String TAG = ShareTVItem.class.getSimpleName();
	
	private int _id;
	private Uri mUri;
	private String filePath;
	private String fileName;
	private InetAddress clientAddress;
	private long fileSize;
	private String mimeType;
	private int itemType;
	private View mVideoControllerView;
	
    /**
     * Codes stored in itemType; getShareItemType gives TEXT, IMAGE, VIDEO or AUDIO itself and
     * leaves other types to MediaFileUtils.
     */
    public static final int NO_TYPE = 0;
    public static final int AUDIO = 1;
    public static final int IMAGE = 2;
    public static final int VIDEO = 3;
    public static final int DOCUMENT = 4;
    public static final int TEXT = 5;
    public static final int OTHER = 6;
	
	public ShareTVItem(Context context, String mimeType, Uri uri) {
		this.filePath = this.getPath(context, uri);
		// The uri is kept even when no path resolves, so duplicate checks by uri still work.
		this.mUri = uri;
		if (this.filePath != null) {
			File file = new File(this.filePath);
			this.fileName = file.getName();
			// File.length is 0 for a path that does not exist, so a resolved but missing file also
			// reads as empty.
			this.fileSize = file.length();
			this.mimeType = mimeType;
			this.itemType = this.getShareItemType(mimeType);
		}
	}
	
	/**
	 * Returns the _data value of the first row, or null when there is no cursor, no row or no such
	 * column; the finally block closes the cursor on every path.
	 */
	private String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		String result = null;
		String[] projection = { "_data" };
		try {
	        cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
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
	
	@SuppressLint(value={"NewApi"})
	private String getPath(Context context, Uri uri) {
		String result = null;
		boolean isKitKat;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			isKitKat = true; 
		}else {
			isKitKat = false;
		}
		if (isKitKat && DocumentsContract.isDocumentUri(context, uri)) {
			if (this.isExternalStorageDocument(uri)) {
				String[] split = DocumentsContract.getDocumentId(uri).split(":");
				if ("primary".equalsIgnoreCase(split[0])) {
					// Example: document ID "primary:DCIM/a.jpg" gives the external storage
					// directory plus "/DCIM/a.jpg"; any other volume gives null.
					result = Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			} else if (this.isDownloadsDocument(uri)) {
				String documentId = DocumentsContract.getDocumentId(uri);
				// The document ID is numeric on older versions; a prefixed one (e.g. "msf:12") gives no path.
				try {
					Uri documentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(documentId)); 
					result = this.getDataColumn(context, documentUri, null, null);
				} catch (NumberFormatException e) {
				}
			} else if (this.isMediaDocument(uri)) {
				Uri mediaUri = null;
				// Example: "image:42" queries the images table with _id=42; other prefixes leave
				// mediaUri null, so the result stays null.
				String[] split = DocumentsContract.getDocumentId(uri).split(":");
				String mediaPath = split[0];
				if ("image".equals(mediaPath)) {
					mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(mediaPath)) {
					mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(mediaPath)) {
					mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}

				if (mediaUri != null) {
					result = this.getDataColumn(context, mediaUri, "_id=?", new String[] { split[1] });
				}
			}
		}
		else if ("content".equalsIgnoreCase(uri.getScheme())) {
			if (this.isGooglePhotosUri(uri)) {
				// For this photos provider the last path segment is used as the path.
				result = uri.getLastPathSegment();
			} else {
				result = this.getDataColumn(context, uri, null, null);
			}
		}
		else if ("file".equalsIgnoreCase(uri.getScheme())) {
			result = uri.getPath();
		}
		return result;
	}
	
	/**
	 * Example: "image/png" gives IMAGE and "text/plain" TEXT, while "text/html" or
	 * "application/pdf" go to MediaFileUtils with the file name.
	 */
	private int getShareItemType(String mimeType) {
		int result = OTHER; 
		if ("text/plain".equals(mimeType)) {
			result = TEXT;
		} else if (mimeType.startsWith("image/")) {
			result = IMAGE;
		} else if (mimeType.startsWith("video/")) {
			result = VIDEO;
		} else if (mimeType.startsWith("audio/")) {
			result = AUDIO;
		} else {
			result = MediaFileUtils.getFileTypeCode(this.fileName);
		}
		return result;
	}
    
    private boolean isDownloadsDocument(Uri uri) {
        if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) return true;
        return false;
    }

    private boolean isExternalStorageDocument(Uri uri) {
        if ("com.android.externalstorage.documents".equals(uri.getAuthority())) return true;
        return false;
    }

    private boolean isGooglePhotosUri(Uri uri) {
        if ("com.google.android.apps.photos.content".equals(uri.getAuthority())) return true;
        return false;
    }

    private boolean isMediaDocument(Uri uri) {
        if ("com.android.providers.media.documents".equals(uri.getAuthority())) return true;
        return false;
    }
    
	public InetAddress getClientAddress() {
		return this.clientAddress;
	}

    public String getFileName() {
        return this.fileName;
    }
    
    public String getFilePath() {
    	return this.filePath;
    }
    
    public long getFileSize() {
    	return this.fileSize;
    }
    
	public int getID() {
		return this._id;
	}
	
	public int getItemType() {
		return this.itemType;
	}
	
	public String getMimeType() {
		return this.mimeType;
	}
	
	public Uri getUri() {
		return this.mUri;
	}
	
	public View getVideoControllerView() {
		return this.mVideoControllerView;
	}
	
	public void setClientAddress(InetAddress clientAddress) {
		this.clientAddress = clientAddress;
	}
	
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
	
	public void setID(int id) {
		this._id = id;
	}
	
	public void setItemType(int itemType) {
		this.itemType = itemType;
	}
	
	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}
	
	public void setUri(Uri uri) {
		this.mUri = uri;
	}
	
	public void setVideoControllerView(View videoControllerView) {
		this.mVideoControllerView = videoControllerView;
	}
}
