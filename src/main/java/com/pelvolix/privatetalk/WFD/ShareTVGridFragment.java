/*
 * Fragment that shows the activity's shared items in a grid and opens a pager on the tapped item.
 * onCreate reads the thumbnail dimensions, restores the selected and first visible positions, and
 * builds the adapter and Glide request. onCreateView attaches the adapter at once when
 * adapterReady is set; otherwise it waits for a global layout listener. The scroll position
 * survives view recreation through onStop and onSaveInstanceState, and onDestroyView and onDestroy
 * drop the view and request references.
 */
package com.pelvolix.privatetalk.WFD;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelvolix.privatetalk.R;
import com.pelvolix.privatetalk.util.MediaUtils;

import java.util.List;

public final class ShareTVGridFragment extends Fragment implements
		AdapterView.OnItemClickListener {

	GridView gridView;
	ImageGridAdapter adapter;
	/**
	 * The same list object as the activity's shareItems, read once in onCreate.
	 */
	List shareItems;
	DrawableRequestBuilder<String> imageRequest;

	/**
	 * Index of the first visible grid cell to restore; it is captured in onStop and saved in
	 * onSaveInstanceState.
	 */
	private int firstPosition;
	/**
	 * Set false in onCreate; while it is false, onCreateView leaves attaching the adapter to a
	 * GridColumnLayoutListener.
	 */
	boolean adapterReady;
	int thumbnailSize;
	int thumbnailSpacing;
	int thumbnailPadding;

	/* Details string for an item, chosen by its item type */
	String getItemInfo(ShareTVItem item) {
		Uri uri = item.getUri();
		// Images use getImageInfo on the URI, videos use getMediaInfo on the URI and audio uses
		// getMediaInfo on the file path; any other type yields null.
		return item.getItemType() == ShareTVItem.IMAGE ? MediaUtils.getImageInfo(getActivity(), uri)
				: item.getItemType() == ShareTVItem.VIDEO ? MediaUtils.getMediaInfo(getActivity(), uri)
				: item.getItemType() == ShareTVItem.AUDIO ? MediaUtils.getMediaInfo(getActivity(),
						item.getFilePath()) : null;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.fragment_gridview, container,
				false);
		gridView = (GridView) v.findViewById(R.id.gridView);
		gridView.setOnItemClickListener(this);

		if (adapterReady)
			gridView.setAdapter(adapter);
		else
			gridView.getViewTreeObserver().addOnGlobalLayoutListener(
					new GridColumnLayoutListener(this));

		// Restores the saved scroll position, which is 0 when there was no saved state. Set after
		// the adapter, since setAdapter resets the selection.
		gridView.setSelection(firstPosition);
		return v;
	}

	public final void setGridSelection(int position) {
		if (adapter != null)
			adapter.selectedPosition = position;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without saved state, the adapter starts with -1 as its selection.
		int selection = -1;
		if (savedInstanceState != null) {
			selection = savedInstanceState.getInt("GridSelection");
			firstPosition = savedInstanceState.getInt("FirstPosition");
		}
		else
			firstPosition = 0;

		thumbnailSize = getResources()
				.getDimensionPixelSize(R.dimen.image_thumbnail_size);
		thumbnailSpacing = getResources()
				.getDimensionPixelSize(R.dimen.image_thumbnail_spacing);
		thumbnailPadding = getResources()
				.getDimensionPixelSize(R.dimen.image_thumbnail_padding);

		adapterReady = false;
		shareItems = ((NearShareTVActivity) getActivity()).shareItems;

		adapter = new ImageGridAdapter(this, selection);

		// Thumbnail request reused for the grid cells: centre-cropped, caching both source and
		// transformed results on disk.
		imageRequest = Glide.with(this).fromString().centerCrop()
				.diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().dontAnimate();

	}

	@Override
	public final void onSaveInstanceState(final Bundle bundle) {
		super.onSaveInstanceState(bundle);
		bundle.putInt("GridSelection", adapter.selectedPosition);
		// Falls back to the stored firstPosition when the view is gone, as after onDestroyView
		// sets gridView to null.
		bundle.putInt("FirstPosition",
				(gridView != null) ? gridView.getFirstVisiblePosition()
						: firstPosition);
	}

	@Override
	public final void onStop() {
		super.onStop();
		// Captures the scroll position, so a view recreated after the pager is popped restores it
		// in onCreateView.
		firstPosition = gridView.getFirstVisiblePosition();
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		// Frees Glide's in-memory bitmap cache when the grid's views go away.
		Glide.get(getActivity()).clearMemory();
		gridView.setOnItemClickListener(null);
		gridView = null;
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		adapter = null;
		imageRequest = null;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// The pager takes the grid's place in the container and goes on the back stack, so Back
		// (popBackStack) returns to the grid.
		getActivity().getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.fragment_container, ImagePagerFragment.newInstance(position),
						ImagePagerFragment.TAG).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();

		// Records the tapped cell in the adapter, which onSaveInstanceState then saves as
		// GridSelection.
		setGridSelection(position);
	}
}
