/*
 * Supplies the thumbnail cells of the share grid, reading items from the fragment's shareItems
 * list. Cell height and column count start at 0 and are filled in by the grid's layout listener,
 * which also attaches this adapter. Each cell gets a thumbnail chosen by the item's info URI or
 * its type, and the selected position is painted with the selection color.
 */
package com.pelvolix.privatetalk.WFD;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelvolix.privatetalk.R;
import com.pelvolix.privatetalk.util.MediaFileUtils;

public final class ImageGridAdapter extends BaseAdapter {

    final ShareTVGridFragment           fragment;
    /**
     * Position painted with the selection color; -1 highlights no cell.
     */
    int                                 selectedPosition = -1;
    int                                 itemHeight = 0;
    int                                 columnCount = 0;
    /**
     * Shared by all cells; replaced with a fixed-height version once the cell height is known.
     */
    AbsListView.LayoutParams itemLayoutParams = new AbsListView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    private final int                 transparentColor;
    private final int                 selectionColor;

    public ImageGridAdapter(ShareTVGridFragment fragment, int selectedPosition) {
        super();
        this.fragment = fragment;
        this.selectedPosition = selectedPosition;
        transparentColor = fragment.getResources().getColor(R.color.grid_transparent);
        selectionColor = fragment.getResources().getColor(R.color.grid_selection);
    }

    @Override
    public final int getCount() {
        // A null list counts as empty, so the grid shows no cells.
        return fragment.shareItems == null ? 0 : fragment.shareItems.size();
    }

    @Override
    public final Object getItem(int position) {
        ShareTVItem item = (ShareTVItem) fragment.shareItems.get(position);
        return fragment.getItemInfo(item);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup container) {
        ImageView imageView;
        // New cells get padding, center cropping and the current layout params; recycled cells are
        // reused as they are.
        if (convertView == null) {
            imageView = new ImageView(fragment.getActivity());
            imageView.setPadding(fragment.thumbnailPadding, fragment.thumbnailPadding,
                                 fragment.thumbnailPadding, fragment.thumbnailPadding);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(itemLayoutParams);
        } else {
            imageView = (ImageView) convertView;
        }

        // A recycled cell may still carry params from before the height was set, so it is resized
        // to the current itemHeight.
        if (imageView.getLayoutParams().height != itemHeight) {
            imageView.setLayoutParams(itemLayoutParams);
        }

        imageView.setBackgroundColor(selectedPosition == position ? selectionColor : transparentColor);

        ShareTVItem item = (ShareTVItem) fragment.shareItems.get(position);
        String imageUri = fragment.getItemInfo(item);

        // A non-null info URI wins over the item type and is loaded through the fragment's image
        // request; the other branches build the image locally by type, with the generic file icon
        // as the fallback.
        if (imageUri != null) {
            fragment.imageRequest.load(imageUri).into(imageView);
        }else if (item.getItemType() == ShareTVItem.IMAGE) {
            // scaled-down bitmap of the file itself
            Bitmap source = BitmapFactory.decodeFile(item.getFilePath());
            // Scaled and center-cropped to 100 by 100 pixels from the fully decoded file.
            Bitmap thumbnail = ThumbnailUtils.extractThumbnail(source, 100, 100);
            imageView.setImageBitmap(thumbnail);
        }else if (item.getItemType() == ShareTVItem.VIDEO) {
            Bitmap orgBitmap = MediaFileUtils.getVideoThumbnail(fragment.getActivity(), item.getFilePath()) ;
           imageView.setImageBitmap(orgBitmap);
        }else if (item.getItemType() == ShareTVItem.AUDIO) {
            String albumArtUri = MediaFileUtils.getAudioAlbumArtUri(fragment.getActivity(), item.getFilePath());
            // Without album art the path is null: the generic file icon is shown instead.
            if (albumArtUri != null) {
                imageView.setImageURI(Uri.parse(albumArtUri));
            } else {
                imageView.setImageDrawable(fragment.getResources().getDrawable(R.drawable.file));
            }
        }  else {
            imageView.setImageDrawable(fragment.getResources().getDrawable(R.drawable.file));
        }

        return imageView;
    }

}
