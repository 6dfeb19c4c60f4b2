/*
 * Adapter between the music browser activity and a BgListView. setItems swaps in a loaded list,
 * getView binds FileItem rows into reused ListRowView views, and a tap is forwarded to the
 * activity by position. It also acts as ItemProvider, exposing rows but never binding thumbnails.
 * activity must be set before loading state and taps reach anything; until then both are dropped.
 */
package com.pelvolix.privatetalk.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.pelvolix.privatetalk.MusicBrowserActivity;
import com.pelvolix.privatetalk.media.FileLoader;
import com.pelvolix.privatetalk.ui.BgListView;
import com.pelvolix.privatetalk.ui.ListRowView;
import com.pelvolix.privatetalk.util.RefCountedBitmap;

import java.lang.reflect.Array;
import java.util.List;

/**
 * Rows of the music browser. A tapped row goes to activity.selectItem.
 */
public final class FileListAdapter extends ItemAdapter implements ItemProvider, AdapterView.OnItemClickListener {

    public MusicBrowserActivity activity;
    public FileLoader loadTask;
    public int previousSelection = -1;
    public int scroll;
    public int previousScroll;
    /** Name of the row to focus once the list is loaded. */
    public String focusName;
    public boolean loading;

    public FileListAdapter() {
        super(FileItem.class);
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        if (activity != null)
            activity.setLoading(loading);
    }

    /**
     * Replaces the rows with the loaded list.
     */
    public void setItems(List<FileItem> list) {
        int n = list.size();
        // The backing array only grows. A shorter list keeps the old array and nulls its tail, so
        // count, not items.length, bounds the valid rows.
        if (n > items.length)
            items = (Item[]) Array.newInstance(FileItem.class, n);
        for (int i = 0; i < items.length; i++)
            items[i] = i < n ? list.get(i) : null;
        // modCount changes on every call, even when the new list matches the old one.
        modCount++;
        count = n;
        refresh();
    }

    public FileItem itemAt(int row) {
        // Out-of-range rows, such as -1 or anything at or past count, give null instead of reading
        // the nulled tail.
        return row >= 0 && row < count ? (FileItem) getItemAt(row) : null;
    }

    public int getSelection() {
        return getSelected();
    }

    public void setSelection(int index, boolean refreshAll) {
        select(index, refreshAll);
    }

    public void attach(BgListView listView) {
        setListView(listView);
        // Only a real list view gets the click listener; null is still passed to setListView.
        if (listView != null)
            listView.setOnItemClickListener(this);
    }

    @Override
    public int countItems() {
        return count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is reused only when it already is a ListRowView; any other view type gets a
        // fresh row.
        ListRowView row = convertView instanceof ListRowView
                ? (ListRowView) convertView
                : new ListRowView(parent.getContext());
        FileItem item = itemAt(position);
        // checked is set before bind, so the row draws with it. A null item, at a position past
        // count, binds unchecked.
        row.checked = item != null && item.checked;
        // selected is the adapter's current selection, so only that position is drawn as selected.
        row.bind(item, position, position == selected);
        return row;
    }

    @Override
    public FileItem getRow(int row) {
        return itemAt(row);
    }

    @Override
    public void bindRow(RefCountedBitmap countedBitmap, int row) {
        // Rows show no thumbnails.
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position goes straight to the activity, which then indexes the same rows this
        // adapter shows.
        if (activity != null)
            activity.selectItem(position);
    }
}
