/*
 * Shows a multi-line text field bound to the element's single value: each edit writes the whole
 * current text back through setSingleValue. The field is not filled from the stored value when it
 * is built. The widget is always shown rather than opened or closed on tap.
 */
package com.telterel.app.ui.dynamicview.impl;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.widget.EditText;

import com.telterel.app.ui.dynamicview.R;
import com.telterel.app.ui.dynamicview.SDWidgetFactoryAbs;
import com.telterel.app.ui.dynamicview.SDWidgetViewGroup;
import com.telterel.app.ui.dynamicview.Subelement;

public class SDWidgetTextArea extends SDWidgetViewGroup {
	private EditText textarea;
	
	public SDWidgetTextArea(Context context) {
		super(context);
	
	}

	public SDWidgetTextArea(Context context, final Subelement element) {
		super(context);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.sd_widget_textarea, this, true);
		
		textarea = (EditText) findViewById(R.id.swt_edittext);
		// Only afterTextChanged acts, and it stores the full text after every change, so the
		// stored value follows the field.
		textarea.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s != null)
					setSingleValue(element, s.toString());
			}
		});
	}

	@Override
	protected void freeResorces() {
		textarea = null;
		
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		
		if (textarea != null)
			textarea.setEnabled(enabled);
	}

	@Override
	public SDWidgetFactoryAbs.WidgetModality getWidgetModality() {
		return SDWidgetFactoryAbs.WidgetModality.SHOW;
	}
	
}
