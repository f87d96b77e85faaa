/*
 * Shows a settings screen with three rows: a checkbox that turns the alarm push services on or
 * off, a checkbox that stores a P2P preference, and a row that checks a server for a newer app
 * version. Toggling the first row saves the flag, then startOrStopAlarmServer starts or stops
 * MQTTService and PushMessageService2. When ValtaBexApplication.serviceMerged is 0,
 * connectOrDisconAlarmCenter then reconnects or disconnects the bound MQTTService. The version row
 * runs checkVersion on a worker thread, which compares versions via splitVersionString, posts a
 * form query through getServerversionMessage, and opens AccountUpgradeActivity on the UI thread. A
 * static requestSeq counter, shared by the wait dialog and the Handler, lets a Back press make
 * late replies be ignored.
 */
package my.fun.cam.account_wiseye;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.androidalarmtarget_account.MQTTService;
import com.example.androidalarmtarget_account.NotificationActivity;
import com.ralnoria.provice_center.UserClientServerCollection;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountSettingActivity extends Activity {

    private ValtaBexApplication mValtaBexApplication;
	private Context mContext = this;
	/**
	 * autoSeq, savepath and updatedes are filled by checkVersion from the server reply and passed
	 * on as extras to AccountUpgradeActivity.
	 */
	String autoSeq = "";
	String savepath = "";
	String updatedes = "";
	private MQTTMessageReceiver messageIntentReceiver;
	private StatusUpdateReceiver statusUpdateIntentReceiver;
	private  boolean mIsBound;
	/**
	 * Copied once in onCreate from AccountLoginActivity.mBoundService; if that static was null at
	 * that moment, it stays null and connectAlarmServer and disconnectAlarmServer skip the service
	 * call.
	 */
	private MQTTService mBoundService;
	
	private static boolean isProgress = false;
	private ProgressDialog progressDialog = null;
	/**
	 * Shared sequence number: Back on the wait dialog increments it, and the handler drops any
	 * message whose arg2 carries an older value.
	 */
	static int requestSeq = 0;
	/**
	 * With wait true it replaces any open dialog with a new one holding only a spinner; with false
	 * it just dismisses the current dialog, leaving the reference set.
	 */
	private void setUIToWait(boolean wait)
	{
		Log.e("myu", "setUIToWait: " + wait + " " + progressDialog);
		if (wait)
		{
			// Dismissing first keeps only one dialog on screen, since the field is about to be
			// overwritten and the old dialog could not be reached again.
			if (progressDialog != null)
			{
				progressDialog.dismiss();
			}
			
			LinearLayout tmpLayout=new LinearLayout(this);
			tmpLayout.setOrientation(LinearLayout.VERTICAL);
			
			ProgressBar progress=new ProgressBar(this);
			tmpLayout.addView(progress);
			
			progressDialog = ProgressDialog.show(this, null, null);
			progressDialog.setContentView(tmpLayout);
			
			progressDialog.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Only the first Back event counts (repeat count 0), so holding the key
					// cancels once and bumps requestSeq by exactly one.
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
					{
						Log.e("myu", "Cancel Request " + requestSeq);
						requestSeq++;
						progressDialog.dismiss();
						return true;
					}	
					else
					return false;
				}	
			});
		}
		else
		{
			if (progressDialog != null)
				progressDialog.dismiss();
		}
	}
 
	private final Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			Log.e("myu", "handleMessage " + msg.what + " " + msg.arg2 + " " + requestSeq);
			Log.e("myu", "accountsetting handleMessage isFinishing" +AccountSettingActivity.this.isFinishing());
			// Replies that arrive after the activity has started finishing are ignored, so nothing
			// touches a closing window.
			if (AccountSettingActivity.this.isFinishing())
				return;
			// A message must carry the current requestSeq in arg2; e.g. if a request went out with
			// 4 and Back raised the counter to 5, its reply is dropped.
			if (msg.arg2 != requestSeq)
			{
				return;
			}
			switch (msg.what)
			{
				
				default:
				;
			}
		}
	};
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Dismissing here keeps the dialog from outliving the activity's window while it is in the
		// background.
		setUIToWait(false);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		if (isProgress)
			setUIToWait(true);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        // Both comparisons are between fixed literals and are false, so the service reference
        // always comes from AccountLoginActivity.
        if("AlarmSecur".equals("Wiseye") || "CloudAlarmCam".equals("Wiseye"))
        {
        	mBoundService = Login.mBoundService;
        }
        else
        {
        	mBoundService = AccountLoginActivity.mBoundService;
        }
	
        // The no-title feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		
		setContentView(R.layout.account_setting);
		
    	// The order here fixes the row positions that getView and the click handler test: 0 is the
    	// push-service toggle, 1 is P2P, 2 is the update check.
    	ArrayList<String> tmpList = new ArrayList<String>();
    	tmpList.add(getString(R.string.BackgroundNotificationService));
    	tmpList.add(getString(R.string.P2PConnect));
    	tmpList.add(getString(R.string.MenuUpdate));
    	
    	
    	AccountSettingListItemAdapter adapter
        = new AccountSettingListItemAdapter(this, R.layout.account_setting_item, tmpList);
    	
		ListView listView = (ListView)findViewById(R.id.listView1);	
   	 	listView.setAdapter(adapter);
 	    
	}
	
    public void OnClickBack(View view)
    {    	
    	finish();
    }
    
    class AccountSettingListItemAdapter extends ArrayAdapter<String> 
	{
		List<String> tmpList = null;
		public AccountSettingListItemAdapter(Context context, int textViewResourceId, List<String> objects) {
            super(context, textViewResourceId, objects);
            tmpList = objects;
            
        }
		
		@Override  
        public View getView(final int position, View convertView, ViewGroup parent) { 
            LayoutInflater inflater = LayoutInflater.from(getContext());

            // Recycled rows are reused as they are, so every widget state below must be reset for
            // each position.
            if (convertView==null) convertView=inflater.inflate(R.layout.account_setting_item,null);
              
            ImageView iconView=(ImageView)convertView.findViewById(R.id.imageView1);
            ImageView iconView2=(ImageView)convertView.findViewById(R.id.imageView2);
            ImageView nextView=(ImageView)convertView.findViewById(R.id.imageView1);
            
            // A new listener is attached on every bind so it captures this row's position rather
            // than that of the row the view last showed.
            convertView.setOnClickListener(new OnClickListener()
        	{
				@Override
				public void onClick(View v)
				{
					Log.e("myu", "setOnClickListener YYY : " + position);
					if (position == 0)
					{
			
					}
					else if (position == 2)
					{
						Log.e("myu", "checkVersion");
						// The check asks the update server, which Android refuses on the UI thread.
						new Thread(new Runnable() {
							public void run() {
								checkVersion();
							}
						}).start();
					}
					else if (position == 3)
					{
						Intent intent=new Intent(AccountSettingActivity.this,SnapGridViewActivity.class);
						Bundle bundle = new Bundle();// 存放数据
					    bundle.putString("dir", ValtaBexApplication.getSDcardPath() + "/" + "account_wiseye_" + "/snap");
					    intent.putExtras(bundle);
					    startActivity(intent);
					}
				}
        	});
            
            
            
            String s = tmpList.get(position);
            
            TextView text = (TextView) convertView.findViewById(R.id.textView1);
            TextView text2 = (TextView) convertView.findViewById(R.id.textView2);
            TextView text3 = (TextView) convertView.findViewById(R.id.textView3);
            CheckBox checkbox1 = (CheckBox) convertView.findViewById(R.id.checkBox1);
            text.setText(tmpList.get(position));
            // These defaults undo whatever a recycled row showed before; each position then
            // switches on only what it needs.
            nextView.setVisibility(View.VISIBLE);
            text.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.VISIBLE);
            text2.setVisibility(View.GONE);
            
            // The old listener is removed before setChecked, otherwise restoring the saved state
            // on a recycled row would fire the previous row's listener and rewrite its setting.
            checkbox1.setOnCheckedChangeListener(null);
            checkbox1.setVisibility(View.GONE);
            checkbox1.setChecked(false);
            
            
            if (position == 0)
            {
            	iconView2.setVisibility(View.VISIBLE);
            	nextView.setVisibility(View.GONE);
            	checkbox1.setVisibility(View.VISIBLE);
                        	
            	checkbox1.setChecked(SystemParameterUtil.isStartAlarmCenterService(mContext));
            	// The flag is saved before startOrStopAlarmServer runs, because that method reads
            	// it back from SystemParameterUtil instead of taking isChecked.
            	checkbox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {	
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) { 	
						Log.e("myu", "isChecked" + isChecked);
						SystemParameterUtil.SetStartAlarmCenterService(mContext, isChecked);
						
						startOrStopAlarmServer();
						
						
						// The connect or disconnect step runs only when serviceMerged is 0.
						if (ValtaBexApplication.serviceMerged == 0)
						{
							connectOrDisconAlarmCenter();
						}
					}
				});
            	
            	iconView2.setImageResource(R.drawable.icon_setting_alarm);
            }
            else if (position == 2)
            {
            	iconView2.setImageResource(R.drawable.icon_setting_update);
            }
            else if (position == 3)
            {
            	iconView2.setImageResource(R.drawable.account_menu_snap);
            	
            }
            else if (position == 1)
            {
            	nextView.setVisibility(View.GONE);
            	checkbox1.setVisibility(View.VISIBLE);
            	iconView2.setImageResource(R.drawable.account_menu_p2p);
            	
            	// The P2P row only saves the preference; no service is started or stopped here.
            	checkbox1.setChecked(SystemParameterUtil.isP2P(mContext));
            	checkbox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {	
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						Log.e("myu", "isChecked P2P" + isChecked);
						SystemParameterUtil.setP2P(mContext, isChecked);
					}
				});
            }
       
            return convertView;
        }
	}
    
    
    /**
     * Packs a dotted version into one int by giving each part three decimal digits, e.g. "1.2.3"
     * gives 1, then 1000, then 1002, then 1002000, then 1002003. A null string gives 0. A
     * non-numeric part throws NumberFormatException. Strings with different part counts do not
     * line up: "1.2" gives 1002 and "1.0.1" gives 1000001.
     */
    public int splitVersionString(String versionString)
    {
		 int result =0;
		 if(versionString != null)
		 {	 
			 String[] names = versionString.split("\\.");
			 for(int i = 0; i < names.length; i++)
			 {
				 Log.i("","Zorvan-----names---"+names[i]);
				 String resultTmp = names[i]; 
				 result += Integer.parseInt(resultTmp);	 
				 if(i < names.length - 1)
				 {
					 result *= 1000;
				 }
			 }
			 Log.i("","Zorvan----resultnames---"+result);
       	 
			 return result;
		 }
		 return result;
    }
	
    /**
     * Runs on the worker thread started by the list click, so all UI work below goes through
     * runOnUiThread. Any exception, including a bad version string, ends the check silently.
     */
    public void checkVersion()
	{
	    mValtaBexApplication = (ValtaBexApplication)getApplication();
		try
		{	
			 Log.i("","Zorvan-----localVersionname-----"+ValtaBexApplication.localVersionName+"---serverVersionname---"+ValtaBexApplication.serverVersionName);
		     int ll = splitVersionString(ValtaBexApplication.localVersionName);
		     int sl = splitVersionString(ValtaBexApplication.serverVersionName);	
		     	
		     // A server query is made only when the server version is strictly newer; equal or
		     // older values show the latest-version toast.
		     if(ll < sl)
			 {
		       	 List<Map<String,String>> list = getServerversionMessage(SystemParameterUtil.getUpdateServerIP(mContext)); 
		       	 // A null list means the request threw. The update server address is then looked
		       	 // up again through the name server, saved, and the query retried once. An empty
		       	 // list from a non-200 reply does not trigger this.
		       	 if(list == null)
		       	 {
		       		UserClientServerCollection set = new UserClientServerCollection();
		    		int retTmp = AccountLoginActivity.GetServerCollection(SystemParameterUtil.getNameServerAddress(getApplicationContext()), set);
		    		if (retTmp == 0)
		    		{
		    			SystemParameterUtil.setUpdateServerIP(mContext, set.getmSoftUpdateServer().getServerUrl());		
		    			list = getServerversionMessage(set.getmSoftUpdateServer().getServerUrl());
		    		}
		       	 }
		       	 
		       	 if (list != null)
		       	 {
		       	      if (list.size() > 0)
		       	      {	    	      
		       	    	 // Each pass overwrites the fields, so only the last entry's values are
		       	    	 // forwarded.
		       	    	 for (int i = 0; i < list.size(); i++)
		       	         {
		       	        	String updateVersion = list.get(i).get("updateVersion");
		       	    	    updatedes = list.get(i).get("updateDescribe");
		       	    	    autoSeq = list.get(i).get("autoSeq");
		       	    	    savepath = list.get(i).get("savePath");
		       	         }
		       	    	    
		       	    	 // The intent is built on the worker thread, but startActivity is posted
		       	    	 // to the UI thread.
		       	    	 final Intent intent = new Intent(this, AccountUpgradeActivity.class);
		       	    	 intent.putExtra("app_name", getResources().getString(R.string.app_name));
		                 intent.putExtra("autoSeq", autoSeq);
		                 intent.putExtra("savePath", savepath);
		                 intent.putExtra("updateDescribe",updatedes);             
		                 runOnUiThread(new Runnable() {
		                	 public void run() {
		                		 startActivity(intent);
		                	 }
		                 });
		       	      }  		       	      
		       	  }  		       	      
			 }
		     else
		     {
		    	 runOnUiThread(new Runnable() {
		    		 public void run() {
		    			 Toast.makeText(AccountSettingActivity.this, getText(R.string.the_latest_version).toString(), Toast.LENGTH_SHORT).show();
		    		 }
		    	 });
		     }        
        }
		catch(Exception e)
		{
		}										
	}
	
	public List<Map<String,String>> getServerversionMessage(String serverIP)
	{	
		// The endpoint is plain HTTP on port 5080 of whatever host the caller supplies.
		String url_path = new StringBuilder().append("http://").append(serverIP).append(":5080/SoftUpdate/MobileSoftwareVersionQueryAction.action").toString();
		Log.e("myu", "getServerversionMessage url_path" + url_path);
		// On an HTTP 200 it returns a list holding one map, on any other status an empty list, and
		// on any exception null. checkVersion treats these three cases differently.
		Map<String, String> map = new HashMap<String, String>();
		List<Map<String,String>> messageList = new ArrayList<Map<String,String>>();

		try
		{
			URL url = new URL(url_path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(3000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setDefaultUseCaches(false);
			conn.setUseCaches(false);
			StringBuffer stringBuffer = new StringBuffer();
			
			// versionid carries the server version name that checkVersion has just compared
			// against.
			map.put("osid", "android");
			map.put("downloadcount", String.valueOf(-1));
			map.put("versionid", ValtaBexApplication.serverVersionName);
			map.put("vendorid", "Cable-TV-GuangDong");
			map.put("baseversionid", "Wiseye");
			
			// HashMap iteration order is unspecified, so the parameter order in the body may vary;
			// each value is URL-encoded as UTF-8.
			for(Map.Entry<String, String> entry : map.entrySet())
			{
				stringBuffer.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "utf-8")).append("&");
			}
		   
			// Removes the trailing ampersand added after the last pair; the map always holds five
			// entries, so the buffer is never empty here.
			stringBuffer.deleteCharAt(stringBuffer.length() - 1);
			Log.i("","Zorvan----mstringBuffer----"+stringBuffer);	
			byte[] data = stringBuffer.toString().getBytes();
			Log.i("","Zorvan-----mdata----"+data.length);	
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		  	conn.setRequestProperty("Content-Length", String.valueOf(data.length));		  
		  	OutputStream out = conn.getOutputStream();
		  	out.write(data);
		  	// getResponseCode completes the request and waits for the status line.
		  	int responseCode = conn.getResponseCode();
		  	Log.i("","Zorvan----mresponseCode----"+responseCode);		  	
			
		  	if(responseCode == 200)
			{  		
				InputStream is = conn.getInputStream();
				
				Log.i("","Zorvan-----mis---"+is);		
				ByteArrayOutputStream baos =new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
               
				int len = 0;
				while((len=is.read(buffer))!=-1)
				{
					baos.write(buffer, 0, len);
				}
				is.close();
                baos.close(); 
               
                String result = new String(baos.toByteArray());
                
                Log.i("","Zorvan-----mresult---"+result);
                //利用从HTTP取得的数据构建一个JSONObject对象
                JSONObject jsonobject;
                jsonobject = new JSONObject(result);
                JSONArray jsonarray;
 
                jsonarray = jsonobject.getJSONArray("list");
                Log.i("","Zorvan-----jsonarraylenth---"+jsonarray.length());
                JSONObject json;
                // One map is reused for every array element, so later elements overwrite earlier
                // keys and only the last element survives. An empty array still adds an empty map,
                // giving a list of size 1 whose lookups return null.
                Map<String,String> map1 = new HashMap<String, String>();
				for(int i = 0;i<jsonarray.length(); i++)
                {
					json = (JSONObject)jsonarray.opt(i);
					
                    String autoSeq = json.getString("autoSeq");
                    String savePath = json.getString("savePath");
                    String updateDescribe = json.getString("updateDescribe");
                    String updateVersion = json.getString("updateVersion");
                    Log.i("","Zorvan----autoSeq----"+autoSeq+"----"+savePath+"-----"+updateDescribe+"----"+updateVersion);
                    map1.put("autoSeq",autoSeq);
               	    map1.put("savePath",savePath);
                    map1.put("updateDescribe",updateDescribe);
                    map1.put("updateVersion",updateVersion);                    
                }
				
                messageList.add(map1);
				return messageList;  
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Null signals a failure to the caller, which then refreshes the server address and
			// tries again.
			messageList = null;
			return messageList;
		} 
		
		return messageList;
	}
   
    private void starMessagePushService()
    {
    	
    	Log.e("mqtt","StartAlarmService");
		
    		// MQTTService is started only when services are not merged and it is not already
    		// running, so repeated calls do not start it twice.
    		if ((ValtaBexApplication.serviceMerged == 0) && (!isServiceRunning(MQTTService.class.getName())))
    		{
    			
    			Log.e("mqtt", "isServiceRunning == false");
        		// The server IP and device ID are committed synchronously to this preferences file
        		// before the service is started.
        		SharedPreferences settings = getSharedPreferences("useraccount_account.org.mosquitto.android.mqtt", 0);
        		Editor editor = settings.edit();
        		
        	
        		Log.i("","Zorvan-----alarmserverip-----"+SystemParameterUtil.getAlarmServerIP(mContext));
        		editor.putString("mqttServerIP", SystemParameterUtil.getAlarmServerIP(mContext));
        		editor.putString("deviceID", getLocaldeviceId(mContext));
        		editor.commit();
        		
        		// The static icon, notification target and app name are set before startService,
        		// so they are in place when the service starts.
        		MQTTService.setIconID(R.drawable.ic_launcher);
        		MQTTService.setNotificationActivityClass(NotificationActivity.class);
        		MQTTService.setAppName("AndroidAlarmApp");
        		Intent svc = new Intent(this, MQTTService.class);
        		startService(svc);  
        		doBindService();
    		}
        
        // The second half of this condition compares equal literals and is always true, so only
        // enablePushService == 1 decides whether PushMessageService2 is started.
        if ((ValtaBexApplication.enablePushService == 1) && (
        		"Wiseye".equals("RalnoRia") || "Wiseye".equals("Wiseye")
       	) )
    	{
        	if (!isServiceRunning(PushMessageService2.class.getName()))
        	{
        		Intent servicePush = new Intent(this, PushMessageService2.class);
		    	startService(servicePush);
        	}
    		
    	}
    }
    
    void doBindService()
    {
		Log.i("","Zorvan-------mBoundService----doBindService--");
    	// The literal test is false, so binding always uses AccountLoginActivity.mConnection;
    	// mIsBound records whether bindService accepted the request.
    	if ("AlarmSecur".equals("Wiseye") || "CloudAlarmCam".equals("Wiseye"))
    	{
    		mIsBound = bindService(new Intent(this, MQTTService.class), Login.mConnection,
    		    	    Context.BIND_AUTO_CREATE);
    		
    		Log.e("myu", "mIsBound" + mIsBound + " " +Login.mConnection);
    	}
    	else
    	{
    		mIsBound = bindService(new Intent(this, MQTTService.class), AccountLoginActivity.mConnection,
    		    	    Context.BIND_AUTO_CREATE);
    		Log.e("myu", "mIsBound" + mIsBound + " " +AccountLoginActivity.mConnection);
    	}
	    
	}

	void doUnbindService()
    {
		
		doBindService();
		
		if ("AlarmSecur".equals("Wiseye") || "CloudAlarmCam".equals("Wiseye"))
		{

		    Log.e("myu", "unbind Login.mIsBound: " + mIsBound);
		}else
		{
			 Log.e("myu", "unbind AccountLoginActivity.mIsBound: " + mIsBound);
		}
		
        // Only a successful bind recorded in mIsBound is undone, and the flag is cleared so a
        // second call does not unbind again.
        if (mIsBound) {
            // Detach our existing connection.
        	if ("AlarmSecur".equals("Wiseye") || "CloudAlarmCam".equals("Wiseye"))
        	{
        		unbindService(Login.mConnection);
        	}else
        	{
        		unbindService(AccountLoginActivity.mConnection);
        	}
            
            mIsBound = false;
        }
    }

    
    
    private void stopMessagePushService()
    {
    	
    	Log.e("mqtt","StopAlarmService");
    		
    		if ((ValtaBexApplication.serviceMerged == 0) && (isServiceRunning(MQTTService.class.getName())))
    		{

    			Log.e("mqtt", "isServiceRunning == true");
        		Intent svc = new Intent(this, MQTTService.class);
        		// The binding is dropped before stopService, because Android keeps a service alive
        		// while a BIND_AUTO_CREATE binding to it remains.
        		doUnbindService();
        		stopService(svc);
    		}
    	
        if ((ValtaBexApplication.enablePushService == 1) && (isServiceRunning(PushMessageService2.class.getName())) && 
        		(
                        	"Wiseye".equals("RalnoRia")  || "Wiseye".equals("Wiseye")
                       	)  )
    	{
    		Intent servicePush = new Intent(this, PushMessageService2.class);
    		stopService(servicePush);
    	}
    }
    
    
    /**
     * Prefers the telephony device ID. If that is null or blank, it falls back to the Wi-Fi MAC
     * address. A non-blank result is prefixed with "account_wiseye_"; otherwise null is returned.
     */
    public String getLocaldeviceId(Context _context)
    {
		TelephonyManager tm = (TelephonyManager)_context.getSystemService(Service.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();
		
		Log.i("","Zorvan-----deviceId-----"+deviceId);
		if(deviceId == null || deviceId.trim().length() ==0)
		{
			WifiManager wm = (WifiManager)getSystemService(Service.WIFI_SERVICE);
			String mac = wm.getConnectionInfo().getMacAddress();
			// Each colon in the MAC becomes the letter "a"; a null MAC leaves deviceId null.
			deviceId = mac != null ? mac.replaceAll(":", "a") : null;
		
		}
		
		if(deviceId != null && deviceId.trim().length()>0)
		{
			deviceId = "account_wiseye_" + deviceId;
		}
		
		return deviceId;
	}
    
    public  void connectAlarmServer()
	{
		Log.e("mqtt","ConnectAlarmServer");	
		
		SharedPreferences settings = getSharedPreferences("useraccount_account.org.mosquitto.android.mqtt", 0);
		Editor editor = settings.edit();
		// The "1" flag is written even when no service is bound, so the stored intent to connect
		// holds regardless of whether connect is called.
		editor.putString("isConnect", "1");
		editor.commit();
		
		Log.i("","Zorvan-------warningsetting----2--"+mBoundService);
		// connect is called only when a bound reference exists and MQTTService shows up as
		// running.
		if (mBoundService != null)
		{
			if (isServiceRunning(MQTTService.class.getName()))
			{
				Log.i("","Zorvan--------connect----");
				mBoundService.connect();
			}
			
		}
	}
	
	public   void disconnectAlarmServer()
	{
		Log.e("mqtt","DisconnectAlarmServer");	
		
		SharedPreferences settings = getSharedPreferences("useraccount_account.org.mosquitto.android.mqtt", 0);
		Editor editor = settings.edit();
		editor.putString("isConnect", "0");
		editor.commit();
		
		Log.i("","Zorvan-------warningsetting----3--"+mBoundService);
		if (mBoundService != null)
		{
			if (isServiceRunning(MQTTService.class.getName()))
			{	
				Log.i("","Zorvan--------disconnect----");
				mBoundService.disconnect();		
			}
			
		}
	}
	
	public boolean isServiceRunning(String serviceClassName)
	{
		final ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Service.ACTIVITY_SERVICE);
		// Matches by full class name across all running services. On Android 8 and later,
		// getRunningServices lists only the caller's own services.
		final List<RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

		for(RunningServiceInfo runningServiceInfo: services)
		{
			if (runningServiceInfo.service.getClassName().equals(serviceClassName))
			{
			            	
				return true;
			}
		}
		
		return false;
	}
	
	
	public void startOrStopAlarmServer()
	{
		boolean isStartAlarmCenterService= SystemParameterUtil.isStartAlarmCenterService(mContext);
		Log.i("","Zorvan----isStartAlarmCenterService-----"+isStartAlarmCenterService);
		
		if(isStartAlarmCenterService)//开启推送
		{	
			Log.i("","Zorvan-----startalarmservice-----"+isServiceRunning(MQTTService.class.getName()));
			// The start path runs if either service is missing; starMessagePushService checks each
			// one again, so a running service is not started twice.
			if (!isServiceRunning(MQTTService.class.getName()) || !isServiceRunning(PushMessageService2.class.getName()))
			{
				Log.i("","Zorvan-------isServiceRunning----false");
				starMessagePushService();
			}
			
		}
		else//关闭推送
		{
			// The stop path runs if either service is still up, and stopMessagePushService stops
			// whichever ones are running.
			if(isServiceRunning(MQTTService.class.getName()) || isServiceRunning(PushMessageService2.class.getName()))
			{	
				Log.i("","Zorvan-------isServiceRunning----true");
				stopMessagePushService();
			} 
		}
	}
	public void connectOrDisconAlarmCenter()
	{
			boolean isConnectAlarmCenter= SystemParameterUtil.isConnectAlarmCenter(mContext);
			Log.i("","Zorvan----isConnectAlarmCenter----"+isConnectAlarmCenter);
			if(isConnectAlarmCenter)//连接推送服务器
			{	
				   Log.e("myu", "warning setting connectAlarmServer");
	        		// The device ID is refreshed in the preferences before reconnecting.
	        		SharedPreferences settings = getSharedPreferences("useraccount_account.org.mosquitto.android.mqtt", 0);
	        		Editor editor = settings.edit();
	        		editor.putString("deviceID", getLocaldeviceId(mContext));
	        		editor.commit();
	        		
				// Disconnecting first forces a fresh connection, so a client that was already
				// connected still reconnects with the updated settings.
				disconnectAlarmServer();
				connectAlarmServer();
				
			}
			else//断开连接
			{
				disconnectAlarmServer();
			}
	}
	
	public class MQTTMessageReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			intent.getExtras().getString("useraccount_account.org.mosquitto.android.mqtt.MSGRECVD_MSGBODY");
		}
	}
	
	public class StatusUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        	intent.getExtras().getString("useraccount_account.org.mosquitto.android.mqtt.STATUS_MSG");
        }
       
	}
}
