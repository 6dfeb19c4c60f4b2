/*
 * Opens ChatActivity when the device detail view is clicked. The intent carries no extras.
 */
package com.pelvolix.privatetalk;

import android.content.Intent;
import android.view.View;

final class DeviceDetailClickListener implements View.OnClickListener {
    final DeviceDetailFragment fragment;

    DeviceDetailClickListener(DeviceDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.startActivity(new Intent(fragment.getActivity(), ChatActivity.class));
    }
}
