/*
 * Callback contract whose three hooks each receive the UserAccount that was created, retrieved or
 * updated.
 */
package com.dradalor.airbi;

import com.dradalor.airbi.descriptors.UserAccount;

public interface AccountManagementListener {

    public void onAccountCreated(UserAccount account);
    public void onAccountRetrieved(UserAccount account);
    public void onAccountUpdated(UserAccount account);

}
