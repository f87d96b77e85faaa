/*
 * Builds an advanced-settings menu for one camera and opens the matching child screen when an
 * entry is tapped. The launching screen sets the static fields first; isLAN and isShare decide
 * which entries appear, and the camera driver is passed on to each child screen through that
 * screen's own static fields. Tapped positions are mapped back to entries by shifting them when
 * the Wi-Fi entry is absent. Child screens report back through onActivityResult, where certain
 * result codes close this screen too. A progress dialog with a Back-to-cancel key shares
 * requestSeq so that stale replies can be told apart.
 */
package my.fun.cam.account_wiseye;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ValtaBex.Core.CameraDriver;

import java.util.ArrayList;
import java.util.List;

public class AccountSettingAdvanceActivity extends Activity{
	/**
	 * Set by the caller before launch: 1 adds the Wi-Fi and video entries and changes how tapped
	 * positions map to actions.
	 */
	public static int isLAN = 0;
	public static CameraDriver mCameraDriver = null;
	public static VideoForMap.CameraDriverMsgHandler mEventHandler = null;
	public static Handler mEventHandlerLan = null;
	
	private static boolean isProgress = false;
	/**
	 * Current request number; Back on the progress dialog increments it so any reply whose arg2
	 * carries an older value is dropped.
	 */
	static int requestSeq = 0;
	/**
	 * When 1, onCreate opens the record list at once with isShowOldRecord 1, without waiting for a
	 * tap.
	 */
	public static  int isOpenRec = 0;
	/**
	 * A non-empty value hides the record entry from the menu.
	 */
	protected static String isShare =""; 
	private ProgressDialog progressDialog = null;
	
	private final Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			Log.e("myu", "handleMessage " + msg.what + " " + msg.arg2+" "+requestSeq);
			Log.e("myu", "accountsettingadvance handleMessage isFinishing"+isFinishing());
			// Only messages tagged with the current requestSeq are accepted, and only while the
			// activity is not finishing.
			if(!isFinishing() && msg.arg2 == requestSeq)
			{
				int what = msg.what;
			}
		}
	};
	
	/**
	 * Shows a bare spinner dialog when bProgress is true and removes it otherwise; onPause and
	 * onResume call this so the dialog follows the activity's visibility.
	 */
	private void setUIToWait(boolean bProgress)
	{
		Log.e("myu", "setUIToWait: "+bProgress +" "+progressDialog);
		if(bProgress)
		{
			// Dismissing any earlier dialog first keeps at most one spinner on screen.
			if(progressDialog!=null)
				progressDialog.dismiss();
			
			LinearLayout tmpLayout = new LinearLayout(this);
			tmpLayout.setOrientation(LinearLayout.VERTICAL);
			ProgressBar tmpView = new ProgressBar(this);
			tmpLayout.addView(tmpView);
			
			progressDialog =  ProgressDialog.show(this, null, null);		
			progressDialog.setContentView( tmpLayout);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode,
						KeyEvent event) {
					// Repeat count 0 limits this to the first Back event, so a held key increments
					// requestSeq only once.
					if((keyCode ==  KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
				     { 
				    	Log.e("myu", "Cancel Request "+requestSeq);
				    	requestSeq++;
				    	progressDialog.dismiss();
						return true; 
				     }
					return false;
				}
			});
		}
		else 
		{
			if(progressDialog!=null)
				progressDialog.dismiss();
			
		}		
	}	
	

	@Override
	protected void onPause() {
		super.onPause();
		// The dialog belongs to this window, so it is removed on pause; onResume shows it again if
		// isProgress is still set.
		setUIToWait(false);
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    if(isProgress)
    	{
    		setUIToWait(true);
    	}	
	}
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);	
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.account_setting);
		
		List<String> tmpList = new ArrayList<String>();	
		// Example: isLAN 1 with empty isShare gives Wi-Fi, video, record; isLAN 0 with empty
		// isShare gives only the record entry.
		if(isLAN==1)
			tmpList.add(getString(R.string.WIFI_Settings));	
		
		// The string comparison is constant, so this reduces to isLAN == 1.
		if(!"Wiseye".equals("Wiseye") || isLAN == 1)
			tmpList.add(getString(R.string.VIDEO_SETTINGS));	
		
		// Both comparisons are constant and false, so the else branch is the one that runs.
		if("Wiseye".equals("AlarmSecur") || "Wiseye".equals("CloudAlarmCam"))
		{
			if(isLAN == 0)
				tmpList.add(getString(R.string.user_manager));	
			
		}
		
		else
		{
			if(isShare.length()==0)
				tmpList.add(getString(R.string.my_video_record));	
		}
			
		AccountSettingAdvanceListItemAdapter adapter = new AccountSettingAdvanceListItemAdapter(this,  	    		  
	    		  R.layout.account_setting_advance_item,
	    		  tmpList);	
		
		ListView listView = (ListView) findViewById(R.id.listView1);		
		listView.setAdapter(adapter);
		
		// Passes the driver and LAN flag through static fields before starting; request code 2
		// routes the reply to the record branch of onActivityResult.
		if(isOpenRec == 1)
		{
  			AccountCameraRecordListActivity.isLAN = isLAN;
		  	AccountCameraRecordListActivity.mCameraDriver = mCameraDriver;
  			AccountCameraRecordListActivity.isShowOldRecord = 1;
  			Intent intent=new Intent(AccountSettingAdvanceActivity.this,AccountCameraRecordListActivity.class);  
  	    	startActivityForResult(intent, 2);
		}		
	}

	
	public void OnClickBack(View view){	
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("myu", "onActivityResult "+requestCode+" "+resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		
		// Code 1 is the Wi-Fi screen: 9999 is passed up to this screen's caller before closing.
		// Code 2 is the record list: 77777 just closes this screen.
		if(requestCode==1)
		{
			if(resultCode==9999)
			{
				Log.e("myu", "onActivityResult wifi save");		
				this.setResult(9999);
				finish();
			}
		}
		else if(requestCode==2)
		{
			if(resultCode==77777)
			{
				Log.e("myu", "onActivityResult record play");					
				finish();
			}
		}
		
	}
	
	/**
	 * Renders each menu label with a hint line and wires the row's click to the screen it opens.
	 */
	class AccountSettingAdvanceListItemAdapter extends ArrayAdapter<String> {

		public AccountSettingAdvanceListItemAdapter(Context context, int textViewResourceId, List<String> objects) {
				super(context, textViewResourceId, objects);
				tmpList = objects;
			}
			
			List<String> tmpList = null;			
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
					LayoutInflater inflater = LayoutInflater.from(getContext());						
					View v = convertView;						
					
					// A recycled row is reused as is; only a null convertView is inflated.
					if (v == null) { 
						v = inflater.inflate(R.layout.account_setting_advance_item, null); 						
					}	

				ImageView imageIconNext = (ImageView) v.findViewById(R.id.imageView1); 								 
				ImageView imageView1 = (ImageView) v.findViewById(R.id.imageView2); 
				ImageView imageView2 = (ImageView) v.findViewById(R.id.imageView3); 
				ImageView imageView3 = (ImageView) v.findViewById(R.id.imageView4); 				
				ImageView imageViewNext = (ImageView) v.findViewById(R.id.imageView1); 
				
		    
					// The listener is replaced on every bind, so a recycled row always acts on its
					// current position.
					v.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Log.e("myu", "setOnClickListener YYY : " + position);

						// without the WIFI entry (cloud mode) the list starts one item later
						int positionNew = position;	
						// Example: in cloud mode the record entry sits at position 0, becomes 1
						// here, and falls to the record-list branch below.
						if(isLAN == 0)
							positionNew +=1;

						if(positionNew==0)
						{
		    				 AccountSettingWifiActivity.isOpen = 1;
				  			 AccountSettingWifiActivity.mCameraDriver = mCameraDriver;
			    			 Intent intent=new Intent(AccountSettingAdvanceActivity.this,AccountSettingWifiActivity.class);    		    	 
			    			 startActivityForResult(intent, 1);   
						}
		    			else if((!"Wiseye".equals("Wiseye") || isLAN == 1) && positionNew == 1)
		    			{
		    				AccountSettingVideoActivity.mCameraDriver = mCameraDriver;				    	
					    	Intent intent=new Intent(AccountSettingAdvanceActivity.this,AccountSettingVideoActivity.class);				    	
					    	startActivity(intent);				
		    			}	    			
		    			else if(("Wiseye".equals("Wiseye") && positionNew == 1 && (isLAN == 0))
		    					|| ((!"Wiseye".equals("Wiseye") || isLAN == 1) && positionNew == 2)) 
		    			{
		    				if("Wiseye".equals("AlarmSecur") || "Wiseye".equals("CloudAlarmCam"))
		    				{
			    				AccountSettingAdvanceActivity.this.finish();		
			    				if(mEventHandler!=null)
			    					mEventHandler.sendEmptyMessage(17060);
		    				}
			    			else
			    			{
		    					AccountCameraRecordListActivity.isLAN = isLAN;
		    					AccountCameraRecordListActivity.mCameraDriver = mCameraDriver;			    			
			    				AccountCameraRecordListActivity.isShowOldRecord = 0;
			    				Intent intent=new Intent(AccountSettingAdvanceActivity.this,AccountCameraRecordListActivity.class);   	
			    				startActivityForResult(intent, 2); 
								
			    			}	    				
		    			}
					}
				});				
					
				String s = tmpList.get(position);				

			TextView text = (TextView) v.findViewById(R.id.textView1);
			TextView text2 = (TextView) v.findViewById(R.id.textView2);
			TextView view = (TextView) v.findViewById(R.id.textView3);
			CheckBox checkbox1 = (CheckBox) v.findViewById(R.id.checkBox1);		
			
			text.setText(tmpList.get(position));
			
			imageViewNext.setVisibility(View.VISIBLE);
			text.setVisibility(View.VISIBLE);
			imageIconNext.setVisibility(View.VISIBLE);
			imageView1.setVisibility(View.GONE);
			imageView2.setVisibility(View.GONE);
			imageView3.setVisibility(View.GONE);	
			
			text2.setText("");	

			// The hint is picked by comparing the shown label with string resources, so it follows
			// the label whatever its position.
			if(text.getText().toString().equals(getString(R.string.WIFI_Settings)))
			{
				
			}					
			
			else if( text.getText().toString().equals(getString(R.string.my_video_record)))
			{
				text2.setText(getString(R.string.my_setting_record_hint));
			}	
			else if(text.getText().toString().equals(getString(R.string.VIDEO_SETTINGS)))
			{
				text2.setText(getString(R.string.my_setting_video_hint));
			}
			

			checkbox1.setVisibility(View.GONE);
	
			
			return v;
		}
		
	}			
	
}
