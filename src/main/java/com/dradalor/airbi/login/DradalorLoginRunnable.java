/*
 * Performs a network login. If the connectivity check already reports access, it returns code 50
 * at once. Otherwise it reads the Location header of the check's response, parses its query string
 * into a DradalorLoginRequestDescriptor, adds the username and password of the account held by
 * ABEngine, and POSTs that as JSON to the login service. The reply's logout URL is saved through
 * WiFiNetworkPreferencesManager using the inherited mContext, and the reply's code becomes a
 * LoginResultDescriptor. Failure paths, including caught exceptions, end in code 529 instead of
 * propagating.
 */
package com.dradalor.airbi.login;

import android.annotation.SuppressLint;
import android.content.Context;

import com.google.gson.Gson;
import com.dradalor.airbi.ABEngine;
import com.dradalor.airbi.descriptors.UserAccount;
import com.dradalor.airbi.rest.RESTRequest;
import com.dradalor.airbi.rest.RESTRequestExecutor;
import com.dradalor.airbi.rest.RESTResponse;
import com.dradalor.airbi.rest.util.ConnectivityResponse;
import com.dradalor.airbi.rest.util.DradalorConnectitivyChecker;
import com.dradalor.airbi.storage.WiFiNetworkPreferencesManager;
import com.dradalor.airbi.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DradalorLoginRunnable extends WiFiNetworkLogin implements Runnable{

    /**
     * Login service endpoint that receives the JSON-encoded request descriptor as a POST.
     */
    private static final String DRADALOR_LOGIN_REQUEST = "http://service.vendor.example/SmartLoginService/";
    
    public DradalorLoginRunnable(String ssid, Context context, int attemptLimit, LoginListener listener) {
        super(ssid, context, attemptLimit, listener);

    }

    /**
     * Performs no check and always returns true, only logging the call.
     */
    @Override
    protected boolean verifyUserCredential() {

        Logger.d("ab-engine", "DradalorLoginRunnable ---> verifyUserCredential()", Logger.DEBUG_LOG);

        return true;
    }

    /**
     * Always returns a descriptor and never throws. Working connectivity yields code 50 without
     * any login, and a missing or unparsable redirect yields 529; otherwise the result comes from
     * dradalorLoginProcedure. Any exception, including one from the connectivity check, is also
     * reported as 529.
     */
    @Override
    protected LoginResultDescriptor loginProcedure() {

        LoginResultDescriptor descriptor = null;
        try {

            Logger.d("ab-engine", "DradalorLoginRunnable ---> loginProcedure()", Logger.GENERAL_LOG);

            ConnectivityResponse connectivityResponse = DradalorConnectitivyChecker.isConnectivityAvailable();

            if (connectivityResponse.isConnectivityAvailable()) {

                Logger.i("ab-engine", "DradalorLoginRunnable ---> Connectivity Available ! Login not required !", Logger.GENERAL_LOG);
                descriptor = new LoginResultDescriptor((short)50, "DradalorWifiLoginThread LOGIN SUCCESS !");

            } else {

                // The connectivity check's own response is reused here, because its Location
                // header supplies the fields of the login request.
                DradalorLoginRequestDescriptor gLoginReqDescr = retrieveLocationInfoFromRedirectResponse(connectivityResponse.getRestResponse());

                if (gLoginReqDescr == null) {

                    descriptor = new LoginResultDescriptor((short)529, "GENERIC_OR_TIMED_OUT");

                } else {

                    descriptor = dradalorLoginProcedure(gLoginReqDescr);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            descriptor = new LoginResultDescriptor((short)529, "GENERIC_OR_TIMED_OUT");
        }
        return descriptor;
    }

    /**
     * Delegates entirely to the inherited startWiFiLogigProcedure.
     */
    @Override
    public void run() {
        Logger.d("ab-engine", "DradalorLoginRunnable ---> run()", Logger.GENERAL_LOG);
        startWiFiLogigProcedure();
    }


    /**
     * Serialises the request with Gson, POSTs it, decodes the JSON reply and turns its numeric
     * code into a LoginResultDescriptor. A null response, a null body or a null decoded reply
     * gives 529. Any exception, such as malformed JSON or a non-numeric code, is caught and also
     * gives 529.
     */
    private LoginResultDescriptor dradalorLoginProcedure(DradalorLoginRequestDescriptor gLoginReqDescr) {

        LoginResultDescriptor descriptor = null;
        try {

            String bodyString = new Gson().toJson(gLoginReqDescr);

            RESTRequest loginRequest = new RESTRequest(DRADALOR_LOGIN_REQUEST);
            loginRequest.isMethodPOST(true);
            loginRequest.addParameter("", bodyString);

            RESTResponse loginResponse = RESTRequestExecutor.completeExecute(loginRequest);

            if (loginResponse == null || loginResponse.getBody() == null) {

                descriptor = new LoginResultDescriptor((short)529, "GENERIC_OR_TIMED_OUT");
                return descriptor;

            } else {

                Gson gson = new Gson();
                DradalorLoginResponseDescriptor respDescr = gson.fromJson(loginResponse.getBody(), DradalorLoginResponseDescriptor.class);

                if (respDescr == null) {

                    descriptor = new LoginResultDescriptor((short)529, "GENERIC_OR_TIMED_OUT");

                } else {

                    // The logout URL is stored before the code is checked, so it is saved even
                    // when the login fails. A missing or empty value is replaced by a fixed
                    // fallback URL.
                    if(respDescr.getLogoutURL()!=null && respDescr.getLogoutURL().length()>0) {

                        WiFiNetworkPreferencesManager.storeLastLogoutUrl(mContext, respDescr.getLogoutURL());

                    } else {

                        WiFiNetworkPreferencesManager.storeLastLogoutUrl(mContext, "http://logout.example");
                    }

                    // parseInt throws on a null or non-numeric code, which the catch below turns
                    // into 529. For example, the code "7" parses to 7 and falls to default.
                    int resCode = Integer.parseInt(respDescr.getCode());

                    // Known codes are passed through unchanged with a matching message; 50 and 100
                    // both carry the success message.
                    switch (resCode) {

                        case 50:

                            Logger.d("ab-engine", "DradalorLoginRunnable ---> Login AUT: success.", Logger.GENERAL_LOG);
                            descriptor = new LoginResultDescriptor((short)50, "DradalorWifiLoginThread LOGIN SUCCESS !");
                            break;

                        case 60:

                            Logger.e("ab-engine", "DradalorLoginRunnable ---> Login AUT: access failure, exit. resCode = 60", Logger.GENERAL_LOG);
                            descriptor = new LoginResultDescriptor((short)60, "DradalorWifiLoginThread ACCESS_FAILURE resCode=60");
                            break;

                        case 70:

                            Logger.e("ab-engine", "DradalorLoginRunnable ---> Login: already connected, exit.", Logger.GENERAL_LOG);
                            descriptor = new LoginResultDescriptor((short)70, "DradalorWifiLoginThread ALREADY_CONNECTED resCode=70");
                            break;

                        case 100:

                            Logger.d("ab-engine", "DradalorLoginRunnable ---> Login: success.", Logger.GENERAL_LOG);
                            descriptor = new LoginResultDescriptor((short)100, "DradalorWifiLoginThread LOGIN SUCCESS !");
                            break;

                        case 300:

                            Logger.d("ab-engine", "DradalorLoginRunnable ---> Login: unknown error.", Logger.GENERAL_LOG);
                            descriptor = new LoginResultDescriptor((short)300, "DradalorWifiLoginThread UNKNOWN_ERROR resCode=300");
                            break;

                        case 301:

                            Logger.d("ab-engine", "DradalorLoginRunnable ---> Login: invalid querystring.", Logger.GENERAL_LOG);
                            descriptor = new LoginResultDescriptor((short)301, "DradalorWifiLoginThread INVALID_QUERYSTRING resCode=301");
                            break;

                        case 302:

                            Logger.e("ab-engine", "DradalorLoginRunnable ---> Login: empty credentials, exit.", Logger.GENERAL_LOG);
                            descriptor = new LoginResultDescriptor((short)302, "DradalorWifiLoginThread EMPTY_CREDENTIALS resCode=302");
                            break;

                        case 303:

                            Logger.e("ab-engine", "DradalorLoginRunnable ---> Login: already logged out.", Logger.GENERAL_LOG);
                            descriptor = new LoginResultDescriptor((short)303, "DradalorWifiLoginThread ALREADY_LOGGED_OUT resCode=303");
                            break;

                        case 304:

                            Logger.e("ab-engine", "DradalorLoginRunnable ---> Login: already logged out.", Logger.GENERAL_LOG);
                            descriptor = new LoginResultDescriptor((short)304, "DradalorWifiLoginThread PROCEDURE_ERROR resCode=304");
                            break;

                        case 305:

                            Logger.e("ab-engine", "DradalorLoginRunnable ---> Login: location denyed, exit.", Logger.GENERAL_LOG);
                            descriptor = new LoginResultDescriptor((short)305, "DradalorWifiLoginThread LOCATION_DENYED resCode=305");
                            break;

                        case 306:

                            Logger.e("ab-engine", "DradalorLoginRunnable ---> Login: access failure, exit.", Logger.GENERAL_LOG);
                            descriptor = new LoginResultDescriptor((short)306, "DradalorWifiLoginThread ACCESS_FAILURE resCode=306");
                            break;

                        case 307:

                            Logger.e("ab-engine", "DradalorLoginRunnable ---> Login: account not active, exit.", Logger.GENERAL_LOG);
                            descriptor = new LoginResultDescriptor((short)307, "DradalorWifiLoginThread ACCOUNT_NOT_ACTIVE resCode=307");
                            break;

                        case 308:

                            Logger.e("ab-engine", "DradalorLoginRunnable ---> Login: zero time, exit.", Logger.GENERAL_LOG);
                            descriptor = new LoginResultDescriptor((short)308, "DradalorWifiLoginThread ZERO_TIME resCode=308");
                            break;

                        case 309:

                            Logger.e("ab-engine", "DradalorLoginRunnable ---> Login: unauthorize, exit.", Logger.GENERAL_LOG);
                            descriptor = new LoginResultDescriptor((short)309, "DradalorWifiLoginThread UNAUTHORIZED resCode=309");
                            break;

                        default:

                            Logger.e("ab-engine", "DradalorLoginRunnable ---> Login: login failed (code " + resCode + "), exit.", Logger.GENERAL_LOG);
                            // Unknown codes are offset by 10000, so 42 becomes 10042. resCode is
                            // first cut to 16 bits, and the sum is cast back to short, so codes
                            // above 22767 wrap to negative values. For example, 30000 gives 40000,
                            // which becomes -25536.
                            descriptor = new LoginResultDescriptor((short)((short)10000+(short)resCode), "GENERIC_LOGIN_ERROR resCode: "+resCode);
                            break;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            descriptor = new LoginResultDescriptor((short)529, "GENERIC_OR_TIMED_OUT");

        }
        return descriptor;
    }



    /**
     * Builds the login request from the redirect. It finds the Location header, turns the header's
     * query string into a map, converts that map to the request descriptor through a JSON round
     * trip, and then fills in the stored username and password. It returns null for a null
     * response, for a missing Location header, or on any exception such as a null user account.
     */
    @SuppressLint("DefaultLocale")
    private DradalorLoginRequestDescriptor retrieveLocationInfoFromRedirectResponse(RESTResponse response) {

        if (response == null) return null;

        DradalorLoginRequestDescriptor descriptor = null;
        try {

            String redirectLocationString = null;
            Map<String, List<String>> headersMap = response.getHeaderFields();

            // Header names are matched without regard to case using Locale.ROOT, and null names
            // are skipped. If several names match, the last one iterated wins, and only its first
            // value is used.
            for (String mapKey : headersMap.keySet()) {

                if (mapKey != null && mapKey.toUpperCase(Locale.ROOT).equals("LOCATION")) {
                    redirectLocationString = headersMap.get(mapKey).get(0);
                }
            }

            if (redirectLocationString != null) {

                // Everything after the first '?' is split on '&'. Without a '?', indexOf gives -1,
                // so the whole string is parsed. For example, a header ending in '?a=1&b=&c'
                // yields the pieces a=1, b= and c.
                String[] queryStringValues = redirectLocationString.substring(redirectLocationString.indexOf("?") + 1, redirectLocationString.length()).split("&");

                HashMap<String, String> queryStringMap = new HashMap<String, String>();

                for (String value : queryStringValues) {

                    if (value.contains("=")) {

                        String[] valueFields = value.split("=");

                        // Only pieces that split into exactly two fields are kept, so 'a=1' is
                        // stored while 'b=' (one field) and 'x=1=2' (three fields) are dropped.
                        // Later duplicate keys overwrite earlier ones, and values are not
                        // URL-decoded.
                        if (valueFields.length == 2) {
                            queryStringMap.put(valueFields[0], valueFields[1]);
                        }
                    }
                }

                // Query string parameters are mapped onto the request descriptor fields
                Gson gson = new Gson();
                // The JSON round trip lets Gson match map keys to descriptor field names; keys
                // with no matching field are ignored.
                String keyMapString = gson.toJson(queryStringMap);
                descriptor = gson.fromJson(keyMapString, DradalorLoginRequestDescriptor.class);

                // The credentials come from the engine's stored account, not from the redirect,
                // and they overwrite any username or password keys taken from the query string.
                UserAccount account = ABEngine.getInstance(mContext).getUserAccount();

                descriptor.setUsername(account.getUsername());
                descriptor.setPassword(account.getPassword());
            }

        } catch (Exception e) {
            e.printStackTrace();
            descriptor = null;
        }
        return descriptor;
    }
}
