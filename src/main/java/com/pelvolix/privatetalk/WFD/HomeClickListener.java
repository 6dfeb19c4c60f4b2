/*
 * Routes a tap on the floating home button through the activity's own pager, exit-dialog and
 * move-to-back logic.
 */
package com.pelvolix.privatetalk.WFD;

import android.view.View;

/**
 * Floating button in mode 1 (home icon): does what the action-bar Home button does. An open pager
 * is closed first. Otherwise a launch from near share asks before exiting, and any other launch
 * moves the task to the back so the session keeps running.
 */
final class HomeClickListener implements View.OnClickListener {

	private final NearShareTVActivity activity;

	HomeClickListener(final NearShareTVActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		// closePager reports whether it closed an open pager. Only when it did not does the tap go
		// on to exit or move the task to the back.
		if (!activity.closePager()) {
			if (activity.fromNearShare) {
				activity.showExitDialog();
			} else {
				activity.moveTaskToBack(true);
			}
		}
	}
}
