/*
 * Builds the widget view for one Subelement by matching its rendering code against the WidgetType
 * names and calling the matching widget constructor. Empty elements get an empty view, and unknown
 * codes and invalid elements get an error text view. Any exception thrown while building is logged
 * and turned into an error view carrying its message, so every path returns a non-null view.
 */
package com.telterel.app.ui.dynamicview.impl;

import android.content.Context;

import com.telterel.app.ui.dynamicview.SDWidgetEmptyView;
import com.telterel.app.ui.dynamicview.SDWidgetErrorTextView;
import com.telterel.app.ui.dynamicview.SDWidgetFactoryAbs;
import com.telterel.app.ui.dynamicview.SDWidgetViewGroup;
import com.telterel.app.ui.dynamicview.Subelement;
import com.telterel.app.utils.Log;

public class SDWidgetFactory extends SDWidgetFactoryAbs {

	public enum WidgetType {
		BUTTON_ARRAY, SWITCH_WIDGET, RADIOBUTTON_2, RADIOBUTTON_N, ALERT, TEXTAREA, TEXTFIELD, LABEL, SUBLIST, DIVIDER, DATE_INTERVAL, SEGMENT, RADIO_SEGMENT
	}

	@Override
	protected SDWidgetViewGroup createWidget(Context context, Subelement element) {
		try {
			SDWidgetViewGroup view;
			// Null is tested before any call on element. An empty object fails this test whatever
			// its validity and falls to the next branch.
			if (element != null && !element.isEmptyObject() && element.isValidSubelement()) {
				// Matching is an exact, case-sensitive comparison with the enum constant's name:
				// "SWITCH_WIDGET" matches, while "switch_widget" falls through to the unknown-code
				// error view.
				if (element.getRenderingcode().equals(WidgetType.SWITCH_WIDGET.name())) {
					view = new SDWidgetSwitch(context, element);
				} else if (element.getRenderingcode().equals(WidgetType.BUTTON_ARRAY.name())) {
					view = new SDWidgetButtonArray(context, element);
				} else if (element.getRenderingcode().equals(WidgetType.RADIOBUTTON_2.name())) {
					view = new SDWidgetRadioButton2(context, element);
				} else if (element.getRenderingcode().equals(WidgetType.RADIOBUTTON_N.name())) {
					view = new SDWidgetRadioButtonN(context, element);
				} else if (element.getRenderingcode().equals(WidgetType.ALERT.name())) {
					view = new SDWidgetAlertText(context, element);
				} else if (element.getRenderingcode().equals(WidgetType.TEXTAREA.name())) {
					view = new SDWidgetTextArea(context, element);
				} else if (element.getRenderingcode().equals(WidgetType.TEXTFIELD.name())) {
					view = new SDWidgetTextField(context, element);
				} else if (element.getRenderingcode().equals(WidgetType.LABEL.name())) {
					view = new SDWidgetLabel(context, element);
				} else if (element.getRenderingcode().equals(WidgetType.SUBLIST.name())) {
					// The flag is true whenever a title is present, even a blank one.
					if (element.getSubelemenTitle() != null) {
						view = new SDWidgetSubList(context, element, true);
					} else {
						view = new SDWidgetSubList(context, element, false);
					}

				} else if (element.getRenderingcode().equals(WidgetType.DIVIDER.name())) {
					view = new SDWidgetDivider(context);
				} else if (element.getRenderingcode().equals(WidgetType.DATE_INTERVAL.name())) {
					view = new SDWidgetCalendar(context, element);
				} else if (element.getRenderingcode().equals(WidgetType.SEGMENT.name())) {
					// SEGMENT and RADIO_SEGMENT share one class, and the last argument selects its
					// radio mode.
					view = new SDWidgetSegment(context, element, false);
				} else if (element.getRenderingcode().equals(WidgetType.RADIO_SEGMENT.name())) {
					view = new SDWidgetSegment(context, element, true);
				} else {
					view = new SDWidgetErrorTextView(context, "Il renderingCode \"" + element.getRenderingcode() + "\" \u00e8 insesistente");
				}
			} else if (element != null && element.isEmptyObject()) {
				view = new SDWidgetEmptyView(context);
			} else {
				// Reached for a null element or for a non-empty element that failed validation.
				// For null, the call below throws and the catch builds the error view instead.
				view = new SDWidgetErrorTextView(context, element.getErrorMessage());
			}
			return view;
		} catch (Exception e) {
			Log.e(this, e);
			return new SDWidgetErrorTextView(context, e.getMessage());
		}
	}
}
