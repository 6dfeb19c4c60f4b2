package com.pelvolix.privatetalk.chat;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * This is a view holder used by the file list adapter when inflating the "file_row" layout.
 */
final class FileRowViewHolder {
    /** The icon displayed for every file. */
    public ImageView iconView;
    /** The name of the file. */
    public TextView nameView;
    /** The file details. */
    public TextView detailsView;
}
