/* Stand-in for JazzyListView's JazzyGridView (UI code, not served here): a plain GridView without the item animations. */
package com.twotoasters.jazzylistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class JazzyGridView extends GridView {

	private int transitionEffect;

	public JazzyGridView(Context context) {
		super(context);
	}

	public JazzyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Keeps the effect number; items appear without it. */
	public void setTransitionEffect(int transitionEffect) {
		this.transitionEffect = transitionEffect;
	}
}
