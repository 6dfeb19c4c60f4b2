/*
 * Opens a type 2 chat image full screen. It finds the message by the row position tag, stores its
 * decoded bitmap in MessageAdapter.sharedImage and starts ViewImageActivity with the file name.
 */
package com.pelvolix.privatetalk.chat;

import android.content.Intent;
import android.view.View;

import com.pelvolix.privatetalk.Entities.Message;
import com.pelvolix.privatetalk.ViewImageActivity;

final class ImageClickListener implements View.OnClickListener {
    final MessageAdapter adapter;

    ImageClickListener(MessageAdapter adapter) {
        this.adapter = adapter;
    }

    public final void onClick(View v) {
        // The tag is the position set in getView; it is unboxed to index the adapter's messages
        // list.
        Message m = (Message)this.adapter.messages.get(((Integer)v.getTag()).intValue());
        MessageAdapter.sharedImage = m.byteArrayToBitmap(m.getByteArray());
        Intent intent = new Intent(this.adapter.context, ViewImageActivity.class);
        intent.putExtra("fileName", m.getFileName());
        this.adapter.context.startActivity(intent);
    }
}
