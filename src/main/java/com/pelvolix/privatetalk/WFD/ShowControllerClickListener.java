/*
 * Click handler that only makes the controller visible, attaching it to its anchor on first use.
 */
package com.pelvolix.privatetalk.WFD;

import android.view.View;

final class ShowControllerClickListener implements View.OnClickListener {

    final MediaControllerView controller;

    ShowControllerClickListener(MediaControllerView controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(View v) {
        controller.show();
    }

}
