package my.fun.cam.account_wiseye;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import com.example.androidalarmtarget_account.MQTTService;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * What the phone does for the app under Robolectric: the server settings point at this machine (as a
 * user sets them in the server settings), external storage is mounted, background data is on, and a bound service is created
 * and hands its binder over.
 */
public final class AppHost {
    static final String[] SERVER_KEYS = {"ns_server_ip", "account_server_ip", "account_server_ip2", "server_ip",
            "message_server_ip1", "message_server_ip2", "alarm_serverip", "update_server_ip", "push_server_ip",
            "push_server_ip2", "cloud_server_ip", "turn_server_ip1", "turn_server_ip2", "p2p_plat_server_ip1",
            "p2p_plat_server_ip2"};

    private static Path sdcard;

    /**
     * One SD card for the whole run, as on a phone: the app keeps paths under it in static fields, which
     * outlive Robolectric's folder of one test. The app's folder on it is made as ValtaBexApplication does.
     */
    private static Path sdcard() {
        try {
            if (sdcard == null) {
                Files.createDirectories(Paths.get("target"));
                sdcard = Files.createTempDirectory(Paths.get("target").toAbsolutePath(), "sdcard");
            }
            return sdcard;
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    public static Application prepare() {
        Application app = RuntimeEnvironment.getApplication();
        android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app).edit();
        for (String key : SERVER_KEYS) {
            editor.putString(key, "127.0.0.1");
        }
        editor.commit();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(sdcard());
        new File(ValtaBexApplication.getSDcardPath(), "account_wiseye_").mkdirs();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setBackgroundDataSetting(true);
        Intent bind = new Intent(app, MQTTService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, MQTTService.class),
                Robolectric.buildService(MQTTService.class, bind).create().get().onBind(bind));
        return app;
    }
}
