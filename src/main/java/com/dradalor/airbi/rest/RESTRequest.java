package com.dradalor.airbi.rest;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request to send with RESTRequestExecutor. Parameters with a key go into the query string;
 * the one with an empty key is sent as the body.
 */
public class RESTRequest {

    private String url;
    private boolean post = false;
    private Map<String, String> parameters = new LinkedHashMap<String, String>();

    public RESTRequest(String url) {
        this.url = url;
    }

    public void isMethodPOST(boolean post) {
        this.post = post;
    }

    public void addParameter(String key, String value) {
        parameters.put(key, value);
    }

    String getUrl() {
        return url;
    }

    boolean isPost() {
        return post;
    }

    Map<String, String> getParameters() {
        return parameters;
    }
}
