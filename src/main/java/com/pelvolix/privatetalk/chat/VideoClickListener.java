/*
 * Starts PlayVideoActivity for a type 3 video row, passing the message's file path as the
 * "filePath" extra.
 */
package com.pelvolix.privatetalk.chat;

import android.content.Intent;
import android.view.View;

import com.pelvolix.privatetalk.Entities.Message;
import com.pelvolix.privatetalk.PlayVideoActivity;

final class VideoClickListener implements View.OnClickListener {
    final MessageAdapter adapter;

    VideoClickListener(MessageAdapter adapter) {
        this.adapter = adapter;
    }

    public final void onClick(View v) {
        // Auto-unboxing of the button's Integer tag gives the list index set in getView.
        Message media = (Message) this.adapter.messages.get(((Integer) v.getTag()));
        Intent intent = new Intent(this.adapter.context, PlayVideoActivity.class);
        intent.putExtra("filePath", media.getFilePath());
        this.adapter.context.startActivity(intent);
    }
}
