/*
 * Applies the activity's large size to the drawing view as both the current and the remembered
 * brush size. It switches out of eraser mode so the next stroke paints, then closes the size
 * dialog.
 */
package com.pelvolix.privatetalk;

import android.app.Dialog;
import android.view.View;

final class BrushSizeLargeListener implements View.OnClickListener {
    final DrawingActivity activity;
    final Dialog dialog;

    BrushSizeLargeListener(DrawingActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.activity.drawingView.setBrushSize(this.activity.largeSize);
        this.activity.drawingView.setLastBrushSize(this.activity.largeSize);
        this.activity.drawingView.setErase(false);
        this.dialog.dismiss();
    }
}
