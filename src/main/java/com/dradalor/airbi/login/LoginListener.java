/*
 * Callbacks of a login run: its start, then success with the result code and attempt number, or an
 * error.
 */
package com.dradalor.airbi.login;

public interface LoginListener {

    public void onProcedureStarted();
    public void onLoginSuccess(short reason, int id);
    public void onLoginError(int code, String msg);

}
