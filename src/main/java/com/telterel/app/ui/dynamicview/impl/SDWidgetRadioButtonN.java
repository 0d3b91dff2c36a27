/*
 * Radio widget with one button per element label, built at runtime inside a RadioGroup. The
 * element's single value holds the checked position as a decimal string and preselects a button at
 * build time. Each later change stores the new position and uses SDWidgetController to show and
 * enable only that position's sub-views. When the chosen position has no sub-views, the previously
 * stored position's sub-views are disabled instead.
 */
package com.telterel.app.ui.dynamicview.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telterel.app.ui.dynamicview.R;
import com.telterel.app.ui.dynamicview.SDWidgetController;
import com.telterel.app.ui.dynamicview.SDWidgetFactoryAbs;
import com.telterel.app.ui.dynamicview.SDWidgetViewGroup;
import com.telterel.app.ui.dynamicview.Subelement;
import com.telterel.app.utils.BaseUIUtils;

import java.util.ArrayList;

public class SDWidgetRadioButtonN extends SDWidgetViewGroup {

	/**
	 * Buttons in label order, so a button's list index is the value stored in the element.
	 */
	private ArrayList<RadioButton> radiobuttons;
	private RadioGroup radioGroup;
	private TextView textTitle;;

	public SDWidgetRadioButtonN(Context context) {
		super(context);
	}

	public SDWidgetRadioButtonN(Context context, final Subelement element) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.sd_widget_radiobutton_n, this, true);

		textTitle = (TextView) findViewById(R.id.swrn_title);

		if (element.getSubelemenTitle() != null && !element.getSubelemenTitle().trim().equals("")) {
			textTitle.setText(element.getSubelemenTitle());
			textTitle.setVisibility(View.VISIBLE);
		}

		radiobuttons = new ArrayList<RadioButton>();
		radioGroup = (RadioGroup) findViewById(R.id.swrn_radiogroup);

		// Clears whatever the layout put in the group, so it holds exactly one button per label.
		radioGroup.removeAllViews();
		for (String string : element.getLabel()) {
			RadioButton radiobutton = new RadioButton(context);
			radiobutton.setText(string);
			radiobutton.setButtonDrawable(R.drawable.sd_widget_radio_button_state);
			// Sets 20dp of left padding and 6dp of top and bottom padding, converted to pixels for
			// the device density.
			radiobutton.setPadding((int) BaseUIUtils.convertDpToPixel(20, context), (int) BaseUIUtils.convertDpToPixel(6, context), 0,
					(int) BaseUIUtils.convertDpToPixel(6, context));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			radiobutton.setLayoutParams(params);

			radiobuttons.add(radiobutton);
			// RadioGroup gives an added button an id when it has none, and both check and the
			// listener's id matching rely on that id.
			radioGroup.addView(radiobutton);
		}

		String index = getSingleValue(element);
		if (index != null) {
			// Stays -1 when the value is not a number, such as "abc". With three labels, "2"
			// checks the third button, while "5" or "-1" checks nothing.
			int i = -1;
			try {
				i = Integer.valueOf(index);
			} catch (Exception e) {
				LogPrivate.e("DEFAULT=\"" + index + "\" non valido", e);
			}
			if (i >= 0 && i < radiobuttons.size()) {
				radioGroup.check(radiobuttons.get(i).getId());
			}
		}
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				LogPrivate.d("WidgetRadioButtonN", " checkedId=" + checkedId);
				Integer oldIndex = null;
				int index = -1;
				// Read before the loop below overwrites it, so oldIndex is the previous selection.
				String oldValue = getSingleValue(element);
				if (oldValue != null) {
					try {
						oldIndex = Integer.valueOf(oldValue);
					} catch (Exception e) {
						LogPrivate.w(this, "DEFAULT=\"" + oldValue + "\" non valido");
					}
				}
				for (int i = 0; i < radiobuttons.size(); i++) {
					if (radiobuttons.get(i).getId() == checkedId) {
						setSingleValue(element, String.valueOf(i));
						index = i;
						break;
					}
				}
				if (index != -1) {
					if (SDWidgetController.haveSubView(element, index)) {
						// Hides and disables every position's sub-views first, then reveals only
						// the chosen one.
						SDWidgetController.showAllChild(GONE, element, true);
						SDWidgetController.enabledAllChild(false, element, true);

						SDWidgetController.showElement(VISIBLE, element, index, true);
						SDWidgetController.enabledChild(true, element, index, true);
					} else {
						if (oldIndex != null) {
							SDWidgetController.enabledChild(false, element, oldIndex, true);
						}
					}
				}
			}
		});

	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (radiobuttons != null) {
			for (RadioButton x : radiobuttons) {
				x.setEnabled(enabled);

			}
		}
		// The group and its buttons are set separately because a parent's enabled state does not
		// reach its children.
		radioGroup.setEnabled(enabled);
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
		if (radiobuttons != null) {
			for (RadioButton x : radiobuttons) {
				x.setOnCheckedChangeListener(null);
				x.setOnClickListener(null);
			}
		}
		radiobuttons = null;
		radioGroup.setOnCheckedChangeListener(null);
		radioGroup.setOnClickListener(null);
		radioGroup = null;
		textTitle = null;
	}

}
