/*
 * Runs on the manager's Handler and starts video (what 1) or audio (what 2) playback of the
 * ShareTVItem in the message, on whichever presentation exists when the message is delivered. Both
 * branches hide the image view, show the video container and take the item's controller view. The
 * shared player starts only when the item's ID differs from the one already loaded. Audio sets
 * audioMode, which onPrepared uses to shrink the surface and add a visualizer, and it keeps any
 * existing visualizer. Every message, including unknown codes, is reported as handled.
 */
package com.pelvolix.privatetalk.WFD;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class PresentationMessageHandler implements Handler.Callback {
	final PresentationManager manager;

	PresentationMessageHandler(PresentationManager manager) {
		this.manager = manager;
	}

	@Override
	public boolean handleMessage(final Message msg) {
		// switch for video, audio
		switch (msg.what) {
		case 1:

			if (manager.presentation == null) {

				return true;
			} else {
				final VideoPresentation vp = manager.presentation;
				final ShareTVItem item = (ShareTVItem) msg.obj;
				if (item == null)
					return true;
				vp.releaseVisualizer();
				vp.videoMode = true;
				vp.audioMode = false;
				if (vp.showWelcome) {
					vp.showWelcome = false;
					vp.showImageView();
				}
				vp.imageView.setVisibility(View.GONE);
				vp.videoContainer.setVisibility(View.VISIBLE);
				vp.controller = (MediaControllerView) item
						.getVideoControllerView();

				// Sending the item that is already loaded again keeps the current playback; for
				// example, showing ID 5 twice starts it only once.
				if (vp.currentItem == null
						|| (vp.currentItem != null && vp.currentItem.getID() != item
								.getID())) {
					vp.playerManager.stop();
					vp.playerManager.play(item.getUri());
					vp.currentItem = item;
				}
			}
			break;
		case 2:
			if (manager.presentation == null) {
				return true;
			} else {
				final VideoPresentation vp = manager.presentation;
				final ShareTVItem item = (ShareTVItem) msg.obj;
				if (item == null)
					return true;
				vp.videoMode = false;
				vp.audioMode = true;
				if (vp.showWelcome) {
					vp.showWelcome = false;
					vp.showImageView();
				}
				vp.imageView.setVisibility(View.GONE);
				vp.videoContainer.setVisibility(View.VISIBLE);
				vp.controller = (MediaControllerView) item
						.getVideoControllerView();

				if (vp.currentItem == null
						|| (vp.currentItem != null && vp.currentItem.getID() != item
								.getID())) {
					vp.playerManager.stop();
					vp.playerManager.play(item.getUri());
					vp.currentItem = item;
				}
			}
			break;
		}
		return true;
	}
}
