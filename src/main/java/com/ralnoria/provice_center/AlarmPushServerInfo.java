package com.ralnoria.provice_center;

public class AlarmPushServerInfo {
	private String mMasterServerID;
	private String mMasterServerUrl;
	private String mBackupServerID;
	private String mBackupServerUrl;
	public String getmMasterServerID() {
		return mMasterServerID;
	}
	public void setmMasterServerID(String mMasterServerID) {
		this.mMasterServerID = mMasterServerID;
	}
	public String getmMasterServerUrl() {
		return mMasterServerUrl;
	}
	public void setmMasterServerUrl(String mMasterServerUrl) {
		this.mMasterServerUrl = mMasterServerUrl;
	}
	public String getmBackupServerID() {
		return mBackupServerID;
	}
	public void setmBackupServerID(String mBackupServerID) {
		this.mBackupServerID = mBackupServerID;
	}
	public String getmBackupServerUrl() {
		return mBackupServerUrl;
	}
	public void setmBackupServerUrl(String mBackupServerUrl) {
		this.mBackupServerUrl = mBackupServerUrl;
	}
}
