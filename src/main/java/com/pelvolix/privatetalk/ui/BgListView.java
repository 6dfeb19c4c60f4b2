/*
 * A ListView for the music browser that lets a KeyDownObserver see key presses before the list
 * does and paints a centred message while no rows are shown. The empty text takes its colour and
 * size from ThemeHelper's static values as they stand when the view is built, so ThemeHelper.load
 * must run first to get density-based sizes. onRowChanged redraws one visible row in place without
 * touching the adapter.
 */
package com.pelvolix.privatetalk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

/**
 * List of the music browser: passes key presses to its KeyDownObserver first and draws a
 * custom text (e.g. "Loading…") while it has no rows.
 */
public class BgListView extends ListView {

    private KeyDownObserver observer;
    private CharSequence emptyText;
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BgListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        emptyPaint.setColor(ThemeHelper.textColor);
        emptyPaint.setTextAlign(Paint.Align.CENTER);
        emptyPaint.setTextSize(ThemeHelper.textSize);
        // Clears the flag that ViewGroups set by default, so the view's own drawing pass is not
        // skipped.
        setWillNotDraw(false);
    }

    public void setOnKeyDownObserver(KeyDownObserver observer) {
        this.observer = observer;
    }

    /**
     * 0: normal scroll bar, 1 and 2: fast scroll bar.
     */
    public void setScrollBarType(int type) {
        setVerticalScrollBarEnabled(true);
        // Types 1 and 2 behave alike here: both turn fast scrolling on.
        setFastScrollEnabled(type != 0);
    }

    /**
     * Moves the focused row to position (ignored when negative).
     */
    public void setCursor(int position) {
        // Positions past the last row, or any position while there is no adapter, are ignored too.
        if (position >= 0 && getAdapter() != null && position < getAdapter().getCount())
            setSelection(position);
    }

    /**
     * Text drawn while the list is empty; null draws nothing.
     */
    public void setCustomEmptyText(CharSequence text) {
        emptyText = text;
        invalidate();
    }

    /**
     * Redraws the visible row for the given adapter row.
     */
    public void onRowChanged(int row) {
        // Converts the adapter position to a child index, since only visible rows have child
        // views; for example, row 12 with first visible row 10 is child 2, and rows scrolled out
        // of view are skipped.
        int index = row - getFirstVisiblePosition();
        if (index >= 0 && index < getChildCount()) {
            View child = getChildAt(index);
            if (child != null)
                child.invalidate();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A true from the observer consumes the key, so the list does not also move its selection.
        if (observer != null && observer.handleKey(keyCode))
            return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children and only when there are none, at half the width and height,
        // with the text baseline on the centre line.
        if (emptyText != null && getChildCount() == 0) {
            canvas.drawText(emptyText, 0, emptyText.length(), getWidth() / 2f,
                    getHeight() / 2f, emptyPaint);
        }
    }
}
