/*
 * Opens MusicEqualizerActivity with an explicit intent built on the application context, started
 * from the chat activity so it joins that activity's task.
 */
package com.pelvolix.privatetalk;

import android.content.Intent;
import android.view.View;

final class OpenEqualizerListener implements View.OnClickListener {

  final ChatActivity activity;

  OpenEqualizerListener(final ChatActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(final View view) {
    Intent intent =
      new Intent(ChatActivity.appContext, MusicEqualizerActivity.class);
    activity.startActivity(intent);
  }
}
