/*
 * Receives a decoded bitmap from Glide for one page of the share-item pager, places it in the
 * fragment's image view and hides that page's progress bar.
 */
package com.pelvolix.privatetalk.WFD;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Shows a loaded bitmap in the owning fragment's image view and hides that page's progress bar.
 */
final class PageImageLoadTarget extends SimpleTarget<Bitmap> {
	
	final ShareItemFragment fragment;
	final ProgressBar progressBar;
	final int position;

	PageImageLoadTarget(final ShareItemFragment owner, final ProgressBar progressBar, final int position) {
		// The size is passed to SimpleTarget, so Glide decodes the image to fit within 1280 by 720
		// rather than at full resolution.
		super(1280, 720);
		fragment = owner;
		this.progressBar = progressBar;
		this.position = position;
	}

	@Override
	public final void onResourceReady(final Bitmap bitmap, final GlideAnimation<? super Bitmap> transition) {
		// The bar is hidden before the bitmap is set, so a loaded page never shows both.
		progressBar.setVisibility(View.GONE);
		// imageView is the view set in the fragment's latest onCreateView.
		fragment.imageView.setImageBitmap(bitmap);
		if (!Log.isLoggable(ShareItemFragment.TAG, Log.DEBUG)) {
			new StringBuilder("onCreateView ====> position: ").append(position).append(" HASHCODE:  ")
					.append(bitmap.hashCode());
		}
	}
	
}
