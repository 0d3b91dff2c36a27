/*
 * A widget used in place of one whose data is wrong: it logs the message as an error and shows it
 * centred on a full-width red 44dp row.
 */
package com.telterel.app.ui.dynamicview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telterel.app.utils.BaseUIUtils;

	/**
	 * Widget che viene chiamato quando le informazioni del widget sono errate (es. widget sconosciuto)
	 *
	 *
	 */
	public class SDWidgetErrorTextView extends SDWidgetViewGroup {
		private static final String defaultMessage = "Errore nei dati. SubElement non valido";

		public SDWidgetErrorTextView(Context context) {
			super(context);
			setView(defaultMessage);
		}

		public SDWidgetErrorTextView(Context context,String messageError) {
			super(context);
			setView(messageError);
		}


		private void setView(String messageError) {
			// A null, empty or blank message falls back to the default, so "  " shows the default
			// text and the row is never blank.
			if(messageError== null ||messageError.trim().equals(""))
				messageError=defaultMessage;
			LogPrivate.e(this,messageError);

			TextView tvTemp = new TextView(getContext());
			tvTemp.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,(int)BaseUIUtils
							.convertDpToPixel(44, getContext())));
			tvTemp.setBackgroundColor(Color.RED);
			tvTemp.setGravity(Gravity.CENTER);
			tvTemp.setText(messageError);
			addView(tvTemp);
		}

		/**
		 * SHOW makes getSingleSelectedOrDefaultIndex return 0 for this element if it has children.
		 */
		@Override
		public SDWidgetFactoryAbs.WidgetModality getWidgetModality() {
			return SDWidgetFactoryAbs.WidgetModality.SHOW;
		}

		@Override
		protected void freeResorces() {

		}
	}
