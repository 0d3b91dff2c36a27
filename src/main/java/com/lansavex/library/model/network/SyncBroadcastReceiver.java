/*
 * Abstract receiver that rebuilds a SyncBroadcastMessage from a broadcast's action and extras,
 * then dispatches by status. IN_PROGRESS goes to onServiceProgress and IN_ERROR goes to
 * onServiceError. STARTED, STOPPED, COMPLETED, UNKNOWN or any other value gets no callback.
 * Subclasses supply the two callbacks and are registered with a tag through
 * RESTClientManager.registerReceiver.
 */
package com.lansavex.library.model.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telterel.app.utils.Log;
import com.lansavex.library.model.network.offline.SyncImageBroadcastMessage;

public abstract class SyncBroadcastReceiver extends BroadcastReceiver {

  public abstract void onServiceError(final Context context, final Intent intent, final SyncBroadcastMessage message);
  public abstract void onServiceProgress(final Context context, final Intent intent, final SyncBroadcastMessage message);

  @Override
  public void onReceive(final Context context, final Intent intent) {
    Log.d(SyncImageBroadcastMessage.class.getName(), "Received on progress sync event");

    if (context != null) {

      final SyncBroadcastMessage message = new SyncBroadcastMessage();
      message.identifier = intent.getAction();
      // Missing extras fall back to UNKNOWN status, 0 percent and a null progress message.
      message.status = intent.getIntExtra(SyncBroadcastMessage.EXTRA_RESULT_SERVICE_STATUS, SyncBroadcastMessage.Status.UNKNOWN);
      message.progress = intent.getStringExtra(SyncBroadcastMessage.EXTRA_RESULT_PROGRESS_MESSAGE);
      message.progressPercent = intent.getIntExtra(SyncBroadcastMessage.EXTRA_RESULT_PROGRESS_PERCENT, 0);
      message.errorMessage = null;
      // errorMessage stays null unless the extra is present. The sender adds it only for non-empty
      // text.
      if (intent.hasExtra(SyncBroadcastMessage.EXTRA_RESULT_FILES_REQUESTS_ERROR_MESSAGE)) {
        message.errorMessage = intent.getStringExtra(SyncBroadcastMessage.EXTRA_RESULT_FILES_REQUESTS_ERROR_MESSAGE);
      }

      // These statuses are received but trigger no callback, so subclasses cannot react to start,
      // stop or completion.
      if (message.status == SyncBroadcastMessage.Status.STARTED ||
          message.status == SyncBroadcastMessage.Status.STOPPED ||
          message.status == SyncBroadcastMessage.Status.COMPLETED)  {
        //Nothing at the moment
      }
      else if (message.status == SyncBroadcastMessage.Status.IN_PROGRESS) {
        onServiceProgress(context, intent, message);
      }
      else if (message.status == SyncBroadcastMessage.Status.IN_ERROR) {
        onServiceError(context, intent, message);
      }
    }
  }

}
