/*
 * Returns the FileItem for a row and binds a reference-counted bitmap to a row.
 */
package com.pelvolix.privatetalk.widget;

import com.pelvolix.privatetalk.util.RefCountedBitmap;

public interface ItemProvider {
	public FileItem getRow(int row);
	
	public void bindRow(RefCountedBitmap countedBitmap, int row);
}
