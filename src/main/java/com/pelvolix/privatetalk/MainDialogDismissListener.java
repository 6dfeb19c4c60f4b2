package com.pelvolix.privatetalk;

import android.content.DialogInterface;

/**
 * Dismisses the clicked dialog. The MainActivity it keeps is not used.
 */
final class MainDialogDismissListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MainDialogDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        dialog.dismiss();
    }
}
