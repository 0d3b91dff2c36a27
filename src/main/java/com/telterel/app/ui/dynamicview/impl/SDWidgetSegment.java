/*
 * Segmented control with one CheckBox per element label, drawn as joined left, middle and right
 * segments. In checkbox mode any number of items can be on, and each toggle adds or removes its
 * position in the element's multiple values and shows or hides that position's sub-views. In radio
 * mode the items sit in a RadioCheckboxGroup. Its listener stores the chosen position as the
 * single value, or null when unchecked, and shows only that position's sub-views. Initial checks
 * come from the element's multiple values in both modes, and subclasses react to changes through
 * onItemCheckedChange.
 */
package com.telterel.app.ui.dynamicview.impl;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telterel.app.ui.dynamicview.R;
import com.telterel.app.ui.dynamicview.SDWidgetController;
import com.telterel.app.ui.dynamicview.SDWidgetFactoryAbs;
import com.telterel.app.ui.dynamicview.SDWidgetViewGroup;
import com.telterel.app.ui.dynamicview.Subelement;

import java.util.ArrayList;
import java.util.List;

import view.RadioCheckboxGroup;

public class SDWidgetSegment extends SDWidgetViewGroup {

	/**
	 * Items in label order, so an item's list index is its position value.
	 */
	protected List<CheckBox> radiobuttons = new ArrayList<>();
	protected final boolean isRadio;
	protected TextView textTitle;
	protected LinearLayout container;
	/**
	 * Kept for getCheckBox. The one-argument constructor leaves it null.
	 */
	protected LayoutInflater inflater;

	public SDWidgetSegment(Context context) {
		super(context);
		isRadio = false;
	}

	public SDWidgetSegment(Context context, final Subelement element, boolean radio) {
		super(context);
		isRadio = radio;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.sd_widget_segment, this, true);

		textTitle = (TextView) findViewById(R.id.swseg_title);

		if (element.getSubelemenTitle() != null && !element.getSubelemenTitle().trim().equals("")) {
			textTitle.setText(element.getSubelemenTitle());
			textTitle.setVisibility(View.VISIBLE);
		}

		if (element.getLabel() != null && element.getLabel().length > 0) {
			container = (LinearLayout) findViewById(R.id.swseg_checkbox_container);
			if (isRadio) {
				// radio
				RadioCheckboxGroup radiogroup = new RadioCheckboxGroup(getContext());
							
				radiogroup.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				radiogroup.setOrientation(LinearLayout.HORIZONTAL);
				radiogroup.setGravity(Gravity.CENTER);
				// The items are added to this group, not to the container, which is why
				// freeResorces also walks the radiobuttons list.
				container.addView(radiogroup);
				for (int i = 0; i < element.getLabel().length; i++) {
					CheckBox item = getCheckBox(element.getLabel()[i], i, element);
					radiobuttons.add(item);
					radiogroup.addView(item);
					// getCheckBox may already have checked the item from the stored values, so the
					// group is told about that check here.
					if (item.isChecked()) {
						radiogroup.check(item.getId(), true);
					}
				}
				radiogroup.setOnCheckedChangeListener(new RadioCheckboxGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioCheckboxGroup group, int checkedId, boolean isChecked) {
						LogPrivate.d("WidgetSegmentRadio", " checkedId=" + checkedId);

						Integer oldIndex = null;
						int index = -1;
						// Read before the loop overwrites it, so oldIndex is the previous
						// selection.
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
								if (isChecked) {
									setSingleValue(element, String.valueOf(i));
								} else {
									// Unchecking the chosen item clears the single value rather
									// than storing another position.
									setSingleValue(element, null);
								}
								index = i;
								break;
							}
						}
						if (index != -1) {
							// All sub-views are hidden and disabled first, and only a check, not
							// an uncheck, then reveals the item's own.
							if (SDWidgetController.haveSubView(element, index)) {
								SDWidgetController.showAllChild(GONE, element, true);
								SDWidgetController.enabledAllChild(false, element, true);

								if (isChecked) {
									SDWidgetController.showElement(VISIBLE, element, index, true);
									SDWidgetController.enabledChild(true, element, index, true);
								}
							} else {
								if (oldIndex != null) {
									SDWidgetController.enabledChild(false, element, oldIndex, true);
								}
							}
							onItemCheckedChange(element, index, isChecked);
						}
					}
				});

			} else {
				// checkbox
				for (int i = 0; i < element.getLabel().length; i++) {
					CheckBox item = getCheckBox(element.getLabel()[i], i, element);
					radiobuttons.add(item);
					container.addView(item);
				}
			}
		}

	}

	/**
	 * Inflates the item without attaching it, so the caller decides the parent. The layout width
	 * picks the params: a positive width is kept, MATCH_PARENT becomes width 0 with weight 1 so
	 * items share the row equally, and anything else wraps content. Height always fills.
	 */
	protected CheckBox getCheckBox(String label, final int position, final Subelement element) {
		CheckBox item = (CheckBox) inflater.inflate(R.layout.sd_widget_segment_item, this, false);
		RadioCheckboxGroup.LayoutParams params;
		if (item.getLayoutParams().width > 0) {
			params = new RadioCheckboxGroup.LayoutParams(item.getLayoutParams().width, ViewGroup.LayoutParams.MATCH_PARENT);
		} else if (item.getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT) {
			params = new RadioCheckboxGroup.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT,1);
		} else {
			params = new RadioCheckboxGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}

		item.setLayoutParams(params);
		item.setGravity(Gravity.CENTER);
		item.setButtonDrawable(R.drawable.segment_trasparent_shape);
		item.setBackgroundResource(getDrawableBackground(position, element.getLabel().length));
		item.setText(label);

		// Stored values are parsed as integers, and a non-numeric one throws out of the
		// constructor, so the factory shows an error view. Each value equal to this position
		// checks the item: with ["0","2"], items 0 and 2 start checked.
		String[] values = getMultipleValue(element);
		if (values != null) {
			for (String settedvalue : values) {
				Integer index = Integer.valueOf(settedvalue);
				if (index == position) {
					item.setChecked(true);
				}
			}
		}
		// The listener is attached after the initial setChecked, so restoring state neither adds
		// values nor toggles sub-views. In radio mode the group's listener handles changes
		// instead.
		if (!isRadio) {
			item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						addMultipleValue(element, String.valueOf(position));
						SDWidgetController.showElement(VISIBLE, element, position, true);
						SDWidgetController.enabledChild(true, element, position, true);
					} else {
						removeMultipleValue(element, String.valueOf(position));
						SDWidgetController.showElement(GONE, element, position, true);
						SDWidgetController.enabledChild(false, element, position, true);
					}
					onItemCheckedChange(element, position, isChecked);
				}
			});
		}

		return item;
	}

	/**
	 * Picks the shape by place in the row: with 3 labels, positions 0, 1 and 2 get left, middle
	 * and right, and a single label gets the single shape.
	 */
	protected int getDrawableBackground(int position, int labelLenght) {
		if (labelLenght == 1) {
			return R.drawable.segment_button_single;
		} else if (position == 0) {
			return R.drawable.segment_button_left;
		} else if (position == labelLenght - 1) {
			return R.drawable.segment_button_right;
		}
		return R.drawable.segment_button_middle;
	}

	/**
	 * @param element
	 * @param position
	 * @param isChecked
	 */
	protected void onItemCheckedChange(Subelement element, int position, boolean isChecked) {
	}

	@Override
	protected void freeResorces() {

		// In radio mode the container's child is the group, so item listeners are also cleared
		// through the radiobuttons list below.
		if (container != null) {
			for (int i = 0; i < container.getChildCount(); i++) {
				View x = container.getChildAt(i);
				if (x instanceof CheckBox) {
					((CheckBox) x).setOnCheckedChangeListener(null);
				}
				x.setOnClickListener(null);
			}
		}
		textTitle = null;
		if (radiobuttons != null) {
			for (CheckBox rb : radiobuttons) {
				rb.setOnCheckedChangeListener(null);
				rb.setOnClickListener(null);
			}
		}
		inflater = null;

	}

	@Override
	public SDWidgetFactoryAbs.WidgetModality getWidgetModality() {
		return SDWidgetFactoryAbs.WidgetModality.SHOW_HIDE_ON_TAP;
	}

}
