/*
 * Opens the file of the adapter row whose icon was clicked, finding the item through the position
 * that ShareItemAdapter.getView stores as the icon's tag.
 */
package com.pelvolix.privatetalk.ShareFiles;

import android.view.View;

import com.pelvolix.privatetalk.util.MediaFileUtils;

final class OpenFileClickListener implements View.OnClickListener {
    final ShareItemAdapter adapter;


    OpenFileClickListener( final ShareItemAdapter adapter ) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        int position = ((Integer)view.getTag());
        ShareItem item = (ShareItem)adapter.items.get(position);
        MediaFileUtils.openFile(adapter.activity, item.getFilePath());
    }

}
