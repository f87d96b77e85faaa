package my.fun.cam.account_wiseye;

/**
 * Holds whether the login screen is bound to MQTTService, so a new login screen unbinds and stops
 * the old binding first.
 */
public class MessagePushServiceReceiver {
	public static boolean mIsBound = false;
}
