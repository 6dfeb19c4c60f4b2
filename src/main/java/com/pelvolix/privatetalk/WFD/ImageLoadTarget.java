/*
 * Takes a bitmap that Glide decoded toward a 1280x720 target and switches the current
 * external-display presentation from video or audio playback to showing that still image. If the
 * presentation was dismissed before the load finished, the result is dropped.
 */
package com.pelvolix.privatetalk.WFD;

import android.graphics.Bitmap;
import android.util.Log;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import android.view.View;

final class ImageLoadTarget extends SimpleTarget<Bitmap> {
	final PresentationManager manager;
	final int position;

	ImageLoadTarget(PresentationManager manager, int position) {
		// Asks Glide for a 1280 by 720 pixel target, the size the fit-centred bitmap is scaled
		// toward before it is delivered here.
		super(1280, 720);
		this.manager = manager;
		this.position = position;
	}

	@Override
	public final void onResourceReady(Bitmap bitmap,
			GlideAnimation<? super Bitmap> transition) {
		// The presentation can be dismissed while the load is in flight, so this check avoids
		// touching a window that no longer exists.
		if (manager.presentation == null)
			return;
		final VideoPresentation vp = manager.presentation;
		if (bitmap != null) {
			vp.releaseVisualizer();
			if (vp.showWelcome) {
				vp.showWelcome = false;
				vp.showImageView();
			}
			vp.playerManager.stop();
			vp.videoMode = false;
			vp.audioMode = false;
			vp.videoContainer.setVisibility(View.GONE);
			vp.imageView.setVisibility(View.VISIBLE);
			if (!Log.isLoggable("PhotoPresentation", Log.DEBUG)) {
				new StringBuilder("===> showImage --- setImageBitmap HASHCODE:  ")
						.append(bitmap.hashCode());
			}
			vp.imageView.setImageBitmap(bitmap);
			// Clearing the current item means the next video or audio message is treated as new,
			// even for the same ID, and playback restarts.
			vp.currentItem = null;

		}
		if (Log.isLoggable("PresentationManager", Log.DEBUG)) {
			new StringBuilder("===> loadImage --- LOAD COMPLETE. position: ")
					.append(position).append(" HASHCODE:  ")
					.append(bitmap.hashCode());
		}
	}
}
