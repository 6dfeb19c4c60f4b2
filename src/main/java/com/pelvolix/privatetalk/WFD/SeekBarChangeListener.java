package com.pelvolix.privatetalk.WFD;

import android.widget.SeekBar;

/**
 * Seeks while the user drags. Periodic progress refresh is suspended from the start of a drag
 * until its end.
 */
final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

    final MediaControllerView controller;

    SeekBarChangeListener(MediaControllerView controller) {
        this.controller = controller;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar bar) {
        controller.show();
        controller.dragging = true;

        // By removing these pending progress messages we make sure
        // that a) we won't update the progress while the user adjusts
        // the seekbar and b) once the user is done dragging the thumb
        // we will post one of these messages to the queue again and
        // this ensures that there will be exactly one message queued up.
        controller.handler.removeMessages(MediaControllerView.MSG_SHOW_PROGRESS);

    }

    @Override
    public final void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
        if (controller.mediaPlayer == null || !fromuser) {
            // We're not interested in programmatically generated changes to
            // the progress bar's position.
            return;
        }

        long duration = controller.mediaPlayer.getDuration();
        // Converts the 0..1000 bar value back to ms, for example progress 250 of 360000 ms seeks
        // to 90000. The long arithmetic avoids int overflow.
        long newPosition = (duration * progress) / 1000L;
        controller.mediaPlayer.seekTo((int) newPosition);
        if (controller.currentTime != null)
            controller.currentTime.setText(controller.formatTime((int) newPosition));

    }

    @Override
    public final void onStopTrackingTouch(SeekBar bar) {
        // Must be cleared before updateProgress(), which otherwise returns without updating.
        controller.dragging = false;
        controller.updateProgress();
        controller.updatePlayPauseButton();
        controller.show();

        // Restart the periodic progress updates.
        controller.handler.sendEmptyMessage(MediaControllerView.MSG_SHOW_PROGRESS);

    }

}
