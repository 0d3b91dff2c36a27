/*
 * Shows a multiple-choice filter widget whose first list row stands for selecting every value; it
 * is built on the base no-choice sub-list and expects a SubelementFVG element. The constructor
 * fills the header from the stored value. A click on row 0 with a theme selected adds every label
 * index as a value, then the header icon and label are refreshed and the hosting MainActivity is
 * notified. The nested adapter shifts the icons by one, so row 0 has none and row p shows image
 * p-1.
 */
package com.lansavex.library.dynamicview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telterel.app.ui.dynamicview.Subelement;
import com.telterel.app.ui.dynamicview.impl.SDWidgetSubListWithNoChoice;
import com.telterel.app.utils.Log;
import com.lansavex.library.navigation.MainActivity;
import com.lansavex.library.utils.ImagesManager;

import it.fvg.turismo.fvglive.R;

public class SDWidgetSubListFVGWithNoChoice extends SDWidgetSubListWithNoChoice {

	protected ImageView icon;
	/**
	 * Cached adapter, built on first request by getAdapter.
	 */
	protected BaseAdapter adapter;

	public SDWidgetSubListFVGWithNoChoice(Context context) {
		super(context);
	}

	public SDWidgetSubListFVGWithNoChoice(Context context, Subelement element, boolean live) {
		super(context,element,live);
		icon = (ImageView) findViewById(R.id.swss_icon);

		SubelementFVG e = (SubelementFVG) element;

		// A single colour with no disabled state, unlike the single-choice widget.
		title.setTextColor(e.getTextColor());

		String value = getSingleValue(element);
		
		// Index 0 does not count as a choice here either: with five labels, value "3" shows
		// label[3] and images[3].
		if (value!= null && (element.getLabel().length > Integer.valueOf(value) && Integer.valueOf(value)>0)){
			labelChoice.setText(element.getLabel()[Integer.valueOf(value)]);
			ImagesManager.setIcon(icon, e.getImages()[Integer.valueOf(value)],  getContext() , 0);
		}else if (e.isThemeSelected()) {
			
			labelChoice.setText(context.getString(R.string.sd_widget_sublist_all_selectvalue));	
			icon.setBackgroundResource(0);
			icon.setImageDrawable(null);
		}
		else {
			// Without a theme the header offers to remove the selection.
			labelChoice.setText(context.getString(R.string.sd_widget_sublist_remove_selectvalue));
			icon.setBackgroundResource(0);
			icon.setImageDrawable(null);			
		}

	}	

	@Override
	protected void onItemListClick(Subelement element, int position) {

		super.onItemListClick(element, position);

		SubelementFVG e = (SubelementFVG) element;
		
		// the first entry selects all values when a theme is selected
		if (position == 0 ){
			if (e.isThemeSelected()){
				// Adds each label index as a string, so three labels add "0", "1" and "2"; this
				// runs after the base handling and before the header is refreshed.
				for (int i=0; i<e.getLabel().length; i++){					
					addMultipleValue(element, String.valueOf(i));
				}
			}
		}
		
		String tmpValue =  getSingleValue(e);
		if (tmpValue != null){
			// List rows are one ahead of the images because row 0 carries no icon, so row 2 shows
			// images[1]; row 0 or a missing image clears the header icon.
			if (position>0 && position-1 <e.getImages().length && e.getImages()[position-1]!=null ){
				ImagesManager.setIcon(icon, e.getImages()[position-1],  getContext() , 0);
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

		((MainActivity)getContext()).onFilterChanged(element);
	}


	@Override 
	protected BaseAdapter getAdapter(Subelement element){

		if (adapter == null ){

			SubelementFVG e = (SubelementFVG) element;
			adapter = new MySubArrayAdapter(getContext(), element.getLabel(), e.getImages(), e.isThemeSelected());
		}


		return adapter;
	}

	protected static class MySubArrayAdapter extends SubArrayAdapter {


		private String[] icon ;

		public MySubArrayAdapter(Context context, String[] label, String[] icon, boolean isThemeSelected) {

			super(context, label);
			// With a theme selected, the first label is replaced by the select-all text, matching
			// the click handler's treatment of row 0.
			if (label != null && label.length >0 && isThemeSelected){
				items[0] = context.getString(R.string.sd_widget_sublist_all_selectvalue);
			}

			// icons are shifted by one: the first entry has no icon
			if (icon!= null && icon.length > 0){
				// For example, images {a, b} become {null, a, b}, so row 1 shows a and row 2 shows
				// b.
				this.icon = new String[icon.length +1];
				this.icon[0] = null;
				for (int i =0; i< icon.length; i++){
					this.icon[i+1] = icon[i];
				}
			}else{
				this.icon = new String[0];
			}
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = super.getView(position, convertView, parent);
			}else{
				super.getView(position, convertView, parent);
			}

			// holder pattern
			MyViewHolder holder= null;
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

			if (position < icon.length && icon[position] != null){
				holder.icon.setVisibility(View.VISIBLE);
				ImagesManager.setIcon(holder.icon, icon[position],  convertView.getContext() , 0);
			}else{
				holder.icon.setImageDrawable(null);
				holder.icon.setVisibility(View.INVISIBLE);
				Log.i(this,"icona mancante per la posizione: "+ position);				
			}
			
			// Row 0 never shows an icon, even if the branch above set one.
			if (position == 0){
				holder.icon.setImageDrawable(null);
				holder.icon.setVisibility(View.INVISIBLE);
			}
			
			return convertView;
		}


		private static class MyViewHolder extends ViewHolder {
			public ImageView icon;
			public MyViewHolder(ViewHolder holder) {
				textViewlabel =holder.textViewlabel;
			}
		}

	}

}
