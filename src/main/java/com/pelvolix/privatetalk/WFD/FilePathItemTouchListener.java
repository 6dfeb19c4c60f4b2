/*
 * Touch listener for audio pages that returns false for every event, so the view's own touch
 * handling still runs.
 */
package com.pelvolix.privatetalk.WFD;

import android.view.MotionEvent;
import android.view.View;

final class FilePathItemTouchListener implements View.OnTouchListener {
	final ShareItemFragment fragment;

	FilePathItemTouchListener(final ShareItemFragment owner) {
		fragment = owner;
	}
	@Override
	public final boolean onTouch(final View view, final MotionEvent event) {
		return false;
	}
}
