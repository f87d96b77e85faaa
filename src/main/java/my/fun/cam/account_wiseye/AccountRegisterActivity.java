/*
 * Runs the account registration screen. It fetches an image verification code on start, checks the
 * entered account and code, and then either switches to an email-registration form or sends an SMS
 * verification request, depending on the account format and the device locale. Each network call
 * runs on a new worker thread and posts its result, tagged with a sequence number, to a
 * main-thread handler. The handler drops stale or cancelled results, then updates the UI or shows
 * a dialog. The shared isProgress flag and the progress dialog keep a spinner visible across pause
 * and resume while a request is pending.
 */
package my.fun.cam.account_wiseye;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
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

import com.ralnoria.usersysclient.ERROR_CODE;
import com.ralnoria.usersysclient.UserRegisterInfo;

import java.util.Locale;
import java.util.Random;

/**
 * One activity whose layout is swapped with setContentView from the first form to the email form,
 * so later view lookups by id depend on which layout is current.
 */
public class AccountRegisterActivity  extends Activity {
	/**
	 * Message codes the workers put in msg.what; handleMessage switches on them, and each message
	 * carries the call's result in arg1 (0 means success) and its request sequence in arg2.
	 */
	final int MY_MESSAGE_REGISTER_EMAIL_RESULT = 3000;
	final int MY_MESSAGE_REQUEST_CODE_RESULT = 3001;
	final int MY_MESSAGE_REQUEST_SMS_CODE_RESULT = 3002;
	final int MY_MESSAGE_REGISTER_PHONE_RESULT = 3003;
	// For Progress Wait
	private ProgressDialog progressDialog = null;
	/**
	 * This counter tags each background request. Every request increments it on the UI thread and
	 * its worker stores the new
	 * value in msg.arg2, and the Back key also increments it. Only the most recent request's
	 * result ever matches in the handler.
	 */
	static int requestSeq = 0;
	/**
	 * Static, so it is shared by all instances. It is true from the start of a request until its
	 * accepted result or a Back cancel, and onResume reads it to rebuild the spinner that onPause
	 * dismissed.
	 */
	private static boolean isProgress = false;
	/**
	 * Set from the first form by OnClickRegister and later read by the email registration worker,
	 * so OnClickRegisterEmail relies on OnClickRegister having run first; both fields start empty.
	 */
	String account = "";
	String code = "";
	/**
	 * This is a field so the handler can read the entered account when it starts the SMS screen.
	 */
	private EditText editAccount = null;

    /**
     * Mutable holder that the image-code worker fills and hands back through msg.obj, so the
     * bitmap reaches the handler on the main thread.
     */
    public class MyBitmap {
    	public Bitmap tmpBMP = null;
    }
    
	
	// For Progress Wait
	private void setUIToWait( boolean isWait) {
		// When isWait is true it shows a spinner-only dialog, and when false it dismisses it; any
		// existing dialog is dismissed first, so only the one in progressDialog stays on screen.
		Log.e("myu", "setUIToWait: " + isWait + " " + progressDialog );
		if( isWait ) {
			if( progressDialog != null ) {
				progressDialog.dismiss();
			}
	
			LinearLayout tmpLayout = new LinearLayout(this);
			tmpLayout.setOrientation(LinearLayout.VERTICAL); 
			tmpLayout.addView(new ProgressBar(this)); 
	
			// The dialog is shown with no title or message, and its content is then replaced by a
			// bare ProgressBar in a vertical layout.
			progressDialog = ProgressDialog.show(this, null , null);
			progressDialog.setContentView(tmpLayout);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		    {
		        @Override
		        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		            boolean isBack = false;
		            // Only the first Back press (repeat count 0) cancels. Bumping requestSeq makes
		            // the pending worker's arg2 mismatch, so the handler ignores it, and clearing
		            // isProgress stops onResume from showing the spinner again. Example: a request
		            // tagged 4 is pending, Back makes requestSeq 5, and the reply carrying arg2 4
		            // is dropped.
		            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
		            	// Cancel the progress by user
		            	Log.e("myu", "Cancel Request " +  requestSeq);
		            	requestSeq ++;
		            	isProgress = false;
		            	progressDialog.dismiss();
		                isBack = true;
		            } else {
		                isBack = false;
		            }
		            // Returning true consumes the Back press; other keys return false and get the
		            // dialog's default handling.
		            return isBack;
		        }
		    });
		}
		else {
			if( progressDialog != null ) {
				progressDialog.dismiss();
			}
		}
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    // The dialog is dismissed while paused, but isProgress is left unchanged, so onResume can
	    // show a fresh spinner if the request is still pending.
	    setUIToWait(false);

	}
	
	// For Progress Wait
	@Override
	  public void onResume() {
		super.onResume();
		if( isProgress == true ) {
			setUIToWait(true);
		}
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);  
        setContentView(R.layout.account_register);
        Button tmpAccount = (Button) findViewById(R.id.button3);
        // Stays plain white until the image code arrives; the handler then sets that image as this
        // button's background.
        tmpAccount.setBackgroundColor( Color.WHITE );
        
        // Requests the first image code as soon as the screen is built; the view argument is never
        // read, so null is accepted.
        OnClickRequestCode(null);
    }
    
    public void OnClickRequestCode(View view) {
        // The flag, the spinner and the new sequence number are all set on the UI thread before
        // the worker starts; the worker only reads its own captured seq.
        isProgress = true;
		// For Wait Progress
		setUIToWait( true );
		final int seq = ++requestSeq;

		Thread workThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.arg2 = seq;
				// This local holder hides the code string field and carries only the image.
				MyBitmap code = new MyBitmap();
				int retValue = RequestCode(code);
				Log.e("myu", "code: " +  code + " " + code.tmpBMP);
				msg.what = MY_MESSAGE_REQUEST_CODE_RESULT;
				msg.arg1 = retValue;
				msg.obj = code;
				// Posting through handler moves the result onto the main thread, where views may
				// be touched.
				handler.sendMessage(msg);
			}

		});
		workThread.start();
    }
    
    public static final boolean isValidPhoneNumber(CharSequence target) {
    	   // Null or empty input returns false before matching; otherwise the whole string must
    	   // match the platform's Patterns.PHONE expression.
    	   return target == null || TextUtils.isEmpty(target) ? false : android.util.Patterns.PHONE.matcher(target)
    	      .matches();
    }
    
    public static final boolean isValidEmail(CharSequence target) {
    	   return target == null || TextUtils.isEmpty(target) ? false : android.util.Patterns.EMAIL_ADDRESS.matcher(target)
    	      .matches();
    }
    
    public void OnClickRegisterEmail(View view) {
	    // Reads the password fields from the email layout that OnClickRegister switched to. The
	    // checks run in the order empty password, empty confirmation, mismatch, and the first
	    // failure shows its message and returns without sending a request.
	    EditText editPassword = (EditText) findViewById(R.id.editText2);
	    EditText editPassword2 = (EditText) findViewById(R.id.editText3);
	    String password = editPassword.getText().toString();
	    String password2 = editPassword2.getText().toString();
	  
	    if (password.length() == 0) {
	    	// Password is empty
			Dialog dialogView = new Dialog(AccountRegisterActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			// Every message dialog in this class is built the same way: full-screen, translucent
			// and non-cancelable, so only its button closes it.
			dialogView.requestWindowFeature( Window.FEATURE_NO_TITLE);
			dialogView.setContentView(R.layout.account_dialog);
			dialogView.setCancelable(false);
			final TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
			final Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
			buttonCancel.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {	
					dialogView.dismiss();
				}
			});	
	    	textView.setText( getString(R.string.account_password_empty) );
			dialogView.show();
	    	return;
	    }
	    if( password2.length() == 0 ) {
	    	// Confirmation password is empty
			Dialog dialogView = new Dialog(AccountRegisterActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			dialogView.requestWindowFeature( Window.FEATURE_NO_TITLE);
			dialogView.setContentView(R.layout.account_dialog);
			dialogView.setCancelable(false);
			final TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
			final Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
			buttonCancel.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {	
					dialogView.dismiss();
				}
			});	
	    	textView.setText( getString(R.string.account_confirm_password_empty) );
			dialogView.show();
	    	return;
	    }
	    // compareTo returns 0 only for identical strings, so any difference, including letter
	    // case, counts as a mismatch.
	    if( password2.compareTo(password) != 0 ) {
	    	// Confirmation password does not match
			Dialog dialogView = new Dialog(AccountRegisterActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			dialogView.requestWindowFeature( Window.FEATURE_NO_TITLE);
			dialogView.setContentView(R.layout.account_dialog);
			dialogView.setCancelable(false);
			final TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
			final Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
			buttonCancel.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {	
					dialogView.dismiss();
				}
			});	
	    	textView.setText( getString(R.string.account_confirm_password_not_match) );
			dialogView.show();
	    	return;
	    }
	    
	    // For Wait Progress
	    isProgress = true;
		setUIToWait( true );
		final int seq = ++requestSeq;
		
		Thread workThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.arg2 = seq;
				// Sends the account and image code saved from the first form together with the
				// password read above.
				int retValue = RegisterEmail(account, password, code);
				msg.what = MY_MESSAGE_REGISTER_EMAIL_RESULT;
				msg.arg1 = retValue;
				handler.sendMessage(msg);
			}

		});
		workThread.start();
	}

	public String getLocalLanguage(){
		// Locale.toString gives values such as "zh_CN" or "en_US"; a locale that carries a script,
		// such as "zh_CN_#Hans", is not equal to "zh_CN" in OnClickRegister.
		Locale mLocale = Locale.getDefault();
		Log.i("","xxDraco-----------mLocale.toString():---"+mLocale.toString());
		return mLocale.toString();
	}

    public void OnClickRegister(View view) {
	    // Stored in the field so the SMS result handler can read the account again.
	    editAccount = (EditText) findViewById(R.id.editText1);
	    EditText editCode= (EditText) findViewById(R.id.editText4);	    
	    account = editAccount.getText().toString();
	    code = editCode.getText().toString();
    	String Language = getLocalLanguage();
        
	    // The checks run in order: empty account, empty code, then account format paired with
	    // locale. Example: with locale "en_US", a valid phone number fails the email branch (not
	    // an email) and the phone branch (not zh_CN), so the invalid-account dialog shows.
	    if (account.length() == 0) {
	    	// Account is empty
			Dialog dialogView = new Dialog(AccountRegisterActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			dialogView.requestWindowFeature( Window.FEATURE_NO_TITLE);
			dialogView.setContentView(R.layout.account_dialog);
			dialogView.setCancelable(false);
			final TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
			final Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
			buttonCancel.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {	
					dialogView.dismiss();
				}
			});	
	    	textView.setText( getString(R.string.account_username_empty) );
			dialogView.show();
	    }
	    else if (code.length() == 0) {
	    	// Validation code is empty
			Dialog dialogView = new Dialog(AccountRegisterActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			dialogView.requestWindowFeature( Window.FEATURE_NO_TITLE);
			dialogView.setContentView(R.layout.account_dialog);
			dialogView.setCancelable(false);
			final TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
			final Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
			buttonCancel.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {	
					dialogView.dismiss();
				}
			});	
	    	textView.setText( getString(R.string.account_validation_code_empty) );
			dialogView.show();
	    }
	    else if( isValidEmail(account) && !(Language.equals("zh_CN"))){
	    		// No request is sent here; the email form's button leads to OnClickRegisterEmail,
	    		// which sends the account, the password and the code.
	    		setContentView(R.layout.account_register_email);
	    }
	    else if( isValidPhoneNumber(account) && Language.equals("zh_CN") ) {
	    	// For Wait Progress
	        isProgress = true;
			setUIToWait( true );
			final int seq = ++requestSeq;
			
			Thread workThread = new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.arg2 = seq;
					// Sends the phone number with the image code typed by the user; on success the
					// handler opens the SMS screen.
					int retValue = RequestSMSCode(account, code);
					msg.what = MY_MESSAGE_REQUEST_SMS_CODE_RESULT;
					msg.arg1 = retValue;
					handler.sendMessage(msg);
				}

			});
			workThread.start();	    	

	    }
	    else {
	    	// Email address and telephone number are invalid
			Dialog dialogView = new Dialog(AccountRegisterActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			dialogView.requestWindowFeature( Window.FEATURE_NO_TITLE);
			dialogView.setContentView(R.layout.account_dialog);
			dialogView.setCancelable(false);
			final TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
			final Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
			buttonCancel.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {	
					dialogView.dismiss();
				}
			});	
	    	textView.setText( getString(R.string.account_username_not_email_phone) );
			dialogView.show();
	    	return;
	    }
	}

    public static class DisplayUtil {

        public static int px2dip(float pxValue,float scale){
            // Adding 0.5 before the int cast rounds positive results to the nearest integer: 10
            // dip at scale 1.75 gives 17.5 + 0.5 = 18 px. For negative results the cast truncates
            // toward zero instead.
            return (int) (pxValue / scale + 0.5f);
        }

        public static int dip2px(float dipValue,float scale){
            return (int) (dipValue * scale + 0.5f);
        }

        public static int px2sp(float pxValue,float fontScale){
            return (int) (pxValue / fontScale + 0.5f);
        }

        public static int sp2px(float spValue,float fontScale){
            return (int) (spValue * fontScale + 0.5f);
        }
    }
    
    /**
     * 创建验证码图片<br>
     * @param width 宽
     * @param height 高
     * @param textSize 验证码大小
     * @param scale 设备的density
     * @param securityCode 验证码字符串
     */
    public Bitmap createSecurityCodeBitmap(int width,int height,int textSize,
                                           float scale,String securityCode){

        // textSize arrives in sp and is converted to pixels here, so the layout math below is in
        // pixels.
        textSize = DisplayUtil.sp2px(textSize,scale);
        Bitmap bitmap = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        TextPaint paint = new TextPaint();
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);
        paint.setTextAlign(Paint.Align.CENTER);

        // startX centres a run of three cells, each textSize wide, and startY places the baseline
        // near mid-height. Example: width 200, height 80 and textSize 20 sp at scale 2 give 40 px,
        // so startX = (200 - 120) / 2 = 40 and startY = (80 + 40) / 2 = 60.
        int startX = (width - 3 * textSize) / 2;
        int startY = (height + textSize) / 2;
        int len = securityCode.length();
        for(int i = 0; i < len; i++){
            paint.setColor(randomColor(1));
            // With centre alignment each x is a glyph's centre, and character i goes at startX + i
            // * textSize, so in the example the characters sit at 40, 80, 120 and 160.
            canvas.drawText(securityCode.charAt(i) + "", i*textSize+startX, startY, paint);
        }

        Random random = new Random();

        //画随机线条
        for(int i = 0;i < 5; i++){
            // Five lines in random dark colours are drawn over the text, with endpoints anywhere
            // in the bitmap.
            paint.setStrokeWidth(1);
            paint.setColor(randomColor(1));
            int lineStartX = random.nextInt(width);
            int lineStartY = random.nextInt(height);
            int stopX = random.nextInt(width);
            int stopY = random.nextInt(height);
            canvas.drawLine(lineStartX, lineStartY, stopX, stopY, paint);
        }

        // 保存
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        return bitmap;
    }

    /**
     * 随机颜色<br>
     * @param rate 深浅比率（1-128）
     */
    private int randomColor(int rate){
        // Each channel is drawn from 0 to 127 and divided by rate, so rate 1 keeps the darker half
        // of each channel and larger rates darken further; rate must be at least 1, since 0 throws
        // ArithmeticException.
        Random random = new Random();
        int red = random.nextInt(128) / rate;
        int green = random.nextInt(128) / rate;
        int blue = random.nextInt(128) / rate;
        return Color.rgb(red, green, blue);
    }
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any activity started from here that returns result code 9999 also closes this screen;
		// other codes leave it open.
		if (resultCode == 9999) {
			finish();
		}
	}

	private int RegisterEmail( String account, String password, String code) {
		// Fills a register-by-email request and passes it to the application's shared user-system
		// client; it is called only from a worker thread, and its return value becomes msg.arg1.
		UserRegisterInfo info = new UserRegisterInfo();
		info.setUserID(account);					// user input email
		info.setUserPasswd(password);			// user need input password
		info.setValidateCode4Email(code);		// user need input verify code
		return ValtaBexApplication.mUserSysClient.RequestRegister4Email(info);
	}
	
	private int RegisterPhone( String account, String password, String code) {
		Log.e("myu", "RegisterPhone " + account + " " + code);
		// Same pattern as RegisterEmail, but it sets the SMS code field and calls the phone-number
		// registration.
		UserRegisterInfo info = new UserRegisterInfo();
		info.setUserID(account);					// user input phone number
		info.setUserPasswd(password);			// user need input password
		info.setSmsValidateCode(code);			// user need input SMS code
		int retValue = ValtaBexApplication.mUserSysClient.RequestRegister4PhoneNumber(info);
		Log.e("myu", "RequestRegister4PhoneNumber " + retValue);
		return retValue;
	}
	
	private int RequestCode(MyBitmap code) {
		int retValue = 0;
        // Returns 0 and stores a bitmap made with Bitmap.createBitmap from the received image when
        // the client returns one, or -1 when it returns null; the handler treats any non-zero
        // value as failure.
        Bitmap tmpBMP = ValtaBexApplication.mUserSysClient.RequestValidatePic4Register();
        Log.e("myu", "tmpBMP " +  tmpBMP);
        if(tmpBMP != null) {
            code.tmpBMP = Bitmap.createBitmap(tmpBMP);
        } else {
        	retValue = -1;
        }	
        return retValue;
	}
	
	private int RequestSMSCode(String telnumber, String code) {
		return ValtaBexApplication.mUserSysClient.RequestSms4Register(telnumber, code);
	}
	
	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there. A
	 * result is acted on only while the activity is not finishing and its arg2 equals the current
	 * requestSeq.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.e("myu", "handleMessage " + msg.what + " " + msg.arg2 + " " + requestSeq);
			Log.e("myu", "accountregister handleMessage isFinishing" + isFinishing());
			// Ignore results of requests that were cancelled or superseded
			if((isFinishing() == false) && (msg.arg2 == requestSeq) ){
		
			switch (msg.what) {
			case MY_MESSAGE_REGISTER_EMAIL_RESULT:
		    	// Every accepted result first clears isProgress and removes the spinner, then
		    	// shows its outcome.
		    	isProgress = false;
				// Remove Progress update UI
				setUIToWait( false );

				// On success the dialog's button also finishes the activity. On failure,
				// ERROR_CODE.CodeMessage turns arg1 into the text shown and the screen stays open.
				if (msg.arg1 == 0) {				
				    final Dialog dialogView = new Dialog(AccountRegisterActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialogView.requestWindowFeature( Window.FEATURE_NO_TITLE);
					dialogView.setContentView(R.layout.account_dialog);
					dialogView.setCancelable(false);
					TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
					Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
					buttonCancel.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {	
							dialogView.dismiss();
							finish();
						}
					});	
					textView.setText( getString(R.string.account_activate_email_sent) );
					dialogView.show();
				} else {
				    final Dialog dialogView = new Dialog(AccountRegisterActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialogView.requestWindowFeature( Window.FEATURE_NO_TITLE);
					dialogView.setContentView(R.layout.account_dialog);
					dialogView.setCancelable(false);
					TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
					Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
					buttonCancel.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {	
							dialogView.dismiss();
						}
					});	
			    	textView.setText( "" + ERROR_CODE.CodeMessage(msg.arg1)  );
					dialogView.show();
				}
				break;

			case MY_MESSAGE_REQUEST_CODE_RESULT:
		    	isProgress = false;
				// Remove Progress update UI
				setUIToWait( false );

		    	if (msg.arg1 == 0) {
		    		// The holder's bitmap becomes the background of the button that was set to
		    		// white in onCreate.
		    		MyBitmap code = (MyBitmap) msg.obj;
		    		Log.e("myu", "validation code: " +  code + " " + code.tmpBMP);
		    		Button btn = (Button)findViewById(R.id.button3);
		    		btn.setBackgroundColor( Color.WHITE );
		    		Drawable d = new BitmapDrawable(code.tmpBMP);    // image is a bitmap
		    		btn.setBackgroundDrawable(d);
		    	} else {
				    // Any non-zero result, including the -1 from RequestCode, shows the same
				    // generic message.
				    final Dialog dialogView = new Dialog(AccountRegisterActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialogView.requestWindowFeature( Window.FEATURE_NO_TITLE);
					dialogView.setContentView(R.layout.account_dialog);
					dialogView.setCancelable(false);
					TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
					Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
					buttonCancel.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {	
							dialogView.dismiss();
						}
					});	
			    	textView.setText( getString(R.string.my_get_error_code) );
					dialogView.show();
		    	}
				break;

			case MY_MESSAGE_REQUEST_SMS_CODE_RESULT:
		    	isProgress = false;
				// Remove Progress update UI
				setUIToWait( false );

				if (msg.arg1 == 0) {
				    // editAccount was set by OnClickRegister, which is the only method here that
				    // sends this request. Request code 0 pairs with onActivityResult, where result
				    // 9999 closes this screen too.
				    Intent intent = new Intent(AccountRegisterActivity.this, AccountRegisterSMSActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("account", editAccount.getText().toString());
					intent.putExtras(bundle);
					startActivityForResult(intent, 0);
				} else {
				    final Dialog dialogView = new Dialog(AccountRegisterActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialogView.requestWindowFeature( Window.FEATURE_NO_TITLE);
					dialogView.setContentView(R.layout.account_dialog);
					dialogView.setCancelable(false);
					TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
					Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
					buttonCancel.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {	
							dialogView.dismiss();
						}
					});	
			    	textView.setText( "" + ERROR_CODE.CodeMessage(msg.arg1)  );
					dialogView.show();
				}
				break;

			case MY_MESSAGE_REGISTER_PHONE_RESULT:
		    	isProgress = false;
				// Remove Progress update UI
				setUIToWait( false );

				// Success shows a message whose button also finishes the activity; failure shows
				// the mapped error text and keeps the screen open.
				if (msg.arg1 == 0) {				
				    final Dialog dialogView = new Dialog(AccountRegisterActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialogView.requestWindowFeature( Window.FEATURE_NO_TITLE);
					dialogView.setContentView(R.layout.account_dialog);
					dialogView.setCancelable(false);
					TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
					Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
					buttonCancel.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {	
							dialogView.dismiss();
							finish();
						}
					});	
					textView.setText( getString(R.string.account_register_success) );
					dialogView.show();
				} else {
				    final Dialog dialogView = new Dialog(AccountRegisterActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialogView.requestWindowFeature( Window.FEATURE_NO_TITLE);
					dialogView.setContentView(R.layout.account_dialog);
					dialogView.setCancelable(false);
					TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
					Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
					buttonCancel.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {	
							dialogView.dismiss();
						}
					});	
			    	textView.setText( "" + ERROR_CODE.CodeMessage(msg.arg1)  );
					dialogView.show();
				}
				break;
			}
			}
		};
	};

}
