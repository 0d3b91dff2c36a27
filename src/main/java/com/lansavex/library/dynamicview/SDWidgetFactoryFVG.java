/*
 * Chooses the widget class for a Subelement by its rendering code. It builds the widgets for the
 * codes listed here and passes every other case to the base factory.
 */
package com.lansavex.library.dynamicview;

import android.content.Context;

import com.telterel.app.ui.dynamicview.SDWidgetErrorTextView;
import com.telterel.app.ui.dynamicview.SDWidgetViewGroup;
import com.telterel.app.ui.dynamicview.Subelement;
import com.telterel.app.ui.dynamicview.impl.SDWidgetFactory;
import com.telterel.app.utils.Log;
import com.lansavex.library.settings.SDWidgetSegmentFVGSettings;

/**
 *
 * SDWidgetFactory
 */
public class SDWidgetFactoryFVG extends SDWidgetFactory {

	@Override
	protected SDWidgetViewGroup createWidget(Context context, final Subelement element) {
		try {
			// Null, empty or invalid elements, and codes not matched below, fall through to
			// super.createWidget.
			if (element != null && !element.isEmptyObject()) {
				if (element.isValidSubelement()) {
					if (element.getRenderingcode().equals(WidgetType.SUBLIST.name())) {
						return new SDWidgetSubListFVG(context, element, true);
					} else if (element.getRenderingcode().equals(WidgetType.SEGMENT.name())) {
						// SEGMENT and RADIO_SEGMENT build the same class and differ only in the
						// single flag passed, false and true.
						return new SDWidgetSegmentFVG(context, element, false);
					} else if (element.getRenderingcode().equals(WidgetType.RADIO_SEGMENT.name())) {
						return new SDWidgetSegmentFVG(context, element, true);
					} else if (element.getRenderingcode().equals("SEARCH")) {
						return new SDWidgetSearchView(context, element, true);						
					} else if (element.getRenderingcode().equals(WidgetType.DATE_INTERVAL.name())) {
						return new SDWidgetCalendarFVG(context, element);
					} else if(element.getRenderingcode().equals("segment_setting")) {
						return new SDWidgetSegmentFVGSettings(context, element, true);
					}
				} 
			}
		} catch (Exception e) {
            Log.e(SDWidgetFactoryFVG.this, e);
			return new SDWidgetErrorTextView(context, e.getMessage());
		}
		
		return super.createWidget(context, element);
	}
}
