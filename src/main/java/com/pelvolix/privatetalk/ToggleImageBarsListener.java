/*
 * Image viewer click handler that asks the activity's SystemUiHelper whether the bars are showing
 * at the moment of the tap, so no separate state is kept here.
 */
package com.pelvolix.privatetalk;

import android.view.View;

import com.pelvolix.privatetalk.util.SystemUiHelper;

final class ToggleImageBarsListener implements View.OnClickListener {

  final ViewImageActivity activity;

  ToggleImageBarsListener(final ViewImageActivity activity) {
    this.activity = activity;
  }

  /**
   * A tap flips the bars between shown and hidden through systemUiHelper.
   */
  @Override
  public final void onClick(final View view) {
    SystemUiHelper mSystemUiHelper = this.activity.systemUiHelper;
    if (mSystemUiHelper.isVisible()) {
      mSystemUiHelper.hide();
    } else {
      mSystemUiHelper.show();
    }
  }
}
