/*
 * Sizes the share grid once its width is known: on each global layout pass it derives a column
 * count and a square cell height from the grid width, hands them to the adapter, attaches the
 * adapter and then unregisters itself.
 */
package com.pelvolix.privatetalk.WFD;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;

import com.pelvolix.privatetalk.AppUtils;

final class GridColumnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final ShareTVGridFragment gridFragment;

    GridColumnLayoutListener(ShareTVGridFragment fragment) {
        gridFragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        // A zero column count means the grid is not sized yet; while the grid width is still 0 the
        // count stays 0 and the next layout pass tries again.
        if (gridFragment.adapter.columnCount == 0) {
            final int columnCount =
                    (int) Math.floor(gridFragment.gridView.getWidth() /
                                     (gridFragment.thumbnailSize + gridFragment.thumbnailSpacing));
            if (columnCount > 0) {
                // Example: width 1080, thumbnail size 200 and spacing 10 give floor(1080 / 210) =
                // 5 columns and a cell height of 1080 / 5 - 10 = 206.
                final int itemHeight =
                        (gridFragment.gridView.getWidth() / columnCount) - gridFragment.thumbnailSpacing;
                gridFragment.adapter.columnCount = columnCount;
                if (itemHeight != gridFragment.adapter.itemHeight) {
                    gridFragment.adapter.itemHeight = itemHeight;
                    gridFragment.adapter.itemLayoutParams =
                            new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                      gridFragment.adapter.itemHeight);
                    gridFragment.adapter.notifyDataSetChanged();
                }
                gridFragment.gridView.setAdapter(gridFragment.adapter);

                gridFragment.adapterReady = true;

                AppUtils.removeLayoutListener(gridFragment.gridView, this);

            }
        }
    }

}
