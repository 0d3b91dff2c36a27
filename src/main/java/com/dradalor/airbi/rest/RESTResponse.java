package com.dradalor.airbi.rest;

import java.util.List;
import java.util.Map;

/**
 * Status, headers and body of an answer. The header map is HttpURLConnection's: the status line
 * sits under a null key.
 */
public class RESTResponse {

    private int responseCode;
    private Map<String, List<String>> headerFields;
    private String body;

    RESTResponse(int responseCode, Map<String, List<String>> headerFields, String body) {
        this.responseCode = responseCode;
        this.headerFields = headerFields;
        this.body = body;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public Map<String, List<String>> getHeaderFields() {
        return headerFields;
    }

    public String getBody() {
        return body;
    }
}
