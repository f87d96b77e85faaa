// Stand-in for the Dropbox SDK, backed by a local folder that plays the cloud drive: the folder is
// the system property "cloud.drive.dir" (default java.io.tmpdir/clouddrive) and APP_FOLDER paths
// map to files under it; capacity is "cloud.drive.quota" bytes (default 2 GiB), used = sum of file sizes.
package com.dropbox.client2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.Session;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DropboxAPI<SESS_T extends Session> {
	public static class Account {
		public long quota;
		public long quotaNormal;
	}

	public static class Entry {
		public long bytes;
		/** RFC 1123 date, e.g. "Sat, 12 Oct 2013 06:35:22 +0000". */
		public String modified;
		public String path;
		/** Children of a folder listed by metadata; null for files. */
		public List<Entry> contents;
	}

	public static class DropboxFileInfo {
		private final long fileSize;

		DropboxFileInfo(long fileSize) {
			this.fileSize = fileSize;
		}

		public long getFileSize() {
			return fileSize;
		}
	}

	public enum ThumbSize {
		BESTFIT_640x480(640, 480);

		final int width;
		final int height;

		ThumbSize(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}

	public enum ThumbFormat {
		JPEG
	}

	private final File root = new File(System.getProperty("cloud.drive.dir",
			new File(System.getProperty("java.io.tmpdir"), "clouddrive").getPath()));

	public DropboxAPI(SESS_T session) {
	}

	public Account accountInfo() throws DropboxException {
		Account a = new Account();
		a.quota = Long.getLong("cloud.drive.quota", 2L << 30);
		a.quotaNormal = usedBytes(root);
		return a;
	}

	public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev) throws DropboxException {
		File f = existing(path);
		Entry e = entry(f, trim(path));
		if (list && f.isDirectory()) {
			e.contents = new ArrayList<Entry>();
			String[] names = f.list();
			Arrays.sort(names);
			for (int i = 0; i < names.length && i < fileLimit; i++) {
				e.contents.add(entry(new File(f, names[i]), e.path + "/" + names[i]));
			}
		}
		return e;
	}

	public List<Entry> search(String path, String query, int fileLimit, boolean includeDeleted) throws DropboxException {
		List<Entry> found = new ArrayList<Entry>();
		search(existing(path), trim(path), query.toLowerCase(Locale.US), fileLimit > 0 ? fileLimit : 1000, found);
		return found;
	}

	public DropboxFileInfo getThumbnail(String path, OutputStream os, ThumbSize size, ThumbFormat format,
			ProgressListener listener) throws DropboxException {
		Bitmap b = BitmapFactory.decodeFile(existing(path).getPath());
		if (b == null) {
			throw new DropboxException("415 Unsupported Media Type: " + path);
		}
		float scale = Math.min(1f, Math.min((float) size.width / b.getWidth(), (float) size.height / b.getHeight()));
		if (scale < 1f) {
			b = Bitmap.createScaledBitmap(b, Math.max(1, Math.round(b.getWidth() * scale)),
					Math.max(1, Math.round(b.getHeight() * scale)), true);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
		try {
			bytes.writeTo(os);
		} catch (IOException e) {
			throw new DropboxException(e.toString());
		}
		return new DropboxFileInfo(bytes.size());
	}

	public DropboxFileInfo getFile(String path, String rev, OutputStream os, ProgressListener listener)
			throws DropboxException {
		File f = existing(path);
		if (f.isDirectory()) {
			throw new DropboxException("404 Not Found: " + path);
		}
		long total = f.length(), done = 0, last = 0;
		byte[] buf = new byte[8192];
		try {
			InputStream in = new FileInputStream(f);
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
			}
		} catch (IOException e) {
			throw new DropboxException(e.toString());
		}
		return new DropboxFileInfo(total);
	}

	private File existing(String path) throws DropboxException {
		File f = new File(root, path);
		if (!f.exists()) {
			throw new DropboxException("404 Not Found: " + path);
		}
		return f;
	}

	private static String trim(String path) {
		while (path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		return path;
	}

	private static Entry entry(File f, String path) {
		Entry e = new Entry();
		e.path = path.length() == 0 ? "/" : path;
		e.bytes = f.isDirectory() ? 0 : f.length();
		SimpleDateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
		df.setTimeZone(TimeZone.getTimeZone("GMT"));
		e.modified = df.format(new Date(f.lastModified()));
		return e;
	}

	private static void search(File dir, String path, String query, int limit, List<Entry> found) {
		String[] names = dir.list();
		if (names == null) {
			return;
		}
		Arrays.sort(names);
		for (String name : names) {
			File f = new File(dir, name);
			if (found.size() < limit && name.toLowerCase(Locale.US).contains(query)) {
				found.add(entry(f, path + "/" + name));
			}
			search(f, path + "/" + name, query, limit, found);
		}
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
