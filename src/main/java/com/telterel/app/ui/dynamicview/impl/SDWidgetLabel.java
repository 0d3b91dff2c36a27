/*
 * Shows a Subelement's title as a show-only text label and refuses to build without one.
 */
package com.telterel.app.ui.dynamicview.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.telterel.app.ui.dynamicview.R;
import com.telterel.app.ui.dynamicview.SDWidgetFactoryAbs;
import com.telterel.app.ui.dynamicview.SDWidgetViewGroup;
import com.telterel.app.ui.dynamicview.Subelement;

public class SDWidgetLabel extends SDWidgetViewGroup {

	/**
	 * This constructor inflates no layout, so the view stays empty.
	 */
	public SDWidgetLabel(Context context) {
		super(context);
	}

	public SDWidgetLabel(Context context, Subelement element) throws Exception {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.sd_widget_label, this, true);

		TextView textTitle = (TextView) findViewById(R.id.swl_label);

		// A null, empty or whitespace-only title throws. The factory catches it and shows an error
		// view with the message instead.
		if (element.getSubelemenTitle() != null && !element.getSubelemenTitle().trim().equals("")) {
			textTitle.setText(element.getSubelemenTitle());
		} else {
			throw new Exception("Manca il subelemenTitle");
		}
	}

	@Override
	public SDWidgetFactoryAbs.WidgetModality getWidgetModality() {
		return SDWidgetFactoryAbs.WidgetModality.SHOW;
	}

	@Override
	protected void freeResorces() {

	}
}
