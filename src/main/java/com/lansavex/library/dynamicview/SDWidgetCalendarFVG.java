/*
 * Adapts the date-interval calendar widget. It colours and upper-cases the title from the
 * SubelementFVG, highlights the chosen single date, and reports each picked date to MainActivity.
 * The element must be a SubelementFVG and the context a MainActivity, since both are cast without
 * checks. The slide-in panel comes from one lazily created FVGSubviewController.
 */
package com.lansavex.library.dynamicview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.View;

import com.telterel.app.ui.dynamicview.SDWidgetSubviewController;
import com.telterel.app.ui.dynamicview.Subelement;
import com.telterel.app.ui.dynamicview.impl.SDWidgetCalendar;
import com.lansavex.library.navigation.MainActivity;
import com.roomorama.caldroid.WeekdayArrayAdapter;

import it.fvg.turismo.fvglive.R;

import java.util.Date;

/**
 *
 * SDWidgetCalendar
 */
@SuppressLint("ViewConstructor")
public class SDWidgetCalendarFVG extends SDWidgetCalendar {

	protected SDWidgetCalendarFVG(Context context, Subelement element)
			throws Exception {
		super(context, element);
		
		SubelementFVG e = (SubelementFVG) element;
		title.setTextColor(e.getTextColor());
		title.setText(element.getSubelemenTitle().toUpperCase());
		hint.setText(R.string.filter_empty_date);
	}

	
	@Override
	protected void onItemClick(Subelement element) {
		super.onItemClick(element);
		
		year.setVisibility(View.GONE);
		
		((MainActivity) getContext()).onFilterChanged(element);
	}

	/**
	 * Highlights the single selected date of the element, if any.
	 */
	@Override
	public View getSubview(Subelement element) {
		View v = super.getSubview(element);
		
		SubelementFVG e = (SubelementFVG) element;
		// WeekdayArrayAdapter.textColor is static, so this colour applies to every calendar's
		// weekday headers, not only this one.
		WeekdayArrayAdapter.textColor = e.getTextColor();
		
		try {
			caldroidFragment.clearSelectedDates();
			// The single value is read as epoch milliseconds. If it is missing or not a number,
			// the exception is ignored and no date stays selected, since the selection was cleared
			// first.
			long time = Long.valueOf(getSingleValue(element));
			Date d = new Date(time);
			caldroidFragment.setSelectedDates(d, d);
			caldroidFragment.setBackgroundResourceForDate(e.getTextColor(), d);
			caldroidFragment.refreshView();
		} catch (Exception ex) {
		}
		
		return v;
	}
	
	@Override
	public SDWidgetSubviewController getSubviewController() {
		if (Build.VERSION.SDK_INT >= 11) {
			if(controller==null) {
				controller = new FVGSubviewController(this);
				controller.initSubContainer();
			}
			return controller;
		} else {
			return super.getSubviewController();
		}
	}	
	
}
