/*
 * TimerTask whose every tick calls ChatActivity.postProgressUpdate; it runs on the Timer's own
 * thread, not the UI thread.
 */
package com.pelvolix.privatetalk;

import java.util.TimerTask;

final class ProgressTimerTask extends TimerTask {

  final ChatActivity activity;

  ProgressTimerTask(final ChatActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    ChatActivity.postProgressUpdate(this.activity);
  }
}
