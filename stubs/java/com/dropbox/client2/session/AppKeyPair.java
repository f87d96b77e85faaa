// Stand-in for the Dropbox SDK (cloud drive played by a local folder): the app key pair.
package com.dropbox.client2.session;

public class AppKeyPair {
	public AppKeyPair(String key, String secret) {
	}
}
