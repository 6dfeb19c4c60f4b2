package com.pelvolix.privatetalk;

import android.content.DialogInterface;

/**
 * Closes the dialog it is attached to. It does nothing else with the fragment it keeps.
 */
final class DialogDismissListener implements DialogInterface.OnClickListener {
    final DeviceListFragment fragment;

    DialogDismissListener(DeviceListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
