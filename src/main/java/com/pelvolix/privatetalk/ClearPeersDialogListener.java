package com.pelvolix.privatetalk;

import android.content.DialogInterface;

final class ClearPeersDialogListener implements DialogInterface.OnClickListener {

  final MainActivity activity;

  ClearPeersDialogListener(final MainActivity activity) {
    this.activity = activity;
  }

  /**
   * Empties the shared static message list whichever button was pressed.
   */
  @Override
  public final void onClick(final DialogInterface dialogInterface, final int which) {
    AppUtils.clearMessages();
  }
}
