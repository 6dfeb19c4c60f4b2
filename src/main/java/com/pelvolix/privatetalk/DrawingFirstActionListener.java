package com.pelvolix.privatetalk;

import android.view.View;

/**
 * Opens DrawingActivity's brush size dialog when the first toolbar action is clicked.
 */
final class DrawingFirstActionListener implements View.OnClickListener {
    final DrawingActivity activity;

    DrawingFirstActionListener(DrawingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.showBrushSizeDialog();
    }
}
