/*
 * Holds SDIndexableListViewItem entries filled from a datasource. Loading clears the list and
 * fetches the wrapped list; if that list is non-empty, both are handed to the datasource, which
 * adds the items. refresh repeats this, and the adapter calls it before it notifies a data change.
 */
package com.telterel.app.widget.indexablelistview;

import java.util.ArrayList;
import java.util.List;

/**
 * 索引列表元素列表
 * 
 *
 */

public class SDIndexableListViewItemsList extends ArrayList<SDIndexableListViewItem>
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * 索引列表数据源
	 *
	 */
	public static interface IndexableListViewDatasource<T>
	{
		public abstract List getIndexableWrappedList();
		public abstract void onBindIndexableWrappedList(SDIndexableListViewItemsList items, List<T> wrappedList);
	}
	
	
	/**
	 * 索引列表数据源
	 */
	IndexableListViewDatasource datasource;
	
	/**
	 * 创建列表元素
	 * 
	 * @param delegate 数据来源
	 * @return 列表
	 */
	public static SDIndexableListViewItemsList makeItemList(IndexableListViewDatasource delegate)
	{
		SDIndexableListViewItemsList items = new SDIndexableListViewItemsList(delegate);
        return items;
	}

	/**
	 * 构造方法
	 * 
	 * @param delegate 数据来源
	 */
	public SDIndexableListViewItemsList(IndexableListViewDatasource delegate)
	{
		super();
		datasource = delegate;
		loadItems();
	}

	/**
	 * 加载数据
	 */
	private void loadItems()
	{
		// here goes 'itemization'
		clear();

		List wrappedList = datasource == null ? null : datasource.getIndexableWrappedList();
		// A null or empty wrapped list leaves this list empty, and the datasource is not asked to
		// bind.
		if (wrappedList != null && wrappedList.size() > 0)
		{
			if(datasource != null)
			{
				datasource.onBindIndexableWrappedList(this, wrappedList);
			}
		}
	}
	
	@Override
	public SDIndexableListViewItem remove(int index)
	{
		SDIndexableListViewItem item = super.remove(index);
		
		int type = item.type;
		
		return item;
	}

	public SDIndexableListViewItemsList refresh()
	{
		loadItems();
		
		return this;
	}
	
	@Override
	public boolean remove(Object object)
	{
		boolean returnValue = false;
		
		// Objects that are not items are rejected without searching the list.
		if(object instanceof SDIndexableListViewItem)
		{
			SDIndexableListViewItem item = (SDIndexableListViewItem) object;
			returnValue = super.remove(object);
			if(item != null)
			{
				int type = item.type;
			}
			
		}
		
		return returnValue;
	}
	
	/**
	 * 清理数据
	 */
	public void freeResources()
	{
		// After this, any refresh, including one from the adapter's notifyDataSetChanged, only
		// clears the list.
		datasource = null;
	}
}
