/*
 * Handles the cancel button on the connection wait dialog by disconnecting through the activity
 * and then dismissing that dialog.
 */
package com.pelvolix.privatetalk.WFD;

import android.view.View;

final class CancelConnectClickListener implements View.OnClickListener {
	
	private final PeerItemClickListener parent;
	
	CancelConnectClickListener(PeerItemClickListener parent) {
		this.parent = parent;
	}
	
	@Override
	public final void onClick(View v) {
		NearShareTVActivity.disconnect(parent.activity);
		parent.activity.dismissDialog();
	}
}
