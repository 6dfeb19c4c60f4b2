/*
 * Shows the entries of the "avatar" assets folder in a grid and returns the one the user taps.
 * onCreate lists the folder into avatarNames, builds the grid adapter with any restored selection,
 * and sets the adapter either at once or after a layout pass through AvatarLayoutListener. A tap
 * stores the bare entry name in UserSettings and returns its asset-relative path as the activity
 * result. The first visible grid position is kept across stops and saved-state round trips.
 */
package com.pelvolix.privatetalk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.bumptech.glide.Glide;
import com.pelvolix.privatetalk.util.UserSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AvatarChooseActivity extends Activity implements
		GridView.OnItemClickListener {
	public final static String TAG = AvatarChooseActivity.class
			.getSimpleName();

	/**
	 * Holds the asset entry names in listing order, so a grid position can be used directly as an
	 * index into this list.
	 */
	List avatarNames = new ArrayList();
	GridView gridView;
	int thumbnailSize;
	int thumbnailSpacing;
	int thumbnailPadding;
	boolean adapterReady;
	AvatarGridAdapter adapter;
	Context context;
	Bitmap thumbnail;
	private boolean ready = false;
	private int firstPosition;

	/**
	 * Returns null both when the folder has no entries and when listing it throws, so callers
	 * never receive an empty array.
	 */
	private String[] listAssets(String path) {
		AssetManager assetManager = getAssets();
		try {
			String[] assets = assetManager.list(path);
			if (assets.length > 0) {
				return assets;
			} else {
				return null;
			}
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Static hook that flips adapterReady on the given activity; it always returns true.
	 */
	static boolean markAdapterReady(AvatarChooseActivity activity) {
		activity.adapterReady = true;
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_avatar_choose);
		context = this;
		this.setTitle("Avatar Choose");
		// INVALID_POSITION means no cell is preselected on a fresh start; on restore, both values
		// come from the keys written in onSaveInstanceState.
		int selected = GridView.INVALID_POSITION;
		if (savedInstanceState != null) {
			selected = savedInstanceState.getInt("GridSelection");
			firstPosition = savedInstanceState.getInt("FirstPosition");
		} else {
			firstPosition = 0;
		}
		// get thumbnail sizes from res
		thumbnailSize = getResources().getDimensionPixelSize(
				R.dimen.image_thumbnail_size);
		thumbnailSpacing = getResources().getDimensionPixelSize(
				R.dimen.image_thumbnail_spacing);
		thumbnailPadding = getResources().getDimensionPixelSize(
				R.dimen.image_thumbnail_padding);
		// The flag is cleared before the adapter is built; the branch below sets the adapter at
		// once only if the flag is true by then, and otherwise waits for a layout pass.
		adapterReady = false;
		String[] folders = listAssets("avatar");
		for (String item : folders) {
			avatarNames.add(item);
		}
		adapter = new AvatarGridAdapter(this, selected);
		gridView = (GridView) findViewById(R.id.gridView);
		gridView.setOnItemClickListener(this);
		gridView.setSelection(firstPosition);
		if (adapterReady) {
			gridView.setAdapter(adapter);
		} else {
			// wait for a layout pass before the adapter is set
			gridView.getViewTreeObserver().addOnGlobalLayoutListener(
					new AvatarLayoutListener(this));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops Glide's in-memory image cache, which holds the decoded thumbnails, when the screen
		// is destroyed.
		Glide.get(this).clearMemory();

		gridView.setOnItemClickListener(null);
		gridView = null;
		adapter = null;
	}

	/**
	 * The grid position indexes avatarNames directly. For an entry "cat.png", UserSettings stores
	 * "cat.png" and the result extra carries "avatar/cat.png".
	 */
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		UserSettings.getInstance(context).setAvatar((String) avatarNames.get(position));
		Intent returningIntent = new Intent();
        returningIntent.putExtra("avatar_image_path", "avatar/" + avatarNames.get(position));
		setResult(RESULT_OK, returningIntent);
		finish();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// If the grid has already been released, the position cached by onStop is saved in its
		// place.
		savedInstanceState.putInt("GridSelection", adapter.selectedIndex);
		savedInstanceState
				.putInt("FirstPosition",
						(gridView != null) ? gridView.getFirstVisiblePosition()
								: this.firstPosition);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Caches the scroll position so onSaveInstanceState can still use it after the grid has
		// been released.
		firstPosition = gridView.getFirstVisiblePosition();
	}

}
