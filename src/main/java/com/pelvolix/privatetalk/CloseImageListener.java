/*
 * Click handler that closes the ViewImageActivity it was built with.
 */
package com.pelvolix.privatetalk;

import android.view.View;

final class CloseImageListener implements View.OnClickListener {

  final ViewImageActivity activity;

  CloseImageListener(final ViewImageActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(final View view) {
    activity.finish();
  }
}
