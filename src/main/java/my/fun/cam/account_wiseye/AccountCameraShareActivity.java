/*
 * Lets the user share the camera passed in through the intent extras in one of two ways, picked
 * with two radio buttons: share it with a named user, or publish a live share protected by a
 * question and answer. Each request runs on its own worker thread, which calls the static
 * user-system client and retries once after a fresh login. The worker posts the result code,
 * stamped with a sequence number, to a handler on the UI thread. The static isProgress flag and
 * requestSeq counter keep the wait dialog tied to the newest request across pause, resume and
 * back-key cancellation. The handler then shows an error dialog, or a success dialog whose button
 * returns RESULT_OK and closes the activity.
 */
package my.fun.cam.account_wiseye;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.ralnoria.usersysclient.ERROR_CODE;
import com.ralnoria.usersysclient.SharePublishContext;
import com.ralnoria.usersysclient.SharePublishResult;

public class AccountCameraShareActivity extends Activity {
	/**
	 * True from the moment a request starts until its result is handled or the back key cancels
	 * it; being static, it is shared by every instance of this activity, and onResume reads it to
	 * decide whether to show the wait dialog again.
	 */
	private static boolean isProgress = false;
	private RadioButton radioFamily = null; 
	private RadioButton radioFriend = null;
	private TableRow rowFamily = null;
	private TableRow rowFriend = null;
	/**
	 * The two result codes used as Message.what; the handler's switch lists the live-share code
	 * first so a successful live share can fall through into the shared success handling.
	 */
	final int MY_MESSAGE_ADD_SHARE_USER_RESULT = 5000;
	final int MY_MESSAGE_ADD_SHARE_LIVE_RESULT = 5001;
	/**
	 * Each request increments this on the UI thread and its worker stamps that value into its
	 * result message; the back key
	 * also increments it, so any result already in flight no longer matches and the handler drops
	 * it.
	 */
	static int requestSeq = 0;
	/**
	 * Holds at most one wait dialog; setUIToWait dismisses any previous one before storing a new
	 * one.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Filled from the intent extras in onCreate; account and password are used again whenever the
	 * client must be rechecked or logged in.
	 */
	String cameraID = "";
	String account = "";
    String password = "";
    
    /**
     * With wait true, builds a dialog whose only content is a spinner and hooks the back key to
     * cancel; with wait false, it only dismisses the current dialog and leaves isProgress
     * unchanged.
     */
    private void setUIToWait(boolean wait) {
    	Log.e("myu", "setUIToWait: " + wait + " " + progressDialog);
    	if (wait) {
	    	if (progressDialog != null) progressDialog.dismiss();
			LinearLayout tmpLayout = new LinearLayout(this);
	    	tmpLayout.setOrientation(LinearLayout.VERTICAL);
	    	ProgressBar progress = new ProgressBar(this);
	    	tmpLayout.addView(progress);
	    	progressDialog = ProgressDialog.show(this, null, null);
	    	progressDialog.setContentView(tmpLayout);
	
	    	progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
					boolean ret = false;
					if (arg1 == KeyEvent.KEYCODE_BACK && arg2.getRepeatCount() == 0) {
						Log.e("myu", "Cancel Request " + requestSeq);
						// Bumping the counter makes the pending result stale: a request stamped 3
						// finds requestSeq at 4 and is dropped in handleMessage, even though its
						// worker thread still runs to completion.
						requestSeq++;
						isProgress = false;
						progressDialog.dismiss();
						ret = true;
					}
					return ret;
				}
	       	});
    	}
    	else {
    		if (progressDialog != null) progressDialog.dismiss();
    	}
    }
    
    @Override
	protected void onPause() 
    {
    	super.onPause();
    	// The dialog is dismissed while paused, but isProgress keeps its value, so onResume shows
    	// a fresh wait dialog if the request is still pending.
    	setUIToWait(false);
	 }

    @Override
	public void onResume()
	{
		super.onResume();
		if (isProgress) setUIToWait(true);
	}
   
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so the order of these three
        // calls matters.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.account_camera_share);
        
        // The launching intent must carry extras; without them bundle is null and these reads
        // throw.
        Bundle bundle = this.getIntent().getExtras();
		cameraID = bundle.getString("cameraID");
		account = bundle.getString("account");
	    password = bundle.getString("password");
        
        EditText editCameraID = (EditText) findViewById(R.id.editText1);
        EditText editUserName = (EditText) findViewById(R.id.editText3);
        editCameraID.setText(cameraID);
        // The camera ID is shown but cannot be edited, and the user-name field is hidden in this
        // screen.
        editCameraID.setEnabled(false);
        editUserName.setVisibility(View.GONE);
        rowFamily = (TableRow) findViewById(R.id.tableRow2);
        rowFriend = (TableRow) findViewById(R.id.tableRow3);
        radioFamily = (RadioButton) findViewById(R.id.radioButton1);
        radioFriend = (RadioButton) findViewById(R.id.radioButton3);
        // The two radio buttons sit in different table rows, so they are not grouped
        // automatically; each listener unchecks the other and shades its own row grey and the
        // other white, which keeps only one option selected.
        radioFamily.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				if (isChecked) {
					radioFriend.setChecked(false); 
					rowFriend.setBackgroundColor(0xFFFFFFFF);
					rowFamily.setBackgroundColor(0xFFCCCCCC);
				}			
			}
        });
        radioFriend.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				if (isChecked) {
					radioFamily.setChecked(false); 					
					rowFamily.setBackgroundColor(0xFFFFFFFF);
					rowFriend.setBackgroundColor(0xFFCCCCCC);					
				}
			}
        });
    }
    
    public void OnClickCancel(View v) {
    	AccountCameraShareActivity.this.finish();
    }

    /**
     * Acts only on the checked option; if neither radio button is checked, the click does nothing.
     */
    public void OnClickAddShareUser(View v) {
    	if (radioFamily.isChecked()) {
	    	EditText editCameraID = (EditText) findViewById(R.id.editText1);
	    	EditText editUserID = (EditText) findViewById(R.id.editText2);
	    	EditText editUserName = (EditText) findViewById(R.id.editText3);
	    	final String cameraID = editCameraID.getText().toString();
	    	final String userID = editUserID.getText().toString();
	    	final String userName = editUserName.getText().toString();
	            
	    	// The camera ID field is disabled and prefilled in onCreate, so it can be empty only
	    	// when the intent supplied an empty value.
	    	if (cameraID.length() == 0) {
	    		final Dialog dialogView = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		    	dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    	dialogView.setContentView(R.layout.account_dialog);
		    	dialogView.setCancelable(false);
		    	TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
		    	Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
		    	buttonCancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						dialogView.dismiss();				
					}
				});
		    	textView.setText(getString(R.string.account_camera_id_empty));
		    	dialogView.show();
	    	}
	    	else if (userID.length() == 0) {
	    		final Dialog dialogView = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		    	dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    	dialogView.setContentView(R.layout.account_dialog);
		    	dialogView.setCancelable(false);
		    	TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
		    	Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
		    	buttonCancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						dialogView.dismiss();				
					}
				});
		    	textView.setText(getString(R.string.account_username_empty));
		    	dialogView.show();
	    	}
	    	else {
	    		// The flag and the wait dialog are set before the worker starts, so a pause that
	    		// happens at once still restores the dialog on resume.
	    		isProgress = true;
	    		setUIToWait(true);
	    		final int seq = ++requestSeq;
	    		(new Thread(new Runnable() {
	    	        public void run() { 
	    	        	Message msg = new Message();
	    	    		// The sequence is taken on the UI thread when the button is pressed.
	    	    		msg.arg2 = seq;
	    	        	int retValue = AddShareUser(cameraID, userID, userName);
	    	        	msg.what = MY_MESSAGE_ADD_SHARE_USER_RESULT;
	    	        	msg.arg1 = retValue;
	            		handler.sendMessage(msg);
	    	        }
	    	    })).start();
	    	}
    	}
    	else if (radioFriend.isChecked()) {	
    		// Every widget value is read here on the UI thread and captured in final locals, so
    		// the worker thread never touches views.
    		final Spinner choiceQuestion = (Spinner) findViewById(R.id.spinner1);
			final Spinner choiceVideoType = (Spinner) findViewById(R.id.spinner2);
			Spinner spinner = (Spinner) findViewById(R.id.spinner3);
			
			EditText editAnswer = (EditText)findViewById(R.id.editText5);
			// Start time in whole seconds since the epoch.
			long times = System.currentTimeMillis()/1000;
			final SharePublishContext tmpContext = new SharePublishContext();
			tmpContext.setPermissionsDesc("");
			tmpContext.setDescriptor("test desc");
			tmpContext.setDeviceID(cameraID);
			tmpContext.setDuration(999999);
			tmpContext.setShareTitle("test title");
			tmpContext.setShareType(0);
			tmpContext.setStartTime(times);
			// Spinner positions are passed as ids unchanged, so the first entry becomes id 0.
			tmpContext.setCategoryId(choiceVideoType.getSelectedItemPosition());// param : camera type
			tmpContext.setValidateQuestionId(choiceQuestion.getSelectedItemPosition());	// param : question 
			tmpContext.setValidateQuestionAnswer(editAnswer.getText().toString()); // param : answer
			isProgress = true;
    		setUIToWait(true);
    		final int seq = ++requestSeq;

			(new Thread(new Runnable() {
    	        public void run() { 
    	        	Message msg = new Message();
    	    		msg.arg2 = seq;
		            SharePublishResult tmpResult = new SharePublishResult();
		            // The share id and token land in tmpResult, but only the integer code is
		            // forwarded to the handler.
		            int retValue = AddShareLive(tmpContext, tmpResult);
		            		            
    	        	msg.what = MY_MESSAGE_ADD_SHARE_LIVE_RESULT;
    	        	msg.arg1 = retValue;
            		handler.sendMessage(msg);
    	        }
    	    })).start();			
    	}
    }    

    /**
     * Makes sure the static client exists, publishes the share and copies code, share id and token
     * into the caller's result. If the publish returns -113 and the login returns 0, the second
     * publish decides the code. If the login returns, say, -5, then -5 is returned with the share
     * id and token of the first publish.
     */
    int AddShareLive(SharePublishContext ctx, SharePublishResult result) {
    	int retValue = 0;
    	ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
    	SharePublishResult tmpResult = ValtaBexApplication.mUserSysClient.RequestPublishShare(ctx);
    	// -113 and -114 trigger a fresh login and one more publish attempt; a failing login ends
    	// it with the login's result code.
    	if (tmpResult.getResult() == -113 || tmpResult.getResult() == -114) {
    		ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
    		int retValueLogin = ValtaBexApplication.mUserSysClient.RequestUserLogin2(account,password,ValtaBexApplication.getLocaldeviceId(getApplicationContext())).getResult();
    		// The login code overwrites the publish code, so a failed login is what the caller
    		// sees.
    		tmpResult.setResult(retValueLogin);

    		if (tmpResult.getResult() == 0) tmpResult = ValtaBexApplication.mUserSysClient.RequestPublishShare(ctx);
    	}
    	result.setResult(tmpResult.getResult());
    	result.setShare_id(tmpResult.getShare_id());
    	result.setToken(tmpResult.getToken());
    	retValue = result.getResult();
    	Log.e("myu", "AddShareLive " + result.getResult() + " " + result.getShare_id() + " "  + result.getToken());
    	return retValue;
    }
    
    /**
     * Same retry pattern as AddShareLive but with a plain int: a first share returning -114, then
     * login 0, then share 0 returns 0; a nonzero login code is returned as is.
     */
    int AddShareUser(String cameraID, String userID, String userName) {
    	Log.e("myu", "AddShareUser " + cameraID + " "  + userID);

    	ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
    	int retValue = ValtaBexApplication.mUserSysClient.RequestShareDeviceToOther(cameraID, userID);
    	if (retValue == -113 || retValue == -114) {
    		ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
    		int retValueLogin = ValtaBexApplication.mUserSysClient.RequestUserLogin2(account,password,ValtaBexApplication.getLocaldeviceId(getApplicationContext())).getResult();
    		retValue = retValueLogin;
    		if (retValue == 0) retValue = ValtaBexApplication.mUserSysClient.RequestShareDeviceToOther(cameraID, userID);
    	}
    	return retValue;
    }
    
    /**
     * Created on the UI thread while the activity is constructed, so the handler is bound to the
     * main looper and handleMessage runs there even though workers call sendMessage.
     */
    private final Handler handler = new Handler() {
    	@Override
		public void handleMessage(Message msg) {
    		Log.e("myu", "handleMessage " + msg.what + " " + msg.arg2 + " " + requestSeq);
			Log.e("myu", "accountcamerashare handleMessage isFinishing" + isFinishing());
			// Results are ignored once the activity is finishing, or when a newer request or a
			// back-key cancel has changed requestSeq.
			if (isFinishing() || (msg.arg2 != requestSeq)) return;
			switch(msg.what) {
	        	case MY_MESSAGE_ADD_SHARE_LIVE_RESULT:
	        		isProgress = false;
					setUIToWait(false);
					// A failed live share shows its error here and stops; a successful one
					// continues into the case below.
					if (msg.arg1 != 0) {
						final Dialog dialogView = new Dialog(AccountCameraShareActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				    	dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialogView.setContentView(R.layout.account_dialog);
						dialogView.setCancelable(false);
						TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
						Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
						buttonCancel.setOnClickListener(new View.OnClickListener() {
							public void onClick(View arg0) { dialogView.dismiss(); }
						});
						textView.setText(ERROR_CODE.CodeMessage(msg.arg1) + "");
						dialogView.show();
						break;
					}
					// falls through to the common result handling
				case MY_MESSAGE_ADD_SHARE_USER_RESULT:
					// On fall-through from a successful live share these two lines run a second
					// time, and arg1 is 0, so the success dialog is shown.
					isProgress = false;
					setUIToWait(false);
					if (msg.arg1 == 0) {
						final Dialog dialogView = new Dialog(AccountCameraShareActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				    	dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialogView.setContentView(R.layout.account_dialog);
						dialogView.setCancelable(false);
						TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
						Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
						buttonCancel.setOnClickListener(new View.OnClickListener() {
							public void onClick(View arg0) {
								dialogView.dismiss();
								Bundle bundle = new Bundle();
								Intent mIntent = new Intent();
								mIntent.putExtras(bundle);
								// The caller receives RESULT_OK with an empty extras bundle only
								// after the user presses the button on the success dialog.
								AccountCameraShareActivity.this.setResult(RESULT_OK, mIntent);
								AccountCameraShareActivity.this.finish();
							}
						});
						textView.setText(getString(R.string.account_add_share_user_success));
						dialogView.show();
					}
					else {
						final Dialog dialogView = new Dialog(AccountCameraShareActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				    	dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialogView.setContentView(R.layout.account_dialog);
						dialogView.setCancelable(false);
						TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
						Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
						buttonCancel.setOnClickListener(new View.OnClickListener() {
							public void onClick(View arg0) {
								dialogView.dismiss();
							}
						});
						textView.setText(ERROR_CODE.CodeMessage(msg.arg1) + "");
						dialogView.show();
					}
					break;
			}
			
		}
    };
}
