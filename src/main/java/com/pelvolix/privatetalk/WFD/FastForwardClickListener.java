/*
 * Seeks the controller's player 15 seconds ahead of its current position, then refreshes the
 * progress display and shows the controller; clicks are ignored while no player is set.
 */
package com.pelvolix.privatetalk.WFD;

import android.view.View;

final class FastForwardClickListener implements View.OnClickListener {

    final MediaControllerView controller;

    FastForwardClickListener(MediaControllerView controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(View v) {
        if (controller.mediaPlayer != null) {
            int pos = controller.mediaPlayer.getCurrentPosition();
            pos += 15000; // milliseconds
            controller.mediaPlayer.seekTo(pos);
            controller.updateProgress();
            controller.show();
        }
    }

}
