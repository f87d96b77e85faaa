package my.fun.cam.account_wiseye;

import android.content.Context;
import android.preference.PreferenceManager;

/** Points every server setting of the app at this machine, as a user would in the server settings. */
public final class LocalServers {
    static final String[] KEYS = {"ns_server_ip", "account_server_ip", "account_server_ip2", "server_ip",
            "message_server_ip1", "message_server_ip2", "alarm_serverip", "update_server_ip", "push_server_ip",
            "push_server_ip2", "cloud_server_ip", "turn_server_ip1", "turn_server_ip2", "p2p_plat_server_ip1",
            "p2p_plat_server_ip2"};

    public static void point(Context context) {
        android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        for (String key : KEYS) {
            editor.putString(key, "127.0.0.1");
        }
        editor.commit();
    }
}
