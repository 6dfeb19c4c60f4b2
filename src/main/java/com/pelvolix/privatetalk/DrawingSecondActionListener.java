package com.pelvolix.privatetalk;

import android.view.View;

/**
 * Opens DrawingActivity's eraser size dialog when the second toolbar action is clicked.
 */
final class DrawingSecondActionListener implements View.OnClickListener {
    final DrawingActivity activity;

    DrawingSecondActionListener(DrawingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.showEraserSizeDialog();
    }
}
