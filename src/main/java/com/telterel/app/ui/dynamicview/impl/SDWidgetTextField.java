/*
 * Shows a titled text field bound to one Subelement and writes its text back into that element as
 * the user types. The constructor inflates the layout, picks the title, shows the element's single
 * value as the hint and stores that value back through setSingleValue before attaching a
 * TextWatcher. afterTextChanged then stores each edit. freeResorces drops both view references, so
 * setEnabled checks for null before touching the edit field.
 */
package com.telterel.app.ui.dynamicview.impl;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.TextView;

import com.telterel.app.ui.dynamicview.R;
import com.telterel.app.ui.dynamicview.SDWidgetFactoryAbs;
import com.telterel.app.ui.dynamicview.SDWidgetViewGroup;
import com.telterel.app.ui.dynamicview.Subelement;

public class SDWidgetTextField extends SDWidgetViewGroup{

	private TextView textView;
	private EditText editText;
	
	public SDWidgetTextField(Context context) {
		super(context);
	}

	public SDWidgetTextField(final Context context, final Subelement element) {
		super(context);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.sd_widget_textfield, this, true);
		textView = (TextView) this.findViewById(R.id.swte_title);
		editText = (EditText) this.findViewById(R.id.swte_edittext);
		
		// A title that is null or only whitespace falls back to the first entry of the element's
		// labels.
		if(element.getSubelemenTitle()!=null&&!element.getSubelemenTitle().trim().equals("")){
			this.textView.setText(element.getSubelemenTitle());
		}else{
			this.textView.setText(element.getLabel()[0]);
		}
		
		// il value dell'elemento è settato come HINT
		if(getSingleValue(element)!=null){
			// The existing value goes in only as a hint, so the field opens empty and the stored
			// value is written back unchanged.
			this.editText.setHint(getSingleValue(element));
			setSingleValue(element, getSingleValue(element));
		}
		
		editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s!=null){
					// Runs after every edit, so the element always holds the field's current full
					// text.
					setSingleValue(element, s.toString());
				}
			}
		});
	}

	@Override
	protected void freeResorces() {
		this.textView=null;
		this.editText =null;
	}

	@Override
	public SDWidgetFactoryAbs.WidgetModality getWidgetModality() {
		return SDWidgetFactoryAbs.WidgetModality.SHOW;
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// editText is null after freeResorces, and only the container is enabled or disabled then.
		if(editText!=null){
			editText.setEnabled(enabled);
		}
	}
}
