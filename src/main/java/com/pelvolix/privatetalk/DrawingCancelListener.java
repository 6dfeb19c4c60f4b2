package com.pelvolix.privatetalk;

import android.content.DialogInterface;

/**
 * Cancels the dialog it belongs to, which fires any cancel listener that dialog has.
 */
final class DrawingCancelListener implements DialogInterface.OnClickListener {
    final DrawingActivity activity;

    DrawingCancelListener(DrawingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        dialog.cancel();
    }
}
