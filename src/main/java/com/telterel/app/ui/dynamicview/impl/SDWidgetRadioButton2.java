/*
 * Two-option radio widget that labels its buttons from the first two entries of the element's
 * labels and preselects one from the element's single value ("0" or "1"). On each change it writes
 * the chosen index back into the element. It then uses SDWidgetController to show and enable the
 * chosen option's sub-views while hiding and disabling the other's.
 */
package com.telterel.app.ui.dynamicview.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telterel.app.ui.dynamicview.R;
import com.telterel.app.ui.dynamicview.SDWidgetController;
import com.telterel.app.ui.dynamicview.SDWidgetFactoryAbs;
import com.telterel.app.ui.dynamicview.SDWidgetViewGroup;
import com.telterel.app.ui.dynamicview.Subelement;

public class SDWidgetRadioButton2 extends SDWidgetViewGroup {

	private RadioButton radiobutton1, radiobutton2;
	private RadioGroup radioGroup;
	private TextView textTitle;

	public SDWidgetRadioButton2(Context context) {
		super(context);
	}

	public SDWidgetRadioButton2(Context context, final Subelement element) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.sd_widget_radiobutton_2, this, true);

		radiobutton1 = (RadioButton) findViewById(R.id.giornale_bordo_widget_radio1);
		radiobutton2 = (RadioButton) findViewById(R.id.giornale_bordo_widget_radio2);
		radioGroup = (RadioGroup) findViewById(R.id.giornale_bordo_widget_radiogroup);

		// The label array needs at least two entries. With fewer, this throws and the factory
		// replaces the widget with an error view.
		radiobutton1.setText(element.getLabel()[0]);
		radiobutton2.setText(element.getLabel()[1]);
		
		
		textTitle = (TextView) findViewById(R.id.swr2_title);

		// The title is only made visible when it has non-blank text.
		if (element.getSubelemenTitle() != null && !element.getSubelemenTitle().trim().equals("")) {
			textTitle.setText(element.getSubelemenTitle());
			textTitle.setVisibility(View.VISIBLE);
		}

		// The default is applied before the listener is registered, so the initial check neither
		// rewrites the value nor toggles sub-views.
		String index = getSingleValue(element);
		if (index != null) {
			if (index.equals("0")) {
				radioGroup.check(R.id.giornale_bordo_widget_radio1);
			} else if (index.equals("1")) {
				radioGroup.check(R.id.giornale_bordo_widget_radio2);
			} else {
				// Any value other than "0" or "1", such as "2", leaves both buttons unchecked.
				radioGroup.clearCheck();
				LogPrivate.i(this, "Default Value=" + index + " non riconosciuto. Accettati solo 0 e 1.");
			}
		}

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.giornale_bordo_widget_radio1) {
					setSingleValue(element, "0");
					LogPrivate.d(this, "recupero param= " + getSingleValue(element));

					// If option 0 owns sub-views, they are shown and enabled, and option 1's are
					// hidden and disabled. Otherwise option 1's sub-views are only disabled, not
					// hidden.
					if (SDWidgetController.haveSubView(element, 0)) {
						SDWidgetController.showElement(GONE, element, 1, true);
						SDWidgetController.enabledChild(false, element, 1, true);

						SDWidgetController.showElement(VISIBLE, element, 0, true);
						SDWidgetController.enabledChild(true, element, 0, true);
					} else {
						SDWidgetController.enabledChild(false, element, 1, true);
					}

				} else if (checkedId == R.id.giornale_bordo_widget_radio2) {
					setSingleValue(element, "1");
					LogPrivate.d(this, "recupero param= " + getSingleValue(element));

					// Mirror of the branch above with indexes 0 and 1 swapped.
					if (SDWidgetController.haveSubView(element, 1)) {
						SDWidgetController.showElement(GONE, element, 0, true);
						SDWidgetController.enabledChild(false, element, 0, true);

						SDWidgetController.showElement(VISIBLE, element, 1, true);
						SDWidgetController.enabledChild(true, element, 1, true);
					} else {
						SDWidgetController.enabledChild(false, element, 0, true);
					}

				} else {
					LogPrivate.e(this, new Exception("Nessun id per l'evento onCheckedChanged"));
				}

			}
		});
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Child views do not inherit the parent's enabled state, so each button and the title are
		// set explicitly.
		super.setEnabled(enabled);

		radiobutton1.setEnabled(enabled);
		radiobutton2.setEnabled(enabled);
		if (textTitle != null) {
			textTitle.setEnabled(enabled);
		}

	}

	@Override
	public SDWidgetFactoryAbs.WidgetModality getWidgetModality() {
		return SDWidgetFactoryAbs.WidgetModality.SHOW_HIDE_ON_TAP;
	}

	@Override
	protected void freeResorces() {
		radiobutton1 = null;
		radiobutton2 = null;
		radioGroup.setOnClickListener(null);
		radioGroup = null;
		textTitle = null;
	}
}
