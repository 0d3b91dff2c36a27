package com.dradalor.airbi.login;

/**
 * Answer of the login service: the result code and the URL that ends the session.
 */
public class DradalorLoginResponseDescriptor {

    private String code;
    private String logoutURL;

    public String getCode() {
        return code;
    }

    public String getLogoutURL() {
        return logoutURL;
    }
}
