/*
 * Inflates a fixed divider layout into itself and takes nothing from a Subelement. It ignores
 * enable requests, reports the SHOW modality and has no resources to release.
 */
package com.telterel.app.ui.dynamicview.impl;

import android.content.Context;
import android.view.LayoutInflater;

import com.telterel.app.ui.dynamicview.R;
import com.telterel.app.ui.dynamicview.SDWidgetFactoryAbs;
import com.telterel.app.ui.dynamicview.SDWidgetViewGroup;

public class SDWidgetDivider extends SDWidgetViewGroup {
	public SDWidgetDivider(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.sd_widget_divider, this, true);
	}

	/**
	 * super is not called, so isEnabled keeps its initial value whatever is passed.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		// a divider has no enabled state
	}

	@Override
	public SDWidgetFactoryAbs.WidgetModality getWidgetModality() {
		return SDWidgetFactoryAbs.WidgetModality.SHOW;
	}

	@Override
	protected void freeResorces() {

	}
}
