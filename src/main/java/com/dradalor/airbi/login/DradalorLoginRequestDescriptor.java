package com.dradalor.airbi.login;

/**
 * Body of the login request. The field names are the query keys of the portal redirect, so the
 * redirect's parameters map onto them as they are.
 */
public class DradalorLoginRequestDescriptor {

    private String nasid;
    private String mac;
    private String ip;
    private String challenge;
    private String username;
    private String password;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
