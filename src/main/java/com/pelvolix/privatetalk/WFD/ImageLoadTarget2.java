package com.pelvolix.privatetalk.WFD;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Shows a loaded bitmap in the owning fragment's image view and hides that page's progress bar.
 */
final class ImageLoadTarget2 extends com.bumptech.glide.request.b.g {
	
	final ShareItemFragment fragment;
	final ProgressBar progressBar;
	final int position;

	ImageLoadTarget2(final ShareItemFragment owner, final ProgressBar progressBar, final int position) {
		super(1280, 720);
		fragment = owner;
		this.progressBar = progressBar;
		this.position = position;
	}

	@Override
	public final void a(final Object resource, final com.bumptech.glide.request.a.d transition) {
		// The resource must be a Bitmap, or this cast throws.
		Bitmap bitmap = (Bitmap) resource;
		progressBar.setVisibility(View.GONE);
		// imageView is the view set in the fragment's latest onCreateView.
		fragment.imageView.setImageBitmap(bitmap);
		if (!Log.isLoggable(ShareItemFragment.TAG, Log.DEBUG)) {
			new StringBuilder("onCreateView ====> position: ").append(position).append(" HASHCODE:  ")
					.append(bitmap.hashCode());
		}
	}
	
}
