package com.telterel.app.ui.dynamicview;

/**
 * Interfaccia per abilitare, disabilitare uno sdwidget
 *
 *
 *
 */
public interface SDWidgetState {

	/**
	 * Abilita o disabilita un'elemento
	 * @param enabled
	 */
	void setEnabled(boolean enabled);
}
