/*
 * A vertical LinearLayout whose inflated children are the menu items; after inflation it appends
 * its own toggle button. The expanded flag drives update(), which shows or hides every child
 * except the toggle and sets the toggle's label. Only expand and collapse, which the toggle's
 * click calls, change that flag. setEnabled passes the state on to all children, the toggle
 * included.
 */
package com.pelvolix.privatetalk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.pelvolix.privatetalk.R;

/**
 * A vertical group of FloatingActionButtons (its layout children) under a toggle button that
 * shows (expand) or hides (collapse) them. It starts collapsed.
 */
public class FloatingActionsMenu extends LinearLayout {
	private FloatingActionButton toggleButton;
	private boolean expanded = false;

	public FloatingActionsMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.END);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		toggleButton = new FloatingActionButton(getContext());
		toggleButton.setBackgroundResource(R.drawable.fab_background);
		toggleButton.setTextColor(getResources().getColor(R.color.main_fab_text));
		toggleButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (expanded) {
					collapse();
				} else {
					expand();
				}
			}
		});
		// Added last, so the toggle sits below the items.
		addView(toggleButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Applies the collapsed state to the inflated items before the first layout.
		update();
	}

	public void expand() {
		expanded = true;
		update();
	}

	public void collapse() {
		expanded = false;
		update();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setEnabled(enabled);
		}
	}

	private void update() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// GONE rather than INVISIBLE, so hidden items take no space.
			if (child != toggleButton) {
				child.setVisibility(expanded ? VISIBLE : GONE);
			}
		}
		// Null when expand or collapse runs before inflation has finished.
		if (toggleButton != null) {
			toggleButton.setText(expanded ? R.string.fab_close : R.string.fab_more);
		}
	}
}
