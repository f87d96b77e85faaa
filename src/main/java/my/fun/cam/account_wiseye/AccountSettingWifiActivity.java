/*
 * Shows and edits a camera's Wi-Fi settings: the on/off switch, DHCP or a fixed IP, mask and
 * gateway, and which scanned access point to join with what password. The settings come either as
 * bytes in the launching Intent or from the shared static CameraDriver. The driver's reply reaches
 * handlerCameraDriver, is parsed into a WifiConfigure, and is turned back into the UI by
 * UpdateAPList through a second handler. User edits wait in the cameraWifi* fields and
 * cameraSelectedAPID until OnClickSave writes them into the WifiConfigure and sends it with
 * SetWifiConfig. Back always leads to a save-or-discard dialog, and MyFinish unregisters the
 * driver handler and ends the screen.
 */
package my.fun.cam.account_wiseye;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ValtaBex.Core.CamApEntry;
import com.ValtaBex.Core.CameraDriver;
import com.ValtaBex.Core.VIF_DEF;
import com.ValtaBex.Core.WifiConfigure;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements VIF_DEF so the driver message codes VIF_MSG_NVD_* can be used unqualified in the
 * handler switches.
 */
public class AccountSettingWifiActivity extends Activity implements VIF_DEF{
	/**
	 * Working copy of the camera configuration; it is replaced by a freshly parsed instance each
	 * time the driver sends a Wi-Fi config, and OnClickSave changes it in place before sending it.
	 */
	WifiConfigure mWIFIConfigure;
	
	private Context mContext = this;
	/**
	 * Message code that the driver handler posts to handler so the list rebuild runs as a separate
	 * step after parsing.
	 */
	private final int MSG_UPDATE_APLIST = 555;
	
	/**
	 * Binds CamApEntry rows to account_wifi_setting_listitem and turns a row tap into the password
	 * prompt; it reads the outer cameraSelectedAPID to mark the chosen network.
	 */
	class AccountSettingWifiListItemAdapter extends ArrayAdapter<CamApEntry>{
		
		/**
		 * The same list passed to super, which is the activity's apList, so it sees every clear
		 * and add done in UpdateAPList.
		 */
		List<CamApEntry> tmpList = null;
		
		public AccountSettingWifiListItemAdapter(Context context, int textViewResourceId,
				List<CamApEntry> objects) {
			super(context, textViewResourceId, objects);
			tmpList = objects;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater= LayoutInflater.from(getContext());
			// Rows are reused when convertView is given, so every bit of view state below is set
			// again on each call.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.account_wifi_setting_listitem, null);
			}
			
			TextView textApName = (TextView)convertView.findViewById(R.id.textView1);
			textApName.setText(tmpList.get(position).SSID);
			
			TextView textSave = (TextView)convertView.findViewById(R.id.textView2);
			// Reset first because a recycled row may still show the marker from an earlier entry;
			// only the row whose id equals cameraSelectedAPID shows it.
			textSave.setVisibility(View.INVISIBLE);
			if ( tmpList.get(position).id == cameraSelectedAPID ){
				textSave.setVisibility(View.VISIBLE);
			}
			
			// position is captured as final, so each listener targets the entry the row showed
			// when it was last bound; rebinding a recycled row replaces the listener.
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Log.e("myu", "On Click " + position);
					
					final Dialog dialogView = new Dialog(AccountSettingWifiActivity.this, 
							android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogView.setContentView(R.layout.account_dialog_one_edittext);
					// Not cancelable, so the dialog closes only through its two buttons.
					dialogView.setCancelable(false);

					TextView  textView = (TextView) dialogView.findViewById(R.id.textView1);
					textView.setText( getString(R.string.my_input_wifi_password) );
					
					final EditText editText = (EditText) dialogView.findViewById(R.id.editText1);
					editText.setText("");

					Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
					Button buttonConfirm = (Button)dialogView.findViewById(R.id.button2);
					
					buttonCancel.setOnClickListener(new OnClickListener() {
					
					@Override
						public void onClick(View v) {
							dialogView.dismiss();
						}
					});
				
					buttonConfirm.setOnClickListener(new OnClickListener() {
					
						@Override
						public void onClick(View v) {
							// Stores the entry's id rather than its list position, because
							// UpdateAPList reorders apList; OnClickSave later maps this id back to
							// an index in ApList.
							cameraSelectedAPID = tmpList.get(position).id;
							cameraWifiPassword = editText.getText().toString();
							
							dialogView.dismiss();
					
							// Redraws the rows so the marker moves to the newly picked network,
							// then offers the save prompt right away.
							adapter.notifyDataSetChanged();
							
							OnClickBack(null);
						}
					});
				
					dialogView.show();
				}
			});
			
			return convertView;
		}
	}
	
	/**
	 * Shared driver assigned from outside; onCreate calls it without a null check, so it must be
	 * set before this activity starts.
	 */
	public static CameraDriver mCameraDriver = null;
	
	private ValtaBexApplication mValtaBexApplication;
	private ProgressDialog progressDialog = null;
	/**
	 * Static, so a pending wait state outlives a pause and resume or a new instance; onResume uses
	 * it to show the spinner again.
	 */
	private static boolean isProgress = false;
	
	/**
	 * Counter bumped when the user cancels the wait dialog with Back; handler compares each
	 * incoming msg.arg2 against it.
	 */
	static int requestSeq = 0;
	
	/**
	 * Shows a title-less spinner dialog when wait is true and dismisses the current one when
	 * false. Any earlier dialog is dismissed first, so repeated calls never stack dialogs.
	 */
	private void setUIToWait(boolean wait) {
		Log.e("myu", "setUIToWait: " + wait + " " + progressDialog );
		if (wait) {
			// 关闭上一个
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			
			// 无标题
			LinearLayout tmpLayout = new LinearLayout(this);
			tmpLayout.setOrientation(LinearLayout.VERTICAL);
			tmpLayout.addView(new ProgressBar(this));
			progressDialog = ProgressDialog.show(this, null, null);
			progressDialog.setContentView(tmpLayout);
			// Back on the spinner cancels the wait: it bumps requestSeq, clears isProgress so
			// onResume won't reopen it, and closes the dialog. A later driver reply is still
			// applied, since neither handler gates the update on requestSeq.
			progressDialog.setOnKeyListener(new OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				    if (keyCode == KeyEvent.KEYCODE_BACK  && event.getRepeatCount() == 0) {
				    	Log.e("myu", "Cancel Request " + requestSeq);
				    	AccountSettingWifiActivity.requestSeq++;
				    	isProgress = false;
				    	progressDialog.dismiss();				
				        return true;
				    }
				    return false;
				}
			});
		} else {
			if (progressDialog != null)
				progressDialog.dismiss();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Brings the spinner back if a fetch or rescan was still pending when the activity was
		// paused.
		if ( isProgress )
			setUIToWait(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Dismisses the dialog before the window goes away; isProgress is left as it is so
		// onResume can restore the spinner.
		setUIToWait(false);
	}
	
	/**
	 * Static flag that is 1 while an instance is open and 0 after MyFinish; it gates both the 9999
	 * result and OnClickSave's own finish.
	 */
	public static int isOpen = 0;
	FrameLayout layoutWifi1 = null, layoutWifi2 = null;
	FrameLayout layoutWifi3 = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags( 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.account_setting_wifi);
        
        layoutWifi1 = (FrameLayout)findViewById(R.id.layoutWifi1);
        layoutWifi2 = (FrameLayout)findViewById(R.id.layoutWifi2);
		layoutWifi3 = (FrameLayout)findViewById(R.id.layoutWifi3);
        
        isOpen = 1;
        
        // Registered here and removed in MyFinish; both handlers also ignore messages once
        // isFinishing() is true.
        mCameraDriver.AddMessageHandle(handlerCameraDriver);
        
        // The adapter is backed directly by apList, so UpdateAPList only has to refill that list
        // under the same lock and call notifyDataSetChanged.
        synchronized (apListLock) {
        	adapter =  new AccountSettingWifiListItemAdapter(
            		this, R.layout.account_wifi_setting_listitem, apList);
            ListView listView = (ListView)findViewById(R.id.listView1);
            listView.setAdapter(adapter);
		}
        

		mWIFIConfigure = new WifiConfigure();
		
		byte[] mWIFIConfigByte = null;
		
		// A caller that already holds the config bytes passes them as the WIFIConfigByte extra;
		// otherwise they are fetched from the camera.
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null){
			mWIFIConfigByte = bundle.getByteArray("WIFIConfigByte");
		}
		
		if ( mWIFIConfigByte == null ){
			isProgress = true;
			setUIToWait(isProgress);
			
			// GetWifiConfig runs off the UI thread. Its answer comes back as
			// VIF_MSG_NVD_WIFI_CONFIG to handlerCameraDriver, which ends the wait through
			// MSG_UPDATE_APLIST.
			Thread workThread = new Thread(new Runnable() {
				public void run() {
					mCameraDriver.GetWifiConfig();
				}
			});
			
			workThread.start();
		}
        
		if (mWIFIConfigByte != null) {
			
			mWIFIConfigure.Parse(mWIFIConfigByte);
			
			CheckBox checkboxWifi = (CheckBox)findViewById(R.id.checkBox1);
			CheckBox checkboxDHCP = (CheckBox)findViewById(R.id.CheckBox01);
			textIP = (TextView)findViewById(R.id.textView6);
			textMask = (TextView)findViewById(R.id.textView8);
			textGateway = (TextView)findViewById(R.id.textView10);
	        
	        // Same setup as in UpdateAPList, which is called at the end of this block; it sets
	        // these values, listeners and texts again and then also loads the password and the
	        // network list.
	        cameraWifiSwitch = mWIFIConfigure.WifiSwitch;
	        if(mWIFIConfigure.WifiSwitch==1){
	        	checkboxWifi.setChecked(true);
	        }else{
	        	checkboxWifi.setChecked(false);
	        }
	        
	        cameraWifiDHCP = mWIFIConfigure.nDHCP;
	        if(mWIFIConfigure.nDHCP==1){
	        	checkboxDHCP.setChecked(true);
	        	layoutWifi1.setVisibility(View.GONE);
				layoutWifi2.setVisibility(View.GONE);
				layoutWifi3.setVisibility(View.GONE);
	        	
	        }else{
	        	checkboxDHCP.setChecked(false);
	        	layoutWifi1.setVisibility(View.VISIBLE);
				layoutWifi2.setVisibility(View.VISIBLE);
				layoutWifi3.setVisibility(View.VISIBLE);
	        }
	        
	        checkboxWifi.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						cameraWifiSwitch = 1;
					}else{
						cameraWifiSwitch = 0;
					}
				}
			});
	        
	        checkboxDHCP.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						cameraWifiDHCP = 1;
						layoutWifi1.setVisibility(View.GONE);
						layoutWifi2.setVisibility(View.GONE);
						layoutWifi3.setVisibility(View.GONE);
					}else{
						cameraWifiDHCP = 0;
						layoutWifi1.setVisibility(View.VISIBLE);
						layoutWifi2.setVisibility(View.VISIBLE);
						layoutWifi3.setVisibility(View.VISIBLE);
					}
				}
			});
	        
	        // Addresses are stored as ints with the first octet in the lowest byte; IntToIP turns
	        // them into dotted text, which also seeds the pending string fields.
	        textIP.setText(IntToIP(mWIFIConfigure.nIP));
			textMask.setText(IntToIP(mWIFIConfigure.nNetMask));
			textGateway.setText(IntToIP(mWIFIConfigure.nGateWay));
			
			cameraWifiIP = textIP.getText().toString();
			cameraWifiMask = textMask.getText().toString();
			cameraWifiGateway = textGateway.getText().toString();
			
			Log.e("myu", "mWIFIConfigure.ApCount: " + mWIFIConfigure.ApCount);
	        Log.e("myu", "mWIFIConfigure.ApSelectID: " + mWIFIConfigure.ApSelectID);
	        
			UpdateAPList();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // Back goes through the save-or-discard dialog instead of finishing directly; a repeat
		 // count of 0 ignores auto-repeat from a held key.
		 if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			 OnClickBack(null);
		 	 return true;
		 }
		 
		 return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * When isSave is 1, returns result code 9999 to the caller, but only if isOpen is still 1;
	 * isOpen is cleared either way, so a second call returns no result.
	 */
	public void MyFinish(int isSave){
		mCameraDriver.RemoveMessageHandle(handlerCameraDriver);
		
		if (isOpen == 1 && isSave == 1){
			setResult(9999);
		}
		
		isOpen = 0;
		finish();
	}
	
	/**
	 * Pending edits, held as text until OnClickSave parses them; -1 in the int fields means no
	 * config has been loaded yet.
	 */
	String cameraWifiIP = "", cameraWifiMask = "", cameraWifiGateway = "";
	int cameraWifiSwitch = -1, cameraWifiDHCP = -1;
	String cameraWifiPassword = "";
	/**
	 * CamApEntry.id of the chosen network, not its position; -1 when none is selected.
	 */
	int cameraSelectedAPID = -1;
	
	/**
	 * Asks whether to save. Cancel discards all pending edits and finishes with no result; confirm
	 * runs OnClickSave, which finishes with result 9999 when parsing succeeds. The labels of the
	 * layout's two buttons are set here.
	 */
	public void OnClickBack(View view){
		final Dialog dialogView = new Dialog(AccountSettingWifiActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogView.setContentView(R.layout.account_dialog_yes_no);
		dialogView.setCancelable(false);
		
		TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
		Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
		Button buttonConfirm = (Button)dialogView.findViewById(R.id.button2);
		
		buttonCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogView.dismiss();
				
				MyFinish(0);
			}
		});
	
		buttonConfirm.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
					dialogView.dismiss();
					
					OnClickSave(null);
				}
			});
		
			buttonConfirm.setText(getString(R.string.my_confirm));
			buttonCancel.setText(getString(R.string.cancel));
			textView.setText(getString(R.string.Save_Settings));
			
			dialogView.show();
	
	}
	
	TextView textIP = null, textMask = null, textGateway = null;
	
	/**
	 * Shows the wait dialog and asks the driver to rescan; the wait ends only when a new Wi-Fi
	 * config reaches handlerCameraDriver or when the user presses Back.
	 */
	public void OnClickSearch(View view){
		isProgress = true;
		setUIToWait(isProgress);
		
		if ( mCameraDriver!=null )
			mCameraDriver.UpdateApList();
    }
	
	/**
	 * Writes the pending edits into mWIFIConfigure, sends it with SetWifiConfig, and then finishes
	 * with result 9999 if isOpen is 1.
	 */
	public void OnClickSave(View view){
		mWIFIConfigure.nDHCP = cameraWifiDHCP;
		mWIFIConfigure.WifiSwitch = cameraWifiSwitch;
		
		// Fixed addresses are parsed only when DHCP is off. Any RuntimeException from IpToInt, for
		// example a missing dot or a non-number, shows a toast and returns before anything is
		// sent.
		if ( mWIFIConfigure.nDHCP == 0 ){
			try {
				mWIFIConfigure.nIP = IpToInt(cameraWifiIP);
		        mWIFIConfigure.nNetMask = IpToInt(cameraWifiMask);
		        mWIFIConfigure.nGateWay = IpToInt(cameraWifiGateway);
			} catch (RuntimeException e) {
				Toast.makeText(mContext, R.string.Wireless_IP_Address, Toast.LENGTH_SHORT).show();
				return;
			}
		}
		
        // With Wi-Fi off, no network is selected (-1); with Wi-Fi on and no network picked,
        // ApSelectID keeps the value from the parsed config.
        if ( mWIFIConfigure.WifiSwitch == 0 ){
        	mWIFIConfigure.ApSelectID = -1;
        }else if( cameraSelectedAPID != -1 ){
        	
        	// Maps the picked id back to its index. Example: ApList ids 7, 3, 9 with
        	// cameraSelectedAPID 3 give ApSelectID 1, put the password on that entry and in
        	// wifi_encoding_token, then copy entry 1 over slot 0. If no id matches, nothing here
        	// changes.
        	for ( int i=0; i<mWIFIConfigure.ApCount; i++ ){
        		if (mWIFIConfigure.ApList[i].id == cameraSelectedAPID) {
        			
        			mWIFIConfigure.ApSelectID = i;
        			mWIFIConfigure.wifi_encoding_token = cameraWifiPassword;
        			mWIFIConfigure.ApList[i].Key = cameraWifiPassword;
        			Log.e("myu", "selected ap ssid " + 
        					mWIFIConfigure.ApList[i].SSID);
        			CopyToFirst(mWIFIConfigure.ApList[i]);
        			break;
        		}
        	}
        }
        
        mCameraDriver.SetWifiConfig(mWIFIConfigure);
		
		if (isOpen == 1) {
			MyFinish(1);
		}
	}
	
	/**
	 * Edits the IP as free text, prefilled with the pending value. Confirm stores and shows the
	 * raw text with no check until OnClickSave parses it; cancel keeps the old value.
	 */
	public void OnClickSetIP(View view){
		final Dialog dialogView = new Dialog(AccountSettingWifiActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogView.setContentView(R.layout.account_dialog_one_edittext);
		dialogView.setCancelable(false);
		
		TextView  textView = (TextView)dialogView.findViewById(R.id.textView1);
		textView.setText(getString(R.string.Wireless_IP_Address));
		
		final EditText editText = (EditText)dialogView.findViewById(R.id.editText1);
		editText.setText(cameraWifiIP);
		
		Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
		Button buttonConfirm = (Button)dialogView.findViewById(R.id.button2);
		
		buttonCancel.setOnClickListener(new OnClickListener() {
		
		@Override
			public void onClick(View v) {
				dialogView.dismiss();
			}
		});
	
		buttonConfirm.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				cameraWifiIP = editText.getText().toString();

				textIP.setText(cameraWifiIP);
				
				dialogView.dismiss();
			}
		});
	
		dialogView.show();
	}
	
	/**
	 * Same flow as OnClickSetIP, for the net mask.
	 */
	public void OnClickSetMask(View view){
		final Dialog dialogView = new Dialog(AccountSettingWifiActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogView.setContentView(R.layout.account_dialog_one_edittext);
		dialogView.setCancelable(false);
		
		TextView  textView = (TextView)dialogView.findViewById(R.id.textView1);
		textView.setText(getString(R.string.Net_Mask));
		
		final EditText editText = (EditText)dialogView.findViewById(R.id.editText1);
		editText.setText(cameraWifiMask);
		
		Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
		Button buttonConfirm = (Button)dialogView.findViewById(R.id.button2);
		
		buttonCancel.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				dialogView.dismiss();
			}
		});
	
		buttonConfirm.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				cameraWifiMask = editText.getText().toString();

				textMask.setText(cameraWifiMask);
				
				dialogView.dismiss();
			}
		});
	
		dialogView.show();
	}
	
	/**
	 * Same flow as OnClickSetIP, for the default gateway.
	 */
	public void OnClickSetGateway(View view){
		final Dialog dialogView = new Dialog(AccountSettingWifiActivity.this, 
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogView.setContentView(R.layout.account_dialog_one_edittext);
		dialogView.setCancelable(false);
		
		TextView  textView = (TextView)dialogView.findViewById(R.id.textView1);
		textView.setText(getString(R.string.Default_Gateway));
		
		final EditText editText = (EditText)dialogView.findViewById(R.id.editText1);
		editText.setText(cameraWifiGateway);
		
		Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
		Button buttonConfirm = (Button)dialogView.findViewById(R.id.button2);
		
		buttonCancel.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				dialogView.dismiss();
			}
		});
	
		buttonConfirm.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				cameraWifiGateway = editText.getText().toString();
				
				textGateway.setText(cameraWifiGateway);
				
				dialogView.dismiss();
			}
		});
	
		dialogView.show();
	}
	
	/**
	 * Displayed access points, with the configured one first; guarded by apListLock together with
	 * the adapter setup.
	 */
	ArrayList<CamApEntry> apList = new ArrayList<CamApEntry>();
	Object apListLock = new Object();
	
	AccountSettingWifiListItemAdapter adapter = null;
	
	/**
	 * Refreshes every control from mWIFIConfigure and rebuilds apList; it runs on the UI thread
	 * from onCreate and from handler. It discards any pending edits, including the password, which
	 * it reloads from wifi_encoding_token.
	 */
	void UpdateAPList(){
		CheckBox checkboxWifi = (CheckBox)findViewById(R.id.checkBox1);
		CheckBox checkboxDHCP = (CheckBox)findViewById(R.id.CheckBox01);
		textIP = (TextView)findViewById(R.id.textView6);
		textMask = (TextView)findViewById(R.id.textView8);
		textGateway = (TextView)findViewById(R.id.textView10);
        
        cameraWifiSwitch = mWIFIConfigure.WifiSwitch;
        if(mWIFIConfigure.WifiSwitch==1){
        	checkboxWifi.setChecked(true);
        }else{
        	checkboxWifi.setChecked(false);
        }
        
        cameraWifiDHCP = mWIFIConfigure.nDHCP;
        if(mWIFIConfigure.nDHCP==1){
        	checkboxDHCP.setChecked(true);
        	layoutWifi1.setVisibility(View.GONE);
			layoutWifi2.setVisibility(View.GONE);
			layoutWifi3.setVisibility(View.GONE);
        }else{
        	checkboxDHCP.setChecked(false);
        	layoutWifi1.setVisibility(View.VISIBLE);
			layoutWifi2.setVisibility(View.VISIBLE);
			layoutWifi3.setVisibility(View.VISIBLE);
        }
        
        checkboxWifi.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					cameraWifiSwitch = 1;
				}else{
					cameraWifiSwitch = 0;
				}
			}
		});
        
        checkboxDHCP.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					cameraWifiDHCP = 1;
					layoutWifi1.setVisibility(View.GONE);
					layoutWifi2.setVisibility(View.GONE);
					layoutWifi3.setVisibility(View.GONE);
				}else{
					cameraWifiDHCP = 0;
					layoutWifi1.setVisibility(View.VISIBLE);
					layoutWifi2.setVisibility(View.VISIBLE);
					layoutWifi3.setVisibility(View.VISIBLE);
				}
			}
		});
        
        textIP.setText(IntToIP(mWIFIConfigure.nIP));
		textMask.setText(IntToIP(mWIFIConfigure.nNetMask));
		textGateway.setText(IntToIP(mWIFIConfigure.nGateWay));
		
		cameraWifiIP = textIP.getText().toString();
		cameraWifiMask = textMask.getText().toString();
		cameraWifiGateway = textGateway.getText().toString();
		
		cameraWifiPassword = mWIFIConfigure.wifi_encoding_token;
		
		Log.e("myu", "mWIFIConfigure.ApCount: " + mWIFIConfigure.ApCount);
        Log.e("myu", "mWIFIConfigure.ApSelectID: " + mWIFIConfigure.ApSelectID);
        
        synchronized (apListLock) {
			cameraSelectedAPID = -1;
			apList.clear();
			Log.e("myu", "mWIFIConfigure.ApSelectID: " + mWIFIConfigure.ApSelectID);
			// The selected entry goes first only when ApSelectID is a valid index; otherwise
			// nothing is marked. Example: ApCount 3 and ApSelectID 1 give the order 1, 0, 2, while
			// ApSelectID -1 gives 0, 1, 2.
			if ( mWIFIConfigure.ApSelectID >=0 && mWIFIConfigure.ApSelectID < mWIFIConfigure.ApCount ){
				cameraSelectedAPID = mWIFIConfigure.ApList[mWIFIConfigure.ApSelectID].id;
				apList.add(mWIFIConfigure.ApList[mWIFIConfigure.ApSelectID]);
			}
			Log.e("myu", "cameraSelectedAPID: " + cameraSelectedAPID);
			for ( int i=0; i<mWIFIConfigure.ApCount; i++ ){
				Log.e("myu", "mWIFIConfigure.ApList[i] " + mWIFIConfigure.ApList[i].SSID + " " + mWIFIConfigure.ApList[i].id );
				if ( i == mWIFIConfigure.ApSelectID )
					continue;
				apList.add(mWIFIConfigure.ApList[i]);
			}
			adapter.notifyDataSetChanged();
			
			// An empty list, as with ApCount 0, is reported as a failed search.
			if ( apList.size() == 0 ){
				Toast.makeText(mContext, R.string.Fails_Search_WIFI_Networks, Toast.LENGTH_SHORT).show();
			}
		}
        
		ListView listView = (ListView)findViewById(R.id.listView1);
		// Sets the ListView's height to the total height of all its rows, so every network is laid
		// out.
		setListViewHeightBasedOnItems(listView);
	}
	
	/**
	 * Overwrites slot 0 of ApList field by field with the chosen entry, so slot 0's previous
	 * values are lost; the chosen entry itself stays in its own slot.
	 */
	private void CopyToFirst(CamApEntry Ap){
		mWIFIConfigure.ApList[0].id = Ap.id;
		mWIFIConfigure.ApList[0].AuthMode = Ap.AuthMode;
		mWIFIConfigure.ApList[0].Key = Ap.Key;
		mWIFIConfigure.ApList[0].SSID = Ap.SSID;
		mWIFIConfigure.ApList[0].KeyID = Ap.KeyID;
		mWIFIConfigure.ApList[0].EncryptType = Ap.EncryptType;
	}
	
	// The first octet of the dotted address is kept in the lowest byte.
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
        return String.valueOf(intIP & 0xFF) + "." + String.valueOf(
                (intIP & 0xFFFF) >>> 8) + "." + String
                .valueOf((intIP & 0xFFFFFF) >>> 16) + "." + (intIP >>> 24);
    }
	
	/**
	 * Adds up each row's natural height plus the dividers between rows and sets that sum as the
	 * ListView's height. Returns false and changes nothing when the list has no adapter.
	 */
	public static boolean setListViewHeightBasedOnItems(ListView listView) {

        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {

            int numberOfItems = listAdapter.getCount();

            // Get total height of all items.
            int totalItemsHeight = 0;
            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                // Passing null makes the adapter inflate a fresh row for measuring; measure(0, 0)
                // is an UNSPECIFIED spec, so each row reports its natural height.
                View item = listAdapter.getView(itemPos, null, listView);
                item.measure(0, 0);
                totalItemsHeight += item.getMeasuredHeight();
            }

            // Get total height of all item dividers.
            int totalDividersHeight = listView.getDividerHeight() *
                    (numberOfItems - 1);
            // Set list height.
            ViewGroup.LayoutParams params = listView.getLayoutParams();

            int height = totalItemsHeight + totalDividersHeight;
            params.height = height;
            listView.setLayoutParams(params);
            listView.requestLayout();

            return true;
        }

    	return false;
    }

	/**
	 * Receives driver messages on the main thread that built the activity. A config-result message
	 * starts another GetWifiConfig, here on that thread. A Wi-Fi config message replaces
	 * mWIFIConfigure with a new parse of the msg.obj bytes and posts MSG_UPDATE_APLIST.
	 */
	private final Handler handlerCameraDriver = new Handler(){
		
		@Override
        public void handleMessage(Message msg) {
			Log.e("myu", "accountsettingwifi handleMessage isFinishing" + isFinishing() );
			
			if (!isFinishing()){
				Log.e("myu", "cameraDriver WifiSetting handleMessage " + msg.what + " " + msg.arg2 + " " + requestSeq);
				
				switch(msg.what){
				case VIF_MSG_NVD_CONFIG_RES:{
					Log.i("", "Neo:In WIFI, VIF_MSG_NVD_CONFIG_RES");
					mCameraDriver.GetWifiConfig();
				}break;
				case VIF_MSG_NVD_WIFI_CONFIG:{
					Log.i("", "Neo:In WIFI, VIF_MSG_NVD_WIFI_CONFIG");
					
					mWIFIConfigure = new WifiConfigure();  
					mWIFIConfigure.Parse((byte[])msg.obj);
					
					// Posted to the second handler rather than run inline, so the rebuild happens
					// on a later turn of the message loop.
					handler.sendEmptyMessage(MSG_UPDATE_APLIST);
				}break;
				default: 
					break; 
				}
			}
		}
	};
	
	/**
	 * Runs the UI rebuild and then clears the wait state; it ignores all messages once the
	 * activity is finishing.
	 */
	private final Handler handler = new Handler(){
		
		@Override
        public void handleMessage(Message msg) {
			Log.e("myu", "accountsettingwifi2 handleMessage isFinishing" + isFinishing() );
			
			if (!isFinishing()){
				Log.e("myu", "handleMessage " + msg.what  + " " + msg.arg2 + " " + requestSeq);
				
				switch(msg.what){
				case MSG_UPDATE_APLIST:
					UpdateAPList();
					// Cleared after the rebuild so that a later onResume does not bring the
					// spinner back.
					isProgress = false;
					setUIToWait(isProgress);
					break;
				case VIF_MSG_NVD_CONFIG_RES:{
					
				}break;
				default: 
					break; 
				}
				
				if (msg.arg2 == requestSeq){
					switch(msg.what){
					case VIF_MSG_NVD_CONFIG_RES:{
						
					}break;
					}
				}
			}
		}
	};
}
