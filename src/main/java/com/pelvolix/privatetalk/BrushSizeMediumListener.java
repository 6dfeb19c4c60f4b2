package com.pelvolix.privatetalk;

import android.app.Dialog;
import android.view.View;

/**
 * Sets the drawing view's brush to the activity's medium size and also stores that as the last
 * brush size. It turns eraser mode off and then dismisses the brush size dialog.
 */
final class BrushSizeMediumListener implements View.OnClickListener {
    final DrawingActivity activity;
    final Dialog dialog;

    BrushSizeMediumListener(DrawingActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.activity.drawingView.setBrushSize(this.activity.mediumSize);
        this.activity.drawingView.setLastBrushSize(this.activity.mediumSize);
        this.activity.drawingView.setErase(false);
        this.dialog.dismiss();
    }
}
