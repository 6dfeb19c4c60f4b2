package com.pelvolix.privatetalk;

final class HideImageBarsRunnable implements Runnable {

  final ViewImageActivity activity;

  HideImageBarsRunnable(final ViewImageActivity activity) {
    this.activity = activity;
  }

  /**
   * Runnable form of systemUiHelper.hide(), meant to run later.
   */
  @Override
  public final void run() {
    this.activity.systemUiHelper.hide();
  }
}
