package com.pelvolix.privatetalk.util;

import android.graphics.Bitmap;
import android.os.Build;

/**
 * Reference-counted wrapper around a shared bitmap; the bitmap is recycled
 * when the last reference is released.
 */
public final class RefCountedBitmap {
    /** number of references */
    private volatile int refCount = 1;
    /** bitmap */
    public volatile Bitmap bitmap;
    /** width */
    public final int width;
    /** height */
    public final int height;
    /** byte count */
    public final int byteCount;

    /**
     * The creator holds the first reference. On KitKat and later byteCount is the allocation size,
     * which can exceed the pixel data of a reused bitmap. Before Honeycomb MR1 a 100x100 ARGB_8888
     * bitmap gives 400 * 100 = 40000.
     */
    public RefCountedBitmap(final Bitmap bitmap) {
        this.bitmap = bitmap;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.byteCount = bitmap.getAllocationByteCount();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            this.byteCount = bitmap.getByteCount();
        } else {
            this.byteCount = bitmap.getRowBytes() * bitmap.getHeight();
        }
    }

    public final void acquire() {
        synchronized (this) {
            // No-op once the bitmap has been recycled, so a released wrapper cannot be revived.
            if (this.refCount > 0 && this.bitmap != null) {
                this.refCount++;
            }
        }
    }

    public final void release() {
        synchronized (this) {
            if (this.refCount > 1) { // there still are references
                this.refCount--;
            } else { // this is the last reference
                // Extra release calls after the last one are harmless because bitmap is already
                // null.
                this.refCount = 0;
                if (this.bitmap != null) {
                    this.bitmap.recycle();
                    this.bitmap = null;
                }
            }
        }
    }
}
