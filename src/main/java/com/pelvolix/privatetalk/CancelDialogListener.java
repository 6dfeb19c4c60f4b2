/*
 * Dialog button handler that only cancels its dialog; the MainActivity it stores is not used by
 * onClick.
 */
package com.pelvolix.privatetalk;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {

  final MainActivity activity;

  CancelDialogListener(final MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(final DialogInterface dialogInterface, final int which) {
    dialogInterface.cancel();
  }
}
