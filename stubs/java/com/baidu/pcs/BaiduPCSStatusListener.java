// Stand-in for the Baidu PCS SDK (cloud drive played by a local folder): download progress callback.
package com.baidu.pcs;

public interface BaiduPCSStatusListener {
	void onProgress(long bytes, long total);

	long progressInterval();
}
