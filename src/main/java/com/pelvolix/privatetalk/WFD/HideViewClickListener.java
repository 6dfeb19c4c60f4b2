/*
 * Click handler that hides the activity's room-searching layout with GONE, so it also stops taking
 * layout space.
 */
package com.pelvolix.privatetalk.WFD;

import android.view.View;

final class HideViewClickListener implements View.OnClickListener {
	
	private final NearShareTVActivity activity;
	
	HideViewClickListener(final NearShareTVActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		activity.roomSearchingLayout.setVisibility(View.GONE);
	}
}
