/*
 * Contract for a progress indicator that can be shown, dismissed and relabelled, each show and
 * dismiss taking an int counter.
 */
package com.telterel.app.progressalert;

public interface ProgressAlert {

	void show(int contatore);

	void dismiss(int contatore);

	void updateMessage(String message);

}
