/*
 * Supplies an int id array and a String label array.
 */
package com.pelvolix.privatetalk.widget;

public interface ItemInfo {
	
	public int[] getIds();
	
	public String[] getLabels();
}
