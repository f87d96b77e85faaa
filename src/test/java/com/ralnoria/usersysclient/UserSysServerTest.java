package com.ralnoria.usersysclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;

import com.ralnoria.pushsys.AccessNodeClient2;
import com.ralnoria.pushsys.NioEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import my.fun.cam.account_wiseye.UserFlow;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Rules of the stand-in User-Sys (stubs/server/src/UserSys.java) and push access node, through the
 * app's own clients. The servers must be running (stubs/start-servers.sh); the captcha and SMS codes
 * the server prints are read from its log, target/servers/server.log.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserSysServerTest {
	private static final String HOST = "127.0.0.1";
	private final String tag = Long.toString(System.nanoTime() % 1000000000L);


	private static UserSysClient register(String mail, String pass) throws Exception {
		UserSysClient c = new UserSysClient(HOST, HOST, null, null);
		Bitmap captcha = c.RequestValidatePic4Register();
		assertTrue(captcha != null && captcha.getWidth() > 0);
		UserRegisterInfo info = new UserRegisterInfo();
		info.setUserID(mail);
		info.setUserPasswd(pass);
		info.setValidateCode4Email("x" + UserFlow.captcha(c, "1"));
		assertEquals(ERROR_CODE.WrongValidateCode, c.RequestRegister4Email(info));
		info.setValidateCode4Email(UserFlow.captcha(c, "1"));
		assertEquals(0, c.RequestRegister4Email(info));
		return c;
	}

	private static UserSysClient login(String user, String pass) throws Exception {
		UserSysClient c = new UserSysClient(HOST, HOST, null, null);
		assertEquals(0, c.RequestUserLogin2(user, pass, "phone-" + user).getResult());
		return c;
	}

	private boolean listed(UserSysClient c, String dev, int opType) {
		assertEquals(0, c.RequestGetDevList(-1));
		for (DeviceDiscriptor d : c.GetDevList()) {
			if (d.getDeviceId().equals(dev) && d.getOp_type() == opType) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void loginChecksThePassword() throws Exception {
		String a = "a" + tag + "@example.org";
		register(a, "pw-a");
		UserSysClient c = new UserSysClient(HOST, HOST, null, null);
		assertEquals(ERROR_CODE.UserNotLogin, c.RequestGetDevList(-1));
		assertEquals(ERROR_CODE.UserPasswordError, c.RequestUserLogin2(a, "wrong", "p1").getResult());
		assertEquals(ERROR_CODE.UserNameNotExist, c.RequestUserLogin2("no" + a, "pw-a", "p1").getResult());
		LoginResult r = c.RequestUserLogin2(a, "pw-a", "p1");
		assertEquals(0, r.getResult());
		assertEquals(-2, r.getAbnormalLogin()); // no phone bound yet
		assertEquals(0, c.Request_update_bind_terminal("p1"));
		assertEquals(0, c.RequestUserLogin2(a, "pw-a", "p1").getAbnormalLogin());
		assertEquals(-1, c.RequestUserLogin2(a, "pw-a", "p2").getAbnormalLogin());
		assertEquals(ERROR_CODE.OldPassNotCorrect, c.RequestModifyPassword("wrong", "pw-new"));
		assertEquals(0, c.RequestModifyPassword("pw-a", "pw-new"));
		assertEquals(ERROR_CODE.UserPasswordError, c.RequestUserLogin2(a, "pw-a", "p1").getResult());
		assertEquals(0, c.RequestUserLogin2(a, "pw-new", "p1").getResult());
		assertEquals(0, c.RequestLogout());
		assertEquals(ERROR_CODE.UserNotLogin, c.RequestGetDevList(-1));
	}

	@Test
	public void registerByPhoneNeedsTheSmsCode() throws Exception {
		String phone = "139" + tag;
		UserSysClient c = new UserSysClient(HOST, HOST, null, null);
		c.RequestValidatePic4Register();
		assertEquals(ERROR_CODE.WrongValidateCode, c.RequestSms4Register(phone, "x"));
		assertEquals(0, c.RequestSms4Register(phone, UserFlow.captcha(c, "1")));
		UserRegisterInfo info = new UserRegisterInfo();
		info.setUserID(phone);
		info.setUserPasswd("pw");
		info.setSmsValidateCode("x");
		assertEquals(ERROR_CODE.WrongsmsValidateCode, c.RequestRegister4PhoneNumber(info));
		info.setSmsValidateCode(UserFlow.serverCode("SMS code for " + phone));
		assertEquals(0, c.RequestRegister4PhoneNumber(info));
		assertEquals(ERROR_CODE.UserRegistered, c.RequestRegister4PhoneNumber(info));
		login(phone, "pw");
	}

	@Test
	public void onlyTheOwnerHandlesADevice() throws Exception {
		String a = "a" + tag + "@example.org", b = "b" + tag + "@example.org", dev = "7" + tag;
		register(a, "pw-a");
		register(b, "pw-b");
		UserSysClient ca = login(a, "pw-a"), cb = login(b, "pw-b");
		assertEquals(0, ca.RequestAddDevice(dev, "porch", "key-1", 0));
		assertEquals(ERROR_CODE.OwnDev, ca.RequestAddDevice(dev, "porch", "key-1", 0));
		assertTrue(listed(ca, dev, 0));
		assertEquals("key-1", ca.GetDevList().get(0).getDeviceAdminPass()); // sent AES-encrypted with a's password
		assertEquals(ERROR_CODE.AddedDev, cb.RequestAddDevice(dev, "mine", "key-1", 0));
		assertEquals(ERROR_CODE.WrongDevPass, cb.RequestAddDevice(dev, "mine", "guess", 1));
		assertTrue(!listed(cb, dev, 0) && !listed(cb, dev, 1));
		assertEquals(ERROR_CODE.NotOwnOrShareDev, cb.RequestDeviceDetail(dev, new DeviceDetail()));
		assertEquals(ERROR_CODE.NotOwnDev, cb.RequestDelDevice(dev, "key-1"));
		assertEquals(ERROR_CODE.NotOwnDev, cb.RequestUpdateDeviceExInfo(dev, "mine", null, null));
		assertEquals(ERROR_CODE.ParametersInvalidate, cb.RequestDeviceSharedUserList(dev));
		assertEquals(0, ca.RequestUpdateDeviceExInfo(dev, "door", "hall", null));
		DeviceDetail d = new DeviceDetail();
		assertEquals(0, ca.RequestDeviceDetail(dev, d));
		assertEquals("hall", d.getDevLocation());
		assertEquals(ERROR_CODE.WrongDevPass, ca.RequestDelDevice(dev, "guess"));
		assertEquals(0, ca.RequestDelDevice(dev, "key-1"));
		assertTrue(!listed(ca, dev, 0));
	}

	public static class PushHost extends Service {
		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}
	}

	@Test
	public void aShareIsListedAndPushedToTheFriend() throws Exception {
		String a = "a" + tag + "@example.org", b = "b" + tag + "@example.org", dev = "8" + tag;
		register(a, "pw-a");
		register(b, "pw-b");
		UserSysClient ca = login(a, "pw-a"), cb = login(b, "pw-b");
		assertEquals(0, ca.RequestAddDevice(dev, "garden", "key-2", 0));

		// b's phone (dev_key "phone-" + b, as it logged in) on the push access node
		final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
		NioEngine.Instance().Start(Robolectric.setupService(PushHost.class));
		final AccessNodeClient2[] phone = new AccessNodeClient2[1];
		phone[0] = new AccessNodeClient2("phone-" + b, new AccessNodeClient2.CommCallback() {
			public void OnLoginFinish(int err) {
				events.add("login " + err);
			}
			public void OnCommunicationError(int err) {
				events.add("error " + err);
			}
			public void OnConnectionFinish(int err) {
			}
			public void OnRecvPushMessage(String msg, int seq) {
				events.add(msg);
			}
			public void onAppChannelSetFinish(int err) {
			}
		});
		phone[0].setmAccessNodeURI(HOST);
		phone[0].setmAccessNodePort(1902);
		assertEquals(0, phone[0].StartClient());
		assertEquals("login 0", events.poll(10, TimeUnit.SECONDS));

		assertEquals(0, ca.RequestShareDeviceToOther(dev, b));
		assertEquals(ERROR_CODE.ExistedShareDev, ca.RequestShareDeviceToOther(dev, b));
		assertEquals(ERROR_CODE.UserNameNotExist, ca.RequestShareDeviceToOther(dev, "no" + b));
		String push = events.poll(10, TimeUnit.SECONDS);
		assertNotNull(push);
		JSONObject msg = new JSONObject(new JSONObject(push).getString("msg"));
		assertEquals(5, msg.getInt("_msg_code"));
		JSONObject shared = new JSONObject(msg.getString("_msg"));
		assertEquals(a, shared.getString("user_id_from"));
		assertEquals(dev, shared.getString("dev_id"));
		phone[0].CloseClient();

		assertEquals(0, ca.RequestDeviceSharedUserList(dev));
		assertEquals(1, ca.GetSharedUserList().size());
		assertEquals(b, ca.GetSharedUserList().get(0).getUser_id());
		assertTrue(listed(cb, dev, 1));
		assertEquals(a, cb.GetDevList().get(0).getShareSourceUser().getUser_id());
		assertEquals("null", cb.GetDevList().get(0).getDeviceAdminPass()); // the key stays with the owner
		assertEquals(0, cb.RequestDeviceDetail(dev, new DeviceDetail()));
		assertEquals(ERROR_CODE.ParametersInvalidate, cb.RequestDeviceSharedUserList(dev));
		List<SystemMessage> l = new ArrayList<SystemMessage>();
		assertEquals(0, cb.Request_query_system_notification(0, 10, 1, l));
		assertEquals(new JSONObject(push).getString("msg"), l.get(0).getMsg_content());

		assertEquals(0, cb.RequestUnShareDeviceFromOther(dev));
		assertEquals(ERROR_CODE.NotUserShareDev, cb.RequestUnShareDeviceFromOther(dev));
		assertTrue(!listed(cb, dev, 1));
		assertEquals(0, ca.RequestDeviceSharedUserList(dev));
		assertEquals(0, ca.GetSharedUserList().size());
	}

	@Test
	public void groupsAndAlarmRegistrationsBelongToTheirUser() throws Exception {
		String a = "a" + tag + "@example.org", b = "b" + tag + "@example.org", dev = "9" + tag;
		register(a, "pw-a");
		register(b, "pw-b");
		UserSysClient ca = login(a, "pw-a"), cb = login(b, "pw-b");
		assertEquals(0, ca.RequestAddDevice(dev, "yard", "key-3", 0));
		assertEquals(0, ca.Request_create_device_group("outside", ""));
		List<DevGroup> groups = new ArrayList<DevGroup>();
		assertEquals(0, ca.Request_device_group_list(groups));
		DevGroup def = null, outside = null;
		for (DevGroup g : groups) {
			if (g.getFlag() == 1) def = g;
			if (g.getGroupName().equals("outside")) outside = g;
		}
		assertNotNull(def);
		assertNotNull(outside);
		assertEquals(ERROR_CODE.DevGroupNotExist, cb.Request_del_device_group(outside.getGroupID()));
		assertEquals(ERROR_CODE.OperationStateError, ca.Request_del_device_group(def.getGroupID()));
		assertEquals(0, ca.RequestGetDevList(outside.getGroupID()));
		assertEquals(0, ca.GetDevList().size());
		assertEquals(0, ca.Request_modify_device_group(dev, outside.getGroupID()));
		assertEquals(0, ca.RequestGetDevList(outside.getGroupID()));
		assertEquals(1, ca.GetDevList().size());
		assertEquals(0, ca.Request_del_device_group(outside.getGroupID()));

		AlarmRegisterContext reg = new AlarmRegisterContext();
		reg.setRegisterType(1);
		reg.setDeviceID(dev);
		reg.setTarget("phone-" + a);
		assertEquals(ERROR_CODE.NotOwnOrShareDev, cb.RequestAlarmRegister(reg));
		assertEquals(0, ca.RequestAlarmRegister(reg));
		assertEquals(ERROR_CODE.ExistedAlarmregister, ca.RequestAlarmRegister(reg));
		List<AlarmRegisterContext> regs = new ArrayList<AlarmRegisterContext>();
		assertEquals(0, ca.RequestQueryAlarmRegister(dev, "phone-" + a, 1, regs));
		assertEquals(1, regs.size());
		assertEquals(ERROR_CODE.NotExistedAlarmregister, cb.RequestCancelAlarmRegister(regs.get(0).getAlarmRegisterID(), 1));
		assertEquals(0, ca.RequestCancelAlarmRegister(regs.get(0).getAlarmRegisterID(), 1));
	}
}
