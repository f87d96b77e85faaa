/*
 * Shows one camera's details, fetched from the shared user-system client, and lets the user save
 * its name, location and description. onCreate and OnClickSave each start a worker thread that
 * calls GetCameraInfo or UpdateCameraInfo and posts a Message to handler on the UI thread. In that
 * Message, what selects the reply type, arg1 carries the result code and arg2 carries the request
 * sequence number. The handler drops a reply if the activity is finishing or if its sequence
 * number no longer matches requestSeq. A fetch reply fills the fields and records their original
 * text, and OnClickSave sends an update only when some field differs from that text.
 */
package my.fun.cam.account_wiseye;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnoria.usersysclient.DeviceDetail;
import com.ralnoria.usersysclient.ERROR_CODE;
import com.ralnoria.usersysclient.IPLocation;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class AccountCameraInfoActivity extends Activity {
	/**
	 * Static, so it is shared by every instance. It stays true while a request is outstanding,
	 * which lets onResume re-show the wait dialog that onPause dismissed.
	 */
	private static boolean isProgress=false;
	/**
	 * Each new request and each back-key cancel increments this counter, and the handler acts only
	 * on replies whose arg2 equals it. For example, a fetch is sent as 1, the user presses back so
	 * the counter becomes 2, and the reply carrying 1 is ignored.
	 */
	static int requestSeq=0;
	String cameraID="";
	String cameraName="";
	int cameraType=1;

	String account="";
	String password="";
	
	/**
	 * Values put in Message.what so the handler can tell a fetch reply from an update reply.
	 */
	final int MY_MESSAGE_GET_CAMERA_IFNO_RESULT=11001;
	final int MY_MESSAGE_UPDATE_CAMERA_IFNO_RESULT=11002;
	private ProgressDialog progressDialog = null;
	
	EditText editDeviceVender=null;
	EditText editDeviceVersion=null;
	EditText editDeviceIP=null;
	EditText editDeviceAccessTime=null;
	EditText editDeviceName=null;
	EditText editDeviceLocation=null;
	EditText editDeviceDesc=null;
	
	/**
	 * Field text captured right after a successful fetch. OnClickSave compares the current text
	 * against these.
	 */
	String deviceVenderOriginal="";
	String deviceVersionOriginal="";
	String deviceIPOriginal="";
	String deviceAccessTimeOriginal="";
	String deviceNameOriginal="";
	String deviceLocationOriginal="";
	String deviceDescOriginal="";
	
	/**
	 * When wait is true, any existing dialog is dismissed first so only one is ever showing. A
	 * progress dialog with a bare spinner then replaces it.
	 */
	private void setUIToWait(boolean wait) {
		
		 Log.e("myu","setUIToWait: "+wait+" "+progressDialog);
		 if (wait) {
		     if (progressDialog != null) {
		         progressDialog.dismiss();
		     }
		     LinearLayout tmpLayout = new LinearLayout(this);
		     tmpLayout.setOrientation(LinearLayout.VERTICAL);
		     tmpLayout.addView(new ProgressBar(this));
		     progressDialog = ProgressDialog.show(this, null, null);
		     progressDialog.setContentView(tmpLayout);
			 
		     // 实现OnKeyListener接口
		     progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
		        public boolean onKey(DialogInterface dialog,
		         int keyCode, KeyEvent event) {
		  
		         boolean result = false;
		  
		         // Only the first back-key event cancels, so held-key repeats are ignored. The
		         // worker thread keeps running, and bumping requestSeq is what makes its reply be
		         // discarded.
		         if (keyCode == KeyEvent.KEYCODE_BACK
		          && event.getRepeatCount() == 0) {
		        	 Log.e("myu","Cancel Request "+requestSeq);
		        	 requestSeq++;
		        	 isProgress=false;
		             progressDialog.dismiss();
		             result = true;
		         }
		         
		         return result;
		        }


		       });
		    
		 } 
		 else {
			 if (progressDialog != null) 
			 {
				 progressDialog.dismiss();
			 }
		 }
	}
	
	   @Override  
	    protected void onPause() {  
		   super.onPause();  
		   // isProgress is left unchanged here, so a request still pending when the activity is
		   // paused brings its dialog back in onResume.
		   setUIToWait(false); 
	}  
	    
	   public void onResume(){
			super.onResume();
	    	if(isProgress==true)
	    		setUIToWait(true); 
	    }

	   /**
	    * Takes the low 32 bits as four octets, most significant first. For example, 3232235777
	    * (0xC0A80101) gives 192.168.1.1.
	    */
	   public String longToIP(long longIp){
         StringBuffer sb = new StringBuffer("");
         //直接右移24位
         sb.append(String.valueOf((longIp >>> 24)));
         sb.append(".");
         //将高8位置0，然后右移16位
         sb.append(String.valueOf((longIp&0x00FFFFFF) >>> 16));
         sb.append(".");
         //将高16位置0，然后右移8位
         sb.append(String.valueOf((longIp&0x0000FFFF) >>> 8));
         sb.append(".");
         //将高24位置0
         sb.append(String.valueOf((longIp&0x000000FF)));
         return sb.toString();
	   }
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.account_camera_info);

        // Expects the launching intent to carry these extras. Bundle.getInt returns 0 when
        // cameraType is absent, which leaves every field editable.
        Bundle bundle=this.getIntent().getExtras();
        account=bundle.getString("account");
        password=bundle.getString("password");
        cameraID=bundle.getString("cameraID");
        cameraName=bundle.getString("cameraName");
        cameraType=bundle.getInt("cameraType");
        
		isProgress=true;
       	setUIToWait(true);
     	 
    	// The counter is bumped here on the UI thread. Its value in arg2 identifies this
    	// reply to the handler.
    	requestSeq++;
    	final int seq=requestSeq;
    	// GetCameraInfo runs off the UI thread. Its result code, the DeviceDetail it fills and seq
    	// are posted back through handler.
    	Thread workThread=new Thread(new Runnable(){
    		public void run(){
    			Message msg=new Message();
    			msg.arg2 =seq;
    			DeviceDetail d = new DeviceDetail();
    			int retValue= GetCameraInfo(cameraID,d);

				msg.what= MY_MESSAGE_GET_CAMERA_IFNO_RESULT;
				msg.arg1=retValue;
				msg.obj=d;
				 
				 handler.sendMessage(msg);
			}
    	});
		workThread.start(); 	   
    }
    
    /**
     * Closes without setting a result.
     */
    public void OnClickCancel(View view) {
    	finish();
    }
    
   /**
    * If the fetch never succeeded, the field references are still null and the screen just closes.
    * If no field differs from its original, nothing is sent and the screen stays open.
    */
   public void OnClickSave(View view) { //更新資料
    	
	   Log.e("myu","deviceVenderOriginal "+deviceVenderOriginal);
	   Log.e("myu","editDeviceVender "+editDeviceVender);
	   
	   if(editDeviceVender == null || editDeviceVersion == null ||editDeviceIP == null ||editDeviceAccessTime == null ||editDeviceName == null ||editDeviceLocation == null ||editDeviceDesc == null ){
		   finish();
		   return ;
	   }
	   
	   // 判斷資料是否有改變，有的話Save資料
	   if( deviceVenderOriginal.compareTo(editDeviceVender.getText().toString()) != 0 ||
		   deviceVersionOriginal.compareTo(editDeviceVersion.getText().toString()) != 0 ||
		   deviceIPOriginal.compareTo(editDeviceIP.getText().toString()) != 0 ||
		   deviceAccessTimeOriginal.compareTo(editDeviceAccessTime.getText().toString()) != 0 ||
		   deviceNameOriginal.compareTo(editDeviceName.getText().toString()) != 0 ||
		   deviceLocationOriginal.compareTo(editDeviceLocation.getText().toString()) != 0 ||
		   deviceDescOriginal.compareTo(editDeviceDesc.getText().toString()) != 0)
	   {
		   isProgress=true;
	   	   setUIToWait(true);
	   	 
	   	requestSeq++;
	   	final int seq=requestSeq;
	   	Thread workThread=new Thread(new Runnable(){
	   		public void run(){
	   			Message msg=new Message();
	   			msg.arg2 =seq;
	   			// Only name, location and description are sent. Vendor, version, IP and access
	   			// time are compared but never saved.
	   			int retValue=UpdateCameraInfo(cameraID,editDeviceName.getText().toString(),editDeviceLocation.getText().toString(),editDeviceDesc.getText().toString());

				msg.what= MY_MESSAGE_UPDATE_CAMERA_IFNO_RESULT;
				msg.arg1=retValue;
				 
				 handler.sendMessage(msg);
			}
	   	});
		workThread.start(); 
	   } 
    }
   
    /**
     * Created as a field of the activity, so it is bound to the main looper and handleMessage runs
     * on the UI thread.
     */
    private final Handler handler = new Handler(){
    	
		@Override
		public void handleMessage(Message msg){
		  Log.e("myu", "handleMessage "+msg.what+" "+msg.arg2+" "+requestSeq);
		  Log.e("myu", "account camera info handleMessage isFinishing"+isFinishing());

     	 if(!isFinishing()){
     	  if(msg.arg2==requestSeq){
     		switch (msg.what) {
				
				case MY_MESSAGE_UPDATE_CAMERA_IFNO_RESULT://修改攝影機資料回應
					isProgress=false;
					setUIToWait(false); 
					// A code of 0 means success, so RESULT_OK is returned to the caller and the
					// screen closes. Any other code shows a non-cancelable dialog with
					// ERROR_CODE's text for it.
					if(msg.arg1==0){

						setResult(RESULT_OK);
						finish();
					}
					else{
						Dialog dialogView = new Dialog(AccountCameraInfoActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialogView.setContentView(R.layout.account_dialog);
						dialogView.setCancelable(false);
						TextView textView = (TextView) dialogView.findViewById(R.id.textView2);  
						Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
						buttonCancel.setOnClickListener(new View.OnClickListener()
						{
						@Override
						public void onClick(View v) {
							dialogView.dismiss();
						}
						});
						textView.setText(""+ERROR_CODE.CodeMessage(msg.arg1));
						dialogView.show(); 
					}
					break;
					
				case MY_MESSAGE_GET_CAMERA_IFNO_RESULT://取得攝影機資料回應
					isProgress=false;
					setUIToWait(false); 
					if(msg.arg1==0){
						
						DeviceDetail detail= (DeviceDetail)msg.obj;
						// The fields are looked up only after a successful fetch. Before that they
						// stay null, which OnClickSave checks for.
						editDeviceVender = (EditText) findViewById(R.id.EditText07);//廠商
						editDeviceVersion = (EditText) findViewById(R.id.EditText06);//版本號
						editDeviceIP = (EditText) findViewById(R.id.EditText05);//IP
						editDeviceAccessTime = (EditText) findViewById(R.id.EditText04);//連線時間
						editDeviceName = (EditText) findViewById(R.id.EditText03);//裝置名稱
						editDeviceLocation = (EditText) findViewById(R.id.EditText02);//位置
						editDeviceDesc = (EditText) findViewById(R.id.EditText01);//描述
						
						editDeviceVender.setText(detail.getVendor());
						editDeviceVersion.setText(detail.getFirmvareVersion());
						editDeviceIP.setText(detail.getExternalIP());
						SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
						// The login time is taken as seconds and scaled to milliseconds. For
						// example, 1700000000 becomes 1700000000000 ms before formatting in the
						// device's default time zone.
						String dateString = formatter.format(new Date(detail.getLoginTime()*1000L));
						editDeviceAccessTime.setText(dateString);
						editDeviceName.setText(cameraName);
						editDeviceLocation.setText(detail.getDevLocation());
						// A server value of the literal text "null" is shown as an empty field,
						// the same as a real null.
						if(detail.getDevLocation()==null || detail.getDevLocation().equals("null"))
						{
							editDeviceLocation.setText("");
						}
						editDeviceDesc.setText(detail.getDevDiscriptor());
						if(detail.getDevDiscriptor()==null || detail.getDevDiscriptor().equals("null"))
						{
							editDeviceDesc.setText("");
						}
						
						// Captured after the "null" clean-up, so untouched fields compare equal on
						// save.
						deviceVenderOriginal=editDeviceVender.getText().toString();
						deviceVersionOriginal=editDeviceVersion.getText().toString();
						deviceIPOriginal=editDeviceIP.getText().toString();
						deviceAccessTimeOriginal=editDeviceAccessTime.getText().toString();
						deviceNameOriginal=editDeviceName.getText().toString();
						deviceLocationOriginal=editDeviceLocation.getText().toString();
						deviceDescOriginal=editDeviceDesc.getText().toString();
						
						// Type 1 disables every field, so the text cannot change and a later save
						// sends nothing.
						if(cameraType==1)	//此類型的裝置資訊無法修改
						{
							editDeviceVender.setEnabled(false);
							editDeviceVersion.setEnabled(false);
							editDeviceIP.setEnabled(false);
							editDeviceAccessTime.setEnabled(false);
							editDeviceName.setEnabled(false);
							editDeviceLocation.setEnabled(false);
							editDeviceDesc.setEnabled(false);
						}
					}
					else{
						Dialog dialogView = new Dialog(AccountCameraInfoActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialogView.setContentView(R.layout.account_dialog);
						dialogView.setCancelable(false);
						TextView textView = (TextView) dialogView.findViewById(R.id.textView2);  
						Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
						buttonCancel.setOnClickListener(new View.OnClickListener()
						{
						@Override
						public void onClick(View v) {
							dialogView.dismiss();
						}
						});
						textView.setText(""+ERROR_CODE.CodeMessage(msg.arg1));
						dialogView.show(); 
					}
				default:
					break;
     		 }
     	    }	 
	      }
	    }
	 };
	 
	 /**
	  * Runs on the worker thread. It fills d and returns the client's result code, where 0 means
	  * success. CheckmUserSysClient is called before each client use.
	  */
	 public int GetCameraInfo(String cameraID,DeviceDetail d)
	 {
		 ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
		 int retValue= ValtaBexApplication.mUserSysClient.RequestDeviceDetail(cameraID, d);
		// On -113 or -114, log in again and retry once.
		if(retValue==-113 || retValue==-114){
			ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
		    int retValue2=ValtaBexApplication.mUserSysClient.RequestUserLogin2(account, password,ValtaBexApplication.getLocaldeviceId(getApplicationContext())).getResult();
		    // If the re-login fails, its code is returned instead of the original error.
		    retValue=retValue2;
		    if(retValue2==0){
		    	retValue= ValtaBexApplication.mUserSysClient.RequestDeviceDetail(cameraID, d);
			}
		}

		// This location fallback runs whatever retValue is. It applies only when the stored
		// location is null, "null" or empty and an external IP is known.
		if(d!=null){
			if((d.getDevLocation()==null || d.getDevLocation().equalsIgnoreCase("null")|| d.getDevLocation().equalsIgnoreCase("") )&& d.getExternalIP()!=null){
				  ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
				  IPLocation location = ValtaBexApplication.mUserSysClient.Request_query_IPlocation(d.getExternalIP());

				 if(location.getResult()==-113 || location.getResult()==-114){
					ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
				    int retValue2=ValtaBexApplication.mUserSysClient.RequestUserLogin2(account, password,ValtaBexApplication.getLocaldeviceId(getApplicationContext())).getResult();
				    // The login code is stored into location, so a failed re-login skips the
				    // fallback below.
				    location.setResult(retValue2);
				    if(location.getResult()==0){
				    	location = ValtaBexApplication.mUserSysClient.Request_query_IPlocation(d.getExternalIP());
					}
				}
				if(location.getResult()==0){
					// For example, province "X" and city "Y" give "X Y[IP]". The "[IP]" suffix
					// marks the location as derived from the IP.
					d.setDevLocation(location.getProvince()+" "+location.getCity()+"[IP]");
				}
			}
		}
		
		 return retValue;
	 }
	 
	 /**
	  * Sends the new name, location and description, with the same single re-login on -113 or -114
	  * as GetCameraInfo. It returns the final result code.
	  */
	 public int UpdateCameraInfo(String cameraID,String dev_name,String dev_addr,String dev_backup)
	 {
		 // A location containing "[IP]" came from the IP lookup, so it is sent as empty rather
		 // than saved as a real address.
		 if(dev_addr.contains("[IP]"))
		 {
			 dev_addr = "";
		 }
		 
		 ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
		 int retValue= ValtaBexApplication.mUserSysClient.RequestUpdateDeviceExInfo(cameraID, dev_name, dev_addr, dev_backup);
		 if(retValue==-113 || retValue==-114){
			ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
		    int retValue2=ValtaBexApplication.mUserSysClient.RequestUserLogin2(account, password,ValtaBexApplication.getLocaldeviceId(getApplicationContext())).getResult();
		    retValue=retValue2;
		    if(retValue2==0){
		    	retValue= ValtaBexApplication.mUserSysClient.RequestUpdateDeviceExInfo(cameraID, dev_name, dev_addr, dev_backup);
			}
		}
		
		 return retValue;
	 }

	 /**
	  * Closes without setting a result, like OnClickCancel.
	  */
	 public void OnClickBack(View view) {	//捨棄回傳資訊
	    	finish();
    }

}
