/*
 * Browses external storage and lets the user confirm a file to send. onCreate loads an ad and
 * requests READ_EXTERNAL_STORAGE with request code 2. loadDirectory turns a folder into
 * TypedPayload rows, folders first and then files, with a "../" row above every folder except the
 * root. currentDir and rootName drive both list navigation and back handling, and a confirmed file
 * is handed to FilePickedDialogListener.
 */
package com.pelvolix.privatetalk;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pelvolix.privatetalk.Entities.TypedPayload;
import com.pelvolix.privatetalk.callback.Listener;
import com.pelvolix.privatetalk.chat.FileListAdapter;
import com.pelvolix.privatetalk.net.RoomServer;
import com.pelvolix.privatetalk.util.PermissionHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Browsing does not begin in onCreate. It starts only when onPermissionGranted runs, which sets up the
 * list view and the root directory.
 */
public class FilePickerActivity extends ListActivity implements Listener {

	private ListView listView;
	private FileListAdapter adapter;
	private File currentDir;
	/**
	 * The root is recognized by folder name alone, both here and in onBackPressed.
	 */
	private String rootName;
	
	@Override
	public void onBackPressed() {
		
		// A null currentDir means permission was never granted, so back just closes; at the root
		// it also closes; otherwise it moves up one level.
		if (currentDir == null || currentDir.getName().equals(rootName))
			finish();
		else {
			currentDir = currentDir.getParentFile();
			loadDirectory(currentDir);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_picker);
		
		AdView adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		PermissionHelper.requestPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, 2);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		
		super.onListItemClick(l, v, position, id);
		
		TypedPayload item = (TypedPayload) adapter.getItem(position);
		if (item == null)
			return;
		
		int type = item.type;
		// Types 1 and 3 are opened as folders, using item.data as the path.
		if (type == 1 || type == 3) {
			currentDir = new File(item.data);
			loadDirectory(currentDir);
		} else {
			// Files over 10 MB are refused when more than one client is connected.
			if (item.type == 2 && RoomServer.clientCount() > 1 && item.timestamp > 10485760L) {
				Toast.makeText(this, R.string.warning_large_file, Toast.LENGTH_SHORT).show();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(FilePickerActivity.this);
				builder.setTitle(R.string.send_file);
				builder.setMessage(R.string.confirm_send_file);
				builder.setPositiveButton(R.string.yes, new FilePickedDialogListener(this, item));
				builder.setNegativeButton(R.string.no, new FilePickerCancelListener(this));
				builder.show();
			}
		}
	}

	private void loadDirectory(File dir) {
		
		if (dir == null)
			return;
		
		// The storage root is titled with its full path, other folders with their name.
		if (Environment.getExternalStorageDirectory().getPath().equals(dir.getPath()))
			setTitle(dir.getPath());
		else
			setTitle(dir.getName());
		File[] dirs = dir.listFiles();
		// listFiles() returns null for unreadable folders or non-folders; such a folder is shown
		// as empty.
		if (dirs == null)
			dirs = new File[0];

		List<TypedPayload> dirFiles = new ArrayList<TypedPayload>();
		List<TypedPayload> files = new ArrayList<TypedPayload>();

		for (int i = 0, len = dirs.length; i < len; i++) {
			File file = dirs[i];
			if (file.isDirectory()) {
				File[] innerFiles = file.listFiles();
				// A folder row carries its child count, 0 when the folder cannot be read.
				int itemCount = (innerFiles == null) ? 0 : innerFiles.length;
				TypedPayload payload = new TypedPayload(file.getName(), itemCount, file.getAbsolutePath());
				dirFiles.add(payload);
			}
			else {
				TypedPayload payload = new TypedPayload(file.getName(), file.length(), file.getAbsolutePath());
				files.add(payload);
			}
		}
	
		// Folders come before files; within each group the order is that of listFiles(), unsorted.
		dirFiles.addAll(files);

		// Checks currentDir rather than dir; every call passes currentDir, so the two match.
		if (!currentDir.getName().equals(rootName))
			dirFiles.add(0, new TypedPayload("../", dir.getParent()));
		// A new adapter is built for each folder shown.
		adapter = new FileListAdapter(this, dirFiles);
		this.listView.setAdapter(adapter);
	}

	/**
	 * A ListActivity cannot extend BaseActivity, so the answer is forwarded here; a grant starts
	 * browsing through onPermissionGranted, a denial closes the picker through onPermissionDenied.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		PermissionHelper.handlePermissionResult(this, requestCode, grantResults);
	}

	@Override
	public final void onPermissionGranted(int index) {
		// listView is assigned only here, so loadDirectory must not run before permission is
		// granted.
		listView = (ListView) findViewById(android.R.id.list);
		currentDir = Environment.getExternalStorageDirectory();
		rootName = currentDir.getName();
		loadDirectory(currentDir);
	}

	@Override
	public final void onPermissionDenied() {
		finish();
	}


	@Override
	protected void onResume() {
		
		super.onResume();
		// Reports a screen view on every resume.
		AppUtils.sendScreenView(this);
	}
}
