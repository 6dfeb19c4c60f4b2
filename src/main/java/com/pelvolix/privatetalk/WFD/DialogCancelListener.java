/*
 * Dialog button handler that only cancels the dialog it was clicked in and changes no other state.
 */
package com.pelvolix.privatetalk.WFD;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener {
	
	private final NearShareTVActivity activity;
	
	DialogCancelListener(final NearShareTVActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// cancel() is used rather than dismiss(), so any cancel listener set on the dialog also
		// runs.
		dialog.cancel();
	}
}
