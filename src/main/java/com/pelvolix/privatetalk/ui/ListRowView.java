/*
 * A single-line text row of the music browser that keeps the item it shows, its position and its
 * focus state in public fields the list can read back.
 */
package com.pelvolix.privatetalk.ui;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import com.pelvolix.privatetalk.widget.FileItem;

/**
 * One row of the music browser list: shows the item name, folders end with the separator.
 */
public class ListRowView extends TextView {

    public boolean checked;
    public FileItem item;
    public int position;
    public boolean focused;

    public ListRowView(Context context) {
        super(context);
        setTextColor(ThemeHelper.textColor);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeHelper.textSize);
        setPadding(ThemeHelper.padding, ThemeHelper.padding, ThemeHelper.padding, ThemeHelper.padding);
        setSingleLine(true);
    }

    public void bind(FileItem item, int position, boolean focused) {
        this.item = item;
        this.position = position;
        this.focused = focused;
        if (item == null) {
            setText("");
        } else {
            // A directory gets one trailing slash unless its name already ends with one, so
            // "Music" becomes "Music/".
            setText(item.isDirectory && !item.name.endsWith("/") ? item.name + "/" : item.name);
        }
        // checked wins over focused; a colour of 0 is fully transparent. bind does not set
        // checked, so it must be set before bind is called.
        setBackgroundColor(checked ? ThemeHelper.checkedColor
                : focused ? ThemeHelper.focusedColor : 0);
    }
}
