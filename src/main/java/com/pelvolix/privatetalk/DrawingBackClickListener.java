/*
 * Asks DrawingActivity for its save dialog when the back control is clicked.
 */
package com.pelvolix.privatetalk;

import android.view.View;

final class DrawingBackClickListener implements View.OnClickListener {
    final DrawingActivity activity;

    DrawingBackClickListener(DrawingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.showSaveDialog();
    }
}
