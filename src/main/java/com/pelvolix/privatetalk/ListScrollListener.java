/*
 * Scroll listener that only copies the list's scroll state into the activity's scrollState field,
 * where activity code can tell whether the list is idle, touched or flinging; onScroll does
 * nothing.
 */
package com.pelvolix.privatetalk;

import android.widget.AbsListView;

final class ListScrollListener implements AbsListView.OnScrollListener {
    final ChatActivity activity;

    ListScrollListener(ChatActivity chatActivity) {
        this.activity = chatActivity;
    }

    public final void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public final void onScrollStateChanged(AbsListView absListView, int scrollState) {
        this.activity.scrollState = scrollState;
    }
}
