/*
 * Waits until the avatar grid has a real width, then sizes the grid once. It works out how many
 * thumbnails fit per row and makes each cell as tall as a column is wide. It then attaches the
 * adapter and unregisters itself.
 */
package com.pelvolix.privatetalk;

import android.view.ViewTreeObserver;
import android.widget.AbsListView;

final class AvatarLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final AvatarChooseActivity activity;

    AvatarLayoutListener(AvatarChooseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onGlobalLayout() {
        int countPerRow;
        // Runs only while no column count is set and at least one column fits. An early layout
        // pass with width 0 gives 0 columns and simply waits for the next pass. For example, width
        // 720, size 160 and spacing 20 give 720/180 = 4 columns.
        if (activity.adapter.columnCount == 0
                && (countPerRow = (int) Math.floor(activity.gridView.getWidth() / (activity.thumbnailSize + activity.thumbnailSpacing))) > 0) {
            // Continuing the example: 720/4 - 20 = 160, so square cells sit between the gaps.
            int columnWidth = (activity.gridView.getWidth() / countPerRow) - activity.thumbnailSpacing;
            activity.adapter.columnCount = countPerRow;
            AvatarGridAdapter gridAdapter = activity.adapter;
            if (columnWidth != gridAdapter.itemHeight) {
                gridAdapter.itemHeight = columnWidth;
                gridAdapter.layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, gridAdapter.itemHeight);
                gridAdapter.notifyDataSetChanged();
            }
            activity.gridView.setAdapter(activity.adapter);
            AvatarChooseActivity.markAdapterReady(activity);
            // Removing the listener keeps later layout passes from resizing the grid again.
            AppUtils.removeLayoutListener(activity.gridView, this);
        }
    }
}
