/*
 * Base for IntentServices that run one REST request per incoming intent on the service's worker
 * thread, then report the outcome by local broadcast. The intent's action names the call, and its
 * extras carry a request action string and a params bundle. Subclasses turn these into a
 * BaseResponse in onHandleRequest. The reply reuses the incoming action, so receivers registered
 * for it get the outcome along with the echoed request.
 */
package com.lansavex.library.model.network.base;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.lansavex.library.model.network.BaseResponse;

/*
 * A service base to create concrete android service that asynchronously handle rest connections 
 */
abstract public class RESTService extends IntentService{


    /**
     * Keys for the request extras; the same keys are used in the reply broadcast, plus one for the
     * result.
     */
    public static final String EXTRA_REQUEST_ACTION  	= "EXTRA_REQUEST_ACTION";
    public static final String EXTRA_REQUEST_PARAMS		= "EXTRA_REQUEST_PARAMS";
    public static final String EXTRA_RESPONSE_RESULT	= "EXTRA_RESPONSE_RESULT";

    private static final String TAG = RESTService.class.getName();

    public RESTService() {
        // The tag also becomes the name of the IntentService worker thread.
        super(TAG);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        // With no extras or no action, nothing runs and no broadcast is sent.
        if (extras == null || intent.getAction() == null) {
            Log.e(TAG, "You did not pass extras or data with the Intent.");
            return;
        }
        String callIdentifier = intent.getAction();
        String requestAction = extras.getString(EXTRA_REQUEST_ACTION);
        Bundle requestParams = (Bundle) extras.getParcelable(EXTRA_REQUEST_PARAMS);

        // The outcome is broadcast locally with the same action as the request
        Intent broadCastIntent = new Intent();
        broadCastIntent.setAction(callIdentifier);
        Bundle intentBundle = new Bundle();
        intentBundle.putString(EXTRA_REQUEST_ACTION, requestAction);
        intentBundle.putBundle(EXTRA_REQUEST_PARAMS, requestParams);
        try {
            BaseResponse result = null;
            if (callIdentifier != null) {
                result = onHandleRequest(requestAction, requestParams);
            }
            // A null response leaves the result key out of the reply.
            if (result != null) {
                intentBundle.putParcelable(EXTRA_RESPONSE_RESULT, result);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error executing request : " + callIdentifier.toString(), e);
        } finally {
            // Runs after success, after a null result and after a caught exception. Every accepted
            // intent therefore gets exactly one broadcast. After a failure, that broadcast holds
            // only the echoed action and params.
            broadCastIntent.putExtras(intentBundle);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadCastIntent);
        }
    }

    /**
     * 
     * @param requestAction
     * @param params
     * @return the rest response 
     */
    abstract public BaseResponse onHandleRequest(final String requestAction, final Bundle params);
}
