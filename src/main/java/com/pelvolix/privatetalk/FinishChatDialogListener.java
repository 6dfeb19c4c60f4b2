package com.pelvolix.privatetalk;

import android.content.DialogInterface;

final class FinishChatDialogListener implements DialogInterface.OnClickListener {

  final ChatActivity activity;

  FinishChatDialogListener(final ChatActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(final DialogInterface dialogInterface, final int which) {
    // finish() does not return early, so the message list is still cleared.
    activity.finish();
    AppUtils.clearMessages();
  }
}
