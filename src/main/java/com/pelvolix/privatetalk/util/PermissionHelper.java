/*
 * Runtime permission flow that relies on the activity implementing Listener. requestPermission
 * either answers at once or calls requestPermissions. The activity must pass its
 * onRequestPermissionsResult on to handlePermissionResult, which maps the result onto the same two
 * callbacks.
 */
package com.pelvolix.privatetalk.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.pelvolix.privatetalk.callback.Listener;

/**
 * Runtime permission gate. The activity must implement Listener: onPermissionGranted(requestCode) runs
 * once the permission is held, onPermissionDenied() when it is denied. The request code travels unchanged.
 */
public final class PermissionHelper {

	private PermissionHelper() {
	}

	/**
	 * Calls onPermissionGranted(requestCode) at once when the permission is already held (always below
	 * API 23); otherwise asks the system, whose answer comes back through
	 * onRequestPermissionsResult to handlePermissionResult.
	 */
	public static void requestPermission(Activity activity, String permission, int requestCode) {
		// Below API 23 permissions are granted at install time, and checkSelfPermission exists
		// only from API 23, so the version test comes first.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
				|| activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
			((Listener) activity).onPermissionGranted(requestCode);
		} else {
			// The request is asynchronous; no callback is made from here.
			activity.requestPermissions(new String[]{permission}, requestCode);
		}
	}

	/**
	 * Granted: onPermissionGranted(requestCode). Denied or cancelled (empty result): onPermissionDenied().
	 */
	public static void handlePermissionResult(Activity activity, int requestCode, int[] grantResults) {
		// Only the first result is read, since requestPermission asks for one permission at a
		// time; an interrupted request gives an empty array.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			((Listener) activity).onPermissionGranted(requestCode);
		} else {
			((Listener) activity).onPermissionDenied();
		}
	}
}
