/*
 * Describes one file in a near share, built on the host from a shared URI. Its path, name, size
 * and type are resolved once in the constructor. The host then sets the receiver's address for
 * each send and updates the progress, which the activity reads to decide success.
 */
package com.pelvolix.privatetalk.ShareFiles;

import android.content.Context;
import android.net.Uri;

import com.pelvolix.privatetalk.WFD.ShareTVItem;

import java.io.Serializable;
import java.net.InetAddress;

/**
 * One file of a near share. The list of items travels to the receiver as a serialized object, so
 * every field is a primitive or a java.lang / java.net class (the receiver's allowlist). The Uri
 * is not kept here: the sender's adapter holds it in a parallel list. Item types use the codes of
 * ShareTVItem (2 image, 3 video, ...).
 */
public class ShareItem implements Serializable {
	/**
	 * The fixed ID must match on both sides, or reading the serialized list fails with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String filePath;
	private String fileName;
	/**
	 * Null until the host handles a receiver's announcement, and overwritten with the latest
	 * receiver's address on every new send.
	 */
	private InetAddress clientAddress;
	private long fileSize;
	private int itemType;
	/**
	 * Starts at 0, and the host treats the item as delivered only at 100 or more.
	 */
	private int fileTransferProgress;

	/**
	 * Path, name, size and type are resolved the same way as for a TV share item. When the path
	 * cannot be resolved, fileSize stays 0 and the caller drops the item.
	 */
	public ShareItem(Context context, String mimeType, Uri uri) {
		ShareTVItem resolved = new ShareTVItem(context, mimeType, uri);
		this.filePath = resolved.getFilePath();
		this.fileName = resolved.getFileName();
		this.fileSize = resolved.getFileSize();
		this.itemType = resolved.getItemType();
		this.fileTransferProgress = 0;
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

	public int getItemType() {
		return this.itemType;
	}

	public int getFileTransferProgress() {
		return this.fileTransferProgress;
	}

	public void setClientAddress(InetAddress clientAddress) {
		this.clientAddress = clientAddress;
	}

	/**
	 * Lets callers replace the resolved path, for example with a local copy on the receiving side.
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setFileTransferProgress(int fileTransferProgress) {
		this.fileTransferProgress = fileTransferProgress;
	}
}
