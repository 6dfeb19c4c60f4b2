/*
 * Loads a downscaled bitmap from a content URI in two passes: a bounds-only decode picks a
 * power-of-two sample size, then the stream is reopened and decoded at that size, which is also
 * kept in sampleSize. toJpegBytes turns a bitmap into JPEG bytes.
 */
package com.pelvolix.privatetalk.Entities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class UriBitmapLoader {
    public Context context;
    public long sampleSize;
    public Uri uri;

    public UriBitmapLoader(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    /**
     * Images with both sides up to 450 get 1. Otherwise it doubles while both half sides still
     * exceed 450 at the current size, e.g. 2000x1500 gives halves 1000x750, size 2 because 1000
     * and 750 exceed 450, then stops because 750/2 is 375, so the decode is 1000x750.
     */
    private static int computeSampleSize(BitmapFactory.Options options) {
        int height = options.outHeight;
        int width = options.outWidth;
        int size = 1;
        if (height > 450 || width > 450) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while (halfHeight / size > 450 && halfWidth / size > 450) {
                size *= 2;
            }
        }
        return size;
    }

    public static byte[] toJpegBytes(Bitmap bitmap) {
        byte[] bytes = null;
        // A null bitmap yields null rather than an empty array.
        if (bitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Quality 100 is the highest JPEG quality; the format is lossy regardless.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            bytes = baos.toByteArray();
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bytes;
    }

    public final Bitmap decodeBitmap() {
        Bitmap selectedImage = null;
        try {
            InputStream imageStream = this.context.getContentResolver().openInputStream(this.uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
            // are decoded; the stream is consumed, so a fresh one is opened for the real decode.
            BitmapFactory.decodeStream(imageStream, null, options);
            options.inSampleSize = computeSampleSize(options);
            // Recorded before the second pass, so it holds the computed size even if that pass
            // fails.
            this.sampleSize = options.inSampleSize;
            imageStream.close();
            InputStream stream = this.context.getContentResolver().openInputStream(this.uri);
            options.inJustDecodeBounds = false;
            selectedImage = BitmapFactory.decodeStream(stream, null, options);
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("Image", "Failed to decode the bitmap with the size selected");
        }
        return selectedImage;
    }
}
