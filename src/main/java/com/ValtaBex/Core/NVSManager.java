package com.ValtaBex.Core;

import android.util.Log;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * Process-wide list of connections; a connection is added when its connect event reports success,
 * and duplicates are not checked.
 */
public class NVSManager {
	private static NVSManager instance = null;
	private LinkedList<NVSConnection> mNVSList = null;

	private NVSManager() {
		mNVSList = new LinkedList<NVSConnection>();
	}

	public synchronized static NVSManager getInstance() {
		if (instance == null) {
			instance = new NVSManager();
		}
		return instance;
	}
	
	public void AddNVSConnection(NVSConnection conn){
		mNVSList.add(conn);
		
	}
	public void RemoveNVSConnection(String  group){
		ListIterator<NVSConnection> iterator = mNVSList.listIterator();
		
		while(iterator.hasNext()){
			NVSConnection conn = iterator.next();
			// Entries with no group name are dropped by any removal, whatever group is asked for.
			if(conn==null||conn.GetGroupName()==null)
				iterator.remove();
			else if(conn.GetGroupName().equals(group)){
				iterator.remove();
			}
		}
		
	}
	
	/**
	 * Returns the first connection whose IP matches, or null.
	 */
	public NVSConnection FindNVS(String nvs_ip){
		Iterator<NVSConnection> iterator = mNVSList.iterator();
		NVSConnection conn;
		while(iterator.hasNext()){
			conn = iterator.next();
			Log.i("NvsManager", "ari: conn.GetNVSIp()"+conn.GetNVSIp());
			// a connection whose NVS went down has its IP cleared
			if(conn.GetNVSIp()!=null&&conn.GetNVSIp().equals(nvs_ip))
				return conn;
		}
		return null;
	}
}
