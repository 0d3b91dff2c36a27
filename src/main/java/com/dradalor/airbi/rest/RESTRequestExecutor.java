/*
 * Turns a RESTRequest into one HTTP exchange: keyed parameters are URL-encoded into the query, the
 * empty-key one becomes a JSON body, and the status, headers and body come back in a RESTResponse.
 * Any exception ends in null, and the connection is closed in every case.
 */
package com.dradalor.airbi.rest;

import com.dradalor.airbi.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends a RESTRequest over HttpURLConnection. Redirects are not followed, so a portal's Location
 * header reaches the caller.
 */
public class RESTRequestExecutor {

    /**
     * Milliseconds, used for both the connect and the read time-out.
     */
    private static final int TIMEOUT = 15000;

    /**
     * @return the answer, or null when no answer came (no network, time-out)
     */
    public static RESTResponse completeExecute(RESTRequest request) {
        HttpURLConnection conn = null;
        try {
            StringBuilder url = new StringBuilder(request.getUrl());
            String body = null;
            for (Map.Entry<String, String> param : request.getParameters().entrySet()) {
                if (param.getKey().length() == 0) {
                    body = param.getValue();
                } else {
                    // The separator is ? the first time and & after it, so parameters a=1 and b=2
                    // on a bare URL give ?a=1&b=2; a URL that already has a query gets & from the
                    // start.
                    url.append(url.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(param.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
            }

            conn = (HttpURLConnection) new URL(url.toString()).openConnection();
            conn.setInstanceFollowRedirects(false);
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod(request.isPost() ? "POST" : "GET");
            // A body is written only when an empty-key parameter was added, and it is always
            // labelled as UTF-8 JSON.
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }

            int code = conn.getResponseCode();
            // Error statuses have their body on the error stream, which may be null, and then the
            // body stays null.
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            String responseBody = null;
            if (in != null) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                for (int n; (n = in.read(chunk)) > 0; ) {
                    buffer.write(chunk, 0, n);
                }
                in.close();
                responseBody = buffer.toString("UTF-8");
            }
            // Headers are read here, before the disconnect in finally.
            return new RESTResponse(code, conn.getHeaderFields(), responseBody);

        } catch (Exception e) {
            Logger.e("ab-engine", "RESTRequestExecutor ---> " + request.getUrl() + ": " + e, Logger.GENERAL_LOG);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
