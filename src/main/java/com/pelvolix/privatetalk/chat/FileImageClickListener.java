/*
 * Opens a type 7 chat image full screen: it finds the message by the Integer position tag set in
 * MessageAdapter.getView, decodes its bytes into the static MessageAdapter.sharedImage and starts
 * ViewImageActivity.
 */
package com.pelvolix.privatetalk.chat;

import android.content.Intent;
import android.view.View;

import com.pelvolix.privatetalk.Entities.Message;
import com.pelvolix.privatetalk.ViewImageActivity;

final class FileImageClickListener implements View.OnClickListener {
    final MessageAdapter adapter;

    FileImageClickListener(MessageAdapter adapter) {
        this.adapter = adapter;
    }

    public final void onClick(View v) {
        Message m = (Message)this.adapter.messages.get(((Integer)v.getTag()).intValue());
        // The bitmap travels through the static field, and only the file name goes in the Intent
        // extras.
        MessageAdapter.sharedImage = m.byteArrayToBitmap(m.getByteArray());
        Intent intent = new Intent(this.adapter.context, ViewImageActivity.class);
        intent.putExtra("fileName", m.getFileName());
        this.adapter.context.startActivity(intent);
    }
}
