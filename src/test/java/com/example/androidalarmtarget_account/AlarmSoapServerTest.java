package com.example.androidalarmtarget_account;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.ralnoria.usersysclient.UserSysClient;


import org.junit.Before;
import my.fun.cam.account_wiseye.UserFlow;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Rules of the stand-in SOAP AlarmPlatformRegister (stubs/server/src/AlarmSoap.java) through the
 * app's AlarmTargetManager: 0 done, -2 not / already registered, -1 user or password wrong; the
 * check answers -2 registered, 0 not. The servers must be running (stubs/start-servers.sh); accounts and cameras are made through the
 * User-Sys stand-in, whose captcha codes are read from target/servers/server.log.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlarmSoapServerTest {
	private static final String HOST = "127.0.0.1";
	private final long tag = System.nanoTime() % 1000000000L;
	private final String a = "sa" + tag + "@example.org", b = "sb" + tag + "@example.org";
	private final int cam = (int) (1000000000L + tag);
	private final AlarmTargetManager manager = new AlarmTargetManager();


	private static UserSysClient account(String mail, String pass) throws Exception {
		UserFlow.registerByEmail(mail, pass);
		UserSysClient c = new UserSysClient(HOST, HOST, null, null);
		assertEquals(0, c.RequestUserLogin2(mail, pass, "phone-" + mail).getResult());
		return c;
	}

	private AlarmTargetAndroid target(String user, String phone) {
		AlarmTargetAndroid t = new AlarmTargetAndroid();
		t.setGroupName("group-1");
		t.setCameraID(cam);
		t.setDeviceID(phone);
		t.setUserID(user);
		return t;
	}

	@Before
	public void accounts() throws Exception {
		manager.setServerIP(HOST);
		assertEquals(0, account(a, "pw-a").RequestAddDevice(Integer.toString(cam), "porch", "cam-key", 0));
		account(b, "pw-b");
	}

	@Test
	public void registrationsAreKeptPerPhone() {
		AlarmTargetAndroid t = target(a, "phone-1");
		assertEquals(-1, manager.AddAlarmTarget(t, "wrong"));
		assertEquals(0, manager.CheckAlarmTarget(t, "pw-a"));
		assertEquals(0, manager.AddAlarmTarget(t, "pw-a"));
		assertEquals(-2, manager.AddAlarmTarget(t, "pw-a"));
		assertEquals(-2, manager.CheckAlarmTarget(t, "pw-a"));
		assertEquals(0, manager.CheckAlarmTarget(target(a, "phone-2"), "pw-a"));
		assertEquals(0, manager.RemoveAlarmTarget(t, "pw-a"));
		assertEquals(-2, manager.RemoveAlarmTarget(t, "pw-a"));
	}

	@Test
	public void onlyUsersOfTheCameraRegister() {
		assertEquals(-1, manager.AddAlarmTarget(target(b, "phone-b"), "pw-b"));
		assertEquals(-1, manager.CheckAlarmTarget(target(b, "phone-b"), "pw-b"));
	}

	@Test
	public void adminSignsInTwoStepsWithTheCameraKey() {
		AlarmTargetAndroid t = target("admin", "phone-3");
		assertEquals(-1, manager.AddAlarmTarget(t, "guess"));
		assertEquals(0, manager.AddAlarmTarget(t, "cam-key"));
		assertEquals(-2, manager.CheckAlarmTarget(t, "cam-key"));
		assertEquals(-1, manager.RemoveAlarmTarget(t, "guess"));
		assertEquals(0, manager.RemoveAlarmTarget(t, "cam-key"));
		assertEquals(0, manager.CheckAlarmTarget(t, "cam-key"));
	}

	@Test
	public void thePhoneCanDropItsRegistrationsWithoutPassword() {
		assertEquals(0, manager.AddAlarmTarget(target(a, "phone-4"), "pw-a"));
		assertEquals(0, manager.RemoveAlarmTarget(target("skippassworduser", "phone-4"), "skippassword"));
		assertEquals(0, manager.CheckAlarmTarget(target(a, "phone-4"), "pw-a"));
		assertEquals(-2, manager.RemoveAlarmTarget(target("skippassworduser", "phone-4"), "skippassword"));
	}
}
