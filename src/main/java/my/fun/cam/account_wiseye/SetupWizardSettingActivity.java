/*
 * Lets the user edit a camera's Wi-Fi settings, received as bytes in the launching intent, and
 * sends the edited set back through the camera driver. onCreate parses the bytes into a
 * WifiConfigure, fills the switch, DHCP box, address fields and access-point list from it, and
 * wires listeners that write edits back into that same object. Driver calls run on a background
 * HandlerThread through WIFISettingHandler, which hands screen work to mHandler on the main
 * thread; a config arriving from the driver replaces mWIFIConfigure and redraws the screen. The
 * finish button records the chosen access point and switch state, has the background handler send
 * the config, then opens the finish screen.
 */
package my.fun.cam.account_wiseye;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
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
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ValtaBex.Core.CamApEntry;
import com.ValtaBex.Core.CameraDriver;
import com.ValtaBex.Core.VIF_DEF;
import com.ValtaBex.Core.WifiConfigure;

import java.util.ArrayList;

public class SetupWizardSettingActivity extends PreferenceActivity implements VIF_DEF {

	/**
	 * Codes 556 and 557 are handled by the background mEventHandler; 555, 558, 501 and 502 go to
	 * mHandler on the main thread.
	 */
	private final int MSG_UPDATE_APLIST = 555;
	private final int MSG_REQUEST_APLIST_UPDATE = 556;
	private final int MSG_SET_WIFI_SETTING = 557;
	private final int MSG_TURN_TO_MAIN=558;
	
	private final int MSG_WAITTING_ANIM_SHOW = 501;
	private final int MSG_WAITTING_DLG_HIDE = 502;

	/**
	 * Built anew by each search on the UI thread and dismissed by MSG_WAITTING_DLG_HIDE once the
	 * new list is drawn.
	 */
	private Dialog SearchingDialog;

	CheckBoxPreference WifiSwitch,nDHCP;
	EditTextPreference nIP,nNetMask,nGateWay,nDNS;
	Preference SearchWirelessNetworks;
	PreferenceCategory ActiveAPList;
	ArrayList<Preference> ApList;
	
	Context mContext=this;
	/**
	 * Read from the other activity's static field when this activity is constructed, so that field
	 * must already hold a driver.
	 */
	CameraDriver mCameraDriver = SetupWizardSettingOneActivity.mCameraDriver;
	/**
	 * Stays null until onLooperPrepared runs on the background thread; every later
	 * sendEmptyMessage call goes through it.
	 */
	WIFISettingHandler mEventHandler;
	WifiConfigure mWIFIConfigure;
	HandlerThread mHandlerThread;

	int location = -1;
	/**
	 * Index into mWIFIConfigure.ApList of the access point picked on this screen, or -1 when none;
	 * set by a list click and reset to -1 when a new list arrives.
	 */
	int FinalLocation = -1;
	private NotificationManager mNotificationManager;

    TextView waittingText;
	AnimationDrawable waitting_anim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("", "Draco------oncreate------");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buttonbar);
		addPreferencesFromResource(R.xml.wifi_setting);
		getListView().setItemsCanFocus(true);

		// The handler is built on the new thread's looper and registered with the driver, so
		// driver messages and the requests below are handled off the main thread.
		mHandlerThread = new HandlerThread("Message Handler Thread") {
			protected void onLooperPrepared() {
				Looper looper = getLooper();
				if (looper != null)
					mEventHandler = new WIFISettingHandler(looper);
				else
					Log.i("","Draco----------");
				mCameraDriver.AddMessageHandle(mEventHandler);
			}
		};
		mHandlerThread.start();
		
		Intent intent = getIntent();
		// The launching intent must carry extras holding a "WIFIConfigByte" array; onCreate has no
		// fallback when they are absent.
		byte[] mWIFIConfigByte = intent.getExtras().getByteArray("WIFIConfigByte");
		
	    mWIFIConfigure=new WifiConfigure();
	    mWIFIConfigure.Parse(mWIFIConfigByte);

	    Button finish_btn = (Button)findViewById(R.id.finish_btn);
	    finish_btn.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View v) {
				Log.i("", "Draco---click finish-----");
				// With a pick, its fields are copied into slot 0 and ApSelectID is set to the
				// pick's index; for example a pick at index 3 puts entry 3's SSID and key into
				// ApList[0] and sets ApSelectID to 3.
				if ( (FinalLocation!=-1))
				{	
				    CopyToFirst(mWIFIConfigure.ApList[FinalLocation]);
				}
				// With the switch off, no access point is selected, whatever was picked.
				if(WifiSwitch.isChecked()==false){
					mWIFIConfigure.ApSelectID=-1;
					FinalLocation=-1;
				}else if(WifiSwitch.isChecked()==true){
					mWIFIConfigure.ApSelectID=FinalLocation;
				}
		
				// The config is sent from the background thread, since it calls into the driver.
				mEventHandler.sendEmptyMessage(MSG_SET_WIFI_SETTING);
			
			}});
	    
	    WifiSwitch = (CheckBoxPreference)findPreference("EnableWIFI");
		nDHCP=(CheckBoxPreference)findPreference("EnableDHCP");
		
		nIP=(EditTextPreference)findPreference("IPAddress");
		nNetMask=(EditTextPreference)findPreference("SubnetMask");
		nGateWay=(EditTextPreference)findPreference("DefaultGateway");
		nDNS=(EditTextPreference)findPreference("DNSAddress");
		
		SearchWirelessNetworks=(Preference)findPreference("SearchWirelessNetworks");
		ActiveAPList=(PreferenceCategory)findPreference("ActiveAPList");

		// A WifiSwitch of 0 means Wi-Fi off and shows no list; any other value checks the box and
		// builds the list, naming the selected network when ApSelectID is set.
		if(mWIFIConfigure.WifiSwitch==0){
			WifiSwitch.setChecked(false);
			WifiSwitch.setSummary(R.string.TurnOn_WIFI);
			ActiveAPList.removeAll();
		}else{
			WifiSwitch.setChecked(true);
			if(mWIFIConfigure.ApSelectID != -1){
				WifiSwitch.setSummary(getText(R.string.Already_Connect_To)+mWIFIConfigure.ApList[mWIFIConfigure.ApSelectID].SSID);
			}
			UpdateAPList();
		}
		// A nonzero nDHCP disables the four manual address fields; they stay filled so the stored
		// values remain visible.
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
		
		// The stored integers are shown as dotted text through IntToIP.
		nIP.setText(IntToIP(mWIFIConfigure.nIP));
		nIP.setSummary(IntToIP(mWIFIConfigure.nIP));
		nNetMask.setText(IntToIP(mWIFIConfigure.nNetMask));
		nNetMask.setSummary(IntToIP(mWIFIConfigure.nNetMask));
		nGateWay.setText(IntToIP(mWIFIConfigure.nGateWay));
		nGateWay.setSummary(IntToIP(mWIFIConfigure.nGateWay));
		nDNS.setText(IntToIP(mWIFIConfigure.nDNS));
		nDNS.setSummary(IntToIP(mWIFIConfigure.nDNS));
				
		SearchWirelessNetworks.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						// The search goes to the background handler because it calls the driver;
						// returning false lets the default click handling run.
						mEventHandler.sendEmptyMessage(MSG_REQUEST_APLIST_UPDATE);
						Log.i("", "Draco-----search------");
						return false;
					}
		});
		
		// newValue is the checkbox's new Boolean, compared through its text. Turning on clears and
		// rebuilds the list from the current config; returning true lets the checkbox keep its new
		// state.
		WifiSwitch.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
			public boolean onPreferenceChange(Preference preference, Object newValue){
                if(newValue.toString().equals("true")){
                	mWIFIConfigure.WifiSwitch=1;
                	if(mWIFIConfigure.ApSelectID != -1){
                		WifiSwitch.setSummary(getText(R.string.Already_Connect_To)+mWIFIConfigure.ApList[mWIFIConfigure.ApSelectID].SSID);
                	}
                	ActiveAPList.removeAll();
                	UpdateAPList();
                }
                else{
                	mWIFIConfigure.WifiSwitch=0;
        			WifiSwitch.setSummary(R.string.TurnOn_WIFI);
        			ActiveAPList.removeAll();
                }
                	return true;
			}
		});
		
		// Only switches which address fields can be edited; the DHCP flag in mWIFIConfigure is not
		// written here.
		nDHCP.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
        	public boolean onPreferenceChange(Preference preference, Object newValue){
        		if(newValue.toString().equals("true")){
        			nIP.setEnabled(false);
        			nGateWay.setEnabled(false);
        			nDNS.setEnabled(false);
        			nNetMask.setEnabled(false);
        		}else{
        			nIP.setEnabled(true);
        			nNetMask.setEnabled(true);
        			nGateWay.setEnabled(true);
        			nDNS.setEnabled(true);
        		}
        		return true;
        	}	
        });
		
		// TextChangeListener removes any single typed character that is not a digit or a dot.
		EditText nIPEditText = nIP.getEditText();
		TextChangeListener(nIPEditText);
		// Empty text or text IpToInt cannot parse is refused by returning false, which keeps the
		// old value; accepted text is stored as an integer and shown as the summary.
		nIP.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
			public boolean onPreferenceChange(Preference preference, Object newValue){
				boolean result=false;
				if(newValue.toString().length()==0){
					Toast.makeText(mContext,R.string.IP_Never_empty,Toast.LENGTH_SHORT).show();
			    }
				else{
			  		try {
			  			mWIFIConfigure.nIP=IpToInt(newValue.toString());
			  		} catch (RuntimeException e) {
			  			Toast.makeText(mContext, R.string.Wireless_IP_Address, Toast.LENGTH_SHORT).show();
			  			return false;
			  		}
			  		preference.setSummary(newValue.toString());
					result=true;
			    }
				return result;
			}
		});
		
		EditText nNetMaskEditText = nNetMask.getEditText();
		TextChangeListener(nNetMaskEditText);
		// Same checks and storage as the IP address field, for the subnet mask.
		nNetMask.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
			public boolean onPreferenceChange(Preference preference, Object newValue){
				boolean result=false;
				if(newValue.toString().length()==0){
					Toast.makeText(mContext,R.string.IP_Never_empty,Toast.LENGTH_SHORT).show();
				}
				else{
					try {
						mWIFIConfigure.nNetMask=IpToInt(newValue.toString());
					} catch (RuntimeException e) {
						Toast.makeText(mContext, R.string.Wireless_IP_Address, Toast.LENGTH_SHORT).show();
						return false;
					}
					preference.setSummary(newValue.toString());
					result=true;
				}
				return result;
			}
		});
		
		EditText nGateWayEditText = nGateWay.getEditText();
		TextChangeListener(nGateWayEditText);
		// Same checks and storage as the IP address field, for the default gateway.
		nGateWay.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
			public boolean onPreferenceChange(Preference preference, Object newValue){
				boolean result=false;
				if(newValue.toString().length()==0){
					Toast.makeText(mContext,R.string.IP_Never_empty,Toast.LENGTH_SHORT).show();
				}
				else{
					try {
						mWIFIConfigure.nGateWay=IpToInt(newValue.toString());
					} catch (RuntimeException e) {
						Toast.makeText(mContext, R.string.Wireless_IP_Address, Toast.LENGTH_SHORT).show();
						return false;
					}
					preference.setSummary(newValue.toString());
					result=true;
				}
				return result;			
			}
		});
		
		EditText nDNSEditText = nDNS.getEditText();
		TextChangeListener(nDNSEditText);
		// Same checks and storage as the IP address field, for the DNS address.
		nDNS.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
			public boolean onPreferenceChange(Preference preference, Object newValue){
				boolean result=false;
				if(newValue.toString().length()==0){
					Toast.makeText(mContext,R.string.IP_Never_empty,Toast.LENGTH_SHORT).show();
				}
				else{
					try {
						mWIFIConfigure.nDNS=IpToInt(newValue.toString());
					} catch (RuntimeException e) {
						Toast.makeText(mContext, R.string.Wireless_IP_Address, Toast.LENGTH_SHORT).show();
						return false;
					}
					preference.setSummary(newValue.toString());
					result=true;
				}
				return result;			
			}
		});
		
	}
	/**
	 * Copies six fields of Ap into the existing slot-0 entry one by one, so slot 0 keeps its own
	 * object and Ap itself is left unchanged.
	 */
	private void CopyToFirst(CamApEntry Ap){
    	mWIFIConfigure.ApList[0].id=Ap.id;
		mWIFIConfigure.ApList[0].AuthMode=Ap.AuthMode;
		mWIFIConfigure.ApList[0].Key=Ap.Key;
		mWIFIConfigure.ApList[0].SSID=Ap.SSID;
		mWIFIConfigure.ApList[0].KeyID=Ap.KeyID;
		mWIFIConfigure.ApList[0].EncryptType=Ap.EncryptType;
	}

	/**
	 * Like CopyToFirst but into the given slot, which must be inside ApList.
	 */
	private void CopyToLocation(CamApEntry Ap,int location){
	   	mWIFIConfigure.ApList[location].id=Ap.id;
		mWIFIConfigure.ApList[location].AuthMode=Ap.AuthMode;
		mWIFIConfigure.ApList[location].Key=Ap.Key;
		mWIFIConfigure.ApList[location].SSID=Ap.SSID;
		mWIFIConfigure.ApList[location].KeyID=Ap.KeyID;
		mWIFIConfigure.ApList[location].EncryptType=Ap.EncryptType;
	}	
	
	/**
	 * Adds one preference per entry, up to ApCount, to the screen and to ApList in the same order,
	 * so ApList.get(i) shows mWIFIConfigure.ApList[i], as SetAPSummary needs. It does not clear
	 * the screen list itself; callers call removeAll first. With ApCount of zero it only shows a
	 * toast and leaves the ApList field as it was.
	 */
	private void UpdateAPList(){
		Log.i("", "Draco-------UpdateAPList()");
		if (mWIFIConfigure.ApCount > 0) {
			ApList = new ArrayList<Preference>();
			for (int i = 0; i < mWIFIConfigure.ApCount; i++) {
				// A final copy of i lets each click listener keep its own entry's position.
				final int index=i;
				Preference mAP = new Preference(mContext);
				ActiveAPList.addPreference(mAP);
				mAP.setTitle(mWIFIConfigure.ApList[i].SSID);

				// The entry matching ApSelectID gets the already-configured text ahead of its
				// security label.
				if(mWIFIConfigure.ApSelectID==i) {
					Log.i("", "Draco-----mWIFIConfigure.ApSelectID==i-----");
						String str=getText(R.string.Already_Configuration)+ " ";
						str+=IntToSecure(mWIFIConfigure.ApList[i].AuthMode);
						mAP.setSummary(str);
				}
				else 
					mAP.setSummary(IntToSecure(mWIFIConfigure.ApList[i].AuthMode));

				mAP.setOnPreferenceClickListener(
				new OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						Log.i("", "Draco-----click----mAP-------");
						// AuthMode 0 means an open network without a password
						if (mWIFIConfigure.ApList[index].AuthMode== 0) {
							Log.i("", "Draco----mWIFIConfigure.ApList[j].AuthMode==0---");
							mWIFIConfigure.ApList[index].Key="";
							FinalLocation=index;
							SetAPSummary();

						} else {
							Log.i("", "Draco------in passworddialog-----");
							// Secured networks ask for a key in a dialog pre-filled with the
							// stored key; Save stores it and marks this entry picked, Cancel
							// changes nothing.
							final Dialog ModifyPasswordDialog=new Dialog(mContext);
							ModifyPasswordDialog.setTitle(mWIFIConfigure.ApList[index].SSID);
							ModifyPasswordDialog.setContentView(R.layout.wifi_pwd_layout);
							ModifyPasswordDialog.show();
							
							final EditText Password=(EditText)ModifyPasswordDialog.findViewById(R.id.Password);
							CheckBox ShowPassword=(CheckBox)ModifyPasswordDialog.findViewById(R.id.ShowPassword);
							Button submit=(Button)ModifyPasswordDialog.findViewById(R.id.SavePassword);
							Button cancel=(Button)ModifyPasswordDialog.findViewById(R.id.CancelPassword);
							final EditText password=Password;
							Password.setText(mWIFIConfigure.ApList[index].Key);
							// The checkbox's starting state sets the input type before its
							// listener is attached, so the first view matches the box.
							if(ShowPassword.isChecked())
								{
								   Password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
								}
								else{
								    Password.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
								}
								ShowPassword.setOnCheckedChangeListener(new OnCheckedChangeListener()
								{
									@Override
									public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
										if(isChecked)
											{ 
												password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
											}
										else{
										    password.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
										   }										
									}								
								});
						    submit.setOnClickListener(new OnClickListener()
						    {
								@Override
								public void onClick(View v) {
									// The key is written straight into the entry, ahead of the
									// finish button.
									mWIFIConfigure.ApList[index].Key=password.getText().toString();
									FinalLocation=index;
									SetAPSummary();
									ModifyPasswordDialog.dismiss();
								}					   
						   });
						   cancel.setOnClickListener(new OnClickListener(){

							@Override
							public void onClick(View v) {
								ModifyPasswordDialog.dismiss();
								}							
						     });
					    }
						// Returning false lets the default click handling run after this.
						return false;
				}
			    });
				
				ApList.add(mAP);
				Log.i("", "Draco----ApList.size()-----"+ApList.size());
			}
		} else
		Toast.makeText(mContext,R.string.Fails_Search_WIFI_Networks,Toast.LENGTH_SHORT).show();
	}

	/**
	 * Runs on the background looper; its run method does nothing. Messages are ignored once the
	 * activity is finishing.
	 */
	class WIFISettingHandler extends Handler implements Runnable {

		public WIFISettingHandler(Looper looper) {
			super(looper);
		}

		public void run() {
		}

		public void handleMessage(Message msg) {
			Log.e("myu","setupwizard3 handleMessage isFinishing" + isFinishing());
			if(!isFinishing()){
				switch (msg.what) {
				// The payload is parsed into a fresh WifiConfigure that replaces the old one, and
				// the redraw is sent to mHandler because views must be changed on the main thread.
				case 226:
					Log.i("", "Draco-----VIF_MSG_NVD_WIFI_CONFIG");
					mWIFIConfigure = new WifiConfigure();
					mWIFIConfigure.Parse((byte[]) msg.obj);
					mHandler.sendEmptyMessage(MSG_UPDATE_APLIST);
					break;
					case 230:
						Log.i("", "Draco------VIF_MSG_NVD_CONFIG_RES");
						// Asks the driver for the Wi-Fi config again.
						mCameraDriver.GetWifiConfig();
					break;
					case MSG_REQUEST_APLIST_UPDATE:
						Log.i("", "Draco----MSG_REQUEST_APLIST_UPDATE");
						// The driver call happens on this thread before the waiting dialog is
						// shown.
						mCameraDriver.UpdateApList();
						// The dialog is built on the UI thread, which also animates and hides it.
						runOnUiThread(new Runnable() {
							public void run() {
								SearchingDialog = new Dialog(mContext);
								SearchingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
								SearchingDialog.setContentView(R.layout.waitting);
						
								ImageView waitting_image = (ImageView) SearchingDialog.findViewById(R.id.waitting_image);
								waitting_anim = (AnimationDrawable) waitting_image.getDrawable();
						
								waittingText = (TextView) SearchingDialog.findViewById(R.id.waitting_text);
								waittingText.setText(R.string.Searching_WIFI_NETWORK);
						
								SearchingDialog.show();
								mHandler.sendEmptyMessage(MSG_WAITTING_ANIM_SHOW);
							}
						});
					break;
					case MSG_SET_WIFI_SETTING:
						Log.i("", "Draco----set wifisetting-----");
						// The config is sent before the finish screen is requested, so the send is
						// issued while still on this screen.
						mCameraDriver.SetWifiConfig(mWIFIConfigure);
						mHandler.sendEmptyMessage(MSG_TURN_TO_MAIN);
					break;
				}
			}
		}

	}

	public int IpToInt(String strIp) {

		int[] ip = new int[4];

		int position1 = strIp.indexOf(".");
		int position2 = strIp.indexOf(".", position1 + 1);
		int position3 = strIp.indexOf(".", position2 + 1);

		ip[3] = Integer.parseInt(strIp.substring(0, position1));
		ip[2] = Integer.parseInt(strIp.substring(position1 + 1, position2));
		ip[1] = Integer.parseInt(strIp.substring(position2 + 1, position3));
		ip[0] = Integer.parseInt(strIp.substring(position3 + 1));

		return (ip[0] << 24) + (ip[1] << 16) + (ip[2] << 8) + ip[3];
	}

	public String IntToIP(int intIP) {
		return String.valueOf(intIP & 0xff) + "."
				+ String.valueOf((intIP & 0xffff) >>> 8) + "."
				+ String.valueOf((intIP & 0xffffff) >>> 16) + "."
				+ String.valueOf(intIP >>> 24);
	}	
	
	/**
	 * Only single-character insertions are recorded, with their position, in onTextChanged;
	 * afterTextChanged then deletes that character unless it is a digit or a dot.
	 */
	private void TextChangeListener(EditText mEditText){	

		mEditText.addTextChangedListener(new TextWatcher() {
	 
		    String n;
		    int location;
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		    	if ( (count == 1 )) {
		    		n = s.toString().substring(start,start+1);
		    		location = start;
		    	}
		    }

		    public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		    }

		    public void afterTextChanged(Editable s) {
		    	if (n != null && !n.equals("0")&& !n.equals("1") && !n.equals("2") &&
		        !n.equals("3") && !n.equals("4") && !n.equals("5") && !n.equals("6") &&
		        !n.equals("7") && !n.equals("8") && !n.equals("9")&& !n.equals(".")) {
		                // n is cleared before the delete, so the text-change callbacks the delete
		                // itself fires find nothing to remove.
		                n = null;
		                s.delete(location, location+1);
		        }
		    }
		 });
	}
	
	/**
	 * Rewrites every entry's summary so only the FinalLocation entry carries the
	 * already-configured text. It relies on ApList holding at least ApCount preferences in config
	 * order, as UpdateAPList builds it.
	 */
	private void SetAPSummary(){
		if(ApList.size()>0){
			for(int x=0;x<mWIFIConfigure.ApCount;x++){
				if(x==FinalLocation){
					Log.i("", "Draco-----x==FinalLocation");
					String str=getText(R.string.Already_Configuration)+ " ";
					str+=IntToSecure(mWIFIConfigure.ApList[x].AuthMode);
					Log.i("", "Draco------str==="+str);
					ApList.get(x).setSummary(str);
				}else{
					Log.i("", "Draco-----x!=FinalLocation");
					ApList.get(x).setSummary(IntToSecure(mWIFIConfigure.ApList[x].AuthMode));
				}
			}
		}
	}	
	
	/**
	 * Modes 0 and 1, and any value outside 0 to 4, give an empty string; modes 2 to 4 give a name
	 * followed by the protected text.
	 */
	@SuppressWarnings({ "unused", "deprecation" })
	private String IntToSecure(int authMode){
		
		String s="";
		switch(authMode){
			case 0:break;
			case 1:break;
			case 2:s="WEPAUTO"+getText(R.string.WIFI_Protected);
			break;
			case 3:s="WPA PSK"+getText(R.string.WIFI_Protected);
			break;
			case 4:s="WPA2 PSK"+getText(R.string.WIFI_Protected);
			break;
		}	
		return s;		
	}	

	/**
	 * Created with the activity on the main thread, so its messages run on the UI thread and may
	 * touch views.
	 */
	private Handler mHandler = new Handler() {
		  public void handleMessage(Message msg) {
			  Log.e("myu", "setupwizard4 handleMessage isFinishing" + isFinishing());
			  if (!isFinishing()) {
				  switch (msg.what) {
				  	case MSG_UPDATE_APLIST:
						Log.i("", "Draco-----get wificonfig------");
						// A pick indexes the old list, so the new list starts with none.
						FinalLocation=-1;
						
						// The screen is redrawn from the newly parsed config, mirroring what
						// onCreate does with the intent's bytes.
						if (mWIFIConfigure.WifiSwitch==0) {
							WifiSwitch.setChecked(false);
							ActiveAPList.removeAll();
						} else {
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
					    
				        // The list is cleared and rebuilt here whatever the switch state, so it
				        // ends with one row per entry of the new config.
				        ActiveAPList.removeAll();
						Log.i("", "Draco------ActiveAPList.removeAll()");						
                        UpdateAPList();
                        // The waiting dialog is dismissed only after the new list is drawn.
                        mHandler.sendEmptyMessage(MSG_WAITTING_DLG_HIDE);

                    break;
				  	case MSG_WAITTING_ANIM_SHOW:
						// The animation starts through a message sent after the dialog's show()
						// call.
						waitting_anim.start();
					break;
				  	case MSG_WAITTING_DLG_HIDE:
						SearchingDialog.dismiss();
					break;
				  	case MSG_TURN_TO_MAIN:
						// The background handler is unregistered from the driver before this
						// activity finishes.
						Intent to_finish = new Intent(SetupWizardSettingActivity.this, SetupFinishActivity.class);
						startActivity(to_finish);
				  		mCameraDriver.RemoveMessageHandle(mEventHandler);
	           		    finish();
					break;
				  }
			}
	    }
    };
    @Override
    public void onStart() {
       // Removes the notification onPause posts under the same id.
       mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
       mNotificationManager.cancel(22222);
	   super.onStart();
    }	
   
    @Override
    protected void onDestroy() {
    	Log.i("", "Draco----onDestroy----");
    	
    	// Unregistering before quitting the thread means the driver stops posting to a handler
    	// whose looper is about to stop, where messages would be dropped.
    	mCameraDriver.RemoveMessageHandle(mEventHandler);
    	mHandlerThread.quit();
        super.onDestroy();
    }	
    
    @Override
    public void onPause() {
    	int notification_id = 22222;
    	mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
    	
        // notification for back to current app
        ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        // getRunningTasks(1) returns the front task first, and its top activity is the screen now
        // shown.
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        // The notification is posted only when the top activity is not one
        // ValtaBexApplication.isSystemActivtiy accepts.
        if (!ValtaBexApplication.isSystemActivtiy(cn)) {
               Notification notification = new Notification(R.drawable.icon72, getText(R.string.app_name)
                 , System.currentTimeMillis()
                 );
            // The notification plays the default sound when posted.
            notification.defaults = Notification.DEFAULT_SOUND;
            
            Intent NotifyIntent = new Intent(Intent.ACTION_MAIN);
            NotifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Both sides of each comparison are string literals, so the condition is always false
            // and the notification always opens AccountLoginActivity.
            if (("Wiseye".equals("AlarmSecur")) || ("Wiseye".equals("CloudAlarmCam"))){
            	NotifyIntent.setClass(getApplicationContext(), Login.class);
            } else{
            	NotifyIntent.setClass(getApplicationContext(), AccountLoginActivity.class);
            }
            NotifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Tapping the notification starts the login screen as a launcher action in a new task.
            PendingIntent pt = PendingIntent.getActivity(this,0, NotifyIntent,0);
            notification.setLatestEventInfo(this, getText(R.string.app_name),
            		getText(R.string.app_name) + " " + getText(R.string.is_running),
                    pt
                    );
            mNotificationManager.notify(notification_id, notification);
            
        }

    	super.onPause();
    }    
}
