package com.lansavex.library.settings;

import android.content.Context;
import android.view.View;

import com.telterel.app.ui.dynamicview.Subelement;
import com.telterel.app.ui.dynamicview.impl.SDWidgetSegment;
import com.lansavex.library.utils.PrefManager;

public class SDWidgetSegmentFVGSettings extends SDWidgetSegment {

	public SDWidgetSegmentFVGSettings(Context context) {
		super(context);
	}

	public SDWidgetSegmentFVGSettings(Context context, Subelement item, boolean isRadio) {
		super(context, item, isRadio);
		// Only this constructor hides the title; the one-argument constructor leaves it.
		textTitle.setVisibility(View.GONE);
	}
	
	@Override
	protected void onItemCheckedChange(Subelement item, int position, boolean isChecked) {
		super.onItemCheckedChange(item, position, isChecked);
		// The position is an index into the labels, and that label is parsed as the radius.
		// Example: position 1 with labels {"5","10","20"} stores 10.
		PrefManager.getInstance().setArgeoRadius(Integer.parseInt(item.getLabel()[position]));
		PrefManager.getInstance().save(getContext());
	}

}
