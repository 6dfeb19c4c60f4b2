/*
 * Calls updateEqualizer with false and then removes the music controls view from the layout; being
 * a Runnable, it can be posted to run later.
 */
package com.pelvolix.privatetalk;

import android.view.View;

final class HideMusicPanelRunnable implements Runnable {

  final ChatActivity activity;

  HideMusicPanelRunnable(final ChatActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    ChatActivity.updateEqualizer(activity, false);
    activity.controllers.setVisibility(View.GONE);
  }
}
