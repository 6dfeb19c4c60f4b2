package com.pelvolix.privatetalk.ShareFiles;

import android.view.View;

import com.pelvolix.privatetalk.util.MediaFileUtils;

final class OpenFileClickListener implements View.OnClickListener {
    final ShareItemAdapter adapter;


    OpenFileClickListener( final ShareItemAdapter sp ) {
        adapter = sp;
    }

    @Override
    public final void onClick(View view) {
        int i = ((Integer)view.getTag());
        ShareItem item = (ShareItem)adapter.items.get(i);
        MediaFileUtils.openFile(adapter.activity, item.getFilePath());
    }

}
