package com.pelvolix.privatetalk;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelvolix.privatetalk.ui.drawable.CircleBitmapDrawable;
import com.pelvolix.privatetalk.util.MediaFileUtils;

/**
 * Grid adapter over the avatar names held by AvatarChooseActivity. Each cell is an ImageView: the
 * entry "myContactPhoto" shows the activity's thumbnail clipped to a circle, and every other name
 * is loaded from the "avatar/" asset folder. The cell at selectedIndex gets the selection
 * background. Cell height stays unset until AvatarLayoutListener measures the grid and writes
 * itemHeight and layoutParams here.
 */
public final class AvatarGridAdapter extends BaseAdapter {
    final AvatarChooseActivity activity;
    /**
     * Zero until AvatarLayoutListener fills it in. The listener uses zero as its signal that it
     * still has to measure.
     */
    int columnCount = 0;
    int itemHeight = 0;
    AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
    private final int normalColor;
    private final int selectedColor;
    /**
     * -1 highlights no cell, because getView compares it with positions that start at 0.
     */
    int selectedIndex = -1;

    public AvatarGridAdapter(AvatarChooseActivity avatarChooseActivity, int selectedIndex) {
        this.activity = avatarChooseActivity;
        this.selectedIndex = selectedIndex;
        this.normalColor = avatarChooseActivity.getResources().getColor(R.color.grid_transparent);
        this.selectedColor = avatarChooseActivity.getResources().getColor(R.color.grid_selection);
    }

    @Override
    public final int getCount() {
        // A null name list yields an empty grid instead of a crash.
        return this.activity.avatarNames == null ? 0 : this.activity.avatarNames.size();
    }

    @Override
    public final Object getItem(int i) {
        return this.activity.avatarNames.get(i);
    }

    @Override
    public final long getItemId(int i) {
        return i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        ImageView imageView;
        if (view == null) {
            // Only fresh views get padding, scale type and size. Recycled views already carry
            // them.
            imageView = new ImageView(this.activity.context);
            imageView.setPadding(this.activity.thumbnailPadding, this.activity.thumbnailPadding, this.activity.thumbnailPadding, this.activity.thumbnailPadding);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(this.layoutParams);
        } else {
            imageView = (ImageView) view;
        }
        // A recycled view may have been sized before AvatarLayoutListener set itemHeight, so its
        // stale params are replaced.
        if (imageView.getLayoutParams().height != this.itemHeight) {
            imageView.setLayoutParams(this.layoutParams);
        }
        imageView.setBackgroundColor(this.selectedIndex == i ? this.selectedColor : this.normalColor);
        String name = (String) this.activity.avatarNames.get(i);
        if ("myContactPhoto".equals(name)) {
            imageView.setImageDrawable(new CircleBitmapDrawable(this.activity.thumbnail));
        } else {
            imageView.setImageDrawable(MediaFileUtils.loadAssetDrawable(this.activity.context, "avatar/" + name));
        }
        return imageView;
    }
}
