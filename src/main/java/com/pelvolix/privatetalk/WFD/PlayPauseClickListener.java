/*
 * Toggles the controller's player between playing and paused and re-shows the controller, which
 * also refreshes the button icon and restarts progress updates.
 */
package com.pelvolix.privatetalk.WFD;

import android.view.View;

final class PlayPauseClickListener implements View.OnClickListener {

    final MediaControllerView controller;

    PlayPauseClickListener(MediaControllerView controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(View v) {
        controller.togglePlayPause();
        controller.show();
    }

}
