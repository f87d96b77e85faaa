package my.fun.cam.account_wiseye;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ValtaBex.Core.NVSConnection;
import com.ralnoria.usersysclient.AlarmRegisterContext;
import com.ralnoria.usersysclient.DevGroup;
import com.ralnoria.usersysclient.LoginResult;
import com.ralnoria.usersysclient.UserSysClient;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Static fields below are shared by every instance of this screen and keep their values across
 * restarts of it.
 */
public class AccountCameraListActivity extends Activity {
	
	String password = null;
	static String account = "";
	public static NVSConnection mNVSConnection = null;
	public static NVSConnection mNVSConnectionConnecting = null;
	
	/**
	 * One camera added through the setup screens, queued in listCameraChecking for follow-up
	 * checks driven by handler message 2023.
	 */
	public static class AccountCameraChecking{
		public String id;
		public int statusChecking;
		public int countChecking;
		public int isAgain;
	}		
			
	public static ArrayList<AccountCameraChecking> listCameraChecking = new ArrayList<AccountCameraChecking>();
	private static ArrayList<String> listShowAdvance = new ArrayList<String>();
	private static boolean isProgress = false;
	private static WifiInfo lastWifiInfo = null;
	private String[] groupListName;
	private final Handler handler;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) { 
				StartRefreshList();
			}
			else if(resultCode == 999){
				Log.e("myu","AccountCameraAddWifiActivity start2");
				Intent intent = new Intent(AccountCameraListActivity.this, AccountCameraAddWifiActivity.class);
				startActivityForResult(intent,6);
			}
		}
		else if(requestCode == 6){
			
			// Android reports "<unknown ssid>" when the SSID can't be read, so no reconnect is
			// tried in that case.
			if(lastWifiInfo!=null && !lastWifiInfo.getSSID().contains("unknown ssid")){			
				Log.e("myu","lastWifiInfo.getSSID() "+lastWifiInfo.getSSID());
				final WifiManager wifi = (WifiManager)AccountCameraListActivity.this.getSystemService(Context.WIFI_SERVICE);
				
				// Still on the saved network, so the result is handled at once with no reconnect.
				if(wifi.getConnectionInfo()!=null && lastWifiInfo.getSSID().equals(wifi.getConnectionInfo().getSSID())){
					// 999 and 998 both reopen the add screen as request 0, which refreshes the
					// list on RESULT_OK.
					if(resultCode == 999){
						Intent intent = new Intent(AccountCameraListActivity.this, AccountCameraAddActivity.class);
						startActivityForResult(intent,0);
					}
					else if(resultCode == 998){
						Intent intent = new Intent(AccountCameraListActivity.this, AccountCameraAddActivity.class);
						startActivityForResult(intent,0);					
					}
					else if (resultCode == RESULT_OK) { 
						
						Bundle extras = data.getExtras();
						if(extras!=null)
						{
							String cameraIDAdd = extras.getString("cameraID");
							Log.e("myu","cameraIDAdd"+cameraIDAdd);
							if(cameraIDAdd!=null && cameraIDAdd.length()>0){
								
								AccountCameraChecking tmpCamChecking = new AccountCameraChecking();
								
								tmpCamChecking.id = cameraIDAdd;
								tmpCamChecking.statusChecking = 0;
								// The new camera starts with 70 in countChecking and 0 in its
								// other counters.
								tmpCamChecking.countChecking  = 70;
								tmpCamChecking.isAgain = 0;
								listCameraChecking.add(tmpCamChecking);
								// Only the entry that makes the list non-empty schedules message
								// 2023 after 1200 ms. Later entries count on that message already
								// being pending.
								if(listCameraChecking.size()==1)
									handler.sendEmptyMessageDelayed(2023, 1200);
								
								// Takes the new camera id out of listShowAdvance.
								for(int i=0;i<listShowAdvance.size();i++){
									if(listShowAdvance.get(i).equals(cameraIDAdd))
										listShowAdvance.remove(i);
								}
							}							
						}
						StartRefreshList();
					}
				}				
				else{
					// Reconnect to the previously used Wi-Fi network before continuing
					isProgress = true;
					setUIToWait(true);
					handler.post(new Runnable() { 
			            public void run() {
			            	ArrayList<WifiConfiguration> tmpList = (ArrayList<WifiConfiguration>) wifi.getConfiguredNetworks();
	            		
			            	boolean renable = false;
			            	for(int i=0;i<tmpList.size();i++){
			            		Log.e("myu","tmpList.get(i).SSID: "+tmpList.get(i).SSID);
			            		if(tmpList.get(i).SSID.equals(lastWifiInfo.getSSID())){
			            			// Passing true to enableNetwork also disables the other saved
			            			// networks, which pushes the phone back to this one.
			            			renable = wifi.enableNetwork(tmpList.get(i).networkId, true);
			            			Log.e("myu","wifi.enableNetwork renable "+renable);
			            			break;
			            		}		            		
			            	}
			            	// Polls 20 times at 500 ms, so it waits about 10 seconds at most. If
			            	// the link never completes, it goes on anyway.
			            	int tmpCount = 20;
			            	while(tmpCount-->0){			            		
			            		WifiInfo tmpInfo = wifi.getConnectionInfo();
			            		Log.e("myu","tmpInfo "+tmpInfo.getSSID()+" "+tmpInfo.getSupplicantState().toString());
			            		// Stops once the SSID matches and the supplicant reports
			            		// COMPLETED, which means the link is associated and authenticated.
			            		if(tmpInfo!=null && tmpInfo.getSSID().contains(lastWifiInfo.getSSID()) && tmpInfo.getSupplicantState()==SupplicantState.COMPLETED)
			            			break;
			            		try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
			            	}
			            	isProgress = false;
							setUIToWait(false);
							
							// The same result handling as on the same-network path, run once the
							// reconnect wait is over.
							if(resultCode == 999){
								Intent intent = new Intent(AccountCameraListActivity.this, AccountCameraAddActivity.class);
								startActivityForResult(intent,0);
							}
							else if(resultCode == 998){
								Intent intent = new Intent(AccountCameraListActivity.this, AccountCameraAddActivity.class);
								startActivityForResult(intent,0);					
							}
							else if (resultCode == RESULT_OK) { 
								
								Bundle extras = data.getExtras();
								if(extras!=null)
								{
									String cameraIDAdd = extras.getString("cameraID");
									Log.e("myu","cameraIDAdd"+cameraIDAdd);
									if(cameraIDAdd!=null && cameraIDAdd.length()>0){
										
										AccountCameraChecking tmpCamChecking = new AccountCameraChecking();
										
										tmpCamChecking.id = cameraIDAdd;
										tmpCamChecking.statusChecking = 0;
										tmpCamChecking.countChecking  = 70;
										tmpCamChecking.isAgain = 0;
										listCameraChecking.add(tmpCamChecking);
										if(listCameraChecking.size()==1)
											handler.sendEmptyMessageDelayed(2023, 1200);
										
										for(int i=0;i<listShowAdvance.size();i++){
											if(listShowAdvance.get(i).equals(cameraIDAdd))
												listShowAdvance.remove(i);
										}
									}							
								}
								StartRefreshList();
							}
			            }
			        }); 
					Log.e("myu","re enable wifi post");
				}
			}			
			else{
				if(resultCode == 999){
					Intent intent = new Intent(AccountCameraListActivity.this, AccountCameraAddActivity.class);
					startActivityForResult(intent,0);
				}
				else if(resultCode == 998){
					Intent intent = new Intent(AccountCameraListActivity.this, AccountCameraAddActivity.class);
					startActivityForResult(intent,0);					
				}
				else if (resultCode == RESULT_OK) { 
					
					Bundle extras = data.getExtras();
					if(extras!=null)
					{
						String cameraIDAdd = extras.getString("cameraID");
						Log.e("myu","cameraIDAdd"+cameraIDAdd);
						if(cameraIDAdd!=null && cameraIDAdd.length()>0){
							
							AccountCameraChecking tmpCamChecking = new AccountCameraChecking();
							
							tmpCamChecking.id = cameraIDAdd;
							tmpCamChecking.statusChecking = 0;
							tmpCamChecking.countChecking  = 70;
							tmpCamChecking.isAgain = 0;
							listCameraChecking.add(tmpCamChecking);
							if(listCameraChecking.size()==1)
								handler.sendEmptyMessageDelayed(2023, 1200);
							
							for(int i=0;i<listShowAdvance.size();i++){
								if(listShowAdvance.get(i).equals(cameraIDAdd))
									listShowAdvance.remove(i);
							}
						}							
					}
					StartRefreshList();
				}
			}
		}
		else if(requestCode == 5){
			StartRefreshList();
		}
		else if(requestCode == 2){
			if (resultCode == RESULT_OK) { 
				StartRefreshList();
			}
		}
		else if(requestCode == 1){
			// Coming back from the camera view: drops the live connection and clears the pending
			// one.
			Log.e("myu","MY_REQUEST_CODE_CONNECT_CAMERA "+mNVSConnection);
			if(mNVSConnection!=null)
				mNVSConnection.DisConnect();
			mNVSConnectionConnecting = null;
		}
		else if(requestCode == 3){
			// 9999 is passed on to this screen's caller, and this screen closes.
			if (resultCode == 9999) { 
				setResult(9999);
				finish();
			}			
		}
		else if(requestCode == 4){
			if (resultCode == 9999) { 
				StartRefreshList();
			}			
		}
	}
	
	/**
	 * Retries after a new login while the server returns -113. Returns 0 whatever the server
	 * reports.
	 */
	private int RemoveShareCamera(String cameraID){
		
		ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
		int retValue = ValtaBexApplication.mUserSysClient.RequestUnShareDeviceFromOther(cameraID);
		// If the login fails, its code replaces retValue and ends the loop. The loop keeps going
		// for as long as the calls return -113.
		while(retValue == -113){
			ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
			int retValueLogin = ValtaBexApplication.mUserSysClient.RequestUserLogin2(
					account, password, ValtaBexApplication.getLocaldeviceId(getApplicationContext())).getResult();
			
			if(retValueLogin==0){
				retValue = ValtaBexApplication.mUserSysClient.RequestUnShareDeviceFromOther(cameraID);	
			}			
			else
				retValue = retValueLogin;
		}	
			
		return 0;
	}
	
	/**
	 * Returns the server result. After a failed login, it returns the login code.
	 */
	private int DeleteCamera(String cameraID,String password){
		Log.e("myu","DeleteCamera "+cameraID);
		ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
		int retValue = ValtaBexApplication.mUserSysClient.RequestDelDevice(cameraID, password);
		while(retValue == -113){
			ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
			int retValueLogin = ValtaBexApplication.mUserSysClient.RequestUserLogin2(
					account, password, ValtaBexApplication.getLocaldeviceId(getApplicationContext())).getResult();
			
			if(retValueLogin==0){
				retValue = ValtaBexApplication.mUserSysClient.RequestDelDevice(cameraID, password);	
			}			
			else
				retValue = retValueLogin;
		}	
			
		return retValue;
	}
	
	/**
	 * Prefers the telephony device id and falls back to the Wi-Fi MAC. For example,
	 * 11:22:33:44:55:66 becomes "account_wiseye_11a22a33a44a55a66".
	 */
	public String getLocaldeviceId(Context _context) {
		TelephonyManager tm = (TelephonyManager) _context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();
		Log.i("", "Draco-----deviceId-----" + deviceId);

		if (deviceId == null || deviceId.trim().length() == 0) {
			WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);	 
			deviceId = wm.getConnectionInfo().getMacAddress().replaceAll(":", "a");

		}
		// An empty or null id is returned without the prefix.
		if (deviceId != null && deviceId.trim().length() > 0)
			deviceId = "account_wiseye_" + deviceId;

		return deviceId;
	}
	
	/**
	 * Registers this phone, named by its local device id, as an alarm target for the camera under
	 * the account. Uses the same -113 login-and-retry loop.
	 */
	private int RegisterAlarm(String cameraID){
		Log.e("myu","RegisterAlarm "+cameraID);
		AlarmRegisterContext ctx = new AlarmRegisterContext();
		ctx.setRegisterType(1);
		ctx.setDeviceID(cameraID);
		ctx.setTarget(getLocaldeviceId(getApplicationContext()));
		ctx.setUserID(account);
		
		ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
		int retValue = ValtaBexApplication.mUserSysClient.RequestAlarmRegister(ctx);
		while(retValue == -113){
			ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
			int retValueLogin = ValtaBexApplication.mUserSysClient.RequestUserLogin2(
					account, password, ValtaBexApplication.getLocaldeviceId(getApplicationContext())).getResult();
			
			if(retValueLogin==0){
				retValue = ValtaBexApplication.mUserSysClient.RequestAlarmRegister(ctx);
			}			
			else
				retValue = retValueLogin;
		}	
			
		return retValue;
	}
	
	/**
	 * Cancels the alarm registration with the given id. Uses the same -113 login-and-retry loop.
	 */
	private int UnRegisterAlarm(long id){
		Log.e("myu","UnRegisterAlarm "+id);		
		ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
		int retValue = ValtaBexApplication.mUserSysClient.RequestCancelAlarmRegister(id,1);
		
		while(retValue == -113){
			ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
			int retValueLogin = ValtaBexApplication.mUserSysClient.RequestUserLogin2(
					account, password, ValtaBexApplication.getLocaldeviceId(getApplicationContext())).getResult();
			
			if(retValueLogin==0){
				retValue = ValtaBexApplication.mUserSysClient.RequestCancelAlarmRegister(id,1);
			}			
			else
				retValue = retValueLogin;
		}	
			
		return retValue;
	}
	
	private int Logout(){		
		int retValue = 0;
		
		if(account.compareTo("@@myutest!!")==0){
			retValue = 0;
		}
		return retValue;
	}
	ArrayList<DevGroup> groupListAll;
	/**
	 * Fills groupList in place and copies it into groupListAll. groupListAll must already exist.
	 * groupListName gets matching display names by index. Returns 0 on success, -114 if no client
	 * can be made, or a server or login code.
	 */
	private int GetGroupList(ArrayList<DevGroup>	groupList) {	
		int retValue = 0;
		
		// The test account gets two fixed groups without contacting the server.
		if(account.compareTo("@@myutest!!")==0){
			ArrayList<DevGroup> newList = new ArrayList<DevGroup>();
			DevGroup group1 = new DevGroup();
			group1.setFlag(1);
			group1.setGroupCreateTime(0);
			group1.setGroupDesc("");
			group1.setGroupID(1);
			group1.setGroupName("@!default-group!@");
			
			DevGroup group2 = new DevGroup();
			group2.setFlag(0);
			group2.setGroupCreateTime(0);
			group2.setGroupDesc("");
			group2.setGroupID(2);
			group2.setGroupName("test12345678901234");
			
			newList.add(group1);
			newList.add(group2);
			
			groupList.clear();
			groupList.addAll(newList);
			
			if(groupList!=null && groupList.size()>0){
				groupListName = null;
				groupListAll.clear();
				groupListAll.addAll(groupList);			
				groupListName = new String[groupList.size()];
				for(int i=0;i<groupList.size();i++){
					String groupName = groupList.get(i).getGroupName();
					String Language = getLocalLanguage();
					// Reserved names are shown in Chinese when the locale is zh_CN, and in English
					// otherwise.
					if(groupName.equals("@!default-group!@")){
						if(Language.equals("zh_CN"))
							groupName = "我的设备";
						else
							groupName = "Default";	
					}
					else if(groupName.equals("@!home!@")){
						if(Language.equals("zh_CN"))
							groupName = "家里";
						else
							groupName = "Home";
					}
					else if(groupName.equals("@!company!@")){
						if(Language.equals("zh_CN"))
							groupName = "公司";
						else
							groupName = "Company";
					}			
					groupListName[i] = groupName;
					Log.e("myu","group "+groupList.get(i).getGroupID()+" "+groupList.get(i).getGroupName());
				}
			}
			retValue = 0;
		}
		else{
			Log.e("myu","mUserSysClient GetGroupList "+ValtaBexApplication.mUserSysClient);
			if(ValtaBexApplication.mUserSysClient == null){
				long timeCurrent = Calendar.getInstance().getTimeInMillis();
				Log.e("myu","AccountCameraListActivity session "+ValtaBexApplication.lastLoginTime+" "+timeCurrent);
				// Rebuilds the client only within 1800000 ms, which is 30 minutes, of the last
				// login. Past that, the method returns -114.
				if(timeCurrent<ValtaBexApplication.lastLoginTime+1800000){					
					Log.e("myu","ValtaBexApplication.mUserSysClient == null timeout check");
					try {
						// The client stays assigned even if the login throws or fails. The group
						// request below then goes through the -113 retry.
						ValtaBexApplication.mUserSysClient = new UserSysClient(
								SystemParameterUtil
										.getAccountServerAddress(getApplicationContext()),
								SystemParameterUtil
										.getAccountServerAddress2(getApplicationContext()), null, null);
						LoginResult retLogin = ValtaBexApplication.mUserSysClient.RequestUserLogin2(
								account, password, ValtaBexApplication.getLocaldeviceId(AccountCameraListActivity.this));
						Log.e("myu","ValtaBexApplication.mUserSysClient == null timeout check retLogin "+retLogin);
					} catch (Exception e) {
						e.printStackTrace();
					}			
				}		
			}
			if(ValtaBexApplication.mUserSysClient == null)
				retValue = -114;
			else{
				int retValueLogin = 0;
				
				if(ValtaBexApplication.mUserSysClient!=null){
					ArrayList<DevGroup> newList = new ArrayList<DevGroup>();
					
					ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
					retValue = ValtaBexApplication.mUserSysClient.Request_device_group_list(newList);
					while(retValue == -113){
						ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
						retValueLogin = ValtaBexApplication.mUserSysClient.RequestUserLogin2(
								account, password, ValtaBexApplication.getLocaldeviceId(getApplicationContext())).getResult();
						
						if(retValueLogin==0){
							retValue = ValtaBexApplication.mUserSysClient.Request_device_group_list(newList);
						}
						else
							retValue = retValueLogin;				
					}
					
					// On failure, groupList, groupListAll and groupListName stay unchanged. On an
					// empty result, only groupList is cleared.
					if(retValue == 0 && newList!=null){
						groupList.clear();
						groupList.addAll(newList);			
						if(groupList!=null && groupList.size()>0){
							groupListName = null;
							groupListAll.clear();
							groupListAll.addAll(groupList);				
							groupListName = new String[groupList.size()];
							for(int i=0;i<groupList.size();i++){
								String groupName = groupList.get(i).getGroupName();
								String Language = getLocalLanguage();
								if(groupName.equals("@!default-group!@")){
									if(Language.equals("zh_CN"))
										groupName = "我的设备";
									else
										groupName = "Default";	
								}
								else if(groupName.equals("@!home!@")){
									if(Language.equals("zh_CN"))
										groupName = "家里";
									else
										groupName = "Home";
								}
								else if(groupName.equals("@!company!@")){
									if(Language.equals("zh_CN"))
										groupName = "公司";
									else
										groupName = "Company";
								}			
								groupListName[i] = groupName;
								Log.e("myu","group "+groupList.get(i).getGroupID()+" "+groupList.get(i).getGroupName());
							}
						}	
					}
					
				}	
				
				Log.e("myu","GetGroupList retValue "+retValue);
			}			 
		}		
		return retValue;
	}	
	
}
