/* Stand-in for the Facebook SDK 3 (a sign-in service, not served here): the signed-in user's profile. */
package com.facebook.model;

public interface GraphUser extends GraphObject {
}
