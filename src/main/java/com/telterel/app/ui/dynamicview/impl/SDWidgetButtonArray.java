/*
 * Row of buttons, one per label of a Subelement. When tapped, each button passes its index to
 * SDWidgetController.showElement, provided the element has view holders. The buttons are kept in a
 * list so that setEnabled and freeResorces can reach them.
 */
package com.telterel.app.ui.dynamicview.impl;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.telterel.app.ui.dynamicview.SDWidgetController;
import com.telterel.app.ui.dynamicview.SDWidgetFactoryAbs;
import com.telterel.app.ui.dynamicview.SDWidgetViewGroup;
import com.telterel.app.ui.dynamicview.Subelement;

import java.util.ArrayList;

public class SDWidgetButtonArray extends SDWidgetViewGroup {
	/**
	 * Filled by createView and emptied by freeResorces, after which setEnabled affects nothing.
	 */
	private final ArrayList<Button> lista;

	/**
	 * Builds no buttons; the list stays empty until createView is called.
	 */
	public SDWidgetButtonArray(Context context) {
		super(context);

		lista = new ArrayList<Button>();
	}

	public SDWidgetButtonArray(Context context, final Subelement ws) {
		super(context);

		lista = new ArrayList<Button>();
		addView(createView(ws));
	}

	/**
	 * Each button captures its own label index, so labels [a, b, c] give buttons that report 0, 1
	 * and 2. Returns a full-width horizontal container for the caller to add.
	 */
	public ViewGroup createView(final Subelement ws) {
		LinearLayout container = new LinearLayout(getContext());
		container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		container.setOrientation(LinearLayout.HORIZONTAL);
		container.setVisibility(View.VISIBLE);// SHOW VIEW
		for (int i = 0; i < ws.getLabel().length; i++) {
			final String lab = ws.getLabel()[i];
			final int index = i;
			Button button = new Button(getContext());
			button.setText(lab);
			button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Taps are ignored until the element's viewHolder array has been set.
					if (ws.getViewHolder() != null) {
						// Dico alla view padre di mostrare questo elemento
						SDWidgetController.showElement(0, ws, index, false);
					}

				}
			});
			lista.add(button);
			container.addView(button);
		}
		return container;
	}

	@Override
	public void setEnabled(boolean value) {
		for (Button button : lista) {
			LogPrivate.d(this, "setEnabled(" + value);
			button.setEnabled(value);
		}
	}

	@Override
	protected void freeResorces() {
		// Removing the listeners before clearing the list drops the Subelement captured by each
		// click handler.
		for (Button button : lista) {
			button.setOnClickListener(null);
		}
		lista.clear();

	}

	@Override
	public SDWidgetFactoryAbs.WidgetModality getWidgetModality() {
		return SDWidgetFactoryAbs.WidgetModality.SHOW_HIDE_ON_TAP;
	}

}
