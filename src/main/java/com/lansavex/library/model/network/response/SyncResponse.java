/*
 * Collects the outcome of a multi-file sync. addError records one message per file kind in a map,
 * and the boolean flags record which files were accepted. isValidResponse and getMessageLocalized
 * both read that map. A response counts as valid only when the base checks pass and no error has
 * been recorded; once any error is added, the error text replaces the base message in
 * getMessageLocalized.
 */
package com.lansavex.library.model.network.response;

import com.lansavex.library.model.network.BaseResponse;
import com.lansavex.library.utils.LocaleManager;

import java.util.HashMap;
import java.util.Locale;

public class SyncResponse extends BaseResponse {

    /**
     * Created lazily by the first addError, so it stays null while nothing has failed.
     */
    private HashMap<ErrorType, String> errors;

    public static enum ErrorType {
        ERROR_CONFIG_FILE,
        ERROR_ACCOMODATIONS_FILE,
        ERROR_POIS_FILE,
        ERROR_HIGHLIGHTS_FILE,
        ERROR_ITINERARIES_FILE,
        ERROR_GENERIC,
        ERROR_DRADALOR_FILE
    }

    public void addError(ErrorType type, Throwable e) {
        // A null throwable is ignored. Otherwise the inherited locale field is refreshed from the
        // app setting and the message is stored for this type. A second error of the same type
        // replaces the first, and a null message is stored as the text null.
        if (e != null) {
            e.printStackTrace();
            if (errors == null) {
                errors = new HashMap<>();
            }

            locale = LocaleManager.getInstance().getAppLocale();


            Locale l = LocaleManager.getInstance().stringToLocale(locale);

            errors.put(type, String.format(l, "%s", e.getMessage()));
        }
    }

    public String getError(ErrorType type) {
        String retunValue = null;
        if (errors != null && errors.containsKey(type)) {
            retunValue = errors.get(type);
        }
        return retunValue;
    }

    @Override
    public String getMessageLocalized() {
        String s;
        if (errors != null && errors.size() > 0) {
            // All stored messages joined in list form, such as [timeout, bad json]; the order
            // follows HashMap iteration, not insertion.
            s = errors.values().toString();
        } else if (message != null && locale != null) {
            Locale l = LocaleManager.getInstance().stringToLocale(locale);
            s = String.format(l, "%s", message);
        } else {
            s = null;
        }
        return s;
    }


    @Override
    public boolean isValidResponse() {
        boolean isValid = super.isValidResponse();
        if (isValid) {
            isValid = errors == null;
            if (!isValid) {
                isValid = errors.size() == 0;
            }
        }
        return isValid;
    }

    /**
     * Package-private, and false until a setter marks that file as valid.
     */
    boolean accomodationsValid;
    boolean poisValid;
    boolean highlightsValid;
    boolean itinerariesValid;
    boolean configValid;
    boolean dradalorValid;


    public boolean isAccomodationsValid() {
        return accomodationsValid;
    }

    public void setAccomodationsValid(boolean accomodationsValid) {
        this.accomodationsValid = accomodationsValid;
    }

    public boolean isPoisValid() {
        return poisValid;
    }

    public void setPoisValid(boolean poisValid) {
        this.poisValid = poisValid;
    }

    public boolean isHighlightsValid() {
        return highlightsValid;
    }

    public void setHighlightsValid(boolean highlightsValid) {
        this.highlightsValid = highlightsValid;
    }

    public boolean isItinerariesValid() {
        return itinerariesValid;
    }

    public void setItinerariesValid(boolean itinerariesValid) {
        this.itinerariesValid = itinerariesValid;
    }

    public boolean isConfigValid() {
        return configValid;
    }

    public void setConfigValid(boolean configValid) {
        this.configValid = configValid;
    }

    public boolean isDradalorValid() {
        return dradalorValid;
    }

    public void setDradalorValid(boolean dradalorValid) {
        this.dradalorValid = dradalorValid;
    }

}
