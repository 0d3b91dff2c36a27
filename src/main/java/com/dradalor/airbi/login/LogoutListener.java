/*
 * Callbacks of a logout run: its start, then success or an error.
 */
package com.dradalor.airbi.login;

public interface LogoutListener {

    public void onProcedureStarted();
    public void onLogoutSuccess();
    public void onLogoutError();

}
