/*
 * Holds one account's credentials, owner and unique code, plus an optional string-to-string map of
 * extra data. The map starts null with the no-argument constructor and empty with the
 * four-argument one. The five-argument constructor uses the caller's own map instance, and
 * addPayloadElement creates the map when it is needed.
 */
package com.dradalor.airbi.descriptors;

import java.util.HashMap;

public class UserAccount {

    private String username = null;
    private String password = null;
    private String accountOwner = null;
    private String unique_code = null;

    /**
     * May be null; the getter returns this same instance, so callers must handle null, and any
     * edits they make change this account.
     */
    private HashMap<String, String> additional_info = null;

    public UserAccount() {
    }

    public UserAccount(String username, String password, String accountOwner, String uniqueCode) {
        this.username = username;
        this.password = password;
        this.accountOwner = accountOwner;
        this.unique_code = uniqueCode;
        this.additional_info = new HashMap<>();
    }

    public UserAccount(String username, String password, String accountOwner, String uniqueCode, HashMap<String, String> addInfo) {
        this.username = username;
        this.password = password;
        this.accountOwner = accountOwner;
        this.unique_code = uniqueCode;
        // Stores the given map reference without copying it, so later changes by the caller show
        // up here; a null argument leaves the map null.
        this.additional_info = addInfo;
    }

    public void addPayloadElement(String key, String value){
        if(this.additional_info == null) {
            this.additional_info = new HashMap<>();
        }
        this.additional_info.put(key, value);
    }

    /**
     * Returns null both when no map exists and when the key is absent.
     */
    public String removePayloadWithKey(String key){
        if(this.additional_info == null) {
           return null;
        }
        return this.additional_info.remove(key);
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAccountOwner() {
        return accountOwner;
    }

    public void setAccountOwner(String accountOwner) {
        this.accountOwner = accountOwner;
    }

    public String getUnique_code() {
        return unique_code;
    }

    public void setUnique_code(String unique_code) {
        this.unique_code = unique_code;
    }

    public HashMap<String, String> getAdditional_info() {
        return additional_info;
    }

    public void setAdditional_info(HashMap<String, String> additional_info) {
        this.additional_info = additional_info;
    }

}
