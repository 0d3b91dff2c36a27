/*
 * Segment widget that upper-cases its title, colours it from the SubelementFVG and tells
 * MainActivity about every checked-state change.
 */
package com.lansavex.library.dynamicview;

import android.content.Context;

import com.telterel.app.ui.dynamicview.Subelement;
import com.telterel.app.ui.dynamicview.impl.SDWidgetSegment;
import com.lansavex.library.navigation.MainActivity;

public class SDWidgetSegmentFVG extends SDWidgetSegment {

	public SDWidgetSegmentFVG(Context context) {
		super(context);
	}

	public SDWidgetSegmentFVG(Context context, Subelement element, boolean single) {
		super(context, element, single);

		String s = textTitle.getText().toString();
		if(s!=null) {
			textTitle.setText(s.toUpperCase());
		}
		
		// The element must be a SubelementFVG; any other Subelement makes the constructor throw
		// ClassCastException.
		SubelementFVG e = (SubelementFVG) element;
		textTitle.setTextColor(e.getTextColor());
	}	
	
	@Override
	protected void onItemCheckedChange(Subelement element, int position,boolean checked) {
		super.onItemCheckedChange(element, position, checked);	
		
		((MainActivity) getContext()).onFilterChanged(element);
	}


	
}
