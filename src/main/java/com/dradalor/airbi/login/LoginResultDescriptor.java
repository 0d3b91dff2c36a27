package com.dradalor.airbi.login;

/**
 * Outcome of one login attempt: the operator's result code and a message.
 */
public class LoginResultDescriptor {

    private short code;
    private String message;

    public LoginResultDescriptor(short code, String message) {
        this.code = code;
        this.message = message;
    }

    public short getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
