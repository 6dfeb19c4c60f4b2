/*
 * Send button handler that calls sendMessage(1) only when the input text is not empty; text of
 * only spaces still counts as not empty.
 */
package com.pelvolix.privatetalk;

import android.view.View;

final class SendClickListener implements View.OnClickListener {
    final ChatActivity activity;

    SendClickListener(ChatActivity chatActivity) {
        this.activity = chatActivity;
    }

    public final void onClick(View v) {
        if (!this.activity.messageInput.getText().toString().equals("")) {
            this.activity.sendMessage(1);
        }
    }
}
