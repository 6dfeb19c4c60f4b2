package com.pelvolix.privatetalk;

import android.app.Dialog;
import android.view.View;

/**
 * Turns on eraser mode at the activity's large size, then closes the dialog. The remembered last
 * brush size is not touched.
 */
final class EraserSizeLargeListener implements View.OnClickListener {
    final DrawingActivity activity;
    final Dialog dialog;

    EraserSizeLargeListener(DrawingActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.activity.drawingView.setErase(true);
        this.activity.drawingView.setBrushSize(this.activity.largeSize);
        this.dialog.dismiss();
    }
}
