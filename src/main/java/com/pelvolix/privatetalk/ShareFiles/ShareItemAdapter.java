/*
 * Backs a list of ShareItems drawn with the share_file_row layout, showing the name, a progress
 * bar and progress text for each. Rows are recycled through a ViewHolder kept as the row's tag.
 * Once a file is complete, or whenever a uris list is given, its icon opens the file through
 * OpenFileClickListener, and image or video items show a thumbnail that is built once and cached
 * by file path.
 */
package com.pelvolix.privatetalk.ShareFiles;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvolix.privatetalk.R;
import com.pelvolix.privatetalk.WFD.ShareTVItem;
import com.pelvolix.privatetalk.util.MediaFileUtils;

import java.util.HashMap;
import java.util.List;

public final class ShareItemAdapter extends BaseAdapter {
	/**
	 * When non-empty it is read by the same position as items, so uris.get(position) must be the
	 * source of items.get(position).
	 */
	List uris = null;
	List items = null;
	Activity activity = null;
	ShareItem currentItem;
    private LayoutInflater inflater;
    /**
     * Maps file path to Bitmap and only ever gains entries, so it keeps every thumbnail for the
     * adapter's lifetime.
     */
    private HashMap thumbnailCache;
	
	public ShareItemAdapter(Activity activity, List items, List uris) {
		super();
		this.activity = activity;
		this.items = items;
		this.uris = uris;
		this.thumbnailCache = new HashMap();		
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        currentItem = (ShareItem) items.get(position);

        View row = convertView;
        ViewHolder holder;

        // Child views are looked up only when a row is inflated; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            row = inflater.inflate(R.layout.share_file_row, null);
            holder.fileName = (TextView) row.findViewById(R.id.file_name);
            holder.fileIcon = (ImageView) row.findViewById(R.id.file_icon);
            holder.fileDetails = (TextView) row.findViewById(R.id.file_details);
            holder.fileSaved = (TextView) row.findViewById(R.id.fileSaved);
            holder.progressLayout = (LinearLayout) row.findViewById(R.id.progress_layout);
            holder.progressBar = (ProgressBar) row.findViewById(R.id.progress_bar);
            holder.progressStatus = (TextView) row.findViewById(R.id.progress_status);
            holder.attachedIcon = (ImageView) row.findViewById(R.id.file_attached_icon);

            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        holder.attachedIcon.setVisibility(View.VISIBLE);
        // a recycled row must not keep the previous item's thumbnail
        holder.attachedIcon.setImageResource(R.drawable.share_file_icon);

        holder.fileSaved.setVisibility(View.VISIBLE);
        holder.fileSaved.setText(currentItem.getFileName());

        holder.progressLayout.setVisibility(View.VISIBLE);
        holder.progressBar.setProgress(currentItem.getFileTransferProgress());
        holder.progressStatus.setText(MediaFileUtils.formatTransferProgress(currentItem));

        // The tag is reset on every bind because recycled rows move between positions, and
        // OpenFileClickListener reads it to find the item.
        holder.attachedIcon.setTag(position);
        boolean hasUri = uris.size() > 0;
        // the icon only opens the file once it is complete or comes from a uri
        if (!(holder.progressBar.getProgress() >= 100 || hasUri)) {
                    holder.attachedIcon.setOnClickListener(null);
        } else {
            Uri uri = null;
            if (hasUri)
                uri = (Uri) uris.get(position);
            switch (currentItem.getItemType()) {
                case ShareTVItem.IMAGE: {
                    // image
                    if (!thumbnailCache.containsKey(currentItem.getFilePath())) {
                        Bitmap thumbnail;
                        if (hasUri)
                            thumbnail = MediaFileUtils.getImageThumbnail(activity, uri);
                        else
                            thumbnail = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(currentItem.getFilePath()), 100, 100);
                        if (thumbnail != null)
                            thumbnailCache.put(currentItem.getFilePath(), thumbnail);
                    }
                    break;
                }
                case ShareTVItem.VIDEO: {
                    // video
                    if (!thumbnailCache.containsKey(currentItem.getFilePath())) {
                        Bitmap thumbnail;
                        if (hasUri)
                            thumbnail = MediaFileUtils
                                    .getVideoThumbnailFromUri(activity, uri);
                        else
                            thumbnail = MediaFileUtils.getVideoThumbnail(activity, currentItem.getFilePath());
                        if (thumbnail != null)
                            thumbnailCache.put(currentItem.getFilePath(), thumbnail);
                    }
                    break;
                }
                default:
                    break;
            }
            // Items that are neither image nor video have no cache entry, so they keep the default
            // icon set above.
            Bitmap cachedThumbnail = (Bitmap) thumbnailCache.get(currentItem.getFilePath());
            if (cachedThumbnail != null)
                holder.attachedIcon.setImageBitmap(cachedThumbnail);

            holder.attachedIcon.setOnClickListener(new OpenFileClickListener(ShareItemAdapter.this));
        }
        return row;
    }
}
