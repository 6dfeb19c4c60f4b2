package com.pelvolix.privatetalk;

final class HideImageBarsRunnable implements Runnable {

  final ViewImageActivity activity;

  HideImageBarsRunnable(final ViewImageActivity activity) {
    this.activity = activity;
  }

  /**
   * Runnable form of zoomController.hide(), meant to run later.
   */
  @Override
  public final void run() {
    this.activity.zoomController.hide();
  }
}
