/*
 * Shows a two-state toggle bound to a stored value of "0" or "1". If the stored value is null or
 * not 0 or 1, the constructor adds only an error text and returns before inflating, which leaves
 * title and toggle null. setEnabled and freeResorces guard against that null state. Each change of
 * the toggle writes the new value and switches which of child 0 and child 1 is visible and
 * enabled.
 */
package com.telterel.app.ui.dynamicview.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.telterel.app.ui.dynamicview.R;
import com.telterel.app.ui.dynamicview.SDWidgetController;
import com.telterel.app.ui.dynamicview.SDWidgetErrorTextView;
import com.telterel.app.ui.dynamicview.SDWidgetFactoryAbs;
import com.telterel.app.ui.dynamicview.SDWidgetViewGroup;
import com.telterel.app.ui.dynamicview.Subelement;

public class SDWidgetSwitch extends SDWidgetViewGroup {
	private TextView title;
	private ToggleButton toggle;
	public SDWidgetSwitch(Context context) {
		super(context);
	
	}
	
	public SDWidgetSwitch(Context context, final Subelement element) {
		super(context);
		
		//Verifica la validita del valore presente nel default 
		if (getSingleValue(element)==null || !isInRange(getSingleValue(element))){
			addView(new SDWidgetErrorTextView(context, "Il default value \"" + getSingleValue(element) + "\" non è valido. Può assumere solo i valori " + 0 + " e " + 1));
			return;
		}
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.sd_widget_switch, this, true);
		
		title = (TextView) findViewById(R.id.sws_title);
		// The first label is used as the title when the subelement title is null or blank.
		if (element.getSubelemenTitle() != null && !element.getSubelemenTitle().trim().equals(""))
			title.setText(element.getSubelemenTitle());
		else
			title.setText(element.getLabel()[0]);
		
		toggle = (ToggleButton) findViewById(R.id.sws_toggle);
		
		// The value is already "0" or "1" at this point, so "1" checks the toggle and "0" unchecks
		// it. This runs before the listener is attached, so the starting state neither writes the
		// value nor changes any child.
		String index =getSingleValue(element);
		if(index != null)
			if(index.equals("1"))
				toggle.setChecked(true);
			else
				toggle.setChecked(false);
		
		
		toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					setSingleValue(element,"1");
					LogPrivate.d(this, "recupero param= " + getSingleValue(element));
					
					//verifica se esiste un sottoelemento associato alla voce 1
					if(SDWidgetController.haveSubView(element,1)){
						SDWidgetController.showElement(View.GONE, element, 0, true);
						SDWidgetController.enabledChild(false, element, 0,true);
						SDWidgetController.showElement(View.VISIBLE, element, 1, true);
						SDWidgetController.enabledChild(true, element, 1,true);
					}else{
						SDWidgetController.enabledChild(false, element, 0,true);
					}
				}
				else{
					setSingleValue(element,"0");
					LogPrivate.d(this, "recupero param= " + getSingleValue(element));
					
					//verifica se esiste un sottoelemento associato alla voce 0
					if(SDWidgetController.haveSubView(element,0)){
						SDWidgetController.showElement(View.GONE, element, 1, true);
						SDWidgetController.enabledChild(false, element, 1,true);
						SDWidgetController.showElement(View.VISIBLE, element, 0, true);
						SDWidgetController.enabledChild(true, element, 0,true);
					}else{
						SDWidgetController.enabledChild(false, element, 1,true);
					}	
							
				}
			}
		});

		

	}
	
	@Override
	public void setEnabled(boolean enabled) {
		if (toggle != null)
			toggle.setEnabled(enabled);
		if (title != null)
			title.setEnabled(enabled);
	}

	@Override
	protected void freeResorces() {
		if(toggle!=null){
			toggle.setOnCheckedChangeListener(null);
			toggle=null;
	}
		
	}

	/**
	 * Accepts only strings that parse to 0 or 1. Non-numeric text makes parseInt throw
	 * NumberFormatException, which returns false, so "abc" and "2" are both rejected.
	 */
	private static boolean isInRange(String value) {
		try {
			int v = Integer.parseInt(value);
			return v >= 0 && v <= 1;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	@Override
	public SDWidgetFactoryAbs.WidgetModality getWidgetModality() {
		return SDWidgetFactoryAbs.WidgetModality.SHOW_HIDE_ON_TAP;
	}

}
