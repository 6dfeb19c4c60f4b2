package com.pelvolix.privatetalk;

import android.net.wifi.p2p.WifiP2pManager;
import android.widget.Toast;

final class CreateRoomListener implements WifiP2pManager.ActionListener {

  final MainActivity activity;

  CreateRoomListener(final MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onFailure(final int reasonCode) {
    Toast.makeText(activity.context, "Create room Failed : " + reasonCode,
      Toast.LENGTH_SHORT).show();
  }

  /**
   * Sets pending, then marks this room as expected (confirmExit) so its own connection is not
   * taken for an unknown one; a failure leaves pending unchanged.
   */
  @Override
  public final void onSuccess() {
    activity.pending = true;
    MainActivity.confirmExit(activity);
  }
}
