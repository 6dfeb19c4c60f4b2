/*
 * Dialog button handler that asks the activity to tear down its Wi-Fi Direct session when the
 * confirming button is clicked.
 */
package com.pelvolix.privatetalk.WFD;

import android.content.DialogInterface;

final class DialogConfirmListener implements DialogInterface.OnClickListener {

	private final NearShareTVActivity activity;

	DialogConfirmListener(final NearShareTVActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		activity.tearDownP2p();
	}
}
