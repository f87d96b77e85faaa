package com.ValtaBex.Core;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/*
 * Peer to Native Code
 * Native Lib 
 * 
 */

public class NVSConnection {
	/**
	 * Java side of a native connection object. Native code reports events through
	 * postEventFromNative, which updates this object's state and then forwards every event to all
	 * registered handlers.
	 */
	static final String LOG_TAG = "NVSCONNECTION";

	private String mNvsIP = null;
	private String mGroupName = null;
	private int mSessionID;
	private int mContext;
	private int mNvPort;
	private Handler mMsgHandler = null;

	
	private Map<Integer, CameraDriver> mCameraDriverMap = new HashMap<Integer, CameraDriver>();
	private LinkedList<NVTInfo> mNVTList;
	private List<Handler> mMsgHandlerList =Collections.synchronizedList(new LinkedList<Handler>());

	private Vector<UserInfo> mUserList;
	private VIFsUserInfo mCurrentVIFsUser = null;

	/**
	 * Becomes CONNECTED on event 100 and LOGIN on event 102 (both with arg1 0); Logout drops back
	 * to CONNECTED; DisConnect and events 101 and 116 reset it to DISCONNECED.
	 */
	private int mStatus = NVS_STATUS_DISCONNECED;

	final private static int NVS_STATUS_DISCONNECED = 0;
	final private static int NVS_STATUS_CONNECTED = 1;
	final private static int NVS_STATUS_LOGIN = 2;

	static {
		System.loadLibrary("CameraControl_jni");
	}

	private native int native_NVSConnection_Create(Object weak_this);

	private native void native_NVSConnection_UpdateNVTList();

	private native int native_NVSConnection_Release();

	private native int native_NVSConnection_ConnectNVS(String ip, int port);

	private native int native_NVSConnection_DisConnect();
	
	private native int native_NVSConnection_Login(String username,
			String password, String groupname);

	private native int native_NVSConnection_Logout();
	
	private native int native_NVSConnection_ConnectNVT(int nvtid, int stamp);

	private native VIFsUserInfo native_NVSConnection_GetVIFsUserInfo();

	private native int native_NVSConnection_GetAllUser();

	private native int native_NVSConnection_AddGroupUser(UserInfo user);

	private native int native_NVSConnection_DelGroupUser(String userid,
			String group);

	private native int native_NVSConnection_UpdateGroupUser(UserInfo user);

	private native int native_NVSConnection_GetUserListData(byte[] userlist_data);

	private native int native_NVSConnection_GetSessionID();

	private native int native_NVSConnection_RequestRelayKey(NVTInfo nvt);

	public NVSConnection() throws Exception {
		// Native code gets only a weak reference, so it does not keep this object alive; -1 from
		// create aborts construction.
		if (native_NVSConnection_Create(new WeakReference<NVSConnection>(this)) == -1) {
			throw new Exception("native Object create failed");
		}
		mNVTList = new LinkedList<NVTInfo>();
		mUserList = new Vector<UserInfo>();
		Log.d(LOG_TAG, "" + mContext);
	}

	public String GetGroupName() {
		return mGroupName;
	}

	public String GetNVSIp() {
		return mNvsIP;
	}

	public int GetSessionID() {
		mSessionID = native_NVSConnection_GetSessionID();
		return mSessionID;
	}

	/**
	 * Releases the native object when this one is collected; after that, native callbacks find a
	 * null reference and are dropped.
	 */
	protected void finalize() {
		Log.d(LOG_TAG, "delete NVSConnection");
		native_NVSConnection_Release();
	}

	public void SetMessageHandler(Handler h) {
		this.mMsgHandler = h;
	}

	private static void postEventFromNative(final Object weak_this,
			final int what, final int arg1, final int arg2, final Object obj) {

		// weak_this is the WeakReference handed to native_NVSConnection_Create.
		NVSConnection nvs = (NVSConnection) ((WeakReference) weak_this).get();
		if (nvs == null) {
			Log.e(LOG_TAG, "Object Ref is NULL...");
			return;
		}
		Log.e("myuflowx", "message from native: "+what);
		if (what == 104) {
			// NVT list
			Log.i("","Ari:in NVSConneciton VIFS_MSG_NVT_LIST");
			Log.d(LOG_TAG, "Parse NVT List");
			nvs.ParseNVTList((byte[]) obj);

		} else if (what == 100) {
			// connected to NVS
			if (arg1 == 0) {
				NVSManager.getInstance().AddNVSConnection(nvs);
				Log.d(LOG_TAG, "NVSConnection Connected OK.");
				nvs.mStatus = NVS_STATUS_CONNECTED;
			}

		} else if (what == 101) {
			// disconnected from NVS
			Log.d(LOG_TAG, "Same user login at other place.");
			// A repeated disconnect notice returns here, so teardown is not repeated and handlers
			// never see it.
			if (nvs.mStatus == NVS_STATUS_DISCONNECED) {
				return;
			}
			if (arg1 == -102) {
				Log.d(LOG_TAG, "Same user login at other place.");
				nvs.DisConnect();
			}
			nvs.mStatus = NVS_STATUS_DISCONNECED;
			nvs.mNvsIP = null;
			nvs.DisConnectAllNvt();

		} else if (what == 102) {
			// login result
			if (arg1 == 0) {
				nvs.mStatus = NVS_STATUS_LOGIN;
				nvs.mCurrentVIFsUser = nvs
						.native_NVSConnection_GetVIFsUserInfo();
			}

		} else if (what == 105) {
			// NVT seized
			Log.i("", "Ari:VIF_DEF.VIFS_MSG_NVT_SEIZED");
			int id = arg1;
			CameraDriver d = nvs.mCameraDriverMap.get(id);
			if (d != null) {
				
				Log.d(LOG_TAG, "NVT"+id+"was seized.");
				d.DisConnect();
			}
			// Removed even when no driver was registered for the id.
			nvs.mCameraDriverMap.remove(id);

		} else if (what == 103) {
			// NVT connect result
			if (arg1 != 0) {
				// arg2 is used as the NVT id key given to AddCamera; a failed connect drops its
				// driver.
				nvs.mCameraDriverMap.remove(arg2);
			}
			
		}
		else if (what == 113) {
			// group user list
			if (arg1 >= 0) {
				byte[] userlist_data = (byte[]) obj;
				nvs.ParseGroupUserList(userlist_data, arg1);

			}
		} else if (what == 115) {
			
			Log.i("", "Ari:receive VIFS_MSG_RELAY_KEY in NVSConnection");
		} else if (what == 116) {
			Log.d(LOG_TAG, "Same user login at other place.");
			nvs.DisConnect();
			nvs.mStatus = NVS_STATUS_DISCONNECED;
			nvs.mNvsIP = null;
			nvs.DisConnectAllNvt();
		}
		
		// Runs after the state changes above, so handlers that query this object see the updated
		// status and lists.
		synchronized (nvs.mMsgHandlerList) {
			Iterator<Handler> iterator = nvs.mMsgHandlerList.iterator();
			while(iterator.hasNext())
			{
				Handler h = iterator.next();
				if (h != null) {
					Message m = h.obtainMessage(what, arg1, arg2, obj);
					h.sendMessage(m);

				}
			}
		}
	}

	private static void callbackFromNative(final Object weak_this,
			final int what, final int arg1, final int arg2, final Object obj) {
		NVSConnection nvs = (NVSConnection) ((WeakReference) weak_this).get();
	}

	public int GetCurrentStatus() {
		return mStatus;
	}

	public LinkedList<NVTInfo> GetNVTList() {
		return mNVTList;
	}

	/***
	 * 连接NVS
	 * 
	 * @param ip
	 *            NVS的IP地址
	 * @param port
	 *            NVS的端口
	 * @return -2 NVS已经连接上了，否则为 native 连接的返回值
	 */
	public int ConnectNVS(String ip, int port) {
		// Only CONNECTED short-circuits; in LOGIN state the native connect is issued again.
		if (this.mStatus == NVS_STATUS_CONNECTED) {
			Log.d(LOG_TAG, "NVSConnection Already Connected");
			return -2;
		}
		// Stored before the native call so FindNVS can match this IP even before the connect event
		// arrives.
		this.mNvsIP = ip;
		this.mNvPort = port;
		int result = native_NVSConnection_ConnectNVS(ip, port);
		return result;
	}

	public void DisConnect() {
		Log.d(LOG_TAG, "DisConnect.");
		native_NVSConnection_DisConnect();
		try {
			Thread.sleep(30);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		DisConnectAllNvt();
		mStatus = NVS_STATUS_DISCONNECED;
		// Removes every managed connection with this group name, not just this object.
		NVSManager.getInstance().RemoveNVSConnection(this.mGroupName);
	}

	/**
	 * 登录
	 * 
	 * @param username
	 *            用户账号,也就是用户ID number
	 * @param password
	 *            用户密码
	 * @param groupname
	 *            组名
	 * @return native 登录指令的返回值
	 */
	public int Login(String username, String password, String groupname) {
		// Only logs; the login is still sent and the group name recorded whatever the result.
		if (this.mStatus == 2) {
			Log.d(LOG_TAG, "Already AccountLoginActivity.");
		}
		int re = native_NVSConnection_Login(username, password, groupname);
		Log.e("myuflow","ret native_NVSConnection_Login: "+re);
		this.mGroupName = groupname;
		return re;
	}

	public int Logout() {
		// Status drops to CONNECTED before the native logout, regardless of its result.
		this.mStatus = NVS_STATUS_CONNECTED;
		return native_NVSConnection_Logout();
	}
	
	public int RequestRelayKey(NVTInfo nvt){
		
		return native_NVSConnection_RequestRelayKey(nvt);
	}
	
	public int ConnectNVTDevice(int nvt_id, int stamp) {
		Log.d(LOG_TAG, "Connect NVT :" + nvt_id+"stamp is"+stamp);
		return native_NVSConnection_ConnectNVT(nvt_id,stamp);
	}

	public void UpdateNVTList() {
		// No-op unless logged in.
		if (mStatus == NVS_STATUS_LOGIN) {
			native_NVSConnection_UpdateNVTList();
		}
	}

	public int GetNVTCount() {
		return mNVTList.size();
	}

	// 管理账号
	public int RequestAddGroupUser(UserInfo u) {
		return native_NVSConnection_AddGroupUser(u);
	}

	// 管理账号
	public int RequestUpdateAllUser() {
		return native_NVSConnection_GetAllUser();
	}

	// 管理账号
	public int RequestDelGroupUser(String userid, String group) {
		return native_NVSConnection_DelGroupUser(userid, group);
	}

	// 管理账号
	public int RequestUpdateUserInfo(UserInfo u) {
		return native_NVSConnection_UpdateGroupUser(u);
	}

	// 管理账号
	public Vector<UserInfo> GetCurrentUserList() {
		// Returns a copy under the same lock ParseGroupUserList holds, so callers never see a
		// half-rebuilt list.
		synchronized (this) {
			Vector<UserInfo> obj = (Vector<UserInfo>) this.mUserList.clone();
			return obj;
		}
	}

	public VIFsUserInfo GetCurrentVIFsUserInfo() {
		this.mCurrentVIFsUser = native_NVSConnection_GetVIFsUserInfo();
		return this.mCurrentVIFsUser;
	}

	// 管理账号
	private void ParseGroupUserList(byte[] data, int count) {
		ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
		DataInputStream p = new DataInputStream(byteStream);
		synchronized (this) {
			this.mUserList.clear();
			byte[] tmp1 = new byte[64];
			for (int i = 0; i < count; i++) {
				UserInfo u = new UserInfo();
				try {
					int j = 0;
					p.read(tmp1, 0, 24);
					for (j = 0; j < 24 && tmp1[j] != 0; j++) {
					}
					u.Userid = new String(tmp1, 0, j, "utf8");

					j = 0;
					p.read(tmp1, 0, 32);
					for (j = 0; j < 32 && tmp1[j] != 0; j++) {
					}
					u.GroupName = new String(tmp1, 0, j, "utf8");

					j = 0;
					p.read(tmp1, 0, 20);
					for (j = 0; j < 20 && tmp1[j] != 0; j++) {
					}
					u.Password = new String(tmp1, 0, j, "utf8");

					j = 0;
					p.read(tmp1, 0, 32);
					for (j = 0; j < 32 && tmp1[j] != 0; j++) {
					}
					u.UserName = new String(tmp1, 0, j, "utf8");
				} catch (IOException e) {
					e.printStackTrace();
				}
				this.mUserList.add(u);
			}
		}
	}

	@SuppressWarnings("unused")
	private void ParseNVTList(byte[] data) {
		if (data == null) {
			return;
		}
		this.mNVTList.clear();
		ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
		DataInputStream p = new DataInputStream(byteStream);
		int i = 0, nvtcount = 0, j;
		try {
			nvtcount = Integer.reverseBytes(p.readInt());
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		byte[] tmp1 = new byte[32];
		for (i = 0; i < nvtcount && byteStream.available() > 0; i++) {
			NVTInfo info = new NVTInfo();
			try {
				j = 0;
			
				info.NVTid = Integer.reverseBytes(p.readInt());
			
				p.read(tmp1);
				for (j = 0; j < tmp1.length && tmp1[j] != 0; j++) {
				}
				info.GroupName = new String(tmp1, 0, j, "utf8");
			
				// Read big-endian: type is the high 16 bits, status the low 8 bits, so 0x00020001
				// gives type 2, status 1.
				int temp = p.readInt();
				info.NVTType = (short) (temp >> 16);
		
				info.NVTStatus = (short) (temp & 0x00FF);
			
				info.LocalIp = Integer.reverseBytes(p.readInt());
			
				// Unlike the other ints, kept in the byte order it arrives in.
				info.ExternalIp = p.readInt();
			
				info.flag = Integer.reverseBytes(p.readInt());

				info.mnc = Integer.reverseBytes(p.readInt());
				
				info.mcc = Integer.reverseBytes(p.readInt());
		
				info.lac = Integer.reverseBytes(p.readInt());
		
				info.cid = Integer.reverseBytes(p.readInt());
			
				Log.d(
					LOG_TAG,
					"Got Location MNC " + info.mnc + " MCC " + info.mcc
							+ " LAC " + info.lac + " CID " + info.cid);
				info.latitude = Integer.reverseBytes(p.readInt());
			
				info.longitude = Integer.reverseBytes(p.readInt());
		
				// Each read fills as many bytes as the target array holds.
				p.read(info.mac_address);
		
				p.read(info.TicketUser);
		
				info.nNVSId =  Integer.reverseBytes(p.readInt());
			
				p.read(tmp1);
				for (j = 0; j < tmp1.length && tmp1[j] != 0; j++) {
				}
				info.AssociationGroup = new String(tmp1, 0, j, "utf8");
			
				byte[] uint = new byte[4];
				p.read(uint);
				info.LoginTime = NVSConnection.ReadUnsignedInt(uint);
			
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			this.mNVTList.add(info);
		}
	}

	private void DisConnectAllNvt() {
	}

	/**
	 * Little-endian into a long so values above 0x7FFFFFFF stay positive: FF FF FF FF gives
	 * 4294967295. Needs at least 4 bytes.
	 */
	static public long ReadUnsignedInt(byte[] data) {
		long nValue = ((long) (data[0] & 0xff))
				| ((long) (data[1] & 0xff) << 8)
				| ((long) (data[2] & 0xff) << 16)
				| ((long) (data[3] & 0xff) << 24);
		return nValue;
	}

	public int AddCamera(int nvt_id, CameraDriver d) {
		// Replaces any earlier driver for the same id.
		this.mCameraDriverMap.put(nvt_id, d);
		return 0;
	}

	public int RemoveCamera(int nvt_id) {
		this.mCameraDriverMap.remove(nvt_id);
		return 0;
	}

	public void AddMessageHandle(Handler h) {
		mMsgHandlerList.add(h);
		Log.i("", "Ari:NVS AddMessageHandle size:"+mMsgHandlerList.size());
	}

	public void RemoveMessageHandle(Handler h) {
		mMsgHandlerList.remove(h);
	}

}// end of class NVSConneciton
