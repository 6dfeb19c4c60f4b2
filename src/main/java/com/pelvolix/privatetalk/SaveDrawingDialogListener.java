package com.pelvolix.privatetalk;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.pelvolix.privatetalk.util.MediaFileUtils;

/**
 * Saves the current drawing as a JPEG and returns its path to the caller. The file name is a
 * timestamp plus ".jpg", placed through MediaFileUtils.buildOutputPath with category 7. The path
 * goes back under the "drawingPath" extra with RESULT_OK, and the activity finishes.
 */
final class SaveDrawingDialogListener implements DialogInterface.OnClickListener {
    final DrawingActivity activity;

    SaveDrawingDialogListener(DrawingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        // The drawing cache must be enabled for getDrawingCache to return the view's bitmap.
        this.activity.drawingView.setDrawingCacheEnabled(true);
        String outputPath = MediaFileUtils.buildOutputPath(7, MediaFileUtils.timestampFileName() + ".jpg");
        MediaFileUtils.saveBitmapAsJpeg(this.activity.drawingView.getDrawingCache(), outputPath);
        // The cache is released once the JPEG is written. Destroying it earlier would leave
        // nothing to save.
        this.activity.drawingView.destroyDrawingCache();
        // The launching intent is reused as the result, so its existing extras go back to the
        // caller.
        Intent intent = this.activity.getIntent();
        intent.putExtra("drawingPath", outputPath);
        this.activity.setResult(Activity.RESULT_OK, intent);
        this.activity.finish();
    }
}
