package my.fun.cam.account_wiseye;

import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * The file the update APK is downloaded to: account_wiseye_/(app name).apk on the external storage.
 */
public class FileUtil {
	public static File updateFile = null;

	public static void createFile(String app_name) {
		File updateDir = new File(ValtaBexApplication.getSDcardPath() + "/" + "account_wiseye_" + "/");
		updateFile = new File(updateDir, app_name + ".apk");
		if (!updateDir.exists())
			updateDir.mkdirs();
		if (!updateFile.exists()) {
			try {
				updateFile.createNewFile();
			} catch (IOException e) {
				Log.e("myu", "FileUtil createFile " + updateFile);
				e.printStackTrace();
			}
		}
	}
}
