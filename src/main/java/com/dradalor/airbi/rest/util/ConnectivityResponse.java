package com.dradalor.airbi.rest.util;

import com.dradalor.airbi.rest.RESTResponse;

/**
 * Result of the connectivity probe, with the probe's answer (a portal redirect when closed).
 */
public class ConnectivityResponse {

    private boolean connectivityAvailable;
    private RESTResponse restResponse;

    public ConnectivityResponse(boolean connectivityAvailable, RESTResponse restResponse) {
        this.connectivityAvailable = connectivityAvailable;
        this.restResponse = restResponse;
    }

    public boolean isConnectivityAvailable() {
        return connectivityAvailable;
    }

    public RESTResponse getRestResponse() {
        return restResponse;
    }
}
