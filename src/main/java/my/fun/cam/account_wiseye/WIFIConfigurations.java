/*
 * Activity screen that shows a camera's Wi-Fi settings, lets the user edit them and returns the
 * edited WifiConfigure to its caller. The starting config arrives as bytes in the launching
 * intent. A handler on a background HandlerThread is registered with the shared CameraDriver; it
 * parses fresh config bytes into mWIFIConfigure and posts to the main-thread mHandler, which
 * rebuilds the preferences and the access-point list. Preference listeners write user edits
 * straight into mWIFIConfigure, and a tapped access point is remembered in FinalLocation. On Back,
 * a dialog either returns the config with result 10000 or cancels with 10001, and both paths
 * unregister the driver handler.
 */
package my.fun.cam.account_wiseye;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ValtaBex.Core.CamApEntry;
import com.ValtaBex.Core.CameraDriver;
import com.ValtaBex.Core.VIF_DEF;
import com.ValtaBex.Core.WifiConfigure;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields below are shared by the main thread and the background handler thread. mWIFIConfigure
 * in particular is replaced on the background thread by message 226 and then read by mHandler on
 * the main thread.
 */
public class WIFIConfigurations extends PreferenceActivity implements VIF_DEF {
	WifiConfigure mWIFIConfigure;
	Preference SearchWirelessNetworks;
	CheckBoxPreference WifiSwitch;
	CheckBoxPreference nDHCP;
	EditTextPreference  nIP;
	EditTextPreference nNetMask;
	EditTextPreference nGateWay;
	EditTextPreference nDNS;
	PreferenceCategory ActiveAPList;
	/**
	 * The activity itself, used as the context for dialogs, toasts and new preferences.
	 */
	Context mContext = WIFIConfigurations.this;
	/**
	 * Taken from the static Settings.settingsCameraDriver when the activity is constructed. Every
	 * driver request and the handler registration go through it.
	 */
	CameraDriver mCameraDriver = Settings.settingsCameraDriver;
	private NotificationManager mNotificationManager;
	/**
	 * Rows built by UpdateAPList, where index i matches mWIFIConfigure.ApList[i]. SetAPSummary
	 * relies on this order.
	 */
	ArrayList<Preference> ApList;
	/* Handle */
	WIFISettingHandler mEventHandler;
	/**
	 * Holds only the most recently shown searching dialog, which is the one MSG_WAITTING_DLG_HIDE
	 * dismisses.
	 */
	private Dialog SearchingDialog;
	TextView waittingText;
	/**
	 * Codes 555, 501 and 502 are handled by mHandler on the main thread; 556 is handled by
	 * mEventHandler on the background thread.
	 */
	private final int MSG_UPDATE_APLIST=555;
	private final int MSG_REQUEST_APLIST_UPDATE=556;
	private final int MSG_WAITTING_ANIM_SHOW=501;
	private final int MSG_WAITTING_DLG_HIDE=502;
	AnimationDrawable waitting_anim;
	HandlerThread mHandlerThread;
	/**
	 * Runs on mHandlerThread's looper and gets driver messages once onLooperPrepared registers it.
	 * It changes no views itself and hands all UI work to mHandler.
	 */
	class WIFISettingHandler extends Handler implements Runnable{

		public WIFISettingHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void run() {
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Per the log, 226 carries the Wi-Fi config bytes. A new WifiConfigure replaces the
			// current one, so edits already written into the old object are dropped before the
			// main thread refreshes.
			case 226:
				Log.i("", "Dev:In WIFI, VIF_MSG_NVD_WIFI_CONFIG");
				mWIFIConfigure = new WifiConfigure();
				mWIFIConfigure.Parse((byte[])msg.obj);
				mHandler.sendEmptyMessage(MSG_UPDATE_APLIST);
				break;	
			// 230 triggers a GetWifiConfig request to the driver; the config data itself is
			// handled by the 226 case.
			case 230:
				Log.i("","Dev:In WIFI, VIF_MSG_NVD_CONFIG_RES");
				mCameraDriver.GetWifiConfig();
				break;
			// Sent by the Search preference. The driver call runs here, off the main thread, and
			// the searching dialog is then shown on the main thread through mHandler.
			case MSG_REQUEST_APLIST_UPDATE:
				mCameraDriver.UpdateApList();
				mHandler.sendEmptyMessage(MSG_WAITTING_ANIM_SHOW);
				break;
			}	
		}		
	}
	/**
	 * Created while the activity is constructed on the main thread, so its messages run on the UI
	 * thread, where preferences and dialogs may be changed.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Log.e("myu", "wificonfigurations handleMessage isFinishing"+ WIFIConfigurations.this.isFinishing());
			// Messages that arrive after finish() are ignored, so no dialog is shown and no
			// preference is changed on a closing activity.
			if(!WIFIConfigurations.this.isFinishing()){
				switch (msg.what) {
				case MSG_WAITTING_ANIM_SHOW:
					Log.e("myu", "MSG_WAITTING_ANIM_SHOW");
					// A new dialog is built for each search, with the searching text and an
					// animated image from the waitting layout.
					SearchingDialog = new Dialog(mContext);
					SearchingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					SearchingDialog.setContentView(R.layout.waitting);
					ImageView waitting_image = (ImageView) SearchingDialog.findViewById(R.id.waitting_image);
					// The layout's image must hold an AnimationDrawable or this cast throws.
					waitting_anim = (AnimationDrawable) waitting_image.getDrawable();
					waittingText =  (TextView) SearchingDialog.findViewById(R.id.waitting_text);
					waittingText.setText(R.string.Searching_WIFI_NETWORK);
					SearchingDialog.show();
					waitting_anim.start();
					Log.e("myu", "MSG_WAITTING_ANIM_SHOW end");
					break;
				// SearchingDialog is created only by MSG_WAITTING_ANIM_SHOW, so a config that
				// comes without a search has no dialog to dismiss.
				case MSG_WAITTING_DLG_HIDE:
					Log.e("myu", "MSG_WAITTING_DLG_HIDE");
					if (SearchingDialog != null) SearchingDialog.dismiss();
					Log.e("myu", "MSG_WAITTING_DLG_END");
					break;

				case MSG_UPDATE_APLIST:
					Log.i("", "Dev:MSG_UPDATE_APLIST");
					// A pick indexes the old list, so the new list starts with none.
					FinalLocation = -1;
					// Mirrors the setup in onCreate, except that the Wi-Fi switch summary is left
					// as it was.
					if(mWIFIConfigure.WifiSwitch==0){
						WifiSwitch.setChecked(false);
						ActiveAPList.removeAll();
					}else{
						WifiSwitch.setChecked(true);
						UpdateAPList();
					}
					if(mWIFIConfigure.nDHCP==0){
						nDHCP.setChecked(false);
						nIP.setEnabled(true);
						nNetMask.setEnabled(true);
						nGateWay.setEnabled(true);
						nDNS.setEnabled(true);
					}else{
						nDHCP.setChecked(true);
						nIP.setEnabled(false);
						nNetMask.setEnabled(false);
						nGateWay.setEnabled(false);
						nDNS.setEnabled(false);
					}
					
					nIP.setText(IntToIP(mWIFIConfigure.nIP));
							nIP.setSummary(IntToIP(mWIFIConfigure.nIP));
					nNetMask.setText(IntToIP(mWIFIConfigure.nNetMask));
							nNetMask.setSummary(IntToIP(mWIFIConfigure.nNetMask));
					nGateWay.setText(IntToIP(mWIFIConfigure.nGateWay));
							nGateWay.setSummary(IntToIP(mWIFIConfigure.nGateWay));
					nDNS.setText(IntToIP(mWIFIConfigure.nDNS));
							nDNS.setSummary(IntToIP(mWIFIConfigure.nDNS));
							
					// Rebuilt whatever the switch state, so the list matches the new config and
					// the ApList indexes line up with it. The hide message is queued behind this
					// work.
					ActiveAPList.removeAll();
					UpdateAPList();
					mHandler.sendEmptyMessage(MSG_WAITTING_DLG_HIDE);
					break;
				
				}
			}
		}
    };
	/**
	 * Order matters here. Preferences must be inflated before findPreference is called, and the
	 * config must be parsed before any preference is filled from it.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.wifi_setting);
		// mEventHandler is created and registered with the driver on the new thread once its
		// looper is ready, so it is still null for a short time after start().
		mHandlerThread = new HandlerThread("Message Handler Thread"){
			protected void onLooperPrepared() {
				Looper looper = this.getLooper();
				if (looper != null) {
					mEventHandler = new WIFISettingHandler(looper);
				} else {
					Log.d("test_map", "Looper is null");
				}
				// Register the handle to mCameraDriver
				mCameraDriver.AddMessageHandle(mEventHandler);
				Log.d("test_map", "Looper is ok");
			}
		};
		
		mHandlerThread.start();
		
		Intent intent = getIntent();
		// The launching intent must carry extras holding the raw config under WIFIConfigByte.
		byte WIFIConfigByte[]=intent.getExtras().getByteArray("WIFIConfigByte");
		mWIFIConfigure = new WifiConfigure();
		mWIFIConfigure.Parse(WIFIConfigByte);
		
		WifiSwitch = (CheckBoxPreference)findPreference("EnableWIFI");
		nDHCP = (CheckBoxPreference) findPreference("EnableDHCP");
		nIP = (EditTextPreference) findPreference("IPAddress");
		nNetMask = (EditTextPreference) findPreference("SubnetMask");
		nGateWay = (EditTextPreference)findPreference("DefaultGateway");
		nDNS = (EditTextPreference) findPreference("DNSAddress");
		SearchWirelessNetworks = findPreference("SearchWirelessNetworks");
		ActiveAPList = (PreferenceCategory)findPreference("ActiveAPList");
		if(mWIFIConfigure.WifiSwitch==0){
			WifiSwitch.setChecked(false);
			WifiSwitch.setSummary(R.string.TurnOn_WIFI);
			ActiveAPList.removeAll();
		}else{
			WifiSwitch.setChecked(true);
			// An ApSelectID of -1 means no access point is selected; any other value indexes
			// ApList to show the connected SSID.
			if(mWIFIConfigure.ApSelectID!=-1){
				WifiSwitch.setSummary(getText(R.string.Already_Connect_To)+mWIFIConfigure.ApList[mWIFIConfigure.ApSelectID].SSID);
				
			}
			UpdateAPList();
		}
		// DHCP on disables the four static address fields and DHCP off enables them. The DHCP
		// listener and MSG_UPDATE_APLIST apply the same rule.
		if(mWIFIConfigure.nDHCP==0){
			nDHCP.setChecked(false);
			nIP.setEnabled(true);
			nNetMask.setEnabled(true);
			nGateWay.setEnabled(true);
			nDNS.setEnabled(true);
		}else{
			nDHCP.setChecked(true);
			nIP.setEnabled(false);
			nNetMask.setEnabled(false);
			nGateWay.setEnabled(false);
			nDNS.setEnabled(false);
		}
		
		// Stored addresses are ints decoded by IntToIP. Both text and summary are set so the edit
		// box and the row show the same value.
		nIP.setText(IntToIP(mWIFIConfigure.nIP));
				nIP.setSummary(IntToIP(mWIFIConfigure.nIP));
		nNetMask.setText(IntToIP(mWIFIConfigure.nNetMask));
				nNetMask.setSummary(IntToIP(mWIFIConfigure.nNetMask));
		nGateWay.setText(IntToIP(mWIFIConfigure.nGateWay));
				nGateWay.setSummary(IntToIP(mWIFIConfigure.nGateWay));
		nDNS.setText(IntToIP(mWIFIConfigure.nDNS));
		nDNS.setSummary(IntToIP(mWIFIConfigure.nDNS));
		//Search WirelessNetwork
		
		SearchWirelessNetworks.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// Handled on the background thread. Returning false leaves the default click
				// handling in place.
				mEventHandler.sendEmptyMessage(MSG_REQUEST_APLIST_UPDATE);
				return false;
			}
		});

		WifiSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// newValue is the checkbox's new Boolean, compared through its string form.
				// Turning the switch on rebuilds the list from the config already held, without a
				// new search; turning it off empties the list.
				if((newValue.toString()).equals("true")){
					mWIFIConfigure.WifiSwitch = 1;
					if(mWIFIConfigure.ApSelectID!=-1){
						WifiSwitch.setSummary(getText(R.string.Already_Connect_To)+mWIFIConfigure.ApList[mWIFIConfigure.ApSelectID].SSID);
					}
					ActiveAPList.removeAll();
					UpdateAPList();
				}else{
					mWIFIConfigure.WifiSwitch = 0;
					WifiSwitch.setSummary(R.string.TurnOn_WIFI);
					ActiveAPList.removeAll();
				}
				
				return true;
			}
		}); 
		
		nDHCP.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				if((newValue.toString()).equals("true")){

					nIP.setEnabled(false);
					nNetMask.setEnabled(false);
					nGateWay.setEnabled(false);
					nDNS.setEnabled(false);					
					mWIFIConfigure.nDHCP = 1;
				}else{
					nIP.setEnabled(true);
					nNetMask.setEnabled(true);
					nGateWay.setEnabled(true);
					nDNS.setEnabled(true);
					mWIFIConfigure.nDHCP = 0;
				}
				return true;
			}
		});
		
        // Each of the four address fields gets the same input filter and the same listener. Empty
        // or unparsable text is refused with a toast by returning false, which keeps the old
        // value. On success the parsed int goes into mWIFIConfigure and the row summary shows the
        // text.
        EditText nIPEditText = (EditText) nIP.getEditText();  
        
        TextChangeListener(nIPEditText); 
		nIP.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				boolean Flag = false;
				if((newValue.toString()).length()==0){
					Toast.makeText(mContext,R.string.IP_Never_empty, Toast.LENGTH_SHORT).show();
				}else{
					
					try {
						// IpToInt throws StringIndexOutOfBoundsException when a dot is missing and
						// NumberFormatException when a part is not a number. Both are
						// RuntimeExceptions and are caught below.
						mWIFIConfigure.nIP = IpToInt(newValue.toString());
					} catch (RuntimeException e) {
						Toast.makeText(mContext, R.string.Wireless_IP_Address, Toast.LENGTH_SHORT).show();
						return false;
					}
					preference.setSummary(newValue.toString());
					Flag = true;
				}
				return Flag;
			}
		});
		
        EditText nNetMaskEditText = (EditText) nNetMask.getEditText(); 
        TextChangeListener(nNetMaskEditText);
		// Same rules as the IP field; a failure shows the same IP address message.
		nNetMask.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				boolean Flag = false;
				if((newValue.toString()).length()==0){
					Toast.makeText(mContext,R.string.IP_Never_empty, Toast.LENGTH_SHORT).show();
				}else{
					
					try {
						mWIFIConfigure.nNetMask = IpToInt(newValue.toString());
					} catch (RuntimeException e) {
						Toast.makeText(mContext, R.string.Wireless_IP_Address, Toast.LENGTH_SHORT).show();
						return false;
					}
					preference.setSummary(newValue.toString());
					Flag = true;
				}
				return Flag;
			}
		});
		
        EditText nGateWayEditText = (EditText) nGateWay.getEditText();  
        TextChangeListener(nGateWayEditText);
        // Same rules as the IP field, writing nGateWay.
        nGateWay.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				boolean Flag = false;
				if((newValue.toString()).length()==0){
					Toast.makeText(mContext,R.string.IP_Never_empty, Toast.LENGTH_SHORT).show();
				}else{
					
					try {
						mWIFIConfigure.nGateWay = IpToInt(newValue.toString());
					} catch (RuntimeException e) {
						Toast.makeText(mContext, R.string.Wireless_IP_Address, Toast.LENGTH_SHORT).show();
						return false;
					}
					preference.setSummary(newValue.toString());
					Flag = true;
				}
				return Flag;
			}
		});
		
        EditText nDNSEditText = (EditText) nDNS.getEditText();  
        TextChangeListener(nDNSEditText);
        // Same rules as the IP field, writing nDNS.
        nDNS.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				boolean Flag = false;
				if((newValue.toString()).length()==0){
					Toast.makeText(mContext,R.string.IP_Never_empty, Toast.LENGTH_SHORT).show();
				}else{
					
					try {
						mWIFIConfigure.nDNS = IpToInt(newValue.toString());
					} catch (RuntimeException e) {
						Toast.makeText(mContext, R.string.Wireless_IP_Address, Toast.LENGTH_SHORT).show();
						return false;
					}
					preference.setSummary(newValue.toString());
					Flag = true;
				}
				return Flag;
			}
		});
		
	}
	/**
	 * Slot index used by onActivityResult when it copies a returned access point into
	 * mWIFIConfigure.ApList.
	 */
	int location=-1;
	/**
	 * Index of the access point chosen in this session, or -1 when none is chosen. It is reset on
	 * each new config, set by a tap or a password save, and read when the config is saved on Back.
	 */
	int FinalLocation=-1;
	
	/**
	 * Only request 10000 with result 1000 changes any data: the returned ApInfo parcel is copied
	 * field by field into ApList at location.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		switch (requestCode) {
		case 10000: 
			if(resultCode == 1000){
				Log.i("","Dev:Save Return 1000");
				CamApEntry mCamApEntry =(CamApEntry)data.getExtras().getParcelable("ApInfo");
				CopyToLocation(mCamApEntry, location);
			}else{
				Log.i("","Dev:Unsave Return 1001");
			}
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * The lowest byte becomes the first dotted part, so 0x0101A8C0 gives 192.168.1.1. The >>>
	 * shifts keep each part in 0–255 even when the int is negative.
	 */
	public String IntToIP(int intIP){
		String strIP="";
		strIP = String.valueOf(intIP&0xFF)+"."
				+String.valueOf((intIP&0xFFFF)>>>8)+"."
				+String.valueOf((intIP&0xFFFFFF)>>>16)+"."
				+String.valueOf((intIP)>>>24);
		return strIP;
	}
	
	public int IpToInt(String strIp){
		int LastPosition,NewPosition,PartIp3,intIP=0;
		int mIp[] = new int[4];
		LastPosition = strIp.indexOf(".");
		NewPosition  = strIp.indexOf(".", LastPosition+1);  
		PartIp3		=strIp.indexOf(".", NewPosition+1); 
		
		mIp[3]		=Integer.parseInt(strIp.substring(0, LastPosition));
		mIp[2]		=Integer.parseInt(strIp.substring(LastPosition+1, NewPosition));
		mIp[1]		=Integer.parseInt(strIp.substring(NewPosition+1, PartIp3));
		mIp[0]		=Integer.parseInt(strIp.substring(PartIp3+1));
		intIP = (mIp[0]<<24)+(mIp[1]<<16)+(mIp[2]<<8)+mIp[3];
		
		return intIP;
	}
	/**
	 * Limits typing to digits and dots. onTextChanged records a single inserted character and its
	 * position, and afterTextChanged deletes that character if it is anything else. Insertions of
	 * several characters at once are not recorded, so they pass unchecked.
	 */
	private void TextChangeListener(EditText mEditText){
	    mEditText.addTextChangedListener(new TextWatcher() //edittext的内容的监听事件
	    {
	        int location;
	        String n;
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	            if (count == 1)
	            {
	                n = s.toString().substring(start, start + 1); //获取新输入的一个字符
	                location = start;
	            }
	        }

	        public void beforeTextChanged(CharSequence s, int start, int count,
	                int after) {

	        }

	        public void afterTextChanged(Editable s) {
	            if (n == null || n.equals("0") || n.equals("1") || n.equals("2") || n.equals("3") || n.equals("4") || n.equals("5") || n.equals("6") || n.equals("7") || n.equals("8") || n.equals("9") || n.equals("."))
	                return;
	            else
	            {
	                // n is cleared before the delete because the delete fires this watcher again.
	                // On that second pass count is 0, so no character is recorded, n stays null
	                // and the pass returns at once.
	                n = null;
	                s.delete(location, location + 1); //删除掉非法字符
	            }
	        }
	    });
	}



	/**
	 * Appends one row per access point to ActiveAPList without clearing it, so the switch listener
	 * and MSG_UPDATE_APLIST clear the category first. ApList is replaced on each call. An ApCount
	 * of zero or less adds no rows and shows a search-failed toast.
	 */
	private void UpdateAPList(){
		ApList = new ArrayList<Preference>();
		if(mWIFIConfigure.ApCount>0){
			for(int i=0;i<mWIFIConfigure.ApCount;i++){
				Preference mAP = new Preference(mContext);
				ActiveAPList.addPreference(mAP);
				mAP.setTitle(mWIFIConfigure.ApList[i].SSID);
				// The camera's currently selected entry is labelled as already configured.
				if(mWIFIConfigure.ApSelectID==i){
					String str=getText(R.string.Already_Configuration)+"  "+IntToSecure(mWIFIConfigure.ApList[i].AuthMode);
					mAP.setSummary(str);
				}
				else{
					mAP.setSummary(IntToSecure(mWIFIConfigure.ApList[i].AuthMode));
				}

				
				// j copies the loop index for the listeners. It is both the ApList index and the
				// mWIFIConfigure.ApList index.
				final int j = i;
				mAP.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					
					public boolean onPreferenceClick(Preference preference) {
						// open networks need no password
						if(mWIFIConfigure.ApList[j].AuthMode == 0){
							mWIFIConfigure.ApList[j].Key = "";
							FinalLocation = j;
							SetAPSummary();
						}
						else{
						
							// For secured networks a password dialog opens, pre-filled with the
							// stored key. Nothing changes until Save is pressed, and Cancel leaves
							// both the key and FinalLocation as they were.
							final Dialog ModifyPasswordDialog = new Dialog(mContext);
							ModifyPasswordDialog.setTitle(mWIFIConfigure.ApList[j].SSID);
							ModifyPasswordDialog.setContentView(R.layout.wifi_pwd_layout);
							
							ModifyPasswordDialog.show();
							
							final EditText Password = (EditText) ModifyPasswordDialog.findViewById(R.id.Password);  
						    final CheckBox ShowPassword = (CheckBox) ModifyPasswordDialog.findViewById(R.id.ShowPassword); 
						    Button submit = (Button) ModifyPasswordDialog.findViewById(R.id.SavePassword);
						    Button cancel = (Button) ModifyPasswordDialog.findViewById(R.id.CancelPassword);
						    final EditText password=Password;
						    password.setText(mWIFIConfigure.ApList[j].Key);
						    // The show-password box sets the field's starting input type and
						    // toggles it between the same two types.
						    if(ShowPassword.isChecked()){
						    	password.setInputType(0x90);
						    } else {
						    	password.setInputType(0x81);
						    }
						    ShowPassword.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
						    	 @Override
						        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
						          if(isChecked) {
						            password.setInputType(0x90); //显示密码
						          } else {
						            password.setInputType(0x81); //隐藏密码
						          }
						    	 }
						        }
						    );
						    
							submit.setOnClickListener(new View.OnClickListener(){

								public void onClick(View v) {
									// Save stores the typed key and marks this entry as the pick,
									// then SetAPSummary moves the configured label to it.
									mWIFIConfigure.ApList[j].Key = password.getText().toString();
									FinalLocation = j;
									SetAPSummary();
									
									
									ModifyPasswordDialog.dismiss();
								}
								
							});

							cancel.setOnClickListener(new View.OnClickListener(){

								public void onClick(View v) {
									ModifyPasswordDialog.dismiss();
								}
								
							});
						}
						
						// Returning false leaves the default click handling in place.
						return false;
					}
					
				});
				ApList.add(mAP);
			}
		}
		else{
			Log.i("", "Dev: APList is null");
			Toast.makeText(mContext, R.string.Fails_Search_WIFI_Networks, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Relabels every row so that only FinalLocation carries the configured label, which takes the
	 * label away from the camera's earlier pick. It assumes ApList holds ApCount rows in the same
	 * order, as UpdateAPList builds them.
	 */
	private void SetAPSummary(){
		if(ApList.size()>0){
			for(int i=0;i<mWIFIConfigure.ApCount;i++){
				
				if(i==FinalLocation){
					String str = getText(R.string.Already_Configuration)+"  "+IntToSecure(mWIFIConfigure.ApList[i].AuthMode);
					ApList.get(i).setSummary(str);
				}else{
					ApList.get(i).setSummary(IntToSecure(mWIFIConfigure.ApList[i].AuthMode));
				}
			}
		}
	}
	/**
	 * Modes 2 to 4 get a named label plus the protected text; 0, 1 and any other value give an
	 * empty summary.
	 */
	private String IntToSecure(int i){
		String str="";
		switch(i){
		case 0:
			str = "";
			break;
		case 1:
			str = "";
			break;
		case 2:
			str = "WEPAUTO"+getText(R.string.WIFI_Protected);
			break;
		case 3:
			str = "WPA PSK"+getText(R.string.WIFI_Protected);
			break;
		case 4:
			str = "WPA2 PSK"+getText(R.string.WIFI_Protected);
			break;
		default:
			str = "";
			break;
		}
		return str;
	}
	
	/**
	 * Overwrites slot 0's fields with the given entry, so the entry that was in slot 0 is not kept
	 * in the returned config.
	 */
	private void CopyToFirst(CamApEntry Ap){
		mWIFIConfigure.ApList[0].id = Ap.id;
		mWIFIConfigure.ApList[0].AuthMode = Ap.AuthMode;
		mWIFIConfigure.ApList[0].Key = Ap.Key;
		mWIFIConfigure.ApList[0].SSID = Ap.SSID;
		mWIFIConfigure.ApList[0].KeyID = Ap.KeyID;
		mWIFIConfigure.ApList[0].EncryptType = Ap.EncryptType;

	}
	
	/**
	 * Performs the same field copy as CopyToFirst, but into the given slot; an index outside
	 * ApList throws.
	 */
	private void CopyToLocation(CamApEntry Ap,int location){
		mWIFIConfigure.ApList[location].id = Ap.id;
		mWIFIConfigure.ApList[location].AuthMode = Ap.AuthMode;
		mWIFIConfigure.ApList[location].Key = Ap.Key;
		mWIFIConfigure.ApList[location].SSID = Ap.SSID;
		mWIFIConfigure.ApList[location].KeyID = Ap.KeyID;
		mWIFIConfigure.ApList[location].EncryptType = Ap.EncryptType;

	}
	
  /**
   * The first Back press, not a key repeat, is consumed and replaced by a save dialog. Other keys
   * go to the default handling.
   */
  public boolean onKeyDown(int keyCode, KeyEvent event) {

    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
      new AlertDialog.Builder(mContext)
          .setTitle(R.string.SaveSettings_Title)
          .setMessage(R.string.SaveSettings_MSG)
          .setPositiveButton(R.string.submit,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialoginterface, int i) {
            	
            	// The picked entry is copied into slot 0. With Wi-Fi off, ApSelectID is stored as
            	// -1; with none picked here, the camera keeps its selected access point.
            	if( FinalLocation!= -1)
            		CopyToFirst(mWIFIConfigure.ApList[FinalLocation]);
            	if(!WifiSwitch.isChecked())
                FinalLocation = -1;
            	//Update Ap_ID
            	if (FinalLocation != -1 || !WifiSwitch.isChecked())
            		mWIFIConfigure.ApSelectID = FinalLocation;
            	// The result holds the whole edited config as a parcel under WIFIConfigure, with
            	// result code 10000. Cancel returns 10001 and no data.
            	Intent mIntent = new Intent();
            	Bundle mBundle = new Bundle();
            	mBundle.putParcelable("WIFIConfigure", mWIFIConfigure);
            	mIntent.putExtras(mBundle);
            	WIFIConfigurations.this.setResult(10000, mIntent);
            	
            	// Unregistered before finish so the driver stops sending to this screen; onDestroy
            	// unregisters again and stops the thread.
            	mCameraDriver.RemoveMessageHandle(mEventHandler);
            	WIFIConfigurations.this.finish();
            }
          })
          .setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialoginterface, int i) {

            	Intent mIntent = new Intent();
            	WIFIConfigurations.this.setResult(10001, mIntent);
            	
            	mCameraDriver.RemoveMessageHandle(mEventHandler);
            	WIFIConfigurations.this.finish();
            }
          }).show();
      return true;
    }

    return super.onKeyDown(keyCode, event);
  }
  
	/**
	 * Cancels notification 22222, the one onPause posts, once the screen is visible again.
	 */
	public void onStart() {
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(22222);
	    super.onStart();
	}
	
	/**
	 * When ValtaBexApplication.isSystemActivtiy rejects the top activity of the running task,
	 * posts a notification that the app is running. Tapping the notification opens the login
	 * screen in a new task.
	 */
	public void onPause() { 

	    String ns =  Context.NOTIFICATION_SERVICE; 
	     mNotificationManager = (NotificationManager) getSystemService(ns); 

	     ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
	     List<ActivityManager.RunningTaskInfo> rti = am.getRunningTasks(1);
	     ComponentName cn = (rti.get(0)).topActivity;
	     if(!ValtaBexApplication.isSystemActivtiy(cn)) 
	     {
	        int notification_id = 22222;
	        // Set the icon, scrolling text and timestamp
	        Notification notification = new Notification(R.drawable.icon72,getText(R.string.app_name),System.currentTimeMillis());
	        notification.defaults |= Notification.DEFAULT_SOUND;
	        Intent NotifyIntent = new Intent(Intent.ACTION_MAIN);
	        NotifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	        // Both comparisons are between fixed strings and are false, so the notification always
	        // targets AccountLoginActivity.
	        if( ("Wiseye").equals("AlarmSecur")||("Wiseye").equals("CloudAlarmCam")){
	        	NotifyIntent.setClass(getApplicationContext(), Login.class);
	        }else{
	        	NotifyIntent.setClass(getApplicationContext(), AccountLoginActivity.class);
	        }
	        	
	        NotifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        PendingIntent pt = PendingIntent.getActivity(this, 0,  
	                NotifyIntent, 0); 
	        notification.setLatestEventInfo(this, getText(R.string.app_name), getText(R.string.app_name)+" "+getText(R.string.is_running), pt);
	        mNotificationManager.notify(notification_id, notification);
	    }
	   
	     super.onPause();

	    }

	@Override
	protected void onDestroy() {
		// Quitting the looper ends mHandlerThread, and any messages still queued for mEventHandler
		// are dropped.
		mCameraDriver.RemoveMessageHandle(mEventHandler);
		mHandlerThread.quit();
		super.onDestroy();
	}
}
