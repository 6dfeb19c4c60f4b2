package com.pelvolix.privatetalk;

import android.view.View;

/**
 * Hides the banner in the activity and the searching layout here.
 */
final class HideBannerClickListener implements View.OnClickListener {
    final DeviceListFragment fragment;

    HideBannerClickListener(DeviceListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        ((DeviceActionCallbacks) fragment.getActivity()).hideBanner();
        fragment.searchingLayout.setVisibility(8);
    }
}
