/*
 * Stop-button handler for music. It stops playback locally, and when this device is the group
 * owner it also sends a stop control message so peers stop too.
 */
package com.pelvolix.privatetalk;

import android.os.AsyncTask;
import android.view.View;

import com.pelvolix.privatetalk.Entities.MusicControlMessage;
import com.pelvolix.privatetalk.transfer.MusicControlSender;

final class MusicControlClickListener implements View.OnClickListener {

  final ChatActivity activity;

  MusicControlClickListener(final ChatActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(final View view) {

    ChatActivity.stopPlayback(this.activity);
    // Only the group owner sends state 32903, the code ChatMessageHandler maps to stopPlayback.
    if (ChatActivity.isGroupOwner) {
      MusicControlMessage message = new MusicControlMessage();
      message.setState(32903);
      // A new sender is created per click because an AsyncTask instance can execute only once.
      new MusicControlSender(
        ChatActivity.appContext, activity.handler
      ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, message);
    }
  }
}
