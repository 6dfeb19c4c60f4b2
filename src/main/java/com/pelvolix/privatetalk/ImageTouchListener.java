/*
 * Each touch on the image restarts the auto-hide schedule. Returning false leaves the event
 * unconsumed, so click handling on the same view still runs.
 */
package com.pelvolix.privatetalk;

import android.view.MotionEvent;
import android.view.View;

final class ImageTouchListener implements View.OnTouchListener {

  final ViewImageActivity activity;

  ImageTouchListener(final ViewImageActivity activity) {
    this.activity = activity;
  }

  @Override
  public final boolean onTouch(final View view, final MotionEvent motionEvent) {
    this.activity.scheduleHide();
    return false;
  }
}
