/*
 * Keeps the window in sticky immersive mode by reapplying the same six flags used in
 * AppUtils.setFullScreen.
 */
package com.pelvolix.privatetalk;

import android.view.View;

final class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
  final View view;

  SystemUiVisibilityListener(final View view) {
    this.view = view;
  }

  @Override
  public final void onSystemUiVisibilityChange(final int visibility) {
    // A cleared fullscreen bit means the system bars came back, for example after a swipe, so the
    // flags are set again.
    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
      view.setSystemUiVisibility(
        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
          | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
          | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
          | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
      );
    }
  }
}
