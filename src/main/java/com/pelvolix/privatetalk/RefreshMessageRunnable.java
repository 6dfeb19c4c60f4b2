/*
 * Rebinds, in place, the visible chat rows that show one audio message. It matches rows whose
 * stored message has the same ID, type 6 and the same file name, and asks the adapter to redraw
 * each match into its existing row view, without notifying the whole adapter.
 */
package com.pelvolix.privatetalk;

import android.view.View;
import android.widget.AbsListView;

import com.pelvolix.privatetalk.Entities.Message;

final class RefreshMessageRunnable implements Runnable {

  final ChatActivity activity;
  final Message message;

  RefreshMessageRunnable(final ChatActivity activity, final Message message) {
    this.activity = activity;
    this.message = message;
  }

  @Override
  public final void run() {
    // Runs only for an idle scrollState with a non-empty message list.
    if (activity.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && activity.messages.size() > 0) {
      int firstVisiblePosition = ChatActivity.messageList.getFirstVisiblePosition();
      int lastVisiblePosition = ChatActivity.messageList.getLastVisiblePosition();

      // Re-bind visible rows showing the same audio message
      for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
        // Child views are indexed from the first visible position; for example, with first = 10,
        // position 12 is child 2.
        View view = ChatActivity.messageList.getChildAt(i - firstVisiblePosition);
        if (view != null) {
          // Reads activity.messages by list position, so that list must stay in the same order as
          // the adapter's rows.
          Message stored_msg = activity.messages.get(i);
          if (message.getID() == stored_msg.getID()
            && stored_msg.getmType() == 6
            && message.getFileName().equals(stored_msg.getFileName())) {
            // The returned view is discarded; this only has an effect because the adapter updates
            // the row view passed in.
            ChatActivity.messageList.getAdapter().getView(
              i, view, ChatActivity.messageList
            );
          }
        }
      }
    }
  }
}
