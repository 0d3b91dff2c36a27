/*
 * Defines the extra keys and status codes for sync progress broadcasts. A plain holder is filled
 * field by field by SyncBroadcastReceiver, and SenderBuilder sends these broadcasts over
 * LocalBroadcastManager with the identifier as the action. SenderBuilder keeps lastSynced and
 * percent across send calls, so progress builds up only when the same builder is reused.
 */
package com.lansavex.library.model.network;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class SyncBroadcastMessage {

  public static final String EXTRA_RESULT_SERVICE_STATUS = "ESS";
  public static final String EXTRA_RESULT_FILES_REQUESTS_ERROR_MESSAGE = "ERFREM";
  public static final String EXTRA_RESULT_PROGRESS_MESSAGE = "ERPM";
  public static final String EXTRA_RESULT_PROGRESS_PERCENT = "ERPP";

  /**
   * IN_ERROR and STOPPED are negative. The receiver falls back to UNKNOWN (0) when the status
   * extra is missing.
   */
  public static class Status {
    public static final int UNKNOWN = 0;
    public static final int STARTED = 1;
    public static final int IN_PROGRESS = 2;
    public static final int COMPLETED = 3;
    public static final int IN_ERROR = -1;
    public static final int STOPPED = -5;
  }

  /**
   * Package-private so SyncBroadcastReceiver in the same package can set the fields directly.
   */
  String progress;
  String identifier;
  int status;
  String errorMessage;
  int progressPercent;

  public String getProgress() {
    return progress;
  }

  public String getIdentifier() {
    return identifier;
  }

  /**
   * The int status is widened to long on return.
   */
  public long getStatus() {
    return status;
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  public int getProgressPercent() {
    return progressPercent;
  }

  public static class SenderBuilder {

    /**
     * The last item name reported, so reporting the same item again does not add to percent.
     */
    String lastSynced = null;

    private Context ctx;
    private String broadcastIdentifier;
    private int status;
    private String justSynced;
    private String errorMessage;
    /**
     * Null until the first send, which sets it to 0.0. It then accumulates on this builder only.
     */
    private Double percent;

    public static SenderBuilder getInstance(Context ctx) {
      return new SenderBuilder(ctx);
    }

    private SenderBuilder(Context ctx) {
      this.ctx = ctx;
    }

    public SenderBuilder identifier(String identifier) {
      this.broadcastIdentifier = identifier;
      return this;
    }

    /* Stato del servizio di sync, uno dei valori di Status */
    public SenderBuilder status(int status) {
      this.status = status;
      return this;
    }

    /* Nome dell'elemento appena sincronizzato, inviato come messaggio di avanzamento */
    public SenderBuilder justSynced(String justSynced) {
      this.justSynced = justSynced;
      return this;
    }

    /* Nel caso in cui lo status sia in errore, contiene il messaggio da mostrare ad esmpio all'utente. Se null, viene ignorato */
    public SenderBuilder errorMessage(String errorMessage) {
      this.errorMessage = errorMessage;
      return this;
    }

    /* Invia fisicamente il messaggio */
    public synchronized void send() {
      // Nothing is sent without an identifier, since it becomes the broadcast action receivers
      // filter on.
      if (broadcastIdentifier != null) {
        // Each new item adds 20. Three distinct items give 20, 40 and 60, and nothing caps it, so
        // a sixth gives 120.
        int END_STEP_PERCENT_VALUE = 20;

        if (percent == null) {
          percent = 0.0;
        }

        Intent broadCastIntent = new Intent();
        broadCastIntent.setAction(broadcastIdentifier);
        broadCastIntent.putExtra(EXTRA_RESULT_SERVICE_STATUS, status);

        if (errorMessage != null && errorMessage.length() > 0) {
          broadCastIntent.putExtra(EXTRA_RESULT_FILES_REQUESTS_ERROR_MESSAGE, new String(errorMessage));
        }

        boolean sendMessage = true;

        // justSynced must be set before sending IN_PROGRESS, because equals is called on it.
        if (status == Status.IN_PROGRESS) {
          // If the name repeats the last one, the broadcast still goes out with its status but
          // without message and percent, and the receiver then reads percent as 0.
          if (!justSynced.equals(lastSynced)) {
            broadCastIntent.putExtra(EXTRA_RESULT_PROGRESS_MESSAGE, justSynced);
            percent += END_STEP_PERCENT_VALUE;
            broadCastIntent.putExtra(EXTRA_RESULT_PROGRESS_PERCENT, percent.intValue());
            lastSynced = justSynced;
          }
        }

        if (sendMessage) {
          // Sent through the application context, so only receivers registered with
          // LocalBroadcastManager in this process get it.
          LocalBroadcastManager.getInstance(ctx.getApplicationContext()).sendBroadcast(broadCastIntent);
        }
      }
    }
  }
}
