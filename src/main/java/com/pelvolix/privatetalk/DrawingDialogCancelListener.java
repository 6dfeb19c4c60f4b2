package com.pelvolix.privatetalk;

import android.content.DialogInterface;

/**
 * Cancels the dialog it is attached to. It makes no other change to DrawingActivity.
 */
final class DrawingDialogCancelListener implements DialogInterface.OnClickListener {
    final DrawingActivity activity;

    DrawingDialogCancelListener(DrawingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        dialog.cancel();
    }
}
