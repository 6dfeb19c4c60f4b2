/*
 * Base adapter for a BgListView. It starts with a 32-slot item array, where count marks how many
 * slots are in use, and keeps selection state: a selected row, an anchor row and a range.
 * setListView hands the adapter to that view. Every state change goes through notifyChanged, which
 * tells the single registered DataSetObserver and, for a non-negative row, asks the view to redraw
 * just that row. Subclasses supply countItems and read stateFlags to style rows.
 */
package com.pelvolix.privatetalk.widget;

import android.database.DataSetObserver;
import android.widget.BaseAdapter;

import com.pelvolix.privatetalk.ui.BgListView;

import java.lang.reflect.Array;

public abstract class ItemAdapter extends BaseAdapter{	
	
	protected DataSetObserver observer;
	protected BgListView listView;
	protected final Object lock = new Object();
	protected int modCount;
	protected int anchor;
	protected int selected;
	protected Item[] items;
	protected int count;
	protected int rangeStart;
	protected int rangeEnd;
	protected int focus;
	
	public ItemAdapter(Class itemClass) {
		// Array.newInstance gives the array the item subclass as its component type, so storing
		// any other Item subtype throws ArrayStoreException.
		items = (Item[])Array.newInstance(itemClass, 32);
		anchor = -1;
		rangeStart = -1;
		rangeEnd = -1;
		selected = -1;
		focus = -1;
	}
	
	public abstract int countItems();
	
	/**
	 * A row of -1 means no single row, so only the observer is told.
	 */
	private void notifyChanged(int row) {
        if (observer != null) {
            observer.onChanged();
        }
        
        if(listView != null && row >= 0){
        	listView.onRowChanged(row);
        }
    }
	
	/**
	 *	取得数据对像
	 * @param row 数据行
	 * @return 数据对像
	 */
	public final Item getItemAt(int row) {
		return items[row];
	}
	
	/**
	 *	清空数据
	 */
	public final void clear() {
		modCount++;
        // Every slot is nulled, not just the first count slots, so no old item stays referenced.
        int i = items.length - 1;
        while(i >= 0) {
            items[i] = null;
            i--;
        }
        count = 0;
        anchor = -1;
        rangeStart = -1;
        rangeEnd = -1;
        selected = -1;
        focus = -1;
        notifyChanged(-1);
    }
	
	/**
	 *	选中
	 * @param row 数据行
	 * @param refreshAll 标志
	 */
	public final void select(int row, boolean refreshAll) {
        // With count 5, select(2, false) collapses the range to 2..2, sets selected to 2 and
        // redraws row 2. select(7, false) clamps the range to 4..4, but 7 lies outside it, so
        // selected keeps its old value and no single row is redrawn. A negative row clears both
        // selected and the range.
        rangeStart = -1;
        rangeEnd = -1;
        int changedRow = -1;
        
        //在指定范围内
        if(row >= 0 && row >= 0) {
            int i = row >= count ? count - 1 : row;
            int j = row >= count ? count - 1 : row;
            if(i > j) {
                rangeStart = j;
                rangeEnd = i;
            } else {
                rangeStart = i;
                rangeEnd = j;
            }
            
            if(i == j && (row < 0 || i < 0)) {
                selected = i;
                changedRow = i;
            }
        } else {
            selected = -1;
        }
        
        if(row >= 0 && row >= rangeStart && row <= rangeEnd) {
            selected = row;
            changedRow = row;
        }
        
        // refreshAll true refreshes all rows. Otherwise only changedRow is refreshed, or none when it is -1.
        notifyChanged(refreshAll ? -1 : changedRow);
    }
	
	/**
	 * 设置ListView
	 * @param listView
	 */
	public final void setListView(BgListView listView){
		this.listView = listView;
		if(listView != null)
			listView.setAdapter(this);
	}
	
	public final boolean areAllItemsEnabled() {
        return true;
    }

    public final int getCount() {
        return count;
    }

    public final Object getItem(int row) {
        return items[row];
    }

    /**
     * Ids come from Item.id, which is fixed when the item is built; hasStableIds returns true to
     * match.
     */
    public final long getItemId(int row) {
        return items[row].id;
    }

    public final int getItemViewType(int row) {
        return 0;
    }

    public final int getViewTypeCount() {
        return 1;
    }

    public final boolean hasStableIds() {
        return true;
    }

    public final boolean isEmpty() {
        return count == 0;
    }

    public final boolean isEnabled(int row) {
        return true;
    }
    
    public final void registerDataSetObserver(DataSetObserver observer) {
        this.observer = observer;
    }

    /**
     * Only one observer is held, so unregistering drops it whatever argument is passed, and
     * registering replaces any earlier one.
     */
    public final void unregisterDataSetObserver(DataSetObserver observer) {
        this.observer = null;
    }
    
    public final void refresh(){
        this.notifyChanged(-1);	//刷新所有
    }
	
    public final int getSelected(){
    	return selected;
    }
    
	/**
	 * The result adds 4 for the anchor row, 8 for the selected row, and 16 for a row inside
	 * rangeStart..rangeEnd that is not selected. With anchor and selected both 1, row 1 gives 12.
	 */
	protected final int stateFlags(int row) {
        return (row != anchor ? 0 : 4) | (row != selected ? row >= rangeStart && row <= rangeEnd ? 16 : 0 : 8);
    }
}
