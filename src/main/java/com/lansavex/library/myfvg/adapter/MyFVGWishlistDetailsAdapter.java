/*
 * Feeds a list widget with wishlist rows built from a list of BaseContent items. Each row shows a
 * location, title, short text, an icon, optional start and end date badges and three action
 * buttons. getView inflates one of two row layouts, chosen once at construction by the
 * accessibility flag, and caches the row's subviews in a ViewHolder. It then fills them from the
 * item at that position and tints them with the item's color. Taps on the row and on the calendar,
 * attach and delete buttons go to the listener with the row position, while addItem and removeItem
 * change the shared list in place.
 */
package com.lansavex.library.myfvg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telterel.app.utils.BaseUIUtils;
import com.lansavex.library.model.database.bo.BaseContent;
import com.lansavex.library.navigation.MainActivity;
import com.lansavex.library.utils.DeviceManager;
import com.lansavex.library.utils.ImagesManager;
import com.lansavex.library.utils.LocaleManager;
import com.lansavex.library.utils.ThematismUtils;

import it.fvg.turismo.fvglive.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class MyFVGWishlistDetailsAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	private final Context context;

	// Data
	private List<BaseContent> listBaseContent;
	/**
	 * Selection index for callers to store and read back; it starts as null and getView does not
	 * consult it.
	 */
	private Integer itemSelected;
	/**
	 * Every tap in a row is passed here without a null check, so it must be non-null once rows can
	 * be clicked.
	 */
	private final MyFVGWishlistDetailsListener listener;
	
	/**
	 * Read once in the constructor, so the row layout stays the same for the adapter's lifetime
	 * even if accessibility settings change later.
	 */
	public final boolean isAccessibility;

	/**
	 * Each callback carries the adapter position of the tapped row, which matches getItem only
	 * while the list is unchanged.
	 */
	public interface MyFVGWishlistDetailsListener {
		public void onItemClick(int position);

		public void onTapCalendar(int position);

		public void onTapAttach(int position);

		public void onTapDelete(int position);
	}

	/**
	 * 
	 * Constructor
	 * 
	 * @param listBaseContent contents to show, an empty list is used when null
	 * @param context context
	 * @param wishlistInterface listener of item actions
	 */
	public MyFVGWishlistDetailsAdapter(List<BaseContent> listBaseContent, Context context, MyFVGWishlistDetailsListener wishlistInterface) {
		super();
		// A null list becomes an empty one, so getCount and getView have a list to read from the
		// start.
		if(listBaseContent == null) {
			this.listBaseContent = new ArrayList<BaseContent>();
		} else {
			this.listBaseContent = listBaseContent;
		}
		this.context = context;
		this.listener = wishlistInterface;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		isAccessibility = DeviceManager.isAccessibilityEnabled(context); 
	}

	/**
	 * Swaps the backing list reference without copying it and without calling
	 * notifyDataSetChanged, so the caller has to refresh the list view itself.
	 */
	public void setListBaseContent(List<BaseContent> listBaseContent) {
		this.listBaseContent = listBaseContent;
	}

	@Override
	public int getCount() {
		return listBaseContent.size();
	}

	@Override
	public BaseContent getItem(int position) {
		return listBaseContent.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so an item's id changes after addItem or removeItem shifts the
		// list.
		return position;
	}
	
	/**
	 * Inserts into the same list object that the constructor or setter received, so the caller's
	 * list changes too. Per the List contract, position must be between 0 and size() inclusive,
	 * and no refresh is triggered here.
	 */
	public void addItem(BaseContent baseContent, int position) {
		listBaseContent.add(position, baseContent);
	}

	/**
	 * Uses the int overload of List.remove, which shifts later items down; for example, removing 1
	 * from [A, B, C] leaves [A, C], so C now reports position 1.
	 */
	public void removeItem(int position) {
		listBaseContent.remove(position);
	}

	public Integer getItemSelected() {
		return itemSelected;
	}

	public void setItemSelected(Integer itemSelected) {
		this.itemSelected = itemSelected;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A null convertView means no recycled row is available, so a new one is inflated and its
		// subviews are looked up once; recycled rows reuse the holder stored in their tag.
		if(convertView == null) {
			if(isAccessibility)
				convertView = mInflater.inflate(R.layout.adapter_myfvg_wishlist_details_item_accessibility, parent, false);
			else
				convertView = mInflater.inflate(R.layout.adapter_myfvg_wishlist_details_item, parent, false);
			holder = new ViewHolder();
			holder.container = convertView.findViewById(R.id.imyfvg_wishlist_details_item_f_left_container);
			holder.baseContentDetailLocation = (TextView)convertView.findViewById(R.id.ibd_location_desc);
			holder.baseContentDetailTitle = (TextView)convertView.findViewById(R.id.ibd_detail_title);
			holder.baseContentDetailText = (TextView)convertView.findViewById(R.id.ibd_detail_short_text);
			holder.baseContentDetailMyfvg = convertView.findViewById(R.id.ibd_location_myfvg);
			holder.baseContentDetailIcon = (ImageView)convertView.findViewById(R.id.ibd_location_icon);
			holder.baseContentDetailTextview = (TextView)convertView.findViewById(R.id.ibd_detail_long_text);
			holder.myFvgDateFromContainer = (RelativeLayout)convertView.findViewById(R.id.imyfvg_wishlist_details_item_f_datefrom_container);
			holder.myFvgDateToContainer = (RelativeLayout)convertView.findViewById(R.id.imyfvg_wishlist_details_item_f_dateto_container);
			// Both date containers hold children with the same ids, so each lookup is scoped to
			// its own container to get the start and end badge views separately.
			holder.myFvgDateFromBackground = (ImageView)holder.myFvgDateFromContainer.findViewById(R.id.imyfvg_wishlist_date_background);
			holder.myFvgDateFromDayText = (TextView)holder.myFvgDateFromContainer.findViewById(R.id.imyfvg_wishlist_date_day);
			holder.myFvgDateFromMonthText = (TextView)holder.myFvgDateFromContainer.findViewById(R.id.imyfvg_wishlist_date_month);
			holder.myFvgDateToBackground = (ImageView)holder.myFvgDateToContainer.findViewById(R.id.imyfvg_wishlist_date_background);
			holder.myFvgDateToDayText = (TextView)holder.myFvgDateToContainer.findViewById(R.id.imyfvg_wishlist_date_day);
			holder.myFvgDateToMonthText = (TextView)holder.myFvgDateToContainer.findViewById(R.id.imyfvg_wishlist_date_month);
			holder.myFvgCalendarButton = (Button)convertView.findViewById(R.id.imyfvg_wishlist_details_item_b_calendar_button);
			holder.myFvgAttachButton = (Button)convertView.findViewById(R.id.imyfvg_wishlist_details_item_b_attach_button);
			holder.myFvgDeleteButton = (Button)convertView.findViewById(R.id.imyfvg_wishlist_details_item_b_delete_button);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		// With an empty list, nothing is bound and no listeners are set; getCount then returns 0,
		// so no rows are requested.
		if(listBaseContent != null && listBaseContent.size() > 0) {

			// Listeners are set on every bind, not only on inflation, because each one captures
			// this call's position; otherwise a recycled row would report the position it was
			// first built for.
			holder.container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onItemClick(position);
				}
			});
			
			BaseContent baseContent = listBaseContent.get(position);

			// Items without a color fall back to black; otherwise ThematismUtils maps the item
			// color to the tint used for location text, date labels and button backgrounds.
			Integer thematismColor = null;
			if (baseContent.getColor() != null)
				thematismColor = ThematismUtils.getTextColor(baseContent.getColor(), context);
			else
				thematismColor = context.getResources().getColor(android.R.color.black);

			initBaseContent(holder, baseContent, thematismColor);

			// A start date of 0 means none is set. Otherwise the millisecond value is read in the
			// default time zone, and Calendar.MONTH is zero-based: for 14 March the day label gets
			// 14 and LocaleManager.getMonthForInt receives 2.
			if (baseContent.getMyFvgStartDate() != 0) {
				Calendar cal = GregorianCalendar.getInstance();
				cal.setTimeInMillis(baseContent.getMyFvgStartDate());
				holder.myFvgDateFromDayText.setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
				holder.myFvgDateFromMonthText.setText(String.valueOf(LocaleManager.getMonthForInt(cal.get(Calendar.MONTH), 3)));
				holder.myFvgDateFromDayText.setTextColor(thematismColor);
				holder.myFvgDateFromMonthText.setTextColor(thematismColor);
				holder.myFvgDateFromBackground.setImageResource(ThematismUtils.getDrawableMyFVGDateBcg(baseContent.getColor(), context));

				holder.myFvgDateFromBackground.setVisibility(View.VISIBLE);
				holder.myFvgDateFromDayText.setVisibility(View.VISIBLE);
				holder.myFvgDateFromMonthText.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the badge's space in the row, and setting it on
				// every bind undoes a VISIBLE left by the previous item on a recycled row.
				holder.myFvgDateFromBackground.setVisibility(View.INVISIBLE);
				holder.myFvgDateFromDayText.setVisibility(View.INVISIBLE);
				holder.myFvgDateFromMonthText.setVisibility(View.INVISIBLE);
			}

			// The end date follows the same rule as the start date, with 0 meaning no end badge.
			if (baseContent.getMyFvgEndDate() != 0) {
				Calendar cal = GregorianCalendar.getInstance();
				cal.setTimeInMillis(baseContent.getMyFvgEndDate());
				holder.myFvgDateToDayText.setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
				holder.myFvgDateToMonthText.setText(String.valueOf(LocaleManager.getMonthForInt(cal.get(Calendar.MONTH), 3)));
				holder.myFvgDateToDayText.setTextColor(thematismColor);
				holder.myFvgDateToMonthText.setTextColor(thematismColor);
				holder.myFvgDateToBackground.setImageResource(ThematismUtils.getDrawableMyFVGDateBcg(baseContent.getColor(), context));
				
				holder.myFvgDateToBackground.setVisibility(View.VISIBLE);
				holder.myFvgDateToDayText.setVisibility(View.VISIBLE);
				holder.myFvgDateToMonthText.setVisibility(View.VISIBLE);
			} else {
				holder.myFvgDateToBackground.setImageDrawable(null);
				holder.myFvgDateToBackground.setVisibility(View.INVISIBLE);
				holder.myFvgDateToDayText.setVisibility(View.INVISIBLE);
				holder.myFvgDateToMonthText.setVisibility(View.INVISIBLE);
			}

			((ViewGroup) holder.myFvgCalendarButton.getParent()).setBackgroundColor(thematismColor);
			((ViewGroup) holder.myFvgAttachButton.getParent()).setBackgroundColor(thematismColor);
			((ViewGroup) holder.myFvgDeleteButton.getParent()).setBackgroundColor(thematismColor);

			// The buttons only forward the tap with the captured position; the adapter itself
			// removes nothing on delete, so any change to the list goes through removeItem or
			// setListBaseContent.
			holder.myFvgCalendarButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onTapCalendar(position);
				}
			});

			holder.myFvgAttachButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onTapAttach(position);
				}
			});

			holder.myFvgDeleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onTapDelete(position);
				}
			});
		}

		return convertView;
	}

	/**
	 * 
	 * @param holder holder
	 * @param baseContent base content
	 * @param thematismColor thematism color
	 */
	private void initBaseContent(ViewHolder holder, BaseContent baseContent, Integer thematismColor) {
		// Long text and the extra location view are hidden on every bind so a recycled row never
		// shows them; the blank-location branch below then switches the latter to INVISIBLE.
		holder.baseContentDetailTextview.setVisibility(View.GONE);
		holder.baseContentDetailMyfvg.setVisibility(View.GONE);

		if (thematismColor != null)
			holder.baseContentDetailLocation.setTextColor(thematismColor);
				
		String location = baseContent.getLocation();
		// Blank locations such as "   " count as missing: the text is cleared and the icon hidden,
		// so a recycled row does not keep the previous item's values.
		if (location != null && !location.trim().equals("")) {
			holder.baseContentDetailLocation.setText(location);
			holder.baseContentDetailIcon.setVisibility(View.VISIBLE);
		} else {
			holder.baseContentDetailLocation.setText("");
			holder.baseContentDetailIcon.setVisibility(View.INVISIBLE);
			holder.baseContentDetailMyfvg.setVisibility(View.INVISIBLE);
		}

		String title = baseContent.getTitle();
		// A null title or short description is written as an empty string, overwriting text left
		// by the previous item on a recycled row.
		if (title != null) {
			holder.baseContentDetailTitle.setText(title);
		} else {
			holder.baseContentDetailTitle.setText("");
		}

		String description = baseContent.getDescriptionShort();
		if (description != null) {
			holder.baseContentDetailText.setText(description);
		} else {
			holder.baseContentDetailText.setText("");
		}

		// The context is cast to MainActivity to reach its presenter. Any failure, including a
		// ClassCastException for another context type, is only printed and leaves the icon as it
		// was.
		try {
			String imageUrl = null;
			imageUrl = ((MainActivity) context).getPresenter().getIconUrl(baseContent.getRelatedTheme(), baseContent);
			// With no URL, setImages gets null and size 0 for this icon; otherwise the icon is
			// requested at 40 dp converted to pixels for this device.
			if (imageUrl != null)
				ImagesManager.setImages(holder.baseContentDetailIcon, imageUrl, context, (int)BaseUIUtils.convertDpToPixel(40, context));
			else 
				ImagesManager.setImages(holder.baseContentDetailIcon, null, context, 0);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * ViewHolder
	 * 
	 * 
	 */
	private static class ViewHolder {
		/**
		 * Caches each row's subviews so that findViewById runs only when a row is inflated, not on
		 * every rebind while scrolling.
		 */
		public TextView baseContentDetailLocation;
		public TextView baseContentDetailTitle;
		public TextView baseContentDetailText;
		public ImageView baseContentDetailIcon;
		public TextView baseContentDetailTextview;
		public View baseContentDetailMyfvg;
		public RelativeLayout myFvgDateFromContainer;
		public ImageView myFvgDateFromBackground;
		public TextView myFvgDateFromDayText;
		public TextView myFvgDateFromMonthText;
		public RelativeLayout myFvgDateToContainer;
		public ImageView myFvgDateToBackground;
		public TextView myFvgDateToDayText;
		public TextView myFvgDateToMonthText;
		public View container;
		public Button myFvgCalendarButton;
		public Button myFvgAttachButton;
		public Button myFvgDeleteButton;
	}
}
