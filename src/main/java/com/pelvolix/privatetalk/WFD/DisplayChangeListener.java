/*
 * Watches for displays being added. When a secondary display joins and exactly two displays exist,
 * it refreshes the device list and posts message 31033, which NearShareHandler uses to hide the
 * lists and show the fragment container.
 */
package com.pelvolix.privatetalk.WFD;

import android.hardware.display.DisplayManager;
import android.os.Message;
import android.view.Display;

final class DisplayChangeListener implements DisplayManager.DisplayListener {
	
	private final NearShareTVActivity activity;
	
	DisplayChangeListener(final NearShareTVActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onDisplayAdded(int displayId) {
		if (displayId == Display.DEFAULT_DISPLAY)
			// Main Display. Ignore it.
			return;
		Display displays[] = activity.displayManager.getDisplays();
		// Only a count of exactly two passes, so with three displays nothing happens.
		if (displays.length != 2) {
			return;
		}
		activity.deviceAdapter.notifyDataSetChanged();
		Message msg = activity.handler.obtainMessage(31033);
		activity.handler.sendMessage(msg);
	}

	@Override
	public final void onDisplayRemoved(int displayId) {
	}

	@Override
	public final void onDisplayChanged(int displayId) {
	}
}
