/*
 * Result callback for a Wi-Fi Direct connect request. A failure shows a retry toast and discards
 * the reason code, and success does nothing.
 */
package com.pelvolix.privatetalk;

import android.net.wifi.p2p.WifiP2pManager;
import android.widget.Toast;

final class ConnectFailureListener implements WifiP2pManager.ActionListener {

  final MainActivity activity;

  ConnectFailureListener(final MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onFailure(final int reason) {
    Toast.makeText(activity.context, "Connect failed. Retry.", Toast.LENGTH_SHORT)
      .show();
  }

  @Override
  public final void onSuccess() {

  }
}
