/*
 * Wipes the whole drawing after the user confirms in the new-drawing dialog.
 */
package com.pelvolix.privatetalk;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;

import com.pelvolix.privatetalk.CustomViews.DrawingView;

final class ClearCanvasDialogListener implements DialogInterface.OnClickListener {
    final DrawingActivity activity;

    ClearCanvasDialogListener(DrawingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        DrawingView view = this.activity.drawingView;
        // CLEAR mode replaces every pixel with transparent rather than painting over it, so
        // nothing of the old strokes remains.
        view.bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // The view must be redrawn for the wiped bitmap to show.
        view.invalidate();
    }
}
