/*
 * Holds the child views of one share_file_row so ShareItemAdapter can rebind a recycled row
 * without searching its children again; it is stored as the row's tag.
 */
package com.pelvolix.privatetalk.ShareFiles;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

final class ViewHolder{
    public TextView fileName;
    public ImageView fileIcon;
    public TextView fileDetails;
    public TextView fileSaved;
    public ProgressBar progressBar;
    public TextView progressStatus;
    public ImageView attachedIcon;
    public LinearLayout progressLayout;
}
