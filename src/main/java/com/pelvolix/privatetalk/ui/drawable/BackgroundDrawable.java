/*
 * A ColorDrawable filled with the single colour passed in.
 */
package com.pelvolix.privatetalk.ui.drawable;

import android.graphics.drawable.ColorDrawable;

/**
 * Plain background in one colour.
 */
public final class BackgroundDrawable extends ColorDrawable {
    public BackgroundDrawable(int color) {
        super(color);
    }
}
