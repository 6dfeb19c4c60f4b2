/*
 * Touch listener for video pages that returns false for every event, leaving the touch to the
 * view's own handling.
 */
package com.pelvolix.privatetalk.WFD;

import android.view.MotionEvent;
import android.view.View;

final class UriItemTouchListener implements View.OnTouchListener {
	final ShareItemFragment fragment;

	UriItemTouchListener(final ShareItemFragment owner) {
		fragment = owner;
	}
	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		return false;
	}
}
