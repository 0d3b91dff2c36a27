/* Stand-in for the Facebook SDK 3 (a sign-in service, not served here): a Graph API answer. */
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {

	JSONObject getInnerJSONObject();
}
