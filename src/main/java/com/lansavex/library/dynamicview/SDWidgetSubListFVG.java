/*
 * Shows a single-choice filter widget whose header pairs the chosen label with an icon; it is
 * built on the base sub-list widget and expects a SubelementFVG as its element. The constructor
 * colours and fills the header from the element's stored value. Each list click refreshes the icon
 * and label, notifies the optional quick-filter listener and then the hosting MainActivity. The
 * nested adapter adds a per-row icon and swaps in the selected-state icon for the row at the
 * inherited selection index. Adapter and subview controller are created lazily and cached, and
 * freeResorces nulls the header icon, so it must be the last call on the widget.
 */
package com.lansavex.library.dynamicview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telterel.app.ui.dynamicview.SDWidgetSubviewController;
import com.telterel.app.ui.dynamicview.Subelement;
import com.telterel.app.ui.dynamicview.impl.SDWidgetSubList;
import com.telterel.app.utils.Log;
import com.lansavex.library.navigation.MainActivity;
import com.lansavex.library.utils.ImagesManager;

import it.fvg.turismo.fvglive.R;

import java.util.Locale;

public class SDWidgetSubListFVG extends SDWidgetSubList implements QuickFilterInterface{

	/**
	 * Header icon next to the chosen label; it is set from the element's images array at the same
	 * index as the label, and nulled by freeResorces.
	 */
	protected ImageView icon;
	/**
	 * Stays -1 until the constructor copies the element's text colour, which is then used for the
	 * enabled state.
	 */
	protected int themeTextColor = -1;
	protected int themeTextColorDisable = -1;
	
	/**
	 * Optional; when null, list clicks skip the quick-filter callback.
	 */
	private QuickFilterListenerInterface listener;

	
	public SDWidgetSubListFVG(Context context) {
		super(context);
	}

	/**
	 * The element must be a SubelementFVG, otherwise the cast below throws ClassCastException.
	 */
	public SDWidgetSubListFVG(Context context, Subelement element, boolean live) {
		super(context,element,live);
		icon = (ImageView) findViewById(R.id.swss_icon);

		SubelementFVG e = (SubelementFVG) element;

		themeTextColor = e.getTextColor();
		themeTextColorDisable = getResources().getColor(R.color.fvg_common_textcolor_disabled);

		// The enabled state uses the element's colour, and any state without state_enabled (the
		// minus sign negates the attribute) uses the disabled colour, so disabling the widget
		// greys the title.
		ColorStateList cs = new ColorStateList(new int[][] { new int[] {android.R.attr.state_enabled}, new int[] {-android.R.attr.state_enabled} }, new int[] { themeTextColor, themeTextColorDisable});
		title.setTextColor(cs);
		// Uppercasing with the Italian locale keeps the result independent of the device's default
		// locale.
		title.setText(element.getSubelemenTitle().toUpperCase(Locale.ITALIAN));

		// The stored value is a decimal index into the labels, and only indexes from 1 to
		// labels.length-1 count as a choice: with four labels, "2" shows label[2] and images[2],
		// while "0" or "4" falls through to the branches below.
		String value = getSingleValue(element);
		if (value!= null && (element.getLabel().length > Integer.valueOf(value) && Integer.valueOf(value)>0)){
			labelChoice.setText(element.getLabel()[Integer.valueOf(value)]);
			ImagesManager.setIcon(icon, e.getImages()[Integer.valueOf(value)],  getContext() , 0);
		} else if (element.getLabel().length == 1){
			labelChoice.setText(R.string.sd_widget_sublist_noelement);
			icon.setBackgroundResource(0);
			icon.setImageDrawable(null);
		}else if (e.isThemeSelected()) {
			labelChoice.setText(R.string.filter_empty_value);	
			icon.setBackgroundResource(0);
			icon.setImageDrawable(null);
		}else if (!e.isThemeSelected() ) {
			labelChoice.setText(R.string.filter_empty_value);
			icon.setBackgroundResource(0);
			icon.setImageDrawable(null);
		}

	}	

	@Override
	protected void onItemListClick(Subelement element, int position) {

		// The base handling runs first, so the value read back below reflects any change it made.
		super.onItemListClick(element, position);

		SubelementFVG e = (SubelementFVG) element;
		
		String tmpValue =  getSingleValue(e);
		if (tmpValue != null){
			// An icon is shown only for position 1 or above with a non-null image; position 0 or
			// an index past the images array clears it.
			if (position>0 && position <e.getImages().length && e.getImages()[position]!=null ){
				ImagesManager.setIcon(icon, e.getImages()[position],  getContext() , 0);
			}
			else{
				icon.setBackgroundResource(0);
				icon.setImageDrawable(null);
			}
		}else{
			icon.setBackgroundResource(0);
			icon.setImageDrawable(null);
			if (e.isThemeSelected()){
				labelChoice.setText(R.string.sd_widget_sublist_all_selectvalue);
			}
			else{
				labelChoice.setText(R.string.sd_widget_sublist_selectvalue);
			}
		}
		// the first entry shows the empty filter label
		if (position == 0){
			labelChoice.setText(R.string.filter_empty_value);
		}
		
		// The listener is optional; the activity is always notified and the context must be a
		// MainActivity, otherwise the cast throws ClassCastException.
		if (listener!=null){
			listener.onItemListClick();
		}
		
		((MainActivity)getContext()).onFilterChanged(element);
	}

	@Override 
	protected SubArrayAdapter getAdapter(Subelement element){
		// The adapter is built once and cached in the inherited field, so later calls return the
		// same adapter and ignore the element passed in.
		if (adapter == null ){
			SubelementFVG e = (SubelementFVG) element;
			adapter = new MySubArrayAdapter(getContext(), element.getLabel(), e.getImages(), e.isThemeSelected(),e.getImagesSel());
		}
		return adapter;
	}

	@Override
	public View getSubview(Subelement element) {
		View v = super.getSubview(element);
		TextView desc = (TextView) v.findViewById(R.id.swssh_label);
		// The no-argument toUpperCase applies the device's default locale here, unlike the title.
		desc.setText(element.getSubelemenDescription().toUpperCase());
		SubelementFVG e = (SubelementFVG) element;
		desc.setTextColor(e.getTextColor());
		return v;

	}	
	
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void freeResorces() {

		super.freeResorces();

		// API 17 and above clears the background via setBackground, older releases via the
		// deprecated setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= 17) {
			icon.setBackground(null);
		} else {
			icon.setBackgroundDrawable(null);
		}
		icon.setBackgroundResource(0);
		// Any later call that touches the icon, such as another list click, would then throw
		// NullPointerException.
		icon = null;		
	}

	protected static class MySubArrayAdapter extends SubArrayAdapter {


		private String[] icon ;
		private String[] iconSel;
		
		public MySubArrayAdapter(Context context, String[] label, String[] icon, boolean isThemeSelected, String[] iconSel) {

			super(context, label);

			// Null or empty arrays become zero-length arrays, so getView's length checks never
			// dereference null.
			if (icon!= null && icon.length > 0){
				this.icon = icon;
			}else{
				this.icon = new String[0];
			}

			if (iconSel!= null && iconSel.length > 0){
				this.iconSel = iconSel;
			}else{
				this.iconSel = new String[0];
			}

		}

		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// The base view fills the label in both branches, so recycled rows get their new label
			// too.
			if (convertView == null) {
				convertView = super.getView(position, convertView, parent);
			}else{
				super.getView(position, convertView, parent);
			}

			// holder pattern
			MyViewHolder holder= null;
			// A fresh row still carries the base ViewHolder tag; it is wrapped once in
			// MyViewHolder with the icon view and re-tagged, so recycled rows take the second
			// branch. Any other tag is only logged.
			if (convertView.getTag() instanceof ViewHolder){
				holder = new MyViewHolder((ViewHolder)convertView.getTag());
				holder.icon = (ImageView) convertView.findViewById(R.id.swsi_icon);
				convertView.setTag(holder);
			}else{
				if (convertView.getTag() instanceof MyViewHolder){
					holder = (MyViewHolder)convertView.getTag();
				}
				else{
					Log.e(this, "Errore");
				}
			}

			if (position < icon.length){
				if (icon[position] != null){

					// The row at the inherited selection index shows its selected-state icon: with
					// indexSel 2, row 2 gets iconSel[2] and row 3 gets icon[3]. If iconSel is too
					// short the normal icon is used.
					if (indexSel>=0 && iconSel!=null && indexSel < iconSel.length && indexSel == position){
						holder.icon.setVisibility(View.VISIBLE);
						ImagesManager.setIcon(holder.icon, iconSel[position],  convertView.getContext() , 0);
					}else{
						holder.icon.setVisibility(View.VISIBLE);
						ImagesManager.setIcon(holder.icon, icon[position],  convertView.getContext() , 0);
					}
				}else{
					// INVISIBLE rather than GONE keeps the icon's space in the row layout.
					holder.icon.setImageDrawable(null);
					holder.icon.setVisibility(View.INVISIBLE);
					Log.i(this,"icona mancante per la posizione: "+ position);
				}
			}else{
				holder.icon.setImageDrawable(null);
				holder.icon.setVisibility(View.INVISIBLE);
				Log.i(this,"icona mancante per la posizione: "+ position);
			}

			return convertView;
		}


		/**
		 * Copies only the label view from the base holder; getView looks the icon up separately.
		 */
		private static class MyViewHolder extends ViewHolder {
			public ImageView icon;
			public MyViewHolder(ViewHolder holder) {
				textViewlabel =holder.textViewlabel;
			}
		}

	}


	@Override
	public QuickFilterListenerInterface getQuickFilterListener() {
		return listener;
	}

	@Override
	public void setQuickFilterListener(QuickFilterListenerInterface listener) {
		this.listener = listener;

	}	
	
	@Override
	public SDWidgetSubviewController getSubviewController(){
		SDWidgetSubviewController localController;
		// From Honeycomb on, an FVGSubviewController is created once, its sub container is
		// initialised at that moment, and it is reused afterwards; older releases use the base
		// controller.
		if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.HONEYCOMB){
			if (this.controller == null){
				FVGSubviewController cinterface = new FVGSubviewController(this);
				this.controller = cinterface;
				this.controller.initSubContainer();
			}
			localController = this.controller;
		}else{
			localController = super.getSubviewController();
		}
		return localController;
	}
}
