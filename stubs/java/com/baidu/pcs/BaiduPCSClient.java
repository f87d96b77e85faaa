// Stand-in for the Baidu PCS SDK, backed by a local folder that plays the cloud drive: the folder is
// the system property "cloud.drive.dir" (default java.io.tmpdir/clouddrive) and PCS paths such as
// "/apps/..." map to files under it; capacity is "cloud.drive.quota" bytes (default 2 GiB), used =
// sum of file sizes.
package com.baidu.pcs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Pattern;

public class BaiduPCSClient {
	private static final int ERROR_NOT_EXIST = 31066;

	private final File root = new File(System.getProperty("cloud.drive.dir",
			new File(System.getProperty("java.io.tmpdir"), "clouddrive").getPath()));

	public void setAccessToken(String token) {
	}

	public BaiduPCSActionInfo.PCSQuotaResponse quota() {
		BaiduPCSActionInfo.PCSQuotaResponse r = new BaiduPCSActionInfo.PCSQuotaResponse();
		r.total = Long.getLong("cloud.drive.quota", 2L << 30);
		r.used = usedBytes(root);
		return r;
	}

	/** Lists a folder, ordered by "name", "time" or "size", "asc" or "desc". */
	public BaiduPCSActionInfo.PCSListInfoResponse list(String path, String by, final String order) {
		BaiduPCSActionInfo.PCSListInfoResponse r = new BaiduPCSActionInfo.PCSListInfoResponse();
		File dir = new File(root, path);
		String[] names = dir.list();
		if (names == null) {
			notExist(r.status);
			return r;
		}
		r.list = new ArrayList<BaiduPCSActionInfo.PCSCommonFileInfo>();
		for (String name : names) {
			r.list.add(info(new File(dir, name), trim(path) + "/" + name));
		}
		final int key = "time".equals(by) ? 1 : "size".equals(by) ? 2 : 0;
		Collections.sort(r.list, new Comparator<BaiduPCSActionInfo.PCSCommonFileInfo>() {
			public int compare(BaiduPCSActionInfo.PCSCommonFileInfo a, BaiduPCSActionInfo.PCSCommonFileInfo b) {
				int c = key == 1 ? Long.compare(a.cTime, b.cTime) : key == 2 ? Long.compare(a.size, b.size) : a.path.compareTo(b.path);
				return "desc".equals(order) ? -c : c;
			}
		});
		return r;
	}

	/** Finds the files and folders right in path whose name matches key ("*" matches any text); the app
	 *  asks for no recursive search. */
	public BaiduPCSActionInfo.PCSListInfoResponse search(String path, String key, boolean recursive) {
		BaiduPCSActionInfo.PCSListInfoResponse r = new BaiduPCSActionInfo.PCSListInfoResponse();
		File dir = new File(root, path);
		if (!dir.isDirectory()) {
			notExist(r.status);
			return r;
		}
		StringBuilder regex = new StringBuilder(".*");
		for (String part : key.split("\\*", -1)) {
			regex.append(Pattern.quote(part)).append(".*");
		}
		r.list = new ArrayList<BaiduPCSActionInfo.PCSCommonFileInfo>();
		Pattern pattern = Pattern.compile(regex.toString(), Pattern.DOTALL);
		for (String name : dir.list()) {
			if (pattern.matcher(name).matches()) {
				r.list.add(info(new File(dir, name), trim(path) + "/" + name));
			}
		}
		return r;
	}

	/** The image at path scaled to fit within width x height. */
	public BaiduPCSActionInfo.PCSThumbnailResponse thumbnail(String path, int quality, int width, int height) {
		BaiduPCSActionInfo.PCSThumbnailResponse r = new BaiduPCSActionInfo.PCSThumbnailResponse();
		File f = new File(root, path);
		if (!f.isFile()) {
			notExist(r.status);
			return r;
		}
		Bitmap b = BitmapFactory.decodeFile(f.getPath());
		if (b == null) {
			r.status.errorCode = -1;
			r.status.message = "not an image";
			return r;
		}
		float scale = Math.min(1f, Math.min((float) width / b.getWidth(), (float) height / b.getHeight()));
		if (scale < 1f) {
			b = Bitmap.createScaledBitmap(b, Math.max(1, Math.round(b.getWidth() * scale)),
					Math.max(1, Math.round(b.getHeight() * scale)), true);
		}
		r.bitmap = b;
		return r;
	}

	public BaiduPCSActionInfo.PCSSimplefiedResponse downloadFile(String source, String target,
			BaiduPCSStatusListener listener) {
		BaiduPCSActionInfo.PCSSimplefiedResponse r = new BaiduPCSActionInfo.PCSSimplefiedResponse();
		File f = new File(root, source);
		if (!f.isFile()) {
			notExist(r);
			return r;
		}
		long total = f.length(), done = 0, last = 0;
		byte[] buf = new byte[8192];
		try {
			InputStream in = new FileInputStream(f);
			OutputStream os = new FileOutputStream(target);
			try {
				for (int n; (n = in.read(buf)) > 0;) {
					os.write(buf, 0, n);
					done += n;
					if (listener != null && (done == total || System.currentTimeMillis() - last >= listener.progressInterval())) {
						last = System.currentTimeMillis();
						listener.onProgress(done, total);
					}
				}
			} finally {
				in.close();
				os.close();
			}
		} catch (IOException e) {
			r.errorCode = -1;
			r.message = e.toString();
			return r;
		}
		r.message = "success";
		return r;
	}

	private static void notExist(BaiduPCSActionInfo.PCSSimplefiedResponse status) {
		status.errorCode = ERROR_NOT_EXIST;
		status.message = "file does not exist";
	}

	private static String trim(String path) {
		while (path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		return path;
	}

	private static BaiduPCSActionInfo.PCSCommonFileInfo info(File f, String path) {
		BaiduPCSActionInfo.PCSCommonFileInfo i = new BaiduPCSActionInfo.PCSCommonFileInfo();
		i.path = path;
		i.cTime = f.lastModified() / 1000;
		i.size = f.isDirectory() ? 0 : f.length();
		return i;
	}

	private static long usedBytes(File f) {
		File[] children = f.listFiles();
		if (children == null) {
			return f.isFile() ? f.length() : 0;
		}
		long sum = 0;
		for (File c : children) {
			sum += usedBytes(c);
		}
		return sum;
	}
}
