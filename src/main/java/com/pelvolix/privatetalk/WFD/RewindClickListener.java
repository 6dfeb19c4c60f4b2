/*
 * Moves the controller's player 5 seconds back from its current position, refreshes the progress
 * display and shows the controller; clicks are ignored while no player is set.
 */
package com.pelvolix.privatetalk.WFD;

import android.view.View;

final class RewindClickListener implements View.OnClickListener {

    final MediaControllerView controller;

    RewindClickListener(MediaControllerView controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(View v) {
        if (controller.mediaPlayer != null) {
            int pos = controller.mediaPlayer.getCurrentPosition();
            pos -= 5000; // milliseconds
            controller.mediaPlayer.seekTo(pos);
            controller.updateProgress();
            controller.show();
        }
    }

}
