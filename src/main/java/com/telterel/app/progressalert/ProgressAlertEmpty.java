/*
 * A ProgressAlert that does nothing on every call. getInstance always returns the one shared
 * instance, which the JVM creates in the holder class's initialiser the first time getInstance is
 * called.
 */
package com.telterel.app.progressalert;

public class ProgressAlertEmpty implements ProgressAlert {

    private ProgressAlertEmpty() {
    }

    public static ProgressAlertEmpty getInstance() {
        return Contenitore.instance;
    }

    @Override
    public void show(int contatore) {
        //not implemented
    }

    @Override
    public void dismiss(int contatore) {
        //not implemented
    }

    @Override
    public void updateMessage(String message) {
        //not implemented
    }

    private static class Contenitore {

        private static final ProgressAlertEmpty instance = new ProgressAlertEmpty();

    }

}
