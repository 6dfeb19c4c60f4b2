package com.pelvolix.privatetalk;

import android.app.Dialog;
import android.view.View;

/**
 * Chooses the activity's xLargeSize as the drawing view's current and last brush size. It leaves
 * eraser mode so strokes paint again, then dismisses the dialog that offered the choice.
 */
final class BrushSizeXLargeListener implements View.OnClickListener {
    final DrawingActivity activity;
    final Dialog dialog;

    BrushSizeXLargeListener(DrawingActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.activity.drawingView.setBrushSize(this.activity.xLargeSize);
        this.activity.drawingView.setLastBrushSize(this.activity.xLargeSize);
        this.activity.drawingView.setErase(false);
        this.dialog.dismiss();
    }
}
