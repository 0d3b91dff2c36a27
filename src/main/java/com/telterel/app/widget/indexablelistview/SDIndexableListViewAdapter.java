/*
 * Base adapter for a sectioned list backed by an SDIndexableListViewItemsList. It reports which
 * rows are pinned section headers and maps a fixed 27-entry index ("#" then A to Z) to list
 * positions for the index scroller. Subclasses supply getSectionLabel and the row views. Labels
 * are compared with single index characters, and section 0 matches the digits 0 to 9.
 */
package com.telterel.app.widget.indexablelistview;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

public abstract class SDIndexableListViewAdapter extends BaseAdapter implements SectionIndexer,
		SDPinnedListView.SDPinnedSectionListAdapter
{
	//ListView的数据源
	private SDIndexableListViewItemsList itemsList;
	
	//ListView数据设置时的Context
	private Context context;

	
	/**
	 * 构造方法
	 * @param context 上下文
	 * @param items 数据源
	 */
	public SDIndexableListViewAdapter(Context context, SDIndexableListViewItemsList items)
	{
		this.context = context;
		this.itemsList = items;
	}

	public Context getContext()
	{
		return context;
	}
	
	public SDIndexableListViewItemsList getItemsList()
	{
		return itemsList;
	}
	/** 【重写】数据源的尺寸 */
	@Override
	public int getCount()
	{
		return itemsList == null ? 0 : itemsList.size();
	}

	/** 【重写】数据源的元素 */
	@Override
	public SDIndexableListViewItem getItem(int position)
	{
		return itemsList == null ? null : itemsList.get(position);
	}

	/**
	 * 返回IndexableListViewItem.Type.SECTION和IndexableListViewItem.Type.ITEM的View类型表
	 * 
	 * @return int
	 */
	@Override
	public int getViewTypeCount()
	{
		return 2;
	}

	/**
	 * 得到当前位置的View类型要么是Section 要么是Item
	 * 
	 * @return int
	 */
	@Override
	public int getItemViewType(int position)
	{
		SDIndexableListViewItem item = this.getItem(position);

		// Item types 0 and 1 match getViewTypeCount; a null item yields -1.
		return item == null ? -1 : this.getItem(position).type;
	}

	/**
	 * 返回当前项的类型是否为SECTION
	 * 
	 * @return boolean
	 */
	@Override
	public boolean isItemViewTypePinned(int viewType)
	{
		return viewType == SDIndexableListViewItem.SECTION;
	}

	/**
	 * 【重写】Item 的ID，始终为0.
	 */
	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	/**
	 * 清理View和数据
	 * 
	 */
	public void freeResources()
	{
	    context = null;
		itemsList = null;
	}

	@Override
	public void notifyDataSetChanged()
	{
		// refresh items list to avoid data inconsistent
		if (itemsList != null)
			itemsList.refresh();

		// and notify final dataSetChanged
		super.notifyDataSetChanged();
	}

	@Override
	public Object[] getSections()
	{
		String[] sections = new String[getSectionIndex().length()];
		for (int i = 0; i < getSectionIndex().length(); i++)
			sections[i] = String.valueOf(getSectionIndex().charAt(i));
		return sections;
	}

	@Override
	public int getPositionForSection(int section)
	{
		// Falls back to the nearest earlier section that has rows, then to 0; e.g. with no "B"
		// rows, section 2 returns the first "A" row.
		int returnValue = findFirstItemOfSection(section);

		if (returnValue == -1)
		{
			for (int i = section - 1; i >= 0; i--)
			{
				returnValue = findFirstItemOfSection(i);
				if (returnValue > -1)
					break;
			}
		}

		if (returnValue == -1)
			returnValue = 0;

		return returnValue;
	}

	@Override
	public int getSectionForPosition(int position)
	{
		int returnValue = 0;
		SDIndexableListViewItem item = getItem(position);
		// getSectionLabel must not return null here, since equals is called on it; a label not in
		// the index leaves the result at 0.
		String textToCompare = getSectionLabel(item);

		for (int i = 0; i < getSectionIndex().length(); i++)
		{
			if (textToCompare.equals(String.valueOf(getSectionIndex().charAt(i))))
			{
				returnValue = i;
			}
		}

		return returnValue;
	}

	private int findFirstItemOfSection(int section)
	{
		boolean founded = false;
		int returnValue = -1;

		// Linear scan that stops at the first matching row, so each lookup calls getSectionLabel
		// up to getCount times.
		for (int j = 0; j < this.getCount(); j++)
		{
			SDIndexableListViewItem item = this.getItem(j);
			String textToCompare = getSectionLabel(item);

			// Section 0 is "#" and matches the labels "0" through "9"; a row labelled "#" itself
			// is never matched.
			if (section == 0)
			{
				for (int i = 0; i <= 9; i++)
				{
					if (textToCompare.equals(String.valueOf(i)))
					{
						returnValue = j;
						founded = true;
					}
				}
			}
			else
			{
				if (textToCompare.equals(String.valueOf(getSectionIndex().charAt(section))))
				{
					returnValue = j;
					founded = true;
				}
			}
			if (founded)
				break;
		}

		return returnValue;
	}

	public String getSectionIndex()
	{
		//#对应数字0-9
		return "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	}

	public abstract String getSectionLabel(SDIndexableListViewItem item);
}
