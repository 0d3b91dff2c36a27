/*
 * Manager for SyncActivity; adds no behaviour, only passes the host to BaseManager.
 */
package com.lansavex.library.sync;

import com.telterel.app.BaseManager;
import com.telterel.app.BaseManagerHostInterface;

public class SyncActivityPresenter extends BaseManager {

	public SyncActivityPresenter(BaseManagerHostInterface mHost) {
		super(mHost);
	}
}
