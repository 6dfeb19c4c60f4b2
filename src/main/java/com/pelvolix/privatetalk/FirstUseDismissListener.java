package com.pelvolix.privatetalk;

import android.view.View;

import com.pelvolix.privatetalk.util.DeviceInfo;

/**
 * Closes the first-use coach mark dialog and stores first_use as false through DeviceInfo's
 * preferences, committing right away.
 */
final class FirstUseDismissListener implements View.OnClickListener {
    final DeviceListFragment fragment;

    FirstUseDismissListener(DeviceListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.coachMarkDialog.dismiss();
        DeviceInfo instance = DeviceInfo.getInstance(fragment.getActivity());
        instance.editor.putBoolean("first_use", false);
        instance.editor.commit();
    }
}
