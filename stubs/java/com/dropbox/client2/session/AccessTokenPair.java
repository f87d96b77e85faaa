// Stand-in for the Dropbox SDK (cloud drive played by a local folder): the access token pair.
package com.dropbox.client2.session;

public class AccessTokenPair {
	public AccessTokenPair(String key, String secret) {
	}
}
