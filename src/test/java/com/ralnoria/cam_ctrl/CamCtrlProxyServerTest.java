package com.ralnoria.cam_ctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ralnoria.usersysclient.UserSysClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import my.fun.cam.account_wiseye.ValtaBexApplication;

import org.junit.Before;
import my.fun.cam.account_wiseye.UserFlow;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Rules of the stand-in CameraControlProxy (stubs/server/src/CamCtrlProxy.java) through the app's
 * CameraCtrlClient. The servers must be running (stubs/start-servers.sh); accounts and cameras are
 * made through the User-Sys stand-in, whose captcha codes are read from target/servers/server.log.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CamCtrlProxyServerTest {
	private static final String HOST = "127.0.0.1";
	private final String tag = Long.toString(System.nanoTime() % 1000000000L);
	private final String a = "ca" + tag + "@example.org", b = "cb" + tag + "@example.org", cam = "5" + tag;
	private UserSysClient ua;


	private static UserSysClient account(String mail, String pass) throws Exception {
		UserFlow.registerByEmail(mail, pass);
		UserSysClient c = new UserSysClient(HOST, HOST, null, null);
		assertEquals(0, c.RequestUserLogin2(mail, pass, "phone-" + mail).getResult());
		return c;
	}

	private static CameraCtrlClient login(String user, String pass) throws Exception {
		CameraCtrlClient c = new CameraCtrlClient(HOST, HOST, null, null);
		assertEquals(0, c.RequestLogin(user, pass));
		return c;
	}

	private static RFModuleInfo module(long id, int channel) {
		RFModuleInfo m = new RFModuleInfo();
		m.setID(id);
		m.setCategory(1);
		m.setChannel(channel);
		m.setEnable(1);
		m.setModel("ST01");
		return m;
	}

	@Before
	public void accounts() throws Exception {
		ValtaBexApplication.mContext = RuntimeEnvironment.getApplication(); // RequestGetRFModuleCustomInfo caches in SQLite
		ua = account(a, "pw-a");
		account(b, "pw-b");
		assertEquals(0, ua.RequestAddDevice(cam, "porch", "key-1", 0));
	}

	@Test
	public void loginChecksTheUserSysAccount() throws Exception {
		CameraCtrlClient c = new CameraCtrlClient(HOST, HOST, null, null);
		assertEquals(ERROR_CODE.UserNotLogin, c.RequestGetRFModuleList(cam, new ArrayList<RFModuleInfo>(), false));
		assertEquals(ERROR_CODE.ParametersInvalidate, c.RequestLogin(a, "wrong"));
		assertEquals(ERROR_CODE.ParametersInvalidate, c.RequestLogin("no" + a, "pw-a"));
		assertEquals(0, c.RequestLogin(a, "pw-a"));
		assertEquals(0, c.RequestGetRFModuleList(cam, new ArrayList<RFModuleInfo>(), false));
		assertEquals(0, c.RequestLogout());
		assertEquals(ERROR_CODE.UserNotLogin, c.RequestGetRFModuleList(cam, new ArrayList<RFModuleInfo>(), false));
	}

	@Test
	public void accessoriesKeepWhatIsSet() throws Exception {
		CameraCtrlClient c = login(a, "pw-a");
		assertEquals(0, c.RequestScanRFModule(cam, 1));
		List<RFModuleInfo> found = new ArrayList<RFModuleInfo>();
		assertEquals(0, c.RequestGetRFModuleList(cam, found, true));
		assertTrue(found.isEmpty()); // no camera, so a scan finds nothing
		AlarmChannelInfo ch = new AlarmChannelInfo();
		ch.setChannel_title("door");
		ch.setChannel_desc("door");
		int channel = c.RequestAddAlarmChannel(cam, ch);
		assertTrue(channel >= 0);
		assertEquals(0, c.RequestAddRFModule(cam, module(11, channel)));
		List<RFModuleInfo> list = new ArrayList<RFModuleInfo>();
		assertEquals(0, c.RequestGetRFModuleList(cam, list, false));
		assertEquals(1, list.size());
		assertEquals(11, list.get(0).getID());
		assertEquals("ST01", list.get(0).getModel());
		assertNotNull(list.get(0).getPtztrack());
		List<RFModuleCustomInfo> info = new ArrayList<RFModuleCustomInfo>();
		assertEquals(0, c.RequestGetRFModuleCustomInfo(cam, null, info));
		assertEquals("door", info.get(0).getChannel_title());
		info.get(0).setAlarm_method(2);
		info.get(0).setModule_desc("front door");
		assertEquals(0, c.RequestModifyRFModuleCustomInfo(cam, info.get(0)));
		info.clear();
		assertEquals(0, c.RequestGetRFModuleCustomInfo(cam, 11L, info));
		assertEquals(2, info.get(0).getAlarm_method());
		assertEquals("front door", info.get(0).getModule_desc());
		assertEquals(0, c.RequestCtrlRFModule(cam, Collections.singletonList("11"), 0, 1));
		list.clear();
		c.RequestGetRFModuleList(cam, list, false);
		assertEquals(1, list.get(0).getOnOff());
		assertEquals(0, c.RequestDelRFModule(cam, Collections.singletonList("11")));
		assertEquals(ERROR_CODE.NoAlarmModule, c.RequestDelRFModule(cam, Collections.singletonList("11")));
		list.clear();
		assertEquals(0, c.RequestGetRFModuleList(cam, list, false));
		assertTrue(list.isEmpty());
		assertEquals(0, c.RequestDelAlarmChannel(cam, channel));
		assertEquals(ERROR_CODE.NoAlarmChannel, c.RequestDelAlarmChannel(cam, channel));
		AlarmGlobalConfigureResult.AlarmGlobalConfigure cfg = new AlarmGlobalConfigureResult.AlarmGlobalConfigure();
		cfg.setAlarmDelay(30);
		cfg.setAlarmEmail("a@example.org");
		cfg.setRFModuleEnable(1);
		assertEquals(0, c.RequestSetAlarmConfigure(cam, cfg));
		AlarmGlobalConfigureResult got = c.RequestGetAlarmConfigure(cam);
		assertEquals(0, got.getResult());
		assertEquals(30, got.getAlarmcfg().getAlarmDelay());
		assertEquals("a@example.org", got.getAlarmcfg().getAlarmEmail());
	}

	@Test
	public void anotherUserCannotUseMyCamera() throws Exception {
		CameraCtrlClient ca = login(a, "pw-a"), cb = login(b, "pw-b");
		assertEquals(0, ca.RequestAddRFModule(cam, module(21, 1)));
		List<RFModuleInfo> list = new ArrayList<RFModuleInfo>();
		assertEquals(ERROR_CODE.ParametersInvalidate, cb.RequestGetRFModuleList(cam, list, false));
		assertEquals(ERROR_CODE.ParametersInvalidate, cb.RequestDelRFModule(cam, Collections.singletonList("21")));
		assertEquals(ERROR_CODE.ParametersInvalidate, cb.RequestDeviceAbility(cam).getResult());
		assertEquals(0, ua.RequestShareDeviceToOther(cam, b));
		assertEquals(0, cb.RequestGetRFModuleList(cam, list, false));
		assertEquals(21, list.get(0).getID());
		assertEquals(0, ua.RequestUnShareDeviceToOther(cam, b));
		assertEquals(ERROR_CODE.ParametersInvalidate, cb.RequestGetRFModuleList(cam, list, false));
	}

	@Test
	public void alarmScenesBelongToTheUser() throws Exception {
		CameraCtrlClient ca = login(a, "pw-a"), cb = login(b, "pw-b");
		AlarmSceneInfo s = new AlarmSceneInfo();
		s.setScene_alias("away");
		s.setScene_desc("all on");
		s.setModule_status("[]");
		assertEquals(0, ca.RequestAddAlarmScene(s));
		List<AlarmSceneInfo> mine = new ArrayList<AlarmSceneInfo>(), theirs = new ArrayList<AlarmSceneInfo>();
		assertEquals(0, ca.RequestGetAlarmSceneList(mine));
		assertEquals(0, cb.RequestGetAlarmSceneList(theirs));
		assertEquals(1, mine.size());
		assertTrue(theirs.isEmpty());
		assertEquals(ERROR_CODE.NoAlarmScene, cb.RequestDelAlarmScene(mine.get(0).getScene_id()));
		assertEquals(0, ca.RequestDelAlarmScene(mine.get(0).getScene_id()));
	}
}
