// Stand-in for the Dropbox SDK (cloud drive played by a local folder): download progress callback.
package com.dropbox.client2;

public abstract class ProgressListener {
	public abstract void onProgress(long bytes, long total);

	public long progressInterval() {
		return 500;
	}
}
