/*
 * Wraps a native P2P client library loaded when the class initializes. StartUp creates a
 * synchronized map from native handle to P2P_ConnectObject and starts the native client.
 * NewConnectObject asks native code for a socket handle, then wraps and records it. Native
 * callbacks look the handle up and forward connect and broken events to that object. Stop closes
 * every recorded object, drops the map and stops the native side. Every static method is
 * synchronized on the class, so Java calls and callbacks run one at a time.
 */
package com.ralnoria.p2p;

import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class P2P_Client {
	static{
		System.loadLibrary("P2PClient_jni");
	}
	
	private native static long native_P2PClient_NewConnectSocket(String name, String ip, int port);
	private native static int  native_P2PClient_StartUp(Client_Conf conf);
	private native static int  native_P2PClient_Stop();
	private native static int  native_P2PClient_LastError(); 
	
	/**
	 * Null until StartUp and again after Stop. The callbacks check for null, but NewConnectObject
	 * and Stop do not, so StartUp must run first.
	 */
	private static  Map<Long,P2P_ConnectObject> m_ConnectObjMap=null;
	
	
	public static synchronized int StartUp(Client_Conf conf){
		if (m_ConnectObjMap == null) {
            m_ConnectObjMap = Collections.synchronizedMap(new HashMap<Long,P2P_ConnectObject>());
        }
		
		return native_P2PClient_StartUp(conf);
	}
	
	public static synchronized int Stop(){
		
		//clear ConnectOBjMap
		Iterator<Map.Entry<Long,P2P_ConnectObject>> iter=m_ConnectObjMap.entrySet().iterator();
		while(iter.hasNext()){
			Map.Entry <Long,P2P_ConnectObject> entry=iter.next();
			P2P_ConnectObject val=entry.getValue();
			val.Close();			
		}
		m_ConnectObjMap.clear();
		m_ConnectObjMap=null;
		return native_P2PClient_Stop();
	}
	
	public static synchronized int GetLastError() {
		return native_P2PClient_LastError();
	}
	
	public static synchronized P2P_ConnectObject NewConnectObject(String service_name, String local_ip, int 
			port, ClientCallback call_back) {
		P2P_ConnectObject ret_obj = null;
		
		long handle =native_P2PClient_NewConnectSocket(service_name,local_ip,port);
		// A zero handle means the native call failed; null is returned and nothing is recorded in
		// the map.
		if(handle!=0){
			ret_obj = new P2P_ConnectObject(handle, call_back);	
			m_ConnectObjMap.put(handle, ret_obj);
			Log.i("P2P-Android","Put handle."+handle);
		}else{
			Log.e("P2P-Android","Call native_P2PClient_NewConnectSocket failed.");
		}
		
		return ret_obj;
	}
	
	// called from native code
	private static synchronized void _ConnectionCallback_OnP2PConnected(long handle,int _sock, int connect_id,
			String addr,int err_code) {
		Log.i("P2P-Android","Call from C++.handle is "+handle);
		// Events for a handle not in the map, or arriving after Stop, are dropped. Each event
		// wraps the raw socket number in a new P2P_Socket.
		P2P_ConnectObject conn=(m_ConnectObjMap==null)?null:m_ConnectObjMap.get(handle);
		if(conn!=null)
			conn.notify_p2p_connected(new P2P_Socket(_sock),addr,err_code);
	}
	
	// called from native code
	private static synchronized void _ConnectionCallback_OnP2PConnectionBroken(long handle,int _sock, int err_code){
		P2P_ConnectObject conn=(m_ConnectObjMap==null)?null:m_ConnectObjMap.get(handle);
		if(conn!=null)
			conn.notify_p2p_broken(new P2P_Socket(_sock),err_code);
	}
}
