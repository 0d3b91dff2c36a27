/*
 * Ends the current session by requesting the logout URL stored by the last login, retrying up to a
 * limit, and reports the outcome to a LogoutListener on whatever thread runs it.
 */
package com.dradalor.airbi.login;

import android.content.Context;

import com.dradalor.airbi.descriptors.CandidateNetworkDescriptor;
import com.dradalor.airbi.rest.RESTRequest;
import com.dradalor.airbi.rest.RESTRequestExecutor;
import com.dradalor.airbi.rest.RESTResponse;
import com.dradalor.airbi.storage.WiFiNetworkPreferencesManager;
import com.dradalor.airbi.util.Logger;

/**
 * Ends the session on the network by requesting the logout URL stored at login.
 */
public class DradalorLogoutRunnable implements Runnable {

    private CandidateNetworkDescriptor network;
    private Context mContext;
    private int attemptLimit;
    private LogoutListener listener;

    public DradalorLogoutRunnable(CandidateNetworkDescriptor network, Context context, int attemptLimit, LogoutListener listener) {
        this.network = network;
        this.mContext = context;
        this.attemptLimit = attemptLimit;
        this.listener = listener;
    }

    @Override
    public void run() {
        Logger.d("ab-engine", "DradalorLogoutRunnable ---> run() " + network.getSsid(), Logger.GENERAL_LOG);
        // onProcedureStarted is called first on every run, before any check.
        listener.onProcedureStarted();

        String logoutUrl = WiFiNetworkPreferencesManager.getLastLogoutUrl(mContext);
        // With no stored URL, no request is made and the run goes straight to onLogoutError.
        if (logoutUrl != null) {
            // Attempts follow one another with no pause, and a limit of 0 or less also ends in the
            // error callback.
            for (int attempt = 1; attempt <= attemptLimit; attempt++) {

                RESTResponse response = RESTRequestExecutor.completeExecute(new RESTRequest(logoutUrl));

                // Any status below 400 counts as success, redirects included, since the executor
                // does not follow them.
                if (response != null && response.getResponseCode() < 400) {
                    listener.onLogoutSuccess();
                    return;
                }
            }
        }
        Logger.e("ab-engine", "DradalorLogoutRunnable ---> Logout failed", Logger.GENERAL_LOG);
        listener.onLogoutError();
    }
}
