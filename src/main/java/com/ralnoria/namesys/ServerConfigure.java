/*
 * Holds server configuration as plain objects that callers fill in and read through public lists.
 * It has cluster entries, each with an ID, server address strings and ID slices. It also has
 * alarm-service and data-service address lists and a list of update servers. The constructors
 * create every sub-object and list up front, so the add methods can be called straight away.
 * Several add methods take one string, split it on semicolons and append each piece in order.
 * Nothing here checks or removes duplicate addresses.
 */
package com.ralnoria.namesys;

import java.util.LinkedList;
import java.util.List;

public class ServerConfigure {
	
	/**
	 * One slice of IDs, bounded by nFrom and nTo. The fields are package-private with no setters,
	 * so only code in com.ralnoria.namesys can fill a slice.
	 */
	public static class CamIDSlice
	{
		long  nFrom;
		long  nTo;
	}
	
	/**
	 * One cluster entry: its numeric ID, the server addresses added one at a time, and the ID
	 * slices assigned to it.
	 */
	public static class ClusterConfig
	{
		public long  mClusterID;
		public List<String> mNvsAddressList;
		public List<CamIDSlice> mCamIDSliceList;
		
		/**
		 * Both lists start empty so the add methods work at once; mClusterID stays 0 until
		 * setmClusterID is called.
		 */
		public ClusterConfig()
		{
			mNvsAddressList = new LinkedList<String>();
			mCamIDSliceList = new LinkedList<CamIDSlice>();
		}

		public long getmClusterID() {
			return mClusterID;
		}

		public void setmClusterID(long mClusterID) {
			this.mClusterID = mClusterID;
		}
		
		/**
		 * The string is appended as given, with no splitting, and a repeated address is stored
		 * twice.
		 */
		public void AddServerAddress(String addr)
		{
			mNvsAddressList.add(addr);
		}
		
		public void AddCamIDSlice(CamIDSlice s1)
		{
			mCamIDSliceList.add(s1);
		}
	}
	
	public static class AlarmServiceConfig
	{
		public List<String> mAlarmRegisterServerList;
		public List<String> mPushAccessServerList;
		 
		
		public AlarmServiceConfig()
		{
			mAlarmRegisterServerList = new LinkedList<String>();
	        mPushAccessServerList    = new LinkedList<String>();
		}
		
		public void AddRegisterServer(String nodeValue)
		{
			// split drops trailing empty pieces, so "a;b;" adds a and b, while "a;;b" adds a, an
			// empty string and b; a null value throws NullPointerException.
			String m[] = nodeValue.split(";");
			for( int i=0;i<m.length;i++ )
				mAlarmRegisterServerList.add(m[i]);
		}
		
		public void AddPushServer(String nodeValue)
		{
			String m[] = nodeValue.split(";");
			for( int i=0;i<m.length;i++ )
				mPushAccessServerList.add(m[i]);
		}
	}
	
	public static class DataServiceConfig
	{
		public List<String> mDataTransServerList;
		
		public DataServiceConfig()
		{
			mDataTransServerList = new LinkedList<String>();
		}
		public void AddPushServer(String nodeValue)
		{
			String m[] = nodeValue.split(";");
			for( int i=0;i<m.length;i++ )
				mDataTransServerList.add(m[i]);
		}
	}
	
	/**
	 * Every sub-object and list is created here, so the getters and public lists are usable before
	 * any setter runs.
	 */
	public ServerConfigure()
	{
		mDataServiceConfig = new DataServiceConfig();
		mAlarmServiceConfigure = new AlarmServiceConfig();
		mClusterList    = new LinkedList<ClusterConfig>();
		mSoftUpdateServerList = new LinkedList<String>();
	}

	public DataServiceConfig getmDataServiceConfig() {
		return mDataServiceConfig;
	}

	public void setmDataServiceConfig(DataServiceConfig mDataServiceConfig) {
		this.mDataServiceConfig = mDataServiceConfig;
	}
	
	public void AddCluster(ClusterConfig cfg)
	{
		mClusterList.add(cfg);
	}
	
	public AlarmServiceConfig getmAlarmServiceConfigure() {
		return mAlarmServiceConfigure;
	}

	public void setmAlarmServiceConfigure(
			AlarmServiceConfig mAlarmServiceConfigure) {
		this.mAlarmServiceConfigure = mAlarmServiceConfigure;
	}
	
	public void AddUpdateServiceList(String nodeValue)
	{
		String m[] = nodeValue.split(";");
		for( int i=0;i<m.length;i++ )
			mSoftUpdateServerList.add(m[i]);
	}

	private DataServiceConfig            mDataServiceConfig;
	private AlarmServiceConfig           mAlarmServiceConfigure;
	public  List<ClusterConfig>          mClusterList;
	public  List<String>                 mSoftUpdateServerList; 
	
}
