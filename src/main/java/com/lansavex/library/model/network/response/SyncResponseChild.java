/*
 * Deprecated per-item sync response that binds name, uuid, latitude and longitude to public string
 * fields and records failures per sync step, with the same error-map, validity and message rules
 * as SyncResponse.
 */
package com.lansavex.library.model.network.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lansavex.library.model.network.BaseResponse;
import com.lansavex.library.utils.LocaleManager;

import java.util.HashMap;
import java.util.Locale;

/**
 * Response class for sync based call
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@Deprecated
public class SyncResponseChild extends BaseResponse{

    public static enum ErrorType {
        ERROR_INIT_DB_TEMP,
        ERROR_NO_PRODUCT,
        ERROR_GET_VERSIONS,
        ERROR_DOWNLOAD_FILE,
        ERROR_PARSING_FILE,
        ERROR_SQL_UPDATE,
        ERROR_SQL_DELETE
    }

    /**
     * Public fields are bound directly by Jackson under the JSON names given, which differ from
     * the field names for title and identifier.
     */
    @JsonProperty("name")
    public String title;

    @JsonProperty("uuid")
    public String identifier;

    @JsonProperty("latitude")
    public String latitude;

    @JsonProperty("longitude")
    public String longitude;

    private HashMap<ErrorType, String> errors;

    /**
     * Ignores null throwables; otherwise refreshes the inherited locale and keeps one message per
     * step type, the latest one winning.
     */
    public void addError(ErrorType type, Throwable e) {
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

    @Override
    public String getMessageLocalized() {
        String s;
        if (errors != null && errors.size() > 0) {
            s = errors.values().toString();
        } else if (message != null && locale != null) {
            Locale l = LocaleManager.getInstance().stringToLocale(locale);
            s = String.format(l, "%s", message);
        } else {
            s = null;
        }
        return s;
    }


    /**
     * Valid only when the base check passes and errors is null or empty; the map stays null until
     * the first addError.
     */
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

}
