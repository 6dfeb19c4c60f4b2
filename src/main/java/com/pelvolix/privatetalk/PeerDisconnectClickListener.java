package com.pelvolix.privatetalk;

import android.view.View;

/**
 * Disconnect button on a peer row, which delegates to the adapter's fragment.
 */
final class PeerDisconnectClickListener implements View.OnClickListener {
    final PeerListAdapter adapter;

    PeerDisconnectClickListener(PeerListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        this.adapter.fragment.disconnect();
    }
}
