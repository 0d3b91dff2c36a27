/* Stand-in for the Wikitude SDK's ImageUtil (not served here): tells local files from remote URLs. */
package com.wikitude.tools.image;

import java.net.URL;

public final class ImageUtil {

	private ImageUtil() {
	}

	/** True for file: URLs, which include the packaged assets (file:///android_asset/...). */
	public static boolean isLocalFile(URL url) {
		return "file".equals(url.getProtocol());
	}
}
