/*
 * Opens the avatar picker screen from the device list so the pick comes back to this fragment's
 * onActivityResult under request code 3.
 */
package com.pelvolix.privatetalk;

import android.content.Intent;
import android.view.View;

final class AvatarChooserClickListener implements View.OnClickListener {
    final DeviceListFragment fragment;

    AvatarChooserClickListener(DeviceListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), AvatarChooseActivity.class), 3);
    }
}
