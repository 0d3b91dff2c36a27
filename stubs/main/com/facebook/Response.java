/* Stand-in for the Facebook SDK 3 (a sign-in service, not served here): the answer to a Request. */
package com.facebook;

import com.facebook.model.GraphObject;

public final class Response {

	private final GraphObject graphObject;

	Response(GraphObject graphObject) {
		this.graphObject = graphObject;
	}

	/** Null when the request failed. */
	public GraphObject getGraphObject() {
		return graphObject;
	}
}
