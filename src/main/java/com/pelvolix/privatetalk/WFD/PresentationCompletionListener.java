/*
 * Refreshes the play/pause button on the presentation's media controller when playback finishes;
 * nothing happens if no controller has been attached.
 */
package com.pelvolix.privatetalk.WFD;

import android.media.MediaPlayer;

/*
 * presentation completion listener
 */
final class PresentationCompletionListener implements
		MediaPlayer.OnCompletionListener {
	final VideoPresentation presentation;

	PresentationCompletionListener(VideoPresentation presentation) {
		this.presentation = presentation;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (presentation.controller != null)
			presentation.controller.updatePlayPauseButton();
	}
}
