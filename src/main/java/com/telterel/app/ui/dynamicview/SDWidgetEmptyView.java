/*
 * A placeholder widget that starts hidden and holds an empty, hidden red 44dp text row; it reports
 * SHOW modality and has nothing to release.
 */
package com.telterel.app.ui.dynamicview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telterel.app.utils.BaseUIUtils;

public class SDWidgetEmptyView extends SDWidgetViewGroup {

	public SDWidgetEmptyView(Context context) {
		super(context);
		setView();
	}

	
	private void setView() {
		// Both the group and its inner TextView start GONE, so even after the group is shown the
		// text row stays hidden.
		setVisibility(View.GONE);
		TextView tvTemp = new TextView(getContext());
		tvTemp.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,(int)BaseUIUtils
						.convertDpToPixel(44, getContext())));
		tvTemp.setBackgroundColor(Color.RED);
		tvTemp.setGravity(Gravity.CENTER);
		tvTemp.setVisibility(View.GONE);
		addView(tvTemp);
	}
	
	@Override
	public SDWidgetFactoryAbs.WidgetModality getWidgetModality() {
		return SDWidgetFactoryAbs.WidgetModality.SHOW;
	}

	
	@Override
	protected void freeResorces() {
		
	}
}
