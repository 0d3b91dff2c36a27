/*
 * Template for a network login: subclasses check the credentials and make one login attempt, and
 * the shared loop here retries that attempt and reports to the listener.
 */
package com.dradalor.airbi.login;

import android.content.Context;

import com.dradalor.airbi.util.Logger;

/**
 * Login on a network: checks the credentials, then runs the login procedure up to attemptLimit
 * times. Codes 50 (already open) and 100 (logged in) are a success.
 */
public abstract class WiFiNetworkLogin {

    protected String mSsid;
    protected Context mContext;
    protected int mAttemptLimit;
    protected LoginListener mListener;

    public WiFiNetworkLogin(String ssid, Context context, int attemptLimit, LoginListener listener) {
        this.mSsid = ssid;
        this.mContext = context;
        this.mAttemptLimit = attemptLimit;
        this.mListener = listener;
    }

    protected abstract boolean verifyUserCredential();

    protected abstract LoginResultDescriptor loginProcedure();

    public void startWiFiLogigProcedure() {

        mListener.onProcedureStarted();

        // Missing credentials end the run with code 302 before any attempt.
        if (!verifyUserCredential()) {
            mListener.onLoginError(302, "EMPTY_CREDENTIALS");
            return;
        }

        LoginResultDescriptor result = null;
        for (int attempt = 1; attempt <= mAttemptLimit; attempt++) {

            Logger.d("ab-engine", "WiFiNetworkLogin ---> " + mSsid + " attempt " + attempt, Logger.DEBUG_LOG);
            result = loginProcedure();

            // With a limit of 3 and codes 30, 30, 100, the listener gets onLoginSuccess(100, 3);
            // with 30, 30, 30, the error carries the third attempt's code and message.
            if (result.getCode() == 50 || result.getCode() == 100) {
                mListener.onLoginSuccess(result.getCode(), attempt);
                return;
            }
        }
        mListener.onLoginError(result.getCode(), result.getMessage());
    }
}
