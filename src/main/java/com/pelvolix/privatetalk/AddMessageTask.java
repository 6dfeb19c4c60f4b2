/*
 * Runnable that adds one message to the chat activity's list, stamping it with ownership and a
 * sequential ID, refreshing the adapter and jumping to the last row. Messages of type 8 are
 * skipped entirely, and a received (not own) type 6 message is also forwarded to the activity's
 * handler.
 */
package com.pelvolix.privatetalk;

import com.pelvolix.privatetalk.Entities.Message;

final class AddMessageTask implements Runnable {
    final ChatActivity activity;
    final Message message;
    final boolean mine;

    AddMessageTask(ChatActivity chatActivity, Message message, boolean mine) {
        this.activity = chatActivity;
        this.message = message;
        this.mine = mine;
    }

    public final void run() {
        if (this.message.getmType() != 8) {
            this.message.setMine(this.mine);
            // Post-increment on the shared static counter: with a count of 5, this message gets ID
            // 5 and the next one starts from 6.
            int i = ChatActivity.messageCount;
            ChatActivity.messageCount = i + 1;
            this.message.setID(i);
            this.activity.messages.add(this.message);
            this.activity.messageAdapter.notifyDataSetChanged();
            // The adapter is notified before the selection is set, so the new last row already
            // exists when it is selected.
            ChatActivity.messageList.setSelection(this.activity.messages.size() - 1);
            ChatActivity.markNeedsScroll();
            if (this.message.getmType() == 6 && !this.mine) {
                android.os.Message msgToHandler;
                // The handler code sent with the message depends on whether this device is the
                // group owner.
                if (ChatActivity.isGroupOwner) {
                    msgToHandler = this.activity.handler.obtainMessage(31021);
                } else {
                    msgToHandler = this.activity.handler.obtainMessage(31020);
                }
                msgToHandler.obj = this.message;
                this.activity.handler.sendMessage(msgToHandler);
            }
        }
    }
}
