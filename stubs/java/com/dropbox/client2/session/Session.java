// Stand-in for the Dropbox SDK (cloud drive played by a local folder): the session type and its access type.
package com.dropbox.client2.session;

public interface Session {
	/** APP_FOLDER: paths are relative to the app's folder, here the cloud drive folder itself. */
	enum AccessType {
		APP_FOLDER
	}
}
