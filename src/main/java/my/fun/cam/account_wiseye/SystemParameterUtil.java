/*
 * Reads and writes application settings in the default SharedPreferences of the given Context
 * through static getters and setters, so every caller sees the same store. Getters return a fixed
 * default when a key has never been written, and numeric settings kept as text are parsed on each
 * read. Setters write through an Editor and call commit(), which persists synchronously before
 * returning. Several address setters ignore empty strings, and the two push-server setters also
 * copy their value into the matching message-server key, so those pairs change together.
 */
package my.fun.cam.account_wiseye;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class SystemParameterUtil {

    /**
     * Returns 1 when the key is unset. The stored text is parsed on every call, so a value that is
     * not a decimal integer makes Integer.parseInt throw NumberFormatException to the caller.
     */
    public static int getDownloadConrrencys(Context context) {
        String numStr = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("download_concurrencys", "1");
        return Integer.parseInt(numStr);
    }

    /**
     * Falls back to a fixed built-in host while SetNameServerAddress has not stored one.
     * checkVersion in the settings screen reads this to find a new update server.
     */
    public static String getNameServerAddress(Context context) {
        String numStr = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("ns_server_ip", "203.0.113.10");
        return numStr;
    }

    /**
     * Unlike the message and push setters, this stores the value even when it is empty.
     * getNameServerAddress then returns that empty string instead of its default.
     */
    public static void SetNameServerAddress(Context context, String server_ip) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ns_server_ip", server_ip);
        editor.commit();
    }

    /**
     * This and getAccountServerAddress2 read separate keys but share the same built-in default, so
     * both return one host until either is set.
     */
    public static String getAccountServerAddress(Context context) {
        String numStr = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("account_server_ip", "203.0.113.10");
        return numStr;
    }

    public static String getAccountServerAddress2(Context context) {
        String numStr = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("account_server_ip2", "203.0.113.10");
        return numStr;
    }

    /**
     * Shares its built-in default with the account-server getters; setServerIP writes the same
     * key.
     */
    public static String getServerIP(Context context) {
        String numStr = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("server_ip", "203.0.113.10");
        return numStr;
    }

    /**
     * An empty string leaves the stored value untouched, so this cannot clear the address. A null
     * argument throws NullPointerException at length() before the preferences are touched.
     * setPushServerIP also calls this.
     */
    public static void setMessageServerIP1(Context context,String server_ip) {
        if(server_ip.length() > 0) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("message_server_ip1", server_ip);
            editor.commit();
        }
    }

    /**
     * Defaults to an empty string, unlike the server getters above, so "" means no address has
     * been saved yet.
     */
    public static String getMessageServerIP1(Context context) {
        String numStr = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("message_server_ip1", "");
        return numStr;
    }

    /**
     * Same empty-string rule as setMessageServerIP1; setPushServerIP2 calls this with its own
     * value.
     */
    public static void setMessageServerIP2(Context context,String server_ip) {
        if(server_ip.length() > 0) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("message_server_ip2", server_ip);
            editor.commit();
        }
    }

    public static String getMessageServerIP2(Context context) {
        String numStr = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("message_server_ip2", "");
        return numStr;
    }

    /**
     * Writes unconditionally, including empty strings.
     */
    public static void setServerIP(Context context,String server_ip) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("server_ip", server_ip);
        editor.commit();
    }

    public static void setAccountServerIP(Context context, String server_ip) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("account_server_ip", server_ip);
        editor.commit();
    }

    public static void setAccountServerIP2(Context context, String server_ip) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("account_server_ip2", server_ip);
        editor.commit();
    }

    /**
     * Returns false without reading the Context or any stored key.
     */
    public static boolean isDisplay3GSignal(Context context) {
        return false;
    }

    /**
     * True unless a false value has been stored under display_media_rate.
     */
    public static boolean isDisplayMediaRate(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("display_media_rate", true);
    }

    /**
     * Only the stored text "0" selects png. Any other value, including the empty default of an
     * unset key, gives jpg; for example "1" gives "jpg". The raw value is logged on every call.
     */
    public static String getSnapFormat(Context context) {
        String format = PreferenceManager.getDefaultSharedPreferences(context).getString("snap_format", "");
        Log.i("snap", "snap format : " + format);
        if (format.equals("0")) {
            return "png";
        }
        return "jpg";
    }

    /**
     * Same mapping as getSnapFormat: "0" gives H264, and anything else or an unset key gives H263.
     */
    public static String getRecordFormat(Context context) {
        String format = PreferenceManager.getDefaultSharedPreferences(context).getString("record_format", "");
        if (format.equals("0")) {
            return "H264";
        }
        return "H263";
    }

    /**
     * Kept as text with default "120" and parsed on each call, so a non-numeric stored value
     * throws NumberFormatException.
     */
    public static int getRecordTime(Context context) {
        String timeStr = PreferenceManager.getDefaultSharedPreferences(context).getString("record_time", "120");
        Log.i("pref", "pref record_time : " + timeStr);
        return Integer.parseInt(timeStr);
    }

    /**
     * Defaults to true until setDisplaySettingDialog stores false.
     */
    public static boolean isDisplaySettingDialog(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("display_setting_dialog", true);
    }

    public static void setDisplaySettingDialog(Context context, boolean TorF) {
        SharedPreferences.Editor mEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        mEditor.putBoolean("display_setting_dialog", TorF);
        mEditor.commit();
    }

    /**
     * Defaults to false, so automatic login stays off until setAutoLogin(true) is committed.
     */
    public static boolean isAutoLogin(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("auto_login", false);
    }

    public static void setAutoLogin(Context context, boolean TorF) {
        SharedPreferences.Editor mEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        mEditor.putBoolean("auto_login", TorF);
        mEditor.commit();
    }

    /**
     * Defaults to true; setP2P logs each change before committing it.
     */
    public static boolean isP2P(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("P2P", true);
    }

    public static void setP2P(Context context, boolean TorF) {
        Log.e("myu", "setP2P "+TorF);
        SharedPreferences.Editor mEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        mEditor.putBoolean("P2P", TorF);
        mEditor.commit();
    }

    /**
     * This and the sound and vibration checks below all default to true when unset, and this class
     * has no setter for their keys.
     */
    public static boolean isReceiveWarningInfo(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("inform_warning", true);
    }

    public static boolean isHomeWarningSound(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("warning_sound", true);
    }

    public static boolean isHomeWarningVibrate(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("warning_vibrate", true);
    }

    /**
     * Empty string when unset; setAlarmServerIP stores any value, including an empty one.
     */
    public static String getAlarmServerIP(Context context){
    	String alarmserverip=PreferenceManager.getDefaultSharedPreferences(context).getString("alarm_serverip", "");
    	return alarmserverip;
    }
    
    public static void setAlarmServerIP(Context context, String server_ip){   
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
    	editor.putString("alarm_serverip", server_ip);
        editor.commit();
    }
    
    /**
     * Empty when unset. When a request to this address fails, checkVersion asks the name server
     * for a new one and stores it through setUpdateServerIP.
     */
    public static String getUpdateServerIP(Context context){
    	String alarmserverip=PreferenceManager.getDefaultSharedPreferences(context).getString("update_server_ip", "");
    	return alarmserverip;
    }

    public static void setUpdateServerIP(Context context, String server_ip){
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
    	editor.putString("update_server_ip", server_ip);
        editor.commit();
    }
    
    /**
     * push_server_ip and push_server_ip2 default to empty; their setters also fill the
     * message-server keys.
     */
    public static String getPushServerIP(Context context){
    	String alarmserverip=PreferenceManager.getDefaultSharedPreferences(context).getString("push_server_ip", "");
    	return alarmserverip;
    }
    
    public static String getPushServerIP2(Context context){
    	String alarmserverip=PreferenceManager.getDefaultSharedPreferences(context).getString("push_server_ip2", "");
    	return alarmserverip;
    }

    /**
     * Empty input writes nothing. Otherwise push_server_ip is committed first, then
     * setMessageServerIP1 stores the same value in a second commit, so the two keys agree
     * afterwards.
     */
    public static void setPushServerIP(Context context, String server_ip){
    	if(server_ip.length() > 0) {
    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    		SharedPreferences.Editor editor = prefs.edit();
    		editor.putString("push_server_ip", server_ip);
    		editor.commit();

			SystemParameterUtil.setMessageServerIP1(context, server_ip);
    	}
    }

    /**
     * Mirrors setPushServerIP for the second pair: push_server_ip2 first, then message_server_ip2.
     */
    public static void setPushServerIP2(Context context, String server_ip){
    	if(server_ip.length() > 0) {
    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    		SharedPreferences.Editor editor = prefs.edit();
    		editor.putString("push_server_ip2", server_ip);
    		editor.commit();

			SystemParameterUtil.setMessageServerIP2(context, server_ip);
    	}
    }
    
    public static String getCloudServerIP(Context context){
    	String alarmserverip=PreferenceManager.getDefaultSharedPreferences(context).getString("cloud_server_ip", "");
    	return alarmserverip;
    }

    /**
     * The preferences are fetched before the check, but an empty string commits nothing, so a
     * saved cloud address cannot be cleared here.
     */
    public static void setCloudServerIP(Context context, String server_ip){
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	if(server_ip.length() > 0) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("cloud_server_ip", server_ip);
			editor.commit();
		}
    }

    /**
     * Both addresses go into one Editor and one commit, so they are persisted together rather than
     * one at a time.
     */
    public static void setTurnServerIP(Context context, String server_ip1, String server_ip2){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("turn_server_ip1", server_ip1);
		editor.putString("turn_server_ip2", server_ip2);
		editor.commit();
    }

	/**
	 * Builds a new two-element array on each call. Index 0 comes from turn_server_ip1 and index 1
	 * from turn_server_ip2, each with its own default when unset.
	 */
	public static String[] getTurnServerIP(Context context){
		String[] re = new String[2];
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		re[0] = prefs.getString("turn_server_ip1", "203.0.113.20");
		re[1] = prefs.getString("turn_server_ip2", "stun.counterpath.net");
		return re;
	}

	/**
	 * Same layout as getTurnServerIP, read from the two P2P platform keys that setP2PPlatformIP
	 * writes.
	 */
	public static String[] getP2PPlatformIP(Context context){
		String[] re = new String[2];
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		re[0] = prefs.getString("p2p_plat_server_ip1", "203.0.113.30");
		re[1] = prefs.getString("p2p_plat_server_ip2", "203.0.113.31");
		return re;
	}

	/**
	 * Uses only server_ip[0] and server_ip[1], ignoring extra elements. An array shorter than two
	 * throws ArrayIndexOutOfBoundsException before commit, so nothing is saved.
	 */
	public static void setP2PPlatformIP(Context context, String[] server_ip){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("p2p_plat_server_ip1", server_ip[0]);
		editor.putString("p2p_plat_server_ip2", server_ip[1]);
		editor.commit();
	}
    
    /**
     * Defaults to true; SetStartAlarmCenterService logs and commits changes.
     */
    public static boolean isStartAlarmCenterService(Context context){
    	return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("start_alarm_center_service", true);
    }
    
    public static void SetStartAlarmCenterService(Context context,boolean isSet){
    	Log.e("myu", "SetStartAlarmCenterService "+isSet);
    	SharedPreferences.Editor mEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        mEditor.putBoolean("start_alarm_center_service", isSet);
        mEditor.commit();
    }
    
    /**
     * Returns true without reading any stored key.
     */
    public static boolean isConnectAlarmCenter(Context context){
    	return true;
    }
    
    /**
     * Defaults to true when the key has never been written.
     */
    public static boolean isBindPhoneForAlarmCenter(Context context){
    	boolean bl=PreferenceManager.getDefaultSharedPreferences(context).getBoolean("bind_unbinde_phone", true);
    	return bl;
    }

    public static void  SetFirstUse(Context context,boolean isFirstUse){
    	SharedPreferences.Editor mEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        mEditor.putBoolean("is_first_use", isFirstUse);
        mEditor.commit();
    }
    
    /**
     * True until SetFirstUse(false) is committed.
     */
    public static boolean isFirstUse(Context context){
    	return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_first_use", true);
    }

    /**
     * Returns -1 when no group ID has been saved, so callers can tell an unset value from a stored
     * one as long as -1 is never stored.
     */
    public static long getCameraGroupID(Context context){
    	long groupID=PreferenceManager.getDefaultSharedPreferences(context).getLong("camera_group_id", -1);
    	return groupID;
    }
    
    public static void setCameraGroupID(Context context, long cameraGroupID){
    	SharedPreferences.Editor mEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        mEditor.putLong("camera_group_id", cameraGroupID);
        mEditor.commit();
    }
}
