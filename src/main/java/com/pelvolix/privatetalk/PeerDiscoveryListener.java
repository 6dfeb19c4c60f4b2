/*
 * Callback for a peer discovery request. It issues discovery again on success and on failure
 * alike; the repeat call passes a null listener, so it reports no result and starts no further
 * repeats.
 */
package com.pelvolix.privatetalk;

import android.net.wifi.p2p.WifiP2pManager;

final class PeerDiscoveryListener implements WifiP2pManager.ActionListener {

  final MainActivity activity;

  PeerDiscoveryListener(final MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onFailure(final int reason) {
    activity.manager.discoverPeers(activity.channel, null);
  }

  @Override
  public final void onSuccess() {
    activity.manager.discoverPeers(activity.channel, null);
  }
}
