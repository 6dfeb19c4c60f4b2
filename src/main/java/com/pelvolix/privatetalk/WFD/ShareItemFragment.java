/*
 * Shows one shared item as a full-screen page. onCreate takes the activity's shared item list and
 * builds a configured Glide bitmap request. onCreateView then picks the item at the page index,
 * chooses which picture to load by item type and starts the load into a page target. Images also
 * get a banner ad, while videos and audio get a media controller anchored to the loading panel.
 * The request is reused for each view creation until onDestroy clears it, and onDestroyView
 * cancels loads on the image view.
 */
package com.pelvolix.privatetalk.WFD;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import android.graphics.Bitmap;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.pelvolix.privatetalk.R;
import com.pelvolix.privatetalk.util.MediaFileUtils;

import java.util.List;

public class ShareItemFragment extends Fragment {
	public static final String TAG = ShareItemFragment.class.getSimpleName();
	private BitmapRequestBuilder<String, Bitmap> glideRequest;
	/**
	 * This is the activity's shareItems list itself, not a copy, so items appended there are
	 * visible here.
	 */
	private List items;
	ImageView imageView;

	/**
	 * The page index is kept in the arguments Bundle, so it survives when the framework re-creates
	 * the fragment.
	 */
	public static ShareItemFragment newInstance(int index) {
		ShareItemFragment f = new ShareItemFragment();
		Bundle args = new Bundle();
		args.putInt("position", index);
		f.setArguments(args);

		return f;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		final int position = getArguments().getInt("position");
		final View rootView = inflater.inflate(R.layout.fragment_imageview, container, false);
		final ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

		imageView = (ImageView) rootView.findViewById(R.id.fullscreen_view);
		RelativeLayout loadingPanel = (RelativeLayout) rootView.findViewById(R.id.loadingPanel);

		// Stays null when the item type matches none of the three branches.
		String uriString = null;
		// items is filled in onCreate(), and position must be a valid index into it.
		ShareTVItem item = (ShareTVItem) items.get(position);

		if (item.getItemType() == ShareTVItem.IMAGE) {
			uriString = item.getUri().toString();
			// The banner spans the full width and sits on the panel's bottom edge.
			RelativeLayout.LayoutParams adParams = 
					new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			AdView adView = new AdView(getActivity());
			adView.setAdUnitId(getActivity().getString(R.string.ad_unit_id));
			adView.setAdSize(AdSize.BANNER);
			loadingPanel.addView(adView, adParams);
			adView.loadAd(new AdRequest.Builder().build());
		} else if (item.getItemType() == ShareTVItem.VIDEO) {
			// Video pages hide the spinner at once and show the guide text. The picture loaded is
			// a thumbnail, not the video.
			progressBar.setVisibility(View.GONE);
			rootView.findViewById(R.id.guide_text).setVisibility(View.VISIBLE);
			uriString = MediaFileUtils.getVideoThumbnailUri(getActivity(), item.getUri());
			imageView.setOnTouchListener(new UriItemTouchListener(this));
			
			// Each view creation replaces the controller stored on the item.
			item.setVideoControllerView(new MediaControllerView(getActivity(), (byte) 0));
			((MediaControllerView) item.getVideoControllerView()).setAnchorView(loadingPanel);
		} else if (item.getItemType() == ShareTVItem.AUDIO) {
			uriString = MediaFileUtils.getAudioAlbumArtUri(getActivity(), item.getFilePath());
			progressBar.setVisibility(View.GONE);
			imageView.setOnTouchListener(new FilePathItemTouchListener(this));
			
			item.setVideoControllerView(new MediaControllerView(getActivity(), (byte) 0));
			((MediaControllerView) item.getVideoControllerView()).setAnchorView(loadingPanel);
		}

		// glideRequest is set in onCreate, which runs before onCreateView, so it is not null here.
		glideRequest.load(uriString).into(new PageImageLoadTarget(this, progressBar, position));
		return rootView;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		items = ((NearShareTVActivity) getActivity()).shareItems;
		// Decodes full ARGB_8888 bitmaps, fits them inside the view without animation, and caches
		// the source data on disk rather than resized results.
		glideRequest = Glide.with(this).fromString().asBitmap().fitCenter().dontAnimate().format(DecodeFormat.PREFER_ARGB_8888)
				.diskCacheStrategy(DiskCacheStrategy.SOURCE);
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		// Cancels any pending load tied to the view, because the view can be rebuilt while the
		// fragment lives on.
		Glide.clear(imageView);
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		// Cleared only when the fragment itself ends, because new views may still be created until
		// then.
		glideRequest = null;
	}
	
}
