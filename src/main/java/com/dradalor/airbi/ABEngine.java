/*
 * Keeps the user's account with the operator's service and the notification settings in private
 * preferences, asks the service for accounts on worker threads, and starts and stops
 * ABConnectivityService. One instance per process holds the last account and descriptor given to
 * startABWiFiService. When those fields are null, the getters fall back to the preferences, so a
 * service restarted by the system can still read them. Account calls post their results to the
 * main thread.
 */
package com.dradalor.airbi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.dradalor.airbi.descriptors.UserAccount;
import com.dradalor.airbi.rest.RESTRequest;
import com.dradalor.airbi.rest.RESTRequestExecutor;
import com.dradalor.airbi.rest.RESTResponse;
import com.dradalor.airbi.util.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.net.URISyntaxException;
import java.util.HashMap;

/**
 * Entry point of the hotspot module: the user's account on the operator's service, kept in the
 * preferences, and the start and stop of ABConnectivityService.
 */
public class ABEngine {

    /**
     * Both account URLs are reached through RESTRequestExecutor: retrieve sends a query parameter,
     * and create sends a JSON body by POST.
     */
    private static final String ACCOUNT_CREATE_REQUEST = "http://service.vendor.example/AccountService/create";
    private static final String ACCOUNT_RETRIEVE_REQUEST = "http://service.vendor.example/AccountService/retrieve";

    /**
     * The preference file and keys are shared by the account and notification getters and setters,
     * and the unique-code key is also the query parameter name of the retrieve request.
     */
    private static final String PREFS_NAME = "ab_engine_prefs";
    private static final String PREF_USERNAME = "username";
    private static final String PREF_PASSWORD = "password";
    private static final String PREF_UNIQUE_CODE = "unique_code";
    private static final String PREF_NOTIFICATION_INTENT = "notification_intent";
    private static final String PREF_NOTIFICATION_TITLE = "notification_title";
    private static final String PREF_NOTIFICATION_TEXT = "notification_text";
    private static final String PREF_NOTIFICATION_ICON = "notification_icon";

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ABEngine instance = null;

    private final Context mContext;
    /**
     * Bound to the main looper, so listener callbacks run on the UI thread even though the
     * requests run on their own threads.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private UserAccount userAccount = null;
    private NotificationDescriptor notificationDescriptor = null;
    /**
     * Held only in memory, so after the process is recreated it reads false until
     * startABWiFiService runs again.
     */
    private boolean engineRunning = false;

    private ABEngine(Context context) {
        mContext = context;
    }

    /**
     * Keeps the application context rather than the one passed in, so the singleton holds no
     * activity; later calls ignore their argument.
     */
    public static synchronized ABEngine getInstance(Context context) {
        if (instance == null) {
            instance = new ABEngine(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * @return 0 when the device has Wi-Fi, -1 otherwise
     */
    public int init() {
        // Checks only that the Wi-Fi system service exists, not that Wi-Fi is switched on.
        return mContext.getSystemService(Context.WIFI_SERVICE) != null ? 0 : -1;
    }

    private SharedPreferences getPreferences() {
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The account given to startABWiFiService; after a restart of the service by the system,
     * the saved one.
     */
    public UserAccount getUserAccount() {
        // A null field means nothing was given since the last release or process start, so the
        // saved credentials are read instead; both may be null.
        return userAccount != null ? userAccount : retrieveSavedUserCredential();
    }

    /**
     * The descriptor given to startABWiFiService; after a restart of the service by the system,
     * the one kept in the preferences.
     */
    public NotificationDescriptor getNotificationDescriptor() {
        SharedPreferences prefs = getPreferences();
        // The preferences are read only while the field is null and an intent was saved, and the
        // rebuilt descriptor is then kept in the field so later calls skip the parse.
        if (notificationDescriptor == null && prefs.contains(PREF_NOTIFICATION_INTENT)) {
            try {
                notificationDescriptor = new NotificationDescriptor(
                        Intent.parseUri(prefs.getString(PREF_NOTIFICATION_INTENT, null), 0),
                        prefs.getString(PREF_NOTIFICATION_TITLE, null),
                        prefs.getString(PREF_NOTIFICATION_TEXT, null),
                        prefs.getInt(PREF_NOTIFICATION_ICON, 0));
            } catch (URISyntaxException e) {
                // With a malformed saved intent the field stays null and null is returned, so the
                // next call tries the parse again.
                Logger.e("ab-engine", "ABEngine ---> bad notification intent: " + e, Logger.GENERAL_LOG);
            }
        }
        return notificationDescriptor;
    }

    public UserAccount retrieveSavedUserCredential() {
        SharedPreferences prefs = getPreferences();
        // A missing username means no credentials were ever saved, so the method returns null
        // rather than an account with null fields.
        if (prefs.getString(PREF_USERNAME, null) == null) {
            return null;
        }
        return new UserAccount(prefs.getString(PREF_USERNAME, null), prefs.getString(PREF_PASSWORD, null),
                null, prefs.getString(PREF_UNIQUE_CODE, null));
    }

    /**
     * Writes all three values in one edit; commit is synchronous and returns false if the write
     * failed, and that result goes back to the caller.
     */
    public boolean saveUserCredential(String username, String password, String uniqueCode) {
        return getPreferences().edit()
                .putString(PREF_USERNAME, username)
                .putString(PREF_PASSWORD, password)
                .putString(PREF_UNIQUE_CODE, uniqueCode)
                .commit();
    }

    public boolean isTelephonyFeatureAvailable(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public String getSimSubscriberId(Context context) {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
    }

    /**
     * Asks the operator for the account of this code. The listener gets it, or null, on the main
     * thread.
     */
    public void retrieveUserAccountWithAdditionalInfo(final String uniqueCode, final AccountManagementListener listener) {
        // The request runs on a new thread because network calls are not allowed on the main
        // thread, and the listener must not be null since it is called without a check.
        new Thread(new Runnable() {
            @Override
            public void run() {
                RESTRequest request = new RESTRequest(ACCOUNT_RETRIEVE_REQUEST);
                request.addParameter(PREF_UNIQUE_CODE, uniqueCode);
                final UserAccount account = requestAccount(request);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAccountRetrieved(account);
                    }
                });
            }
        }).start();
    }

    /**
     * Creates the account of this code, or links this device to it when the code already has one
     * (a code scanned from another device). The listener, if any, gets it, or null, on the main
     * thread.
     */
    public void createNewUserAccount(final String uniqueCode, final HashMap<String, String> additionalInfo,
                                     final AccountManagementListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                RESTRequest request = new RESTRequest(ACCOUNT_CREATE_REQUEST);
                request.isMethodPOST(true);
                // The empty key makes RESTRequestExecutor send this JSON as the request body
                // instead of as a query parameter; the account sent carries only the code and the
                // extra info.
                request.addParameter("", new Gson().toJson(new UserAccount(null, null, null, uniqueCode, additionalInfo)));
                final UserAccount account = requestAccount(request);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is optional here, unlike in
                        // retrieveUserAccountWithAdditionalInfo.
                        if (listener != null) {
                            listener.onAccountCreated(account);
                        }
                    }
                });
            }
        }).start();
    }

    private UserAccount requestAccount(RESTRequest request) {
        RESTResponse response = RESTRequestExecutor.completeExecute(request);
        // Only status 200 counts: a null response (no answer, or an exception in the executor) and
        // any other code give null, logged with the code when there is one.
        if (response == null || response.getResponseCode() != 200) {
            Logger.e("ab-engine", "ABEngine ---> account request failed"
                    + (response != null ? ": " + response.getResponseCode() : ""), Logger.GENERAL_LOG);
            return null;
        }
        try {
            // A body that is not valid account JSON is logged and also becomes null, so callers
            // get either an account or null.
            return new Gson().fromJson(response.getBody(), UserAccount.class);
        } catch (JsonParseException e) {
            Logger.e("ab-engine", "ABEngine ---> bad account answer: " + e, Logger.GENERAL_LOG);
            return null;
        }
    }

    public boolean isEngineRunning() {
        return engineRunning;
    }

    public void startABWiFiService(UserAccount account, NotificationDescriptor descriptor) {
        Logger.d("ab-engine", "ABEngine ---> startABWiFiService()", Logger.GENERAL_LOG);
        userAccount = account;
        notificationDescriptor = descriptor;
        // The descriptor is saved so that getNotificationDescriptor can rebuild it after the
        // process is gone, with the intent stored in URI form and parsed back there; descriptor
        // must not be null.
        getPreferences().edit()
                .putString(PREF_NOTIFICATION_INTENT, descriptor.getIntent().toUri(0))
                .putString(PREF_NOTIFICATION_TITLE, descriptor.getTitle())
                .putString(PREF_NOTIFICATION_TEXT, descriptor.getText())
                .putInt(PREF_NOTIFICATION_ICON, descriptor.getImageResourceId())
                .commit();
        // The flag is set before startService, which only asks the system to start the service and
        // returns at once.
        engineRunning = true;
        mContext.startService(new Intent(mContext, ABConnectivityService.class));
    }

    public void stopABConnectivityService() {
        Logger.d("ab-engine", "ABEngine ---> stopABConnectivityService()", Logger.GENERAL_LOG);
        // The flag is cleared whether or not the service was running, and the account and
        // descriptor stay in memory until release.
        engineRunning = false;
        mContext.stopService(new Intent(mContext, ABConnectivityService.class));
    }

    /**
     * Forgets what the last start was given, once the service has stopped.
     */
    public void release() {
        // Clears only memory: the saved credentials and notification settings stay in the
        // preferences, so the getters still return them afterwards.
        userAccount = null;
        notificationDescriptor = null;
        engineRunning = false;
    }

    /**
     * A QR code of the account's unique code, for another device to scan.
     */
    public Bitmap createQrCodeForAdditionalDevice(String uniqueCode, int width, int height) {
        try {
            // The matrix can come back larger than the size asked for, so the bitmap uses the
            // matrix's own width and height.
            BitMatrix matrix = new QRCodeWriter().encode(uniqueCode, BarcodeFormat.QR_CODE, width, height);
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Pixels are row-major: with w = 200, the module at x = 3, y = 2 lands at
                    // index 2 * 200 + 3 = 403; a set module is black and a clear one white.
                    pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            // A stride of w makes each run of w array entries exactly one bitmap row.
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            return bitmap;
        } catch (WriterException e) {
            // An encoding failure gives null instead of a bitmap.
            Logger.e("ab-engine", "ABEngine ---> QR code not made: " + e, Logger.GENERAL_LOG);
            return null;
        }
    }
}
