package com.telterel.app.widget.indexablelistview;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 索引列表元素
 *
 */
public class SDIndexableListViewItem implements Parcelable
{
    /**
     * 元素类型：Section
     */
	public static final int SECTION = 1;
	/**
	 * 元素类型：Item
	 */
	public static final int ITEM = 0;
	

	/**
	 * Section, Item
	 */
	public final int type;
	
	/**
	 * The object wrapped into SectionListViewItem
	 */
	public final Object wrappedObject;
	
	/**
	 * Position on section list. Reflects position in SectionListView adapter. 
	 */
	public int position;
	
	/**
	 * Position in wrapped list.
	 * -1 means it wrapped list is not set
	 */
	public int positionInWrappedList;
	
	/**
	 * Usage is up to your needs. May be useful when implementing "delete" action 
	 */
	public boolean isRemoved;
	
	/**
	 * Usage is up to your needs. May be useful when implementing "if isSelected onBlindItem do not allow item press" 
	 */
	public boolean isSelected;

	/**
	 * Creates Section item
	 * 
	 * @param wrappedObject object to wrap
	 * @param position position in SectionListView adapter 
	 *                 (sections and normal elements positions should be taken into account)
	 */
	public static SDIndexableListViewItem makeSection(Object wrappedObject, int position)
	{
		// positionInWrappedList -1 marks a section that has no entry in the data source.
		return new SDIndexableListViewItem(SDIndexableListViewItem.SECTION, 
				wrappedObject, position, -1);
	}

	/**
	 * Creates Section item
	 * 
	 * @param wrappedObject object to wrap
	 * @param position position in SectionListView adapter 
	 *                 (sections and normal elements positions should be taken into account)
	 * @param positionInDataSource position in datasource list - 0 based
	 */
	public static SDIndexableListViewItem makeSection(Object wrappedObject, int position, int positionInDataSource)
	{
		return new SDIndexableListViewItem(SDIndexableListViewItem.SECTION, 
				wrappedObject, position, positionInDataSource);
	}
	
	/**
	 * Creates Simple item
	 * 
	 * @param wrappedObject object to wrap
	 * @param position position in SectionListView adapter
	 *                 (sections and normal elements positions should be taken into account)
	 * @param positionInDataSource position in datasource list - 0 based
	 */
	public static SDIndexableListViewItem makeItem(Object wrappedObject, int position, int positionInDataSource)
	{
		return new SDIndexableListViewItem(SDIndexableListViewItem.ITEM, 
				wrappedObject, position, positionInDataSource);
	}
	
	/**
	 * Creates List item
	 * 
	 * @param type Type of the item (SECTION or ITEM)
	 * @param wrappedObject object to wrap
	 * @param position position in SectionListView adapter 
	 *                 (sections and normal elements positions should be taken into account)
	 * @param positionInWrappedList position in wrapped list - 0 based
	 */
	private SDIndexableListViewItem(int type, Object wrappedObject, int position, int positionInWrappedList)
	{
		this.type = type;
		this.wrappedObject = wrappedObject;
		this.position = position;
		this.positionInWrappedList = positionInWrappedList;
	}

	/**
	 * @return wrapped object string
	 */
	@Override
	public String toString()
	{
		// Requires a non-null wrappedObject.
		return wrappedObject.toString();
	}
	
	// -- Parcelable part --
    public static final Parcelable.Creator<SDIndexableListViewItem> CREATOR = new Parcelable.Creator<SDIndexableListViewItem>()
    {
    	public SDIndexableListViewItem createFromParcel(Parcel in)
    	{
    		return new SDIndexableListViewItem(in);
    	}
    	
    	public SDIndexableListViewItem[] newArray(int size)
    	{
    		return new SDIndexableListViewItem[size];
    	}
    };
    
    protected SDIndexableListViewItem(Parcel in)
    {
		// Reads follow the exact order writeToParcel writes. Changing one side alone misreads
		// every later field. wrappedObject is resolved with this class's loader, so its class
		// must be visible to that loader.
		wrappedObject = in.readValue(SDIndexableListViewItem.class.getClassLoader());
		type = in.readInt();
		position = in.readInt();
		positionInWrappedList = in.readInt();
		// Booleans travel as one byte, 1 or 0.
		isRemoved = in.readByte() != 0;
		isSelected = in.readByte() != 0;
    }
    
	@Override
	public int describeContents()
	{
		// The parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeValue(wrappedObject);
		dest.writeInt(type);
		dest.writeInt(position);
		dest.writeInt(positionInWrappedList);
		dest.writeByte((byte) (isRemoved ? 1 : 0));
		dest.writeByte((byte) (isSelected ? 1 : 0));
	}
}
