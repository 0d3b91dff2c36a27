package com.dradalor.airbi.rest.util;

import com.dradalor.airbi.rest.RESTRequest;
import com.dradalor.airbi.rest.RESTRequestExecutor;
import com.dradalor.airbi.rest.RESTResponse;

/**
 * Probes a URL outside the portal: a 2xx answer means the network is open, a redirect means a
 * captive portal asks for a login.
 */
public class DradalorConnectitivyChecker {

    private static final String PROBE_URL = "http://connectivity.vendor.example/generate_204";

    public static ConnectivityResponse isConnectivityAvailable() {
        RESTResponse response = RESTRequestExecutor.completeExecute(new RESTRequest(PROBE_URL));
        boolean available = response != null && response.getResponseCode() / 100 == 2;
        return new ConnectivityResponse(available, response);
    }
}
