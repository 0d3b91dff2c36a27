/*
 * Binds a list of Wishlist rows to item views and lets the row at itemSelectedIndex switch from
 * plain text views to edit fields for title and description. Text typed in that row is captured by
 * TextWatchers into titleModified and descriptionModified, survives rebinding of that row and is
 * read back through the getters. Taps on a row, its delete and edit buttons, and the keyboard Done
 * action are forwarded to the MyFVGWishlistListener. The overridden notifyDataSetChanged reloads
 * the whole list from DBManager for the current social profile and clears the typed text. The row
 * layout is chosen once, by whether accessibility was on when the adapter was created.
 */
package com.lansavex.library.myfvg.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telterel.app.utils.Log;
import com.lansavex.library.model.database.DBManager;
import com.lansavex.library.model.database.bo.SocialProfile;
import com.lansavex.library.model.database.bo.Wishlist;
import com.lansavex.library.utils.DeviceManager;
import com.lansavex.library.utils.ImagesManager;
import com.lansavex.library.utils.LocaleManager;
import com.lansavex.library.utils.PrefManager;
import com.lansavex.library.utils.SocialManager;

import font.SDFEditText;
import font.SDFTextView;

import it.fvg.turismo.fvglive.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class MyFVGWishlistAdapter extends BaseAdapter{
	private List<Wishlist> list;
	private final MyFVGWishlistListener listener;
	private final LayoutInflater mInflater;
	public final Activity context;
	/**
	 * Position of the row in edit mode; null or a negative value means no row is being edited.
	 */
	private Integer itemSelectedIndex;
	/**
	 * Typed text of the edited row; it is set from the field when that row binds and updated by
	 * the watchers on every change.
	 */
	private String titleModified;
	private String descriptionModified;

	/**
	 * Read once in the constructor, so rows inflated later keep the same layout even if
	 * accessibility is toggled meanwhile.
	 */
	public final boolean isAccessibility;
	
	public MyFVGWishlistAdapter(List<Wishlist> listWishlistParam,
			Context context,
			MyFVGWishlistListener wishlistInterface) {
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		if(listWishlistParam==null){
			list = new ArrayList<Wishlist>();
		}else{
			list = listWishlistParam;
		}
		listener = wishlistInterface;
		mInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The context must be an Activity or this cast throws; getView needs it to reach the
		// focused view and the input method service.
		this.context = (Activity) context;
		isAccessibility = DeviceManager.isAccessibilityEnabled(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Wishlist getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift whenever addItem or removeItem change the
		// list.
		return position;
	}
	
	/**
	 * Changes only the list in memory and does not notify; the overridden notifyDataSetChanged
	 * replaces the whole list from the database.
	 */
	public void addItem(Wishlist wishlist, int position){
		list.add(position, wishlist);
    }
    
    public void removeItem(int position){
    	list.remove(position);
    }

	public Integer getItemSelectedIndex() {
		return itemSelectedIndex;
	}

	public void setItemSelectedIndex(Integer itemSelectedIndex) {
		this.itemSelectedIndex = itemSelectedIndex;
	}
	
	public Wishlist getItemSelected(){
		// With the index null or -1 this returns null; with 2 it returns getItem(2).
		return this.itemSelectedIndex!=null && this.itemSelectedIndex>-1 ? getItem(this.itemSelectedIndex) : null;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Every bind drops focus from the activity's focused view; the edited row gets focus back
		// later through MyRunnable.
		if(context.getCurrentFocus()!=null) context.getCurrentFocus().clearFocus();
		ViewHolder holder;
		// Child views are looked up once per inflated view and cached in a ViewHolder stored as
		// the view's tag.
		if(convertView==null){
			if(isAccessibility) convertView=mInflater.inflate(R.layout.adapter_myfvg_wishlist_item_accessibility, parent, false);
			else convertView=mInflater.inflate(R.layout.adapter_myfvg_wishlist_item, parent, false);
			holder=new ViewHolder();
			holder.container=convertView.findViewById(R.id.imyfvg_wishlist_item_f_left_container);
			
			holder.layout=(RelativeLayout) convertView.findViewById(R.id.imyfvg_wishlist_item_layout);
			holder.profileImage=(ImageView) convertView.findViewById(R.id.imyfvg_wishlist_item_f_profile_image);
			holder.profileName=(SDFTextView) convertView.findViewById(R.id.imyfvg_wishlist_item_f_profile_name);
			holder.wlTitle=(SDFTextView) convertView.findViewById(R.id.imyfvg_wishlist_item_f_data_title);
			holder.wlDescription=(SDFTextView) convertView.findViewById(R.id.imyfvg_wishlist_item_f_data_description);
			holder.wlTitleEditable=(SDFEditText) convertView.findViewById(R.id.imyfvg_wishlist_item_f_data_title_edit);
			holder.wlDescriptionEditable=(SDFEditText) convertView.findViewById(R.id.imyfvg_wishlist_item_f_data_description_edit);
			
			// Both date containers hold children with the same ids, so each lookup is scoped to
			// its container to tell the from date and the to date apart.
			ViewGroup viewGroup = (ViewGroup) convertView.findViewById(R.id.imyfvg_wishlist_item_f_datefrom_container);
			if(viewGroup!=null){
				holder.wlDateFromBcg=(ImageView) viewGroup.findViewById(R.id.imyfvg_wishlist_date_background);
				holder.wlDayFrom=(SDFTextView) viewGroup.findViewById(R.id.imyfvg_wishlist_date_day);
				holder.wlMonthFrom=(SDFTextView) viewGroup.findViewById(R.id.imyfvg_wishlist_date_month);
			}
			viewGroup = (ViewGroup) convertView.findViewById(R.id.imyfvg_wishlist_item_f_dateto_container);
			if(viewGroup!=null){
				holder.wlDateToBcg=(ImageView) viewGroup.findViewById(R.id.imyfvg_wishlist_date_background);
				holder.wlDayTo=(SDFTextView) viewGroup.findViewById(R.id.imyfvg_wishlist_date_day);
				holder.wlMonthTo=(SDFTextView) viewGroup.findViewById(R.id.imyfvg_wishlist_date_month);
			}
			holder.delete=(Button) convertView.findViewById(R.id.imyfvg_wishlist_item_b_remove_button);
			holder.edit=(Button) convertView.findViewById(R.id.imyfvg_wishlist_item_b_edit_button);
			String deleteToSay = context.getString(R.string.content_description_myfvg_delete);
			holder.delete.setContentDescription(deleteToSay);
			String editToSay = context.getString(R.string.content_description_myfvg_edit);
			holder.edit.setContentDescription(editToSay);

			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}

		// Listeners are set again on every bind because the captured position changes when a view
		// is recycled for another row.
		holder.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onItemClick(position);
			}
		});
			
		
		Wishlist wish = getItem(position);
		
		// Name and image are reset first so a recycled view never shows the profile of the row it
		// displayed before.
		holder.profileName.setText("");
		if(wish.getSocialProfile()!=null){
			SocialProfile social = wish.getSocialProfile();
			holder.profileName.setText(social.getName());
			if(social.getImageUrl()!=null) ImagesManager.setImages(holder.profileImage, social.getImageUrl(), context, 0);
			else holder.profileImage.setImageDrawable(null);
		}else holder.profileImage.setImageDrawable(null);
		
		holder.wlTitle.setText(wish.getTitle()==null?"":wish.getTitle());
		holder.wlDescription.setText(wish.getDescription()==null?"":wish.getDescription());
		
		// Old watchers come off before setText; otherwise filling a recycled view would fire them
		// and overwrite the typed text with another row's values.
		holder.wlTitleEditable.removeTextChangedListener(holder.titleWatcher);
		holder.wlDescriptionEditable.removeTextChangedListener(holder.descriptionWatcher);
		holder.titleWatcher = null;
		holder.descriptionWatcher = null;
		// The row being edited keeps what was typed in it when it is bound again.
		boolean keepTyped = titleModified!=null && getItemSelectedIndex()!=null && getItemSelectedIndex().intValue()==position;
		// For example, with itemSelectedIndex 3 and titleModified "Trip", rebinding row 3 shows
		// "Trip" while every other row shows its stored title.
		holder.wlTitleEditable.setText(keepTyped ? titleModified : wish.getTitle()==null?"":wish.getTitle());
		holder.wlDescriptionEditable.setText(keepTyped ? descriptionModified : wish.getDescription()==null?"":wish.getDescription());
		
		if(getItemSelectedIndex()!=null && getItemSelectedIndex().intValue()==position){
			final EditText mTitle = holder.wlTitleEditable;
			final EditText mDescription = holder.wlDescriptionEditable;
			holder.wlTitle.setVisibility(View.GONE);
			holder.wlDescription.setVisibility(View.GONE);
			
			holder.wlTitleEditable.setVisibility(View.VISIBLE);
			holder.wlDescriptionEditable.setVisibility(View.VISIBLE);
			
			holder.wlTitleEditable.setFocusable(true);
			holder.wlTitleEditable.setFocusableInTouchMode(true);
			holder.wlDescriptionEditable.setFocusable(true);
			holder.wlDescriptionEditable.setFocusableInTouchMode(true);
			
			// After 150 ms MyRunnable moves focus to the title and opens the keyboard once the row
			// is laid out.
			holder.wlTitleEditable.postDelayed(new MyRunnable(context, holder.wlTitleEditable), 150);
			
			holder.wlTitleEditable.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		        @Override
		        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		            if (actionId == EditorInfo.IME_ACTION_NEXT){
		            	mTitle.clearFocus();
		            	mDescription.requestFocus();
		            }
		            // Returning false leaves the editor action to its default handling after focus
		            // has moved.
		            return false;
		        }
		    });
			
			holder.titleWatcher = getTitleListener();
			holder.descriptionWatcher = getDescriptionListener();
			holder.wlTitleEditable.addTextChangedListener(holder.titleWatcher);
			holder.wlDescriptionEditable.addTextChangedListener(holder.descriptionWatcher);
			
			// Seeds the typed text from what the fields now show, so the getters return the row's
			// text even before any key is pressed.
			titleModified = holder.wlTitleEditable.getText().toString();
			descriptionModified = holder.wlDescriptionEditable.getText().toString();
			
			holder.wlDescriptionEditable.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_DONE){
						listener.onActionDone();
						InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
					return false;
				}
			});
			// Gaining focus selects the whole text, so typing replaces it.
			holder.wlTitleEditable.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			      public void onFocusChange(View v, boolean hasFocus) {
			            if(hasFocus){
			            	((EditText) v).setSelection(0, ((EditText) v).getText().length());
			            }
			      }
			});
			
			holder.wlDescriptionEditable.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			      public void onFocusChange(View v, boolean hasFocus) {
			            if(hasFocus){
			            	((EditText) v).setSelection(0, ((EditText) v).getText().length());
			            }
			      }
			});
			
		}else{
			// Rows not in edit mode show the plain text and hide the edit fields, dropping any
			// focus they held.
			holder.wlTitle.setVisibility(View.VISIBLE);
			holder.wlDescription.setVisibility(View.VISIBLE);
			holder.wlTitleEditable.setVisibility(View.GONE);
			holder.wlTitleEditable.clearFocus();
			holder.wlDescriptionEditable.setVisibility(View.GONE);
			holder.wlDescriptionEditable.clearFocus();
		}
		
		Calendar cal;
		// A date of 0 means none; its views are made INVISIBLE rather than GONE so the row keeps
		// its layout space.
		if(wish.getDateFrom()!=0){
			cal=GregorianCalendar.getInstance();
			cal.setTimeInMillis(wish.getDateFrom());
			holder.wlDayFrom.setText(String.valueOf(cal.get(Calendar.DATE)));
			// Calendar.MONTH is zero-based, so a January date passes 0 to getMonthForInt.
			holder.wlMonthFrom.setText(String.valueOf(LocaleManager.getMonthForInt(cal.get(Calendar.MONTH), 3)));
			holder.wlDateFromBcg.setImageResource(R.drawable.common_myfvg_black_notext);
			holder.wlDateFromBcg.setVisibility(View.VISIBLE);
			holder.wlDayFrom.setVisibility(View.VISIBLE);
			holder.wlMonthFrom.setVisibility(View.VISIBLE);
		}else{
			holder.wlDateFromBcg.setVisibility(View.INVISIBLE);
			holder.wlDayFrom.setVisibility(View.INVISIBLE);
			holder.wlMonthFrom.setVisibility(View.INVISIBLE);
		}
		if(wish.getDateTo()!=0){
			cal=GregorianCalendar.getInstance();
			cal.setTimeInMillis(wish.getDateTo());
			holder.wlDayTo.setText(String.valueOf(cal.get(Calendar.DATE)));
			holder.wlMonthTo.setText(String.valueOf(LocaleManager.getMonthForInt(cal.get(Calendar.MONTH), 3)));
			holder.wlDateToBcg.setImageResource(R.drawable.common_myfvg_black_notext);
			holder.wlDateToBcg.setVisibility(View.VISIBLE);
			holder.wlDayTo.setVisibility(View.VISIBLE);
			holder.wlMonthTo.setVisibility(View.VISIBLE);
		}else{
			holder.wlDateToBcg.setVisibility(View.INVISIBLE);
			holder.wlDayTo.setVisibility(View.INVISIBLE);
			holder.wlMonthTo.setVisibility(View.INVISIBLE);
		}
		// The buttons are null-checked in case a layout lacks them, and the listener is checked
		// again at tap time.
		if(holder.delete!=null){
			holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listener!=null) listener.onTapDelete(position);
				}
			});
		}
		
		if(holder.edit!=null){
			holder.edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listener!=null) listener.onTapEdit(position);
				}
			});
		}

		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		// Stays null when no social type is saved; that null is then passed to getWishlists.
		String socialProfileId=null;
		try{
			SocialProfile.SocialType userType = SocialProfile.SocialType.fromString(PrefManager.getInstance().getLastUserSocialType());
			if(userType!=null){
				SocialProfile sp = SocialManager.parseProfileResponse(userType, PrefManager.getInstance().getLastSocialProfileResponse());
				socialProfileId=sp.getId();
			}
			
			// Typed text is cleared only once the profile is read; if reading throws first, the
			// old text survives.
			titleModified = null;
			descriptionModified = null;
			
			list = DBManager.getInstance().getWishlists(socialProfileId);
		}catch(Exception e){
			// On failure the previous list is kept and the views are still told to refresh.
			Log.e(this, e);
		}
		
		super.notifyDataSetChanged();
	}
	
	/**
	 * Stores the title after every change, so titleModified always matches the edited field.
	 */
	private TextWatcher getTitleListener(){
		return new TextWatcher() {
	         public void onTextChanged(CharSequence s, int start, int before, int count) {}
	         public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	         public void afterTextChanged(Editable s) {
	            titleModified = s.toString();
	         }
	     };
	}
	
	private TextWatcher getDescriptionListener(){
		return new TextWatcher() {
	         public void onTextChanged(CharSequence s, int start, int before, int count) {}
	         public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	         public void afterTextChanged(Editable s) {
	            descriptionModified = s.toString();
	         }
	     };
	}
	
	/**
	 * Caches the row's child views; titleWatcher and descriptionWatcher are kept so the next bind
	 * can remove them before reusing the view.
	 */
	public static class ViewHolder {
		public View container;
		public ImageView profileImage, wlDateFromBcg, wlDateToBcg;
		public SDFTextView wlTitle, wlDescription, profileName,wlDayFrom, wlDayTo, wlMonthFrom, wlMonthTo;
		public SDFEditText wlTitleEditable, wlDescriptionEditable;
		public TextWatcher titleWatcher, descriptionWatcher;
		public Button delete, edit;
		public RelativeLayout layout;
	}
	
	/**
	 * Each position passed in is the one captured when the row was last bound.
	 */
	public interface MyFVGWishlistListener{
		public void onTapDelete(int wishlistPosition);
		
		public void onTapEdit(int wishlistPosition);
		
		public void onItemClick(int wishlistPosition);

		public void onActionDone();
	}
	
	/**
	 * Focuses an edit field and asks for the soft keyboard; the constructor also turns on
	 * select-all-on-focus for that field.
	 */
	class MyRunnable implements Runnable {
		private InputMethodManager imm;
		private EditText view;

		public MyRunnable(Context context, EditText view) {
	
		    imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		    this.view = view; 
		    
		    this.view.setSelectAllOnFocus(true);
		}
		@Override
		public void run() {

			// Clearing before requesting makes the field gain focus afresh even if it already held
			// it.
			view.clearFocus();
			view.requestFocus();
		    if(imm != null) {
		    	// The keyboard is requested only if the field actually took focus; otherwise the
		    	// miss is just logged.
		    	if(view.hasFocus()){
		    		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		    	}else{
		    		Log.d(this, "non ha il focus");
		    	}
		    }
		}
	}

	/**
	 * Title text last typed in the edited row. It is null before any edit and right after
	 * notifyDataSetChanged, until the edited row is bound.
	 */
	public String getTitleModified() {
		return titleModified;
	}

	/**
	 * Follows the same null rules as getTitleModified, for the description field.
	 */
	public String getDescriptionModified() {
		return descriptionModified;
	}
	
}
