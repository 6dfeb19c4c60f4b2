/*
 * A long press on a sender name fills the ChatActivity message input with "@name : " and puts the
 * cursor at its end.
 */
package com.pelvolix.privatetalk.chat;

import android.view.View;

import com.pelvolix.privatetalk.ChatActivity;

final class MentionOnLongClickListener implements View.OnLongClickListener {
    final MessageAdapter adapter;

    MentionOnLongClickListener(MessageAdapter adapter) {
        this.adapter = adapter;
    }

    public final boolean onLongClick(View v) {
        ChatRowViewHolder viewHolder = (ChatRowViewHolder)v.getTag();
        ChatActivity activity = (ChatActivity) adapter.context;
        String name = (String) viewHolder.nameView.getText();
        activity.messageInput.setText("@" + name + " : ");
        activity.messageInput.setSelection(activity.messageInput.getText().length());
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
