/*
 * Opens a type 5 or 6 file attachment. When MediaTypes.canOpenInApp accepts the file name, the
 * path goes to ChatActivity.playMusic, and otherwise to MediaFileUtils.openFile.
 */
package com.pelvolix.privatetalk.chat;

import android.view.View;

import com.pelvolix.privatetalk.ChatActivity;
import com.pelvolix.privatetalk.Entities.Message;
import com.pelvolix.privatetalk.util.MediaFileUtils;
import com.pelvolix.privatetalk.widget.MediaTypes;

final class FileOpenClickListener implements View.OnClickListener {
    final MessageAdapter adapter;

    FileOpenClickListener(MessageAdapter adapter) {
        this.adapter = adapter;
    }

    public final void onClick(View v) {
        final Message media = (Message) this.adapter.messages.get(((Integer) v.getTag()));

        if (MediaTypes.canOpenInApp(media.getFileName())) {
            ((ChatActivity) this.adapter.context).playMusic(media.getFilePath());
        } else {
            MediaFileUtils.openFile(this.adapter.context, media.getFilePath());
        }
    }
}
