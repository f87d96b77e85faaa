// Stand-in for the Dropbox SDK (cloud drive played by a local folder): the app key pair.
package com.dropbox.client2.session;

public class AppKeyPair {
	public final String key;
	public final String secret;

	public AppKeyPair(String key, String secret) {
		this.key = key;
		this.secret = secret;
	}
}
