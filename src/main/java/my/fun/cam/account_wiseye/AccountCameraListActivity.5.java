package my.fun.cam.account_wiseye;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ValtaBex.Core.NVSConnection;
import com.ValtaBex.Core.NVTInfo;
import com.ralnoria.cam_ctrl.RFModuleCustomInfo;
import com.ralnoria.pcs.CloudDiskType;
import com.ralnoria.pcs.PCSKeyManager;
import com.ralnoria.usersysclient.DevGroup;
import com.ralnoria.usersysclient.DeviceDiscriptor;
import com.ralnoria.usersysclient.LoginResult;
import com.ralnoria.usersysclient.UserSysClient;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class AccountCameraListActivity extends Activity {

	static String account = "";
	String password;

	public static NVSConnection mNVSConnection = null;
	Functions functions;
	public static PCSKeyManager pcsKeyManager = new PCSKeyManager();
	private static boolean isProgress = false;

	static int requestSeq = 0;
	static int requestSeqConnectLast = 0;
	ArrayList<DevGroup> groupListAll;
	public static class AccountCameraInfo {
		public String sn;
		public String id;
		public String name;
		public int status;
		public int type;
		public String adminPassword;
		public String nvsAddress;
		public String sharingUser;
		public long alarmRegistered;
		public byte[] directKey;
		public int nvsID;
		public String localIP;
		public String isPasswordChanged;
		public long lastAccessTime;
		public int cloudStorageOpened=-999;
		public int cameraModuleAbility=-1;
		public int cameraPTZAbility=-1;
		public int abilityUpatated = 0;
		public int moduleListUpdated = 0;
		ArrayList<RFModuleCustomInfo> moduleList = new ArrayList<RFModuleCustomInfo>();
	}

	public static NVTInfo nvtConnecting = null;
	private long defaultGroupID;
	private long selectGroupID;
	private long deleteGroupID;
	private int GetCameraList(ArrayList<AccountCameraInfo> cameraList, int isDefault) {
		int retValue = 0;
		cameraList.clear();
		if (account.compareTo("@@myutest!!") == 0) {
			AccountCameraInfo camera1 = new AccountCameraInfo();
			AccountCameraInfo camera2 = new AccountCameraInfo();
			AccountCameraInfo camera3 = new AccountCameraInfo();
			AccountCameraInfo camera4 = new AccountCameraInfo();
			AccountCameraInfo camera5 = new AccountCameraInfo();
			AccountCameraInfo camera6 = new AccountCameraInfo();
			AccountCameraInfo camera7 = new AccountCameraInfo();
			camera1.sn = "CN22110929584731";
			camera1.id = "1109294731";
			camera1.name = "test camera1";
			camera1.status = 1;
			camera1.type = 1;
			camera1.adminPassword = "admin";
			camera1.nvsAddress = "203.0.113.1";
			camera1.sharingUser = "asbxsfsdf saf" ;
			camera2.id = "1109290115";
			camera2.name = "test camera2";
			camera2.status = 1;
			camera2.type = 0;
			camera1.sharingUser = "asb1" ;
			camera3.id = "1109294731";
			camera3.name = "test camera3";
			camera3.status = 0;
			camera3.type = 0;
			camera1.sharingUser = "asb2" ;
			camera4.sn = "CN22110929584732";
			camera4.id = "1109294732";
			camera4.name = "test camera4";
			camera4.status = 1;
			camera4.type = 1;
			camera4.adminPassword = "admin";
			camera4.nvsAddress = "203.0.113.1";
			camera1.sharingUser = "asb3" ;
			camera5.sn = "CN22110929584733";
			camera5.id = "1109294733";
			camera5.name = "test camera4";
			camera5.status = 1;
			camera5.type = 1;
			camera5.adminPassword = "admin";
			camera5.nvsAddress = "203.0.113.1";
			camera1.sharingUser = "asb4" ;
			camera6.sn = "CN22110929591562";
			camera6.id = "1109291562";
			camera6.name = "test camera6";
			camera6.status = 1;
			camera6.type = 1;
			camera6.adminPassword = "admin";
			camera6.nvsAddress = "203.0.113.2";
			camera1.sharingUser = "asb5";
			camera7.sn = "CN22110929576451";
			camera7.id = "1109296451";
			camera7.name = "test camera7";
			camera7.status = 1;
			camera7.type = 1;
			camera7.adminPassword = "admin";
			camera7.nvsAddress = "203.0.113.3";
			camera1.sharingUser = "asb6 24-234 234 4343";

			cameraList.add(camera1);
			cameraList.add(camera2);
			cameraList.add(camera3);
			cameraList.add(camera4);
			cameraList.add(camera5);
			cameraList.add(camera6);
			cameraList.add(camera7);
			retValue = 0;
		}
		else {
			Log.e("myu", "mUserSysClient RequestGetDevList " + ValtaBexApplication.mUserSysClient);
			if(ValtaBexApplication.mUserSysClient == null) {
				Calendar calendar = Calendar.getInstance();
				long timeCurrent = calendar.getTimeInMillis();
				Log.e("myu", "AccountCameraListActivity session " + ValtaBexApplication.lastLoginTime + " " + timeCurrent);
				// Recreate the client only while the last login is less than 30 minutes old
				if(timeCurrent < ValtaBexApplication.lastLoginTime + 1800000L) {
					Log.e("myu", "ValtaBexApplication.mUserSysClient == null timeout check");
					try {
						ValtaBexApplication.mUserSysClient = new UserSysClient(SystemParameterUtil.getAccountServerAddress(getApplicationContext()),
								SystemParameterUtil.getAccountServerAddress2(getApplicationContext()), null, null);
						LoginResult retLogin = ValtaBexApplication.mUserSysClient.RequestUserLogin2(account, password, ValtaBexApplication.getLocaldeviceId(this));
						Log.e("myu", "ValtaBexApplication.mUserSysClient == null timeout check retLogin "  + retLogin);
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
			}

			if(ValtaBexApplication.mUserSysClient == null) {
				retValue = -114;
			}
			else if(ValtaBexApplication.mUserSysClient != null) {

				long groupID = -1;
				Log.e("myu", "RequestGetDevList selectGroupID " + selectGroupID);
				if(selectGroupID != -1) {
					groupID = selectGroupID;
				}
				if(groupID == -1) {
					groupID = SystemParameterUtil.getCameraGroupID(this);
					if(groupID != -1) {
						int isExist = 0;
						for(int i = 0; i < groupListAll.size(); i++) {
							if(groupListAll.get(i).getGroupID()==groupID) {
								isExist = 1;
								break;
							}
						}
						if(isExist == 0)
							groupID = defaultGroupID;
					}
					else {
						groupID = defaultGroupID;
					}
				}

				if(isDefault == 1) {
					groupID = defaultGroupID;
				}

				Log.e("myu", "RequestGetDevList selectGroupID " + groupID);
				ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
				retValue = ValtaBexApplication.mUserSysClient.RequestGetDevList((int)groupID);
				// Session expired: log in again and retry
				while(retValue == -113) {
					ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
					int retValueLogin = ValtaBexApplication.mUserSysClient.RequestUserLogin2(account, password,
							ValtaBexApplication.getLocaldeviceId(getApplicationContext())).getResult();
					if(retValueLogin == 0) {
						retValue = ValtaBexApplication.mUserSysClient.RequestGetDevList((int)groupID);
					}
					else {
						retValue = retValueLogin;
					}
				}

				if(retValue == 0) {
					ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
					List<DeviceDiscriptor> deviceList = ValtaBexApplication.mUserSysClient.GetDevList();
					for(int i = 0; i < deviceList.size(); i++) {
						AccountCameraInfo tmpCam = new AccountCameraInfo();
	    				DeviceDiscriptor tmpDev = deviceList.get(i);
	    				byte tmpKey[] = tmpDev.getDirectConnectKey2();
	    				Log.e("myu", "tmpKey.length " + tmpKey.length);
	    				tmpCam.directKey = new byte[tmpKey.length];
	    				for(int j = 0; j < tmpKey.length; j++) {
	    					tmpCam.directKey[j] = tmpKey[j];
	    					Log.e("myu", "getDirectConnectKey2 " + j);
	    				}
	    				tmpCam.nvsID = Integer.valueOf(tmpDev.getDeviceNVSId());
	    				tmpCam.isPasswordChanged = null;
	    				tmpCam.sn = tmpDev.getDeviceSn();
	    				tmpCam.id = tmpDev.getDeviceId();
	    				tmpCam.name = tmpDev.getDeviceName();
	    				tmpCam.localIP = tmpDev.getLocalip();
	    				Log.e("myu", "tmpDev.getLocalip() " + tmpDev.getLocalip());
	    				if(tmpDev.isDeviceOnline()) {
	    					tmpCam.status = 1;
	    				}
	    				else {
	    					tmpCam.status = 0;
	    				}
	    				tmpCam.type = tmpDev.getOp_type();
	    				tmpCam.adminPassword = tmpDev.getDeviceAdminPass();
	    				tmpCam.nvsAddress = tmpDev.getDeviceNVSAddr();
	    				tmpCam.sharingUser = "";
	    				tmpCam.alarmRegistered = -1;
	    				tmpCam.lastAccessTime = tmpDev.getOwnerLastAccessTime();
	    				if(tmpDev.getShareSourceUser() != null) {
	    					tmpCam.sharingUser = getString(R.string.my_from) + " " + tmpDev.getShareSourceUser().getUser_id() + getString(R.string.my_share_of);
	    					if(tmpDev.getShareSourceUser().getUser_name() != null && tmpDev.getShareSourceUser().getUser_name().length()>0) {
	    						tmpCam.sharingUser = getString(R.string.my_from) + " " + tmpDev.getShareSourceUser().getUser_name() + getString(R.string.my_share_of);
		    				}
	    				}
	    				Log.e("myu", "tmpCam.sn " + tmpCam.sn);
	    				Log.e("myu", "tmpCam.id " + tmpCam.id);
	    				Log.e("myu", "tmpCam.name " + tmpCam.name);
	    				Log.e("myu",  "tmpCam.status " + tmpCam.status);
	    				Log.e("myu", "tmpCam.type " + tmpCam.type);
	    				Log.e("myu", "tmpCam.nvsAddress " + tmpCam.nvsAddress);
	    				Log.e("myu", "tmpCam.sharingUser " + tmpCam.sharingUser);
	    				cameraList.add(tmpCam);
					}

					// Online cameras first, then by ascending type
					Collections.sort(cameraList, new Comparator() {
					    @Override
					    public int compare(Object o1, Object o2) {
					    	if(((AccountCameraInfo)o1).status > ((AccountCameraInfo)o2).status)
					    		return -1;
					    	else if(((AccountCameraInfo)o1).status < ((AccountCameraInfo)o2).status)
					    		return 1;
					    	else {
					    		if(((AccountCameraInfo)o1).type > ((AccountCameraInfo)o2).type)
					    			return 1;
					    		else if(((AccountCameraInfo)o1).type < ((AccountCameraInfo)o2).type)
					    			return -1;
					    		else
					    			return 0;
					    	}
					    }
					});

				}

			}
		}

		return retValue;
	}

	int ConnectServer(String nvsAddress) {
		Log.e("myu", "ConnectServer: " + nvsAddress);
		int retValue = 0;


		boolean isConnected = functions.ConnectNVS(mNVSConnection, nvsAddress);
		Log.e("myu", "ConnectServer result : " + nvsAddress + " " + isConnected);

		if(isConnected == false) {
			retValue = -1;
		}
		else {
			Message messageCheckNVS = new Message();
			messageCheckNVS.what = 12345;
			messageCheckNVS.arg1 = requestSeqConnectLast;
			handlerNVS.sendMessageDelayed(messageCheckNVS, 15000);
		}

		return retValue;
	}

	int LoginServer(String cameraSN, String account, String password) {
		if(account.compareTo("@@myutest!!") == 0) {
			account = "admin";
			password = "admin";
		}
		Log.e("myu", "LoginServer: " + cameraSN + " " + account);
		int retValue = 0;

		boolean isLogin = functions.UserLogin(mNVSConnection, account, password, cameraSN);
		Log.e("myu", "LoginServer result : " + cameraSN + " " + account + " " + isLogin);

		return retValue;
	}

	int GetNVTList() {
		int retValue = 0;
		functions.updateNVTList(mNVSConnection);
		return retValue;
	}

	int GetRelayKey(String cameraID) {
		int retValue;
		LinkedList<NVTInfo> nvtList = functions.getNVTList(mNVSConnection);
		int nvtI = -1;
		for(int i = 0; i < nvtList.size(); i++) {
			if(cameraID.compareTo(String.valueOf(nvtList.get(i).NVTid)) == 0) {
				nvtI = i;
				nvtConnecting = nvtList.get(i);
				break;
			}
		}
		if(nvtI != -1) {
			retValue = mNVSConnection.RequestRelayKey(nvtList.get(nvtI));
		}
		else {
			retValue = -999;
		}

		return retValue;
	}

	int GetCloudStorageList(String cameraID, List<CloudDiskType> diskList) {
		Log.e("myu", "GetCloudStorageList: server" + SystemParameterUtil.getCloudServerIP(getApplicationContext()));
		int retValue = 0;
		if(SystemParameterUtil.getCloudServerIP(getApplicationContext()).length() > 0) {
			String url = "http://" + SystemParameterUtil.getCloudServerIP(getApplicationContext()) + ":8080/CloudAlarmCenter/pre_register_cloud2.action";
			retValue = pcsKeyManager.RequestGetSystemCloudDiskList(url, cameraID, diskList);
		}
		else {
			retValue = -1;
		}
		return retValue;
	}
	int CancelCloudStorage(String cameraID) {
		int retValue = 0;
		if(SystemParameterUtil.getCloudServerIP(getApplicationContext()).length() > 0) {
			String url = "http://" + SystemParameterUtil.getCloudServerIP(getApplicationContext()) + ":8080";
			retValue = pcsKeyManager.RequestCancelCloudDisk(url, account, password, cameraID);
		}
		else {
			retValue = -1;
		}
		return retValue;
	}


	public static boolean setListViewHeightBasedOnItems(ListView listView) {
	    boolean result = false;
	    ListAdapter listAdapter = listView.getAdapter();
	    if (listAdapter != null) {

	        int numberOfItems = listAdapter.getCount();
	        // Get total height of all items.
	        int totalItemsHeight = 0;
	        for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {

	            View item = listAdapter.getView(itemPos, null, listView);
	            item.measure(0, 0);
	            totalItemsHeight += item.getMeasuredHeight();
	        }
	        // Get total height of all item dividers.
	        int totalDividersHeight = listView.getDividerHeight() * (numberOfItems - 1);

	        // Set list height.
	        ViewGroup.LayoutParams params = listView.getLayoutParams();
	        params.height = totalItemsHeight + totalDividersHeight;
	        listView.setLayoutParams(params);
	        listView.requestLayout();

	        result = true;
	    }

	    return result;
	}

	private final Handler handlerNVS;
	private final Handler handler;

	public void OnClickGroupEdit(View v) {
		isProgress = true;
		setUIToWait(isProgress);
		Thread workThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				requestSeq ++;
				msg.arg2 = requestSeq;

				ArrayList<DevGroup> groupList = new ArrayList<DevGroup>();
	    		int retValue = GetGroupList(groupList);
	    		msg.what = 2016;
				msg.arg1 = retValue;
				msg.obj = groupList;
				handler.sendMessage(msg);
	        }
	    });
	    workThread.start();
	}

	public void OnClickGroupEditHide(View v) {
		FrameLayout r = (FrameLayout)findViewById(R.id.layoutGroupEdit);
		r.setVisibility(View.GONE);

		hideKeyboard();
		StartRefreshList();
	}

	public void OnClickAddGroup(View v) {
    	FrameLayout r = (FrameLayout)findViewById(R.id.layoutGroupAdd);
		r.setVisibility(View.VISIBLE);

		FrameLayout rGroup = (FrameLayout)findViewById(R.id.layoutGroupEdit);
   		TextView text =  (TextView) rGroup.findViewById(R.id.textView7);
		text.setVisibility(View.INVISIBLE);

    }

	public void OnClickDeleteGroup(View v) {
		if(deleteGroupID != -1) {
			//Create a new Dialog
			final Dialog dialogView = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);  //without edge of phone screen
			dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogView.setContentView(R.layout.account_dialog_yes_no);
			dialogView.setCancelable(false);

			TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
			Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
			Button buttonConfirm = (Button) dialogView.findViewById(R.id.button2);
			buttonCancel.setOnClickListener(new OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	dialogView.dismiss();
		        }
		    });

			buttonConfirm.setOnClickListener(new OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	dialogView.dismiss();
		        	isProgress = true;
					setUIToWait(isProgress);
					Thread workThread = new Thread(new Runnable() {
						@Override
						public void run() {
							Message msg = new Message();
							requestSeq ++;
							msg.arg2 = requestSeq;

				    		int retValue = DeleteGroup(deleteGroupID);
							msg.what = 2017;
							msg.arg1 = retValue;
							handler.sendMessage(msg);
				        }
				    });
				    workThread.start();
		        }
		    });


			textView.setText(getString(R.string.my_delete));

			dialogView.show();
		}
	}

	public void OnClickAddGroupCancel(View v) {
		FrameLayout r = (FrameLayout)findViewById(R.id.layoutGroupAdd);
		r.setVisibility(View.GONE);

		FrameLayout rGroup = (FrameLayout)findViewById(R.id.layoutGroupEdit);
   		TextView text =  (TextView) rGroup.findViewById(R.id.textView7);
		text.setVisibility(View.VISIBLE);
	}

	public void OnClickAddGroupOK(View v) {

		EditText editGroupName = (EditText)((FrameLayout)findViewById(R.id.layoutGroupAdd)).findViewById(R.id.editText1);
		final String groupName = editGroupName.getText().toString();
		if(groupName == null || groupName.length() == 0) {
			Log.e("myu", "groupName null or empty " + groupName);
			//Create a new Dialog
			final Dialog dialogView = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);  //without edge of phone screen
			dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogView.setContentView(R.layout.account_dialog);
			dialogView.setCancelable(false);

			TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
			Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
			buttonCancel.setOnClickListener(new OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	dialogView.dismiss();
		        }
		    });
			textView.setText(getString(R.string.my_group_name_empty));
			dialogView.show();
		}
		else {
			isProgress = true;
			setUIToWait(isProgress);
			Thread workThread = new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					requestSeq ++;
					msg.arg2 = requestSeq;

		    		int retValue = AddGroup(groupName);
					msg.what = 2015;
					msg.arg1 = retValue;
					handler.sendMessage(msg);
		        }
		    });
		    workThread.start();
		}
	}

	int AddGroup(String groupName) {
		int retValue = 0;
		ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
		retValue = ValtaBexApplication.mUserSysClient.Request_create_device_group(groupName, "");
		// Session expired: log in again and retry
		while(retValue == -113) {
			ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
			int retValueLogin = ValtaBexApplication.mUserSysClient.RequestUserLogin2(account, password,
					ValtaBexApplication.getLocaldeviceId(getApplicationContext())).getResult();
			if(retValueLogin == 0) {
				retValue = ValtaBexApplication.mUserSysClient.Request_create_device_group(groupName, "");
			}
			else {
				retValue = retValueLogin;
			}
		}
		return retValue;
	}

}
