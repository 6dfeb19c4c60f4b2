/*
 * Result callback for a Wi-Fi Direct connect-abort request. A failure shows a toast with the
 * platform reason code, and success is silent.
 */
package com.pelvolix.privatetalk;

import android.net.wifi.p2p.WifiP2pManager;
import android.widget.Toast;

final class ConnectAbortListener implements WifiP2pManager.ActionListener {

  final MainActivity activity;

  ConnectAbortListener(final MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onFailure(final int reasonCode) {
    Toast.makeText(activity.context, "Connect abort request failed. Reason Code: " + reasonCode,
      Toast.LENGTH_SHORT).show();
  }

  @Override public final void onSuccess() {

  }
}
