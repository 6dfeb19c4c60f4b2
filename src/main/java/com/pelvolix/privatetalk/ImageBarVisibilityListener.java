/*
 * Slides the image viewer's toolbar when the system bars are shown or hidden. On API 13 and later
 * it animates translationY to 0 when shown or down by the toolbar's height when hidden; older
 * levels just toggle visibility. Each show asks the activity to schedule the next hide, so the
 * bars hide again on their own.
 */
package com.pelvolix.privatetalk;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

import com.pelvolix.privatetalk.util.UiVisibilityCallback;

final class ImageBarVisibilityListener implements UiVisibilityCallback {

  final ViewImageActivity activity;
  final View view;
  int animDuration;
  int toolbarHeight;

  ImageBarVisibilityListener(final ViewImageActivity activity, final View view) {
    this.activity = activity;
    this.view = view;
  }

  @Override
  @TargetApi(13)
  public final void onVisibilityChanged(boolean visibility) {
    final View toolbar = this.view;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
      // Zero means the value has not been read yet. It is read on first use because height is 0
      // before layout, and translating the view later does not change it.
      if (this.toolbarHeight == 0) {
        this.toolbarHeight = toolbar.getHeight();
      }
      if (this.animDuration == 0) {
        this.animDuration = this.activity.getResources()
          .getInteger(android.R.integer.config_shortAnimTime);
      }
      // The animation starts without an explicit start() call; ViewPropertyAnimator starts on the
      // next frame.
      toolbar.animate()
        .translationY(visibility ? 0 : this.toolbarHeight)
        .setDuration(this.animDuration);
    } else {
      toolbar.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }
    if (visibility) {
      this.activity.scheduleHide();
    }
  }
}
