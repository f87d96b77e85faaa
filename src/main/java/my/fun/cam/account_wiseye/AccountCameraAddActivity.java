/*
 * Screen for adding a camera to the signed-in account. OnClickAdd reads the camera ID, name and
 * password, turns the ID into a 10-digit form and validates the fields. It then runs the add
 * request, and on success an alarm registration, on a worker thread. The worker posts the result
 * to the handler, which shows a dialog. The static requestSeq is stamped on each request so
 * replies that are stale or cancelled are dropped, and the static isProgress lets onResume bring
 * back the spinner after a pause. A QR scan or a preset name list can fill the form fields.
 */
package my.fun.cam.account_wiseye;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnoria.usersysclient.AlarmRegisterContext;
import com.ralnoria.usersysclient.ERROR_CODE;

public class AccountCameraAddActivity extends Activity
{
	/**
	 * What value the handler switches on for the worker's reply; arg1 carries the add result and
	 * arg2 the request sequence.
	 */
	final int MY_MESSAGE_ADD_CAMERA_RESULT = 3001;
	public static AccountCameraListActivity parentThis = null;
	/**
	 * Static, so it is shared by every instance of this screen; OnClickAdd increments it for each
	 * request and the back key on the spinner increments it to cancel.
	 */
	static int requestSeq = 0;
	
    /**
     * Static, so the waiting state outlives onPause; onResume shows the spinner again while it is
     * true.
     */
    private static boolean isProgress = false;
    private ProgressDialog progressDialog = null;

    
   /**
    * Built when the instance is created, so ValtaBexApplication.mContext must already be set.
    */
   private final String[] cameraTmpName = {
    		ValtaBexApplication.mContext.getString(R.string.Living_room) ,  
    		ValtaBexApplication.mContext.getString(R.string.bedroom), 
    		ValtaBexApplication.mContext.getString(R.string.balcony) ,
    		ValtaBexApplication.mContext.getString(R.string.corridor) , 
    	ValtaBexApplication.mContext.getString(R.string.Hall) ,
    };
    
   /**
    * Created with the no-argument constructor while the activity is being built, so messages run
    * on that thread's looper, the UI thread, where dialogs can be shown.
    */
   private final Handler handler = new Handler()
   {
       public void handleMessage(Message msg)
       {
    	   Log.e("myu", "handleMessage " + msg.what + " " +msg.arg2 + " " +requestSeq );
    	   Log.e("myu", "accountcameraadd handleMessage isFinishing" + isFinishing());
    	   // A reply that arrives while the activity is closing is dropped so no dialog is
    	   // attached to a finishing window.
    	   if(isFinishing() == true)
    		   return;
    	   
    	   // Drops stale replies: if a request went out with seq 5 and the user then pressed back
    	   // (requestSeq becomes 6), the reply carrying 5 is ignored.
    	   if(msg.arg2 != requestSeq)
    		   return;
    	   
           switch(msg.what)
           {
           case MY_MESSAGE_ADD_CAMERA_RESULT:// 相机添加账号结果响应    		   
        	    // Cleared before any dialog is shown so a later onResume does not bring the
        	    // spinner back.
        	    isProgress = false;
        	    setUIToWait(false);
        	    
        	    // arg1 is the value returned by RequestAddDevice; 0 is the only value treated as
        	    // success.
        	    if(msg.arg1 == 0)  // 添加摄像机成功
        	    {
        			final Dialog dialogView = new Dialog(AccountCameraAddActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        		    dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);

        		    dialogView.setContentView(R.layout.account_dialog);
        		    dialogView.setCancelable(false);
        		    TextView message = (TextView)dialogView.findViewById(R.id.textView2);
        		    
        		    Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
        		    buttonCancel.setOnClickListener(new android.view.View.OnClickListener() {
        		    @Override	
        		    public void onClick(View v) {
        		    	dialogView.dismiss();
        		    	Bundle bundle = new Bundle();
        		    	Intent mIntent = new Intent();
        		    	mIntent.putExtras(bundle);
        		    	// Hands RESULT_OK back to the caller with an empty extras bundle, then
        		    	// closes this screen once the user acknowledges.
        		    	setResult(RESULT_OK, mIntent);
        		    	finish();
        		    	}
        		    });
        		    message.setText(AccountCameraAddActivity.this.getString(R.string.account_add_camera_success));
        		    dialogView.show();
        		    
        	    }
        	    else
        	    {
        	    	// 添加摄像机失败
        	    	
        			final Dialog dialogView = new Dialog(AccountCameraAddActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        		    dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);

        		    dialogView.setContentView(R.layout.account_dialog);
        		    dialogView.setCancelable(false);
        		    TextView message = (TextView)dialogView.findViewById(R.id.textView2);
        		    
        		    Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
        		    buttonCancel.setOnClickListener(new android.view.View.OnClickListener() {
        		    @Override	
        		    public void onClick(View v) {
        		    	dialogView.dismiss();
        		    	}
        		    });
        		    // Failure text comes from ERROR_CODE.CodeMessage for the returned code; the
        		    // screen stays open so the user can retry.
        		    message.setText(""+ERROR_CODE.CodeMessage(msg.arg1));
        		    dialogView.show();
        		    
        	    }
    		   
    		   break;
     
    	   default:
    		   break;
     	  
           }
       }
}; 

    
    /**
     * With true, any existing dialog is dismissed and a fresh spinner-only dialog is shown; with
     * false, the current dialog is dismissed. The field is never set to null, so dismiss may run
     * on an already dismissed dialog.
     */
    private void setUIToWait(boolean wait)
    {
    	Log.e("myu", "setUIToWait: " + wait + " " + progressDialog);
    	if(wait)
    	{
    		if(progressDialog!=null)
    			progressDialog.dismiss();
           LinearLayout tmpLayout = new LinearLayout(AccountCameraAddActivity.this);
           tmpLayout.setOrientation(LinearLayout.VERTICAL);
           ProgressBar pBar = new ProgressBar(AccountCameraAddActivity.this);
           tmpLayout.addView(pBar);
           // Shown with no title or message, then its content is replaced by a layout holding just
           // the ProgressBar.
           progressDialog = ProgressDialog.show(AccountCameraAddActivity.this, null, null);
           progressDialog.setContentView(tmpLayout);
           // 点击了返回键 dismiss 对话框
           progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
               @Override
               public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                   // Only the first back press counts as a cancel. The worker thread keeps
                   // running, but the bumped requestSeq makes the handler ignore its reply.
                   // Returning true consumes the key.
                   if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
               		Log.e("myu", "Cancel Request "+requestSeq);
               		requestSeq ++;
               		isProgress = false;
                       progressDialog.dismiss();
                       return true;
                   }else{
                   	return false;
                   }
               }
           });
    	}else{
    		if(progressDialog!=null)
    			progressDialog.dismiss();
    	}
    }
    
    //the activity lose focus such as be covered by other activity
    @Override
    protected void onPause() {
        super.onPause();
        // The spinner is dismissed while paused but isProgress is left as it is, so onResume can
        // show it again if the request is still pending.
        setUIToWait(false);
    }
 
    @Override
    public void onResume() {
        super.onResume();
        if(isProgress == true)
        {
        	// Shows a new spinner rather than reusing the one dismissed in onPause.
        	setUIToWait(true);
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    setContentView(R.layout.account_camera_add);
	    // Two equal literals are compared, so this is always true and button2 is always made
	    // visible.
	    if("Wiseye".equals("Wiseye")==true)
	    {
		    ImageButton tmpImageButton2 = (ImageButton)findViewById(R.id.imageButton2);
		    TextView tmpTextView = (TextView)findViewById(R.id.textView1);
		    Button tmpButton2 = (Button)findViewById(R.id.button2);
		    tmpButton2.setVisibility(View.VISIBLE);
	    }
	}
	
	public void OnClickAddWifi(View v)
	{
		// Result code 999 tells the caller that the user chose the Wi-Fi setup path instead of a
		// manual add.
		setResult(999);
		finish();
	}

    
	public void OnClickAdd(View v)
	{
	    EditText editCameraID = (EditText)findViewById(R.id.editText1);
		EditText editCameraName = (EditText)findViewById(R.id.autoCompleteTextView1);
		EditText editPassword = (EditText)findViewById(R.id.editText3);
		
		String cameraID= editCameraID.getText().toString();
		String cameraName = editCameraName.getText().toString();
		String password = editPassword.getText().toString();	
		String camID="";
		
		// A 16-character ID keeps characters 4 to 9 and 12 to 15. For example, "ABCD123456EF7890"
		// becomes "123456" + "7890" = "1234567890". IDs longer than 16 also take this path, but
		// the length check below rejects them.
		if(cameraID.length()>=16)
		{
			camID = new String(cameraID.substring(4,10)) + new String(cameraID.substring(12,16));
		}
		else   // 输入的cameraID 小于16位，但可能属于special id
		{
			// An 11-character ID is mapped only for the six listed prefixes: the first seven
			// characters become a six-digit prefix, followed by the last four characters, so
			// "21909291234" gives "1109291234". Any other 11-character ID leaves camID empty, and
			// the 10-digit check then rejects it.
			if(cameraID.length() == 11){
				if((cameraID.startsWith("2190929"))||(cameraID.startsWith("2280929")))
				{
					camID="110929"+cameraID.substring(7,11);
				}
				else if((cameraID.startsWith("2191225"))||(cameraID.startsWith("2281225")))
				{
					camID= "121225" + cameraID.substring(7,11);
				}
				else if((cameraID.startsWith("2190128"))||(cameraID.startsWith("2280128")))
				{
					camID= "140128" + cameraID.substring(7,11);
				}
			}
			else if(cameraID.length() == 10){
				// A 10-character ID is used unchanged; it must still pass the digits-only check
				// below.
				camID=cameraID;
			}
		}
	     Log.e("myu", "camID " + camID); 
		
		// Checks run in this order: empty ID, raw length not 16, 10 or 11, converted ID not
		// exactly 10 digits, empty name, empty password. The first failure shows its dialog and
		// returns without sending anything. The length test on camID comes first, so an empty
		// result is caught even if isDigitsOnly would accept it.
		if (0 == cameraID.length())
		{
			final Dialog dialogView = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		    dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);

		    dialogView.setContentView(R.layout.account_dialog);
		    dialogView.setCancelable(false);
		    TextView message = (TextView)dialogView.findViewById(R.id.textView2);
		    Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
		    buttonCancel.setOnClickListener(new android.view.View.OnClickListener() {
		    @Override	
		    public void onClick(View v) {
		    	dialogView.dismiss();
		    	}
		    });
		    message.setText(getString(R.string.account_camera_id_empty));
		    dialogView.show();
		    return;
		}
		else if(cameraID.length()!=16&&cameraID.length()!=10&&cameraID.length()!=11){
			final Dialog dialogView = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		    dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);

		    dialogView.setContentView(R.layout.account_dialog);
		    dialogView.setCancelable(false);
		    TextView message = (TextView)dialogView.findViewById(R.id.textView2);
		    Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
		    buttonCancel.setOnClickListener(new android.view.View.OnClickListener() {
		    @Override	
		    public void onClick(View v) {
		    	dialogView.dismiss();
		    	}
		    });
		    message.setText(getString(R.string.account_camera_id_integer));
		    dialogView.show();
		    return;
		}
		else if(camID.length()!=10||!TextUtils.isDigitsOnly(camID)){
			final Dialog dialogView = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		    dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);

		    dialogView.setContentView(R.layout.account_dialog);
		    dialogView.setCancelable(false);
		    TextView message = (TextView)dialogView.findViewById(R.id.textView2);
		    Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
		    buttonCancel.setOnClickListener(new android.view.View.OnClickListener() {
		    @Override	
		    public void onClick(View v) {
		    	dialogView.dismiss();
		    	}
		    });
		    message.setText(getString(R.string.account_camera_id_integer));
		    dialogView.show();
		    return;
		}
		else if (0 == cameraName.length())
		{
			final Dialog dialogView = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		    dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);

		    dialogView.setContentView(R.layout.account_dialog);
		    dialogView.setCancelable(false);
		    TextView message = (TextView)dialogView.findViewById(R.id.textView2);
		    Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
		    buttonCancel.setOnClickListener(new android.view.View.OnClickListener() {
		    @Override	
		    public void onClick(View v) {
		    	dialogView.dismiss();
		    	}
		    });
		    message.setText(getString(R.string.account_camera_name_empty));
		    dialogView.show();
			return;
		}
		else if (0 == password.length())
		{
			final Dialog dialogView = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		    dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);

		    dialogView.setContentView(R.layout.account_dialog);
		    dialogView.setCancelable(false);
		    TextView message = (TextView)dialogView.findViewById(R.id.textView2);
		    Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
		    buttonCancel.setOnClickListener(new android.view.View.OnClickListener() {
		    @Override	
		    public void onClick(View v) {
		    	dialogView.dismiss();
		    	}
		    });
		    message.setText(getString(R.string.account_password_empty));
		    dialogView.show();
			return;
		}

		
		final String cameraIdFinal=camID;
		// Incremented and captured on the UI thread before the worker starts, so the handler and
		// the back-key cancel both see the same counter.
		requestSeq++;
		final int seqFinal = requestSeq;
        isProgress = true;
        // The spinner is shown before the thread starts so the user cannot submit again while the
        // request is in flight.
        setUIToWait(true);
		 
		// Both client calls run here, off the UI thread. The only route back to the UI is the
		// handler message.
		Thread workThread = new Thread(new Runnable() {
	        public void run() {
	     	   Message msg=new Message();
	     	   
	     	    // The sequence number is bumped on the UI thread and stamped on the reply.
	     	    // Only the newest request, not cancelled since, gets through the handler check.
           	   msg.arg2 = seqFinal;
	     	   
	     	   // Registration is tried only after a successful add. Its return value is ignored,
	     	   // so the dialog reports only the add result.
	     	   int retValue = AddCamera(cameraIdFinal, cameraName, password);
	     	   if(retValue==0)
	     	   {
	     		   // 自动注册摄像机事件
	           	   RegisterAlarm(cameraIdFinal);
	           	    
	     	   }
	     	   msg.what = MY_MESSAGE_ADD_CAMERA_RESULT;
	     	   msg.arg1 = retValue;	     	   
	     	   // Delivered to the UI-thread handler, which checks arg2 against requestSeq before
	     	   // acting.
	     	   handler.sendMessage(msg);
	        }
	    });			
		    workThread.start();	
	}
	
	
	/**
	 * Called on the worker thread. It registers this device (from getLocaldeviceId) as the alarm
	 * target for the new camera under the account held in AccountCameraListActivity.account, using
	 * register type 1, and returns the client's result code.
	 */
	private int RegisterAlarm(String cameraID )
	{
		Log.e("myu", "RegisterAlarm "+cameraID);
		AlarmRegisterContext ctx = new AlarmRegisterContext();
		ctx.setRegisterType(1);
		ctx.setDeviceID(cameraID);
		ctx.setTarget(ValtaBexApplication.getLocaldeviceId(getApplicationContext()));
		ctx.setUserID(AccountCameraListActivity.account);
		return ValtaBexApplication.mUserSysClient.RequestAlarmRegister(ctx);
	}
	
	int  AddCamera(String cameraID, String cameraName, String password )
	{
		// Receives the converted 10-digit camera ID, not the text the user typed.
		return ValtaBexApplication.mUserSysClient.RequestAddDevice(cameraID ,cameraName, password ,0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request code 1 matches the scan started in OnClickQR. A result code of 1 is ignored.
		switch (requestCode) {
		case 1:
			if (resultCode == 1) {
			} else {
				// 处理扫描结果（在界面上显示）
				if (null != intent) {
					// The scanned text goes into the ID field as is; it is converted and checked
					// only when Add is pressed.
					String tmpQR = intent.getStringExtra("QRCode");
					Log.e("myu","tmpQR "+tmpQR);
					EditText  editCameraID = (EditText)findViewById(R.id.editText1);
					editCameraID.setText(tmpQR);
				}
			}
			break;
		}
	}

	public void OnClickQR(View v)
	{
		Intent mIntent = new Intent(this, CaptureActivity.class);
		startActivityForResult(mIntent, 1);
	}
	
	/**
	 * Shows the preset room names from cameraTmpName; picking one overwrites whatever is in the
	 * name field.
	 */
	public void OnClickCameraNameList(View v)
	{
		new AlertDialog.Builder(this)
		.setTitle("")
		.setIcon(R.drawable.ic_launcher)
		.setItems(cameraTmpName, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.i("myu","i"+which);
				AutoCompleteTextView textTmp = (AutoCompleteTextView)AccountCameraAddActivity.this.findViewById(R.id.autoCompleteTextView1);
				textTmp.setText(cameraTmpName[which]);
			}
		})
		.show();
		
	}
}
