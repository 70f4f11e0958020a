/*
 * View-based item source for a wheel, with observer registration for data changes.
 */
package com.prisara.view;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
	   View getItem(int index,View cachedView,ViewGroup parent);
	   /**
	    * Supplies a view not tied to any index, taking the same cachedView and parent arguments as
	    * getItem.
	    */
	   View getEmptyItem(View cachedView,ViewGroup parent);
	   int getItemsCount();
	   
	   
	   void registerDataSetObserver(DataSetObserver observer);
	   
	   /**
	    * wheel 调用此方法是为了取消注册。
	    */
	   void unregisterDataSetObserver(DataSetObserver observer);
}
