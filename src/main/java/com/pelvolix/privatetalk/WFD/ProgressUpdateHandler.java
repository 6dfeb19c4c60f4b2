/*
 * Runs the controller's periodic progress refresh: each MSG_SHOW_PROGRESS updates the display and,
 * while the player is playing, the controller is attached and the slider is not being dragged,
 * posts the next one.
 */
package com.pelvolix.privatetalk.WFD;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class ProgressUpdateHandler extends Handler {

    /**
     * Weak so pending messages don't keep a discarded controller alive; a collected controller
     * ends the loop.
     */
    private final WeakReference     controllerRef;

    ProgressUpdateHandler(MediaControllerView controller) {
        controllerRef = new WeakReference(controller);
    }

    @Override
    public final void handleMessage(Message msg) {
        MediaControllerView controller = (MediaControllerView) controllerRef.get();
        if (controller == null   || controller.mediaPlayer == null) {
            return;
        }

        int pos;
        switch (msg.what) {
            case MediaControllerView.MSG_SHOW_PROGRESS:
                pos = controller.updateProgress();
                if (!controller.dragging && controller.attached && controller.mediaPlayer.isPlaying()) {
                    msg = obtainMessage(MediaControllerView.MSG_SHOW_PROGRESS);
                    // Aims at the next whole second of playback: at 12,340 ms the delay is 660 ms.
                    sendMessageDelayed(msg, 1000 - (pos % 1000));
                }
                break;
            default:
                break;

        }

    }



}
