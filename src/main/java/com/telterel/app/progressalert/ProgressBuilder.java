package com.telterel.app.progressalert;

import android.content.Context;

/**
 * Builds the {@link ProgressAlert} of a task; detach drops what the builder keeps of the old host.
 */
public interface ProgressBuilder {

	ProgressAlert build(Context context);

	void detach();

}
