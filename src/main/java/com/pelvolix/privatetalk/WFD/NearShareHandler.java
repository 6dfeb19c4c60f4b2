/*
 * Handles the activity's messages by their what code. It shows toasts for text and saved-file
 * notices, sets the action bar from a matching installed app, switches from the device list to the
 * content view, and appends shared items. Unknown codes are ignored, and every message is reported
 * as handled by returning true.
 */
package com.pelvolix.privatetalk.WFD;

import android.app.ActionBar;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.pelvolix.privatetalk.R;
import com.pelvolix.privatetalk.util.MediaFileUtils;

import java.util.List;

final class NearShareHandler implements Handler.Callback {

	private final NearShareTVActivity activity;
	
	NearShareHandler(final NearShareTVActivity owner) {
		activity = owner;
	}
	
	@Override
	public final boolean handleMessage(Message msg) {
		switch (msg.what) {
			// msg.obj must be a String here, or the cast throws ClassCastException.
			case 31024:
				Toast.makeText(activity.appContext, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case 11:
				PackageManager pm = activity.getPackageManager();
				List<ApplicationInfo> packages = pm.getInstalledApplications(0);
				for (ApplicationInfo packageInfo : packages) {
					String label = String.valueOf(packageInfo.loadLabel(pm));
					// Every matching app overwrites the title and icon, so with several matches
					// the last one in the returned list wins.
					if (label.contains("TubeMate")) {
						ActionBar actionBar = activity.getActionBar();
						actionBar.setTitle(label);
						actionBar.setIcon(packageInfo.loadIcon(pm));
					}
				}
				break;
			// Posted by DisplayChangeListener once a second display appears.
			case 31033:
				activity.dismissDialog();
				NearShareTVActivity.deviceListView.setVisibility(View.GONE);
				activity.roomSearchingLayout.setVisibility(View.GONE);
				activity.findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);
				break;
			case 31032:
				Toast.makeText(activity.appContext, String.format(
						activity.appContext.getString(R.string.saved_to_path), MediaFileUtils.filesDir), Toast.LENGTH_LONG)
						.show();
				break;
			case 31031:
				// Unchecked cast, so msg.obj must be a List of ShareTVItem. Items are appended in
				// list order after the existing ones.
				List<ShareTVItem> items = (List<ShareTVItem>) msg.obj;
				for (ShareTVItem item : items) {
					activity.shareItems.add(item);
				}
				break;
		}
		return true;
	}
	
}
