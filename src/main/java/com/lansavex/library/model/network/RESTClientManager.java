/*
 * A lazily created singleton. It starts SyncService for sync actions and registers or unregisters
 * LocalBroadcastManager receivers against a caller's tag string. The tag passed to performRequest
 * becomes the service intent's action, and registerReceiver filters on a tag, so a caller
 * expecting replies registers with the same tag it passes to performRequest.
 */
package com.lansavex.library.model.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

public class RESTClientManager {

  private static final String TAG = RESTClientManager.class.getName();
  public static RESTClientManager instance;

  /**
   * Lazy creation without locking. The instance field is public and can also be replaced from
   * outside.
   */
  public static RESTClientManager getInstance() {
    if (instance == null) {
      instance = new RESTClientManager();
    }
    return instance;
  }

  public synchronized Intent performRequest(Context ctx, String myTag, RESTClientInterface.RESTAction broadcatReceiverAction, Bundle params) {
    Log.d(TAG, "performRequest - identifier: " + myTag + " action: " + broadcatReceiverAction + " params: " + params);

    Intent intent = null;

    if (ctx != null) {

      if (broadcatReceiverAction != null) {
        // Only three actions map to SyncService. Any other action logs a warning and returns null
        // without starting anything.
        switch (broadcatReceiverAction) {
          case SYNC_ALL:
          case GET_CONFIG_FILE:
          case SYNC_WISHLIST:
            intent = new Intent(ctx, SyncService.class);
            break;
          default:
            Log.w(TAG, "Doesn't exits any service to handle RESTAction " + broadcatReceiverAction.name());
        }
      }

      if (intent != null) {
        // The tag travels as the intent action. The extras carry the action as its enum name
        // string and the params Bundle as given, possibly null.
        intent.setAction(myTag);
        intent.putExtra("EXTRA_REQUEST_ACTION", broadcatReceiverAction.name());
        intent.putExtra("EXTRA_REQUEST_PARAMS", params);
        ctx.startService(intent);
      }
    }
    // Returns null when ctx or the action is null or the action has no service, otherwise the
    // intent that was started.
    return intent;
  }


  //Gestione dei Broadcast receiver per le richieste di sync
  public synchronized void registerReceiver(Context ctx, BroadcastReceiver broadRecv, String myTag) {
    Log.d(TAG, "registerReceiver - identifier: " + myTag + "receiver: " + broadRecv + " identifier: " + myTag);
    // Silently does nothing if any argument is null.
    if (ctx != null && broadRecv != null && myTag != null) {
      LocalBroadcastManager.
          getInstance(ctx).
          registerReceiver(broadRecv, new IntentFilter(myTag));
    }
  }
  public synchronized void unregisterReceiver(Context ctx, BroadcastReceiver broadRecv) {
    Log.d(TAG, "unregisterReceiver - receiver: " + broadRecv);
    if (ctx != null && broadRecv != null) {
      LocalBroadcastManager.getInstance(ctx).unregisterReceiver(broadRecv);
    }
  }

  public synchronized void fireIsInSyncRequest(Context ctx, String myTag) {
    Log.d(TAG, "Received is in sync event");
    // Always broadcasts the fixed action "brips", so a receiver must filter on that string rather
    // than on myTag.
    final String BROADCAST_SNIPPET_NAME = "brips";

    if (ctx != null) {
      Intent broadCastIntent = new Intent();
      broadCastIntent.setAction(BROADCAST_SNIPPET_NAME);
      LocalBroadcastManager.getInstance(ctx.getApplicationContext()).sendBroadcast(broadCastIntent);
    }
  }

}
