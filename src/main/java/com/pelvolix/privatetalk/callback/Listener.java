package com.pelvolix.privatetalk.callback;

/**
 *	切换持听着
 */
public interface Listener {
	
	/**
	 *	切换页
	 * @param row
	 */
	public void onIndexChanged(int row);
	
	/**
	 * Takes no row, unlike onIndexChanged.
	 */
	public void onRefresh();
}
