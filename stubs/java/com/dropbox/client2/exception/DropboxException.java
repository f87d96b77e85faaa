// Stand-in for the Dropbox SDK (cloud drive played by a local folder): its checked exception; a
// missing path reads "404 Not Found" as the server's error did.
package com.dropbox.client2.exception;

public class DropboxException extends Exception {
	public DropboxException(String message) {
		super(message);
	}
}
