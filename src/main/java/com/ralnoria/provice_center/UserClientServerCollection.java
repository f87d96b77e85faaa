/*
 * Holds the server addresses that ProviceCenterClient parses from its reply: user-system,
 * software-update and alarm-push server infos, plus arrays of turn-server and P2P-entry addresses.
 * The constructor fills both arrays with two default entries, which stay until a setter replaces
 * them. The info fields stay null until set. Setters store the passed reference, and getters
 * return the stored array itself, so a caller's change to it shows here.
 */
package com.ralnoria.provice_center;

public class UserClientServerCollection {
	private String[] mTurnServer;
	private String[] mP2PPlatformEntry;
	private UserSysServerInfo mUserSysServer;
	/**
	 * May be the same object as mUserSysServer when the reply has no user_op_2.
	 */
	private UserSysServerInfo mUserSysServer2;
	private SoftUpdateServerInfo mSoftUpdateServer;
	/**
	 * May be the same object as mSoftUpdateServer when the reply has no soft_update_2.
	 */
	private SoftUpdateServerInfo mSoftUpdateServer2;
	private AlarmPushServerInfo mAlarmPushServer;
	public UserClientServerCollection()
	{
		// Both default turn entries hold the same address; a reply's turn_server array replaces
		// the whole array.
		mTurnServer=new String[2];
		mTurnServer[0]="203.0.113.10";
		mTurnServer[1]="203.0.113.10";
		mP2PPlatformEntry=new String[2];
		mP2PPlatformEntry[0]="203.0.113.20";
		mP2PPlatformEntry[1]="203.0.113.21";
	}
	public String[] getmTurnServer() {
		return mTurnServer;
	}
	public void setmTurnServer(String[] mTurnServer) {
		this.mTurnServer = mTurnServer;
	}
	public String[] getmP2PPlatformEntry() {
		return mP2PPlatformEntry;
	}
	public void setmP2PPlatformEntry(String[] mP2PPlatformEntry) {
		this.mP2PPlatformEntry = mP2PPlatformEntry;
	}
	public UserSysServerInfo getmUserSysServer2() {
		return mUserSysServer2;
	}
	public void setmUserSysServer2(UserSysServerInfo mUserSysServer2) {
		this.mUserSysServer2 = mUserSysServer2;
	}
	public SoftUpdateServerInfo getmSoftUpdateServer2() {
		return mSoftUpdateServer2;
	}
	public void setmSoftUpdateServer2(SoftUpdateServerInfo mSoftUpdateServer2) {
		this.mSoftUpdateServer2 = mSoftUpdateServer2;
	}
	public UserSysServerInfo getUserSysServer() {
		return mUserSysServer;
	}
	public void setUserSysServer(UserSysServerInfo mUserSysServer) {
		this.mUserSysServer = mUserSysServer;
	}
	public SoftUpdateServerInfo getmSoftUpdateServer() {
		return mSoftUpdateServer;
	}
	public void setmSoftUpdateServer(SoftUpdateServerInfo mSoftUpdateServer) {
		this.mSoftUpdateServer = mSoftUpdateServer;
	}
	public AlarmPushServerInfo getmAlarmPushServer() {
		return mAlarmPushServer;
	}
	public void setmAlarmPushServer(AlarmPushServerInfo mAlarmPushServer) {
		this.mAlarmPushServer = mAlarmPushServer;
	}
	
	
}
