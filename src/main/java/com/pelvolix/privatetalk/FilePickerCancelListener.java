package com.pelvolix.privatetalk;

import android.content.DialogInterface;

/**
 * Cancels the dialog it belongs to. The picker activity itself stays open.
 */
final class FilePickerCancelListener implements DialogInterface.OnClickListener {
    final FilePickerActivity activity;

    FilePickerCancelListener(FilePickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        dialog.cancel();
    }
}
