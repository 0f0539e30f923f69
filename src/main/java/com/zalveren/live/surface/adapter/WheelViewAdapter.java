/*
 * Declares what a wheel view needs from its data source: an item count, item views built or
 * recycled by index, a view for empty slots, and registration of data-change observers.
 */
package com.zalveren.live.surface.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

	public int getItemsCount();

	
	public View getItem(int index, View cachedView, ViewGroup parent);

	
	public View getEmptyItem(View cachedView, ViewGroup parent);

	
	public void registerDataSetObserver(DataSetObserver observer);

	
	public void unregisterDataSetObserver(DataSetObserver observer);
    
}
