// Stand-in for the Baidu PCS SDK (cloud drive played by a local folder): the result types CloudStorageManager reads.
package com.baidu.pcs;

import android.graphics.Bitmap;

import java.util.List;

public class BaiduPCSActionInfo {
	/** errorCode 0 is success; 31066 means the file does not exist. */
	public static class PCSSimplefiedResponse {
		public int errorCode;
		public String message;
	}

	public static class PCSQuotaResponse {
		public PCSSimplefiedResponse status = new PCSSimplefiedResponse();
		public long total;
		public long used;
	}

	public static class PCSCommonFileInfo {
		public String path;
		/** Seconds since 1970. */
		public long cTime;
		public long size;
	}

	public static class PCSListInfoResponse {
		public PCSSimplefiedResponse status = new PCSSimplefiedResponse();
		/** null on error. */
		public List<PCSCommonFileInfo> list;
	}

	public static class PCSThumbnailResponse {
		public PCSSimplefiedResponse status = new PCSSimplefiedResponse();
		public Bitmap bitmap;
	}
}
