/*
 * Click handler with an empty onClick, so clicks on its view are taken and have no effect.
 */
package com.pelvolix.privatetalk;

import android.view.View;

final class SecondEmptyClickListener implements View.OnClickListener {

  final ChatActivity activity;

  SecondEmptyClickListener(final ChatActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(final View view) {
  }
}
