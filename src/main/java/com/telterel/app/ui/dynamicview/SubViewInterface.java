/*
 * Lets a widget build a secondary view for a Subelement and expose that view's controller.
 */
package com.telterel.app.ui.dynamicview;

import android.view.View;

public interface SubViewInterface {
	public View getSubview(Subelement element);
	public SDWidgetSubviewController getSubviewController();
}
