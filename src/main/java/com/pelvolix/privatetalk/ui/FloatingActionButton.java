/*
 * A Button used as a floating action button; setIconDrawable puts the icon to the left of the
 * label at the drawable's intrinsic size and clears the other compound drawables.
 */
package com.pelvolix.privatetalk.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A round action button: an icon followed by its label (android:text in the layout).
 */
public class FloatingActionButton extends Button {

	public FloatingActionButton(Context context) {
		super(context);
	}

	public FloatingActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIconDrawable(Drawable icon) {
		setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
	}
}
