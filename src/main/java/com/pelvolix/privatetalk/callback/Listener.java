package com.pelvolix.privatetalk.callback;

/**
 *	切换持听着
 */
public interface Listener {
	
	/**
	 *	切换页
	 * @param requestCode
	 */
	public void onPermissionGranted(int requestCode);
	
	/**
	 * Takes no request code, unlike onPermissionGranted.
	 */
	public void onPermissionDenied();
}
