package com.ralnoria.provice_center;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import com.ralnoria.namesys.ServerListUpdator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import my.fun.cam.account_wiseye.ValtaBexApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The stand-in ProviceCenter and Name-Sys (stubs/server) hand back this machine's address for every
 * server role, in the forms the app's parsers read. The servers must be running
 * (stubs/start-servers.sh).
 */
@RunWith(RobolectricTestRunner.class)
public class ProviceCenterServerTest {
	private static final String HOST = "127.0.0.1";

	@Test
	public void everyServerRoleIsThisMachine() throws Exception {
		UserClientServerCollection set = new UserClientServerCollection();
		assertEquals(0, new ProviceCenterClient(HOST, null, null).RequestAccessProviceCenter(set));
		assertEquals(HOST, set.getUserSysServer().getServerUrl());
		assertEquals(HOST, set.getmUserSysServer2().getServerUrl());
		assertEquals(HOST, set.getmSoftUpdateServer().getServerUrl());
		assertEquals(HOST, set.getmSoftUpdateServer2().getServerUrl());
		assertEquals(HOST, set.getmAlarmPushServer().getmMasterServerUrl());
		assertEquals(HOST, set.getmAlarmPushServer().getmBackupServerUrl());
		assertEquals(Arrays.asList(HOST, HOST), Arrays.asList(set.getmTurnServer()));
		assertEquals(Arrays.asList(HOST, HOST), Arrays.asList(set.getmP2PPlatformEntry()));
	}

	@Test
	public void nameSysListsThisMachine() throws Exception {
		ValtaBexApplication.mContext = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(ValtaBexApplication.mContext).edit().putString("ns_server_ip", HOST).commit();
		ServerListUpdator.UpdateServiceConfigure(HOST, null);
		List<String> update = new ArrayList<String>(), nvs = new ArrayList<String>(), register = new ArrayList<String>(),
				push = new ArrayList<String>(), transaction = new ArrayList<String>();
		ServerListUpdator.GetServerList(1234567L, update, nvs, register, push, transaction);
		assertEquals(Arrays.asList(HOST), update);
		assertEquals(Arrays.asList(HOST, HOST), nvs);
		assertEquals(Arrays.asList(HOST), register);
		assertEquals(Arrays.asList(HOST), push);
		assertEquals(Arrays.asList(HOST), transaction);
	}
}
