/*
 * Drives what appears on the secondary display chosen by the live-video media route. Route changes
 * arrive through onRouteChanged, which calls updatePresentation. That method dismisses a
 * presentation whose display no longer matches, then creates a VideoPresentation on the current
 * display and shows the item at index mode. showItem posts video and audio items to a Handler
 * backed by PresentationMessageHandler, while images load through a shared Glide request into
 * ImageLoadTarget. Both read the presentation field, which dismissPresentation clears.
 */
package com.pelvolix.privatetalk.WFD;

import android.app.Activity;
import android.media.MediaRouter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import android.graphics.Bitmap;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelvolix.privatetalk.media.MediaPlayerManager;

import java.util.List;

public final class PresentationManager implements MediaRouteEventListener {
	private final Handler handler = new Handler(
			new PresentationMessageHandler(this));
	final Activity activity;

	/**
	 * The same list object as the activity's shareItems; positions passed to showItem index into
	 * it.
	 */
	private List items;

	final MediaRouteHelper router;

	/**
	 * Built once and reused for every image: it decodes to a fit-centred ARGB_8888 bitmap with no
	 * animation and caches only the source data on disk.
	 */
	private final BitmapRequestBuilder<String, Bitmap> imageRequest;

	private boolean isUnset() {
		// A mode of -1 means no item was chosen, so showItem does nothing and a new presentation
		// opens with its welcome screen.
		return mode == -1;
	}

	// Log
	public static final String TAG = "PresentationManager";

	VideoPresentation presentation;
	/**
	 * Index of the item to show when a presentation is created; -1 means none.
	 */
	int mode;

	public PresentationManager(Activity activity, int mode) {
		this.activity = activity;
		this.router = new MediaRouteHelper(this.activity, this);
		this.mode = mode;
		this.items = ((NearShareTVActivity) this.activity).shareItems;
		this.imageRequest = Glide.with(this.activity).fromString().asBitmap()
				.fitCenter()
				.dontAnimate().format(DecodeFormat.PREFER_ARGB_8888)
				.diskCacheStrategy(DiskCacheStrategy.SOURCE);

	}

	@Override
	public void onRouteChanged() {
		updatePresentation();
	}

	/*
	 * ========================================================================
	 * ======= Presentation
	 * ====================================================
	 * ================================
	 */

	/* Show the item at the given position on the presentation display */
	final void showItem(final int position) {

		Log.isLoggable(TAG, Log.DEBUG);
		// A position at or beyond the list size is ignored; for example, with 3 items, position 3
		// shows nothing.
		if (!isUnset() && items.size() > position) {

			final ShareTVItem item = (ShareTVItem) items.get(position);
			switch (item.getItemType()) {
			case ShareTVItem.VIDEO:
				Message message2 = handler.obtainMessage(1, item);
				// Video and audio start on the handler 200 ms later, and the handler checks again
				// at that moment whether a presentation still exists.
				handler.sendMessageDelayed(message2, 200L);
				break;
			case ShareTVItem.AUDIO:
				Message message = handler.obtainMessage(2, item);
				handler.sendMessageDelayed(message, 200L);
				break;
			case ShareTVItem.IMAGE:
				// images
				imageRequest
						.load(((ShareTVItem) items.get(position)).getUri()
								.toString()).into(new ImageLoadTarget(this, position));
				break;
			default:
			}
		}
	}

	final void updatePresentation() {
		Display presentationDisplay = null;
		int type = MediaRouter.ROUTE_TYPE_LIVE_VIDEO;

		android.media.MediaRouter.RouteInfo route = MediaRouteHelper.mediaRouter
				.getSelectedRoute(type);

		/*
		 * Get the current route and its presentation display.
		 */
		if (route != null && route.isEnabled()) {
			// Only an enabled selected route supplies a display; otherwise presentationDisplay
			// stays null and any open presentation is dismissed below.
			presentationDisplay = route.getPresentationDisplay();
		}

		/*
		 * Dismiss the presentation display if the current one is not null but
		 * not one we would like to use.
		 */
		if (presentation != null
				&& presentation.display != presentationDisplay) {
			// A presentation always holds a non-null display, so it is also dismissed when the
			// route lost its display.
			dismissPresentation();
		}

		/*
		 * Show a new presentation if we don't have one yet and have a
		 * non-null presentation display.
		 */
		if (presentation == null && presentationDisplay != null) {
			presentation = new VideoPresentation(activity,
					presentationDisplay, isUnset());
			try {
				// The constructor already added the window, and the added flag makes this call do
				// nothing after that.
				presentation.addToWindow();
			} catch (WindowManager.InvalidDisplayException ex) {
				new StringBuilder("updatePresentation - try block, EXCEPTION: ")
						.append(ex.toString());
				dismissPresentation();
			}

			// Shows the starting item; with mode -1, showItem returns at once and the welcome
			// screen stays up.
			showItem(mode);
		}
	}

	final void dismissPresentation() {
		if (presentation != null) {
			// Teardown runs only for a presentation whose view was added, but the field is cleared
			// in every case so the next updatePresentation can build a new presentation.
			if (presentation.added && presentation.windowManager != null) {
				MediaPlayerManager.getInstance(presentation.context).release();
				if (presentation.visualizerController != null) {
					presentation.visualizerController.release();
					presentation.visualizerController = null;
				}
				if (presentation.visualizer != null) {
					presentation.visualizer.cancelLoading();
					presentation.visualizer.release();
					presentation.releaseView();
				}
				presentation.playerManager.release();
				// Drops this presentation's reference to the shared player.
				presentation.mediaPlayer = null;
				presentation.added = false;
				// A failure to remove the window is printed and ignored, so the field is still
				// cleared below.
				try {
					presentation.windowManager
							.removeViewImmediate(presentation.root);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			presentation = null;
		}
	}

}
