/*
 * Runs the password-recovery screen. It first fetches a picture validation code from
 * mUserSysClient and shows it on button1. It then sends the typed account (email or phone) and the
 * picture code to ask for a validation code. On success it opens a second full-screen dialog that
 * collects that code and the new password twice, then sends the reset request. Each client call
 * runs on a worker thread that posts its result to handler tagged with requestSeq, so only the
 * newest request's reply is acted on. The static isProgress flag lets onResume bring back the
 * spinner that onPause dismissed.
 */
package my.fun.cam.account_wiseye;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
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

import java.util.Random;

public class AccountForgetPasswordActivity extends Activity {
	/**
	 * True from the moment a request starts until its result is handled or the back key cancels
	 * it. onResume reads it to re-show the spinner, and setUIToWait never changes it, so callers
	 * set it themselves.
	 */
	private static boolean isProgress = false;
	/**
	 * Values put in Message.what by the worker threads and switched on in handler. Every message
	 * also carries the client's return code in arg1 (0 means success) and the request sequence in
	 * arg2.
	 */
	final int MY_MESSAGE_REQUEST_CODE_EMAIL_RESULT=6000;
	final int MY_MESSAGE_REQUEST_CODE_PHONE_RESULT=6001;
	final int MY_MESSAGE_REQUEST_CODE_RESULT=6002;
	final int MY_MESSAGE_RESET_PASSWORD_RESULT=6003;
	// Bumped for each request and on cancel; results with an older sequence are ignored
	static int requestSeq=0;
	/**
	 * The spinner currently on screen, if any; each setUIToWait(true) dismisses it and replaces it
	 * with a new one.
	 */
	private ProgressDialog progressDialog = null;
    /**
     * With wait true, any existing spinner is dismissed and a new ProgressDialog is shown whose
     * content is swapped for a bare ProgressBar in a vertical layout. With wait false it only
     * dismisses, so calling it with no dialog yet is harmless.
     */
    private void setUIToWait(boolean wait)
    {
    	Log.e("myu", "setUIToWait: "+wait+" "+progressDialog);
    	if(wait){
    		if(progressDialog!=null){
    			progressDialog.dismiss();
        	}
    		LinearLayout tmpLayout = new LinearLayout(this);
    		tmpLayout.setOrientation(LinearLayout.VERTICAL);
    		tmpLayout.addView(new ProgressBar(this));
    		// Shown with a null title and message; the default content is replaced on the next
    		// line, so only the bar is visible.
    		progressDialog = ProgressDialog.show(this, null, null);
    		progressDialog.setContentView(tmpLayout);
    		progressDialog.setOnKeyListener(new OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Only the first back press counts, not auto-repeats. Bumping requestSeq makes
					// the worker's reply stale when it arrives, and clearing isProgress stops
					// onResume from reopening the spinner. The worker thread itself keeps running,
					// and returning true consumes the key; any other key falls through to default
					// handling.
					if( keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 ){
						Log.e("myu","Cancel Request "+requestSeq);
						requestSeq++;
						isProgress = false;
						progressDialog.dismiss();
						return true;
					}
					return false;
				}
			});
    	}else{
    		if(progressDialog!=null){
    			progressDialog.dismiss();
    		}
    	}
    }
    /**
     * Dismisses the spinner but leaves isProgress set, so a request still pending when the screen
     * returns gets its spinner back in onResume.
     */
    @Override
    protected void onPause()
    {
    	super.onPause();
    	setUIToWait(false);
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
    	if(isProgress)setUIToWait(true);
    } 
	/**
	 * The window feature and fullscreen flag are set before setContentView, since Android requires
	 * window features to be requested before content is added. button1 is painted white as a blank
	 * placeholder until the picture code arrives, and the first picture request starts at once.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏掉标头
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setContentView(R.layout.account_forget_password);
	    Button buttonRemember=(Button) this.findViewById(R.id.button1);
	    buttonRemember.setBackgroundColor(Color.WHITE);
		StartRequestCode();
	}
	/**
	 * Asks for a fresh picture code; because StartRequestCode bumps requestSeq, any request still
	 * pending is superseded and its reply ignored.
	 */
	public void OnClickRequestCode(View view)
	{
		StartRequestCode();
	}
	/**
	 * Null or empty input is rejected; otherwise the whole string must match Patterns.PHONE.
	 * OnClickForgetPassword tries the email check first, so text matching both goes down the email
	 * path.
	 */
	public static final boolean isValidPhoneNumber(CharSequence target) {
	    if (target == null || TextUtils.isEmpty(target)) {
	        return false;
	    } else {
	        return Patterns.PHONE.matcher(target).matches();
	    }
	}
	/**
	 * Same null and empty handling as the phone check, but the entire string must match
	 * Patterns.EMAIL_ADDRESS.
	 */
	public static final boolean isValidEmail(CharSequence target) {
	    if (target == null || TextUtils.isEmpty(target)) {
	        return false;
	    } else {
	        return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
	    }
	}
	/**
	 * Reads the account from editText1 and the picture code from editText2, then checks in order:
	 * empty account, empty code, email form, phone form. Anything that fails shows a message
	 * dialog; a valid email or phone starts a background request.
	 */
	public void OnClickForgetPassword(View view)
	{
	    final EditText editAccount=(EditText) this.findViewById(R.id.editText1);
	    final EditText editCode=(EditText) this.findViewById(R.id.editText2);
	    final String account=editAccount.getText().toString();
	    final String code=editCode.getText().toString();
		if(account.length()==0)
		{
			// Every message dialog in this class uses account_dialog with setCancelable(false), so
			// back or an outside touch cannot close it; only button1 dismisses it.
			final Dialog dialogView=new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen); 
	        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE); 
	        dialogView.setContentView(R.layout.account_dialog); 
	        dialogView.setCancelable(false);
	        TextView textView=(TextView)dialogView.findViewById(R.id.textView2);
	        Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
	        buttonCancel.setOnClickListener(new View.OnClickListener() 
	        { 			
				@Override
				public void onClick(View v) {
					dialogView.dismiss(); 
				} 
			}); 
			textView.setText(getString(R.string.account_username_empty));
	        
	        dialogView.show(); 
		}
		else if(code.length()==0)
		{
			final Dialog dialogView=new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen); 
	        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE); 
	        dialogView.setContentView(R.layout.account_dialog); 
	        dialogView.setCancelable(false);
	        TextView textView=(TextView)dialogView.findViewById(R.id.textView2);
	        Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
	        buttonCancel.setOnClickListener(new View.OnClickListener() 
	        { 			
				@Override
				public void onClick(View v) {
					dialogView.dismiss(); 
				} 
			}); 
			textView.setText(getString(R.string.account_validation_code_empty));
	        
	        dialogView.show(); 

		}
		else
		{
			if(isValidEmail(account))
			{

				// The flag and spinner are set and the sequence is taken on the main thread before
				// the thread starts, so a back press during the request always has a number to
				// invalidate.
				isProgress = true;
				setUIToWait(true);
				final int seq=++requestSeq;
				Thread workThread = new Thread(new Runnable(){
					public void run()
					{
						Message msg = new Message();
						// The sequence is taken on the main thread when the button is clicked, so
						// the request made last is the one whose result counts.
						msg.arg2=seq;
						// Blocks the worker thread until the client returns; the int result
						// travels unchanged in arg1 to the handler.
						int retValue=RequestCodeEmail(account,code);
						msg.what = MY_MESSAGE_REQUEST_CODE_EMAIL_RESULT;
						msg.arg1 = retValue;
						handler.sendMessage(msg);
					}
				});
				workThread.start();
			}
			else if(isValidPhoneNumber(account))
			{
				// Same flow as the email branch; only the message code differs, which picks the
				// SMS wording for the later dialog.
				isProgress = true;
				setUIToWait(true);
				final int seq=++requestSeq;
				Thread workThread = new Thread(new Runnable(){
					public void run()
					{
						Message msg = new Message();
						msg.arg2=seq;
						int retValue=RequestCodePhone(account,code);
						msg.what = MY_MESSAGE_REQUEST_CODE_PHONE_RESULT;
						msg.arg1 = retValue;
						handler.sendMessage(msg);
					}
				});
				workThread.start();
			}
			else
			{
				// The text is non-empty but is neither an email nor a phone number, so nothing is
				// sent.
				final Dialog dialogView=new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen); 
		        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		        dialogView.setContentView(R.layout.account_dialog); 
		        dialogView.setCancelable(false);
		        TextView textView=(TextView)dialogView.findViewById(R.id.textView2);
		        Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
		        buttonCancel.setOnClickListener(new View.OnClickListener() 
		        { 			
					@Override
					public void onClick(View v) {
						dialogView.dismiss(); 
					} 
				}); 
				textView.setText(getString(R.string.account_username_not_email_phone));
		        dialogView.show(); 
			}
		}
	}
	/**
	 * The worker fills a MyBitmap holder and passes it in msg.obj; the handler reads holder.tmpBMP
	 * only when arg1 is 0, because on failure it stays null.
	 */
	public void StartRequestCode()
	{
		isProgress = true;
		setUIToWait(true);
		final int seq=++requestSeq;
		Thread workThread = new Thread(new Runnable(){
			public void run()
			{
				Message msg = new Message();
				msg.arg2=seq;
				MyBitmap code=new MyBitmap();
				int retValue=RequestCode(code);
				Log.e("myu", "code: "+code);
				msg.what = MY_MESSAGE_REQUEST_CODE_RESULT;
				msg.arg1 = retValue;
				msg.obj = code;
				handler.sendMessage(msg);
			}
		});
		workThread.start();
	}
	/**
	 * Mutable holder that lets RequestCode return an int status while handing the bitmap back
	 * through its argument.
	 */
	public class MyBitmap
	{
		public Bitmap tmpBMP = null;
	}
	/**
	 * Each conversion adds 0.5 before the int cast, which rounds positive values to the nearest
	 * whole number. For example, sp2px(15, 1.5f) gives 22.5 + 0.5 = 23.0, so 23, and px2dip(100,
	 * 3f) gives 33.33 + 0.5, so 33.
	 */
	public static class DisplayUtil {
 
	    //将px值转换为dip或dp值，保证尺寸大小不变
	    public static int px2dip(float pxValue, float scale) {
	        return (int) (pxValue / scale + 0.5f);
	    }
	    //将dip或dp值转换为px值，保证尺寸大小不变
	    public static int dip2px(float dipValue, float scale) {
	        return (int) (dipValue * scale + 0.5f);
	    }
	 
	    //将px值转换为sp值，保证文字大小不变
	    public static int px2sp(float pxValue, float fontScale) {
	        return (int) (pxValue / fontScale + 0.5f);
	    }
	 
	    //将sp值转换为px值，保证文字大小不变
	    public static int sp2px(float spValue, float fontScale) {
	        return (int) (spValue * fontScale + 0.5f);
	    }
	
	}
 
	/**
	 * Renders securityCode on a white ARGB_8888 bitmap, with each character in its own random dark
	 * color, then adds five random lines. The text size comes from viewHeadding through sp2px, and
	 * the characters are spaced one text size apart. viewWidth and viewHeight must be positive,
	 * because Bitmap.createBitmap and Random.nextInt both reject zero.
	 */
	public Bitmap createSecurityCodeBitmap(int viewWidth, int viewHeight, int viewHeadding, float fontScale, String securityCode ) {  
  
        int textSize = DisplayUtil.sp2px(viewHeadding, fontScale);  
          
        Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Config.ARGB_8888);  
        Canvas canvas = new Canvas(bitmap);  
        canvas.drawColor(Color.WHITE);  
        TextPaint tp = new TextPaint();  
        tp.setAntiAlias(true);  
        tp.setTextSize(textSize);  
        tp.setStrokeWidth(1);  
        tp.setStyle(Paint.Style.STROKE);  
        tp.setTextAlign(Align.CENTER);  
        // Centers a run of three characters horizontally and puts the baseline half a text size
        // below the middle. For width 200, height 60, viewHeadding 20 and fontScale 1.5, textSize
        // is 30, offset_x is (200-90)/2 = 55 and offset_y is 45. Characters then land at x = 55,
        // 85, 115, 145; with Align.CENTER, each x is the center of its glyph.
        int offset_x = (viewWidth-textSize*3)/2;  
        int offset_y = (viewHeight+textSize)/2;  
        for(int i=0; i<securityCode.length(); i++){  
            tp.setColor(randomColor(1));  
            canvas.drawText(securityCode.charAt(i)+"",i*textSize+offset_x,offset_y,tp);   // 绘制字符 
        }  
          
        Random random = new Random();  
  
        //循环画出5条随机颜色的干扰线  
        for (int i = 0; i < 5; i++) {  
            tp.setStrokeWidth(1);  
            tp.setColor(randomColor(1));  
            canvas.drawLine(random.nextInt(viewWidth), random.nextInt(viewHeight), random.nextInt(viewWidth) , random.nextInt(viewHeight), tp);  // (startX, startY, stopX, stopY, paint)
        }  
  
        canvas.save(Canvas.ALL_SAVE_FLAG);   
        canvas.restore();  
        return bitmap;  
    }  
  
    /**
     * Each channel is nextInt(128), which is 0 to 127, divided by rate. With rate 1 every
     * component stays in the darker half, so the text and lines stand out on white; rate 2 would
     * cap them at 63. rate must not be 0.
     */
    private int randomColor(int rate){  
        Random random = new Random();  
        int red = random.nextInt(128)/rate;  
        int green = random.nextInt(128)/rate;  
        int blue = random.nextInt(128)/rate;  
        return Color.rgb(red, green, blue);  
    }
	/**
	 * Returns 0 when mUserSysClient yields a picture and stores a bitmap made from it in
	 * code.tmpBMP. A null picture returns -1 and leaves the holder null, which the handler reports
	 * with a generic message rather than a client error text.
	 */
	private int RequestCode(MyBitmap code)
	{
		int retValue=0;
		Bitmap tmpBMP;
		tmpBMP=ValtaBexApplication.mUserSysClient.RequestValidatePic4GetPassback();
		if(tmpBMP!=null)
		{
			code.tmpBMP=Bitmap.createBitmap(tmpBMP);
		}
		else
		{
			retValue=-1;
		}
		return retValue;
	}
	/**
	 * The email and phone variants make the identical client call with the account and the picture
	 * code. A nonzero result is a client error code that the handler turns into text with
	 * ERROR_CODE.CodeMessage.
	 */
	int RequestCodeEmail(String userID,String code)
	{
		return ValtaBexApplication.mUserSysClient.RequestUserValidateCode4GetPassBack(userID, code);
	}
	int RequestCodePhone(String userID,String code)
	{
		return ValtaBexApplication.mUserSysClient.RequestUserValidateCode4GetPassBack(userID, code);
	}
	/**
	 * Parameter order differs from the client's: this takes (userID, password, code) but passes
	 * (userID, code, password). Callers supply the new password from editText2 of the second
	 * dialog and the emailed or SMS code from its editText1.
	 */
	int ResetPassword(String userID,String password,String code)
	{
		Log.e("myu", "ResetPassword "+userID);
		return ValtaBexApplication.mUserSysClient.RequestSetNewPassword(userID, code, password);
	}
	/**
	 * Created as a field, so it binds to the Looper of the thread that builds the activity, and
	 * every dialog below is built on that thread. Replies are dropped when the activity is
	 * finishing or arg2 is not the current requestSeq. Each handled result clears isProgress and
	 * the spinner before showing anything.
	 */
	private final Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{	
			Log.e("myu","handleMessage "+msg.what+" "+msg.arg2+" "+requestSeq);
        	Log.e("myu","accountforget handleMessage isFinishing"+isFinishing());
        	if(isFinishing())return;
        	// Example: a code request is sent with sequence 3, back cancels it (requestSeq becomes
        	// 4), then the user taps again (5). The late reply tagged 3 fails this test, and only
        	// the reply tagged 5 is shown.
        	if(msg.arg2!=requestSeq)return;
			switch(msg.what)
			{
				case MY_MESSAGE_REQUEST_CODE_EMAIL_RESULT:
					
					isProgress = false;
					setUIToWait(false);
					if(msg.arg1==0)
					{
						// On success, a second full-screen dialog asks for the received code, the
						// new password and its confirmation.
						final Dialog d = new Dialog(AccountForgetPasswordActivity.this,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
						d.requestWindowFeature(Window.FEATURE_NO_TITLE);	
						d.setContentView(R.layout.account_forget_password2);
						d.setTitle("");
						// The account is read again from the activity's own editText1 when the
						// result arrives. The dialog has its own editText1, which is why the next
						// lines look it up through d instead.
						final EditText editAccount=(EditText) findViewById(R.id.editText1);
						final String account=editAccount.getText().toString();
					    final EditText input=(EditText) d.findViewById(R.id.editText1);
					    final EditText input2=(EditText) d.findViewById(R.id.editText2);
					    final EditText input3=(EditText) d.findViewById(R.id.editText3);
						// The button3 listener is attached in onShow, once the dialog's views are
						// on screen.
						d.setOnShowListener(new DialogInterface.OnShowListener() {
							
							@Override
							public void onShow(DialogInterface dialog) {
								Button b = (Button) d.findViewById(R.id.button3);
								b.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View view) {
										// Checks run in order: code empty, new password empty,
										// confirmation empty, then the two passwords differ.
										// compareTo is nonzero for any difference, including
										// letter case, so only an exact match proceeds.
										if(input.getText().toString().length()==0)
										{
											final Dialog dialogView=new Dialog(AccountForgetPasswordActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen); 
									        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE); 
									        dialogView.setContentView(R.layout.account_dialog); 
									        dialogView.setCancelable(false);
									        TextView textView=(TextView)dialogView.findViewById(R.id.textView2);
									        Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
									        buttonCancel.setOnClickListener(new View.OnClickListener() 
									        { 			
												@Override
												public void onClick(View v) {
													dialogView.dismiss(); 
												} 
											}); 
											textView.setText(getString(R.string.account_email_validation_code_empty));
									        
									        dialogView.show(); 

										}
										else if(input2.getText().toString().length()==0)
										{
											final Dialog dialogView=new Dialog(AccountForgetPasswordActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen); 
									        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE); 
									        dialogView.setContentView(R.layout.account_dialog); 
									        dialogView.setCancelable(false);
									        TextView textView=(TextView)dialogView.findViewById(R.id.textView2);
									        Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
									        buttonCancel.setOnClickListener(new View.OnClickListener() 
									        { 			
												@Override
												public void onClick(View v) {
													dialogView.dismiss(); 
												} 
											}); 
											textView.setText(getString(R.string.account_new_password_empty));
									        dialogView.show(); 
										}
										else if(input3.getText().toString().length()==0)
										{
											final Dialog dialogView=new Dialog(AccountForgetPasswordActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen); 
									        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE); 
									        dialogView.setContentView(R.layout.account_dialog); 
									        dialogView.setCancelable(false);
									        TextView textView=(TextView)dialogView.findViewById(R.id.textView2);
									        Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
									        buttonCancel.setOnClickListener(new View.OnClickListener() 
									        { 			
												@Override
												public void onClick(View v) {
													dialogView.dismiss(); 
												} 
											}); 
											textView.setText(getString(R.string.account_new_confirm_password_empty));
									        dialogView.show(); 
										}
										else if(input3.getText().toString().compareTo(input2.getText().toString())!=0)
										{
											final Dialog dialogView=new Dialog(AccountForgetPasswordActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen); 
									        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE); 
									        dialogView.setContentView(R.layout.account_dialog); 
									        dialogView.setCancelable(false);
									        TextView textView=(TextView)dialogView.findViewById(R.id.textView2);
									        Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
									        buttonCancel.setOnClickListener(new View.OnClickListener() 
									        { 			
												@Override
												public void onClick(View v) {
													dialogView.dismiss(); 
												} 
											}); 
											textView.setText(getString(R.string.account_new_confirm_password_not_match));
									        dialogView.show(); 
										}
										else
										{

											// A new sequence is taken so this reset request
											// supersedes anything still pending.
											isProgress = true;
											setUIToWait(true);
											final int seq=++requestSeq;
											Thread workThread = new Thread(new Runnable(){
												public void run()
												{
													Message msg = new Message();
													msg.arg2=seq;
													// Account from the main screen, new password from
													// editText2 and the code from editText1, mapped onto
													// ResetPassword's (userID, password, code).
													int retValue=ResetPassword(account,input2.getText().toString(),input.getText().toString());
													msg.what = MY_MESSAGE_RESET_PASSWORD_RESULT;
													msg.arg1 = retValue;
													handler.sendMessage(msg);
												}
											});
											workThread.start();
											// The form dialog closes right after the thread
											// starts; the outcome arrives later through handler as
											// MY_MESSAGE_RESET_PASSWORD_RESULT, which needs no
											// reference to d.
											d.dismiss();
										}
									}
								});
								
							}
						});
					
					d.show();
					}
					else
					{

						final Dialog dialogView=new Dialog(AccountForgetPasswordActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen); 
				        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE); 
				        dialogView.setContentView(R.layout.account_dialog); 
				        dialogView.setCancelable(false);
				        TextView textView=(TextView)dialogView.findViewById(R.id.textView2);
				        Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
				        buttonCancel.setOnClickListener(new View.OnClickListener() 
				        { 			
							@Override
							public void onClick(View v) {
								dialogView.dismiss(); 
							} 
						}); 
						// The client's nonzero code is shown as text; prefixing "" turns whatever
						// CodeMessage returns into a String.
						textView.setText(""+ERROR_CODE.CodeMessage(msg.arg1));
				        
				        dialogView.show(); 
					}
					break;
				// Mirrors the email case step for step, except that an empty code reports the SMS
				// wording.
				case MY_MESSAGE_REQUEST_CODE_PHONE_RESULT:
					isProgress = false;
					setUIToWait(false);
					if(msg.arg1==0)
					{

						final Dialog d = new Dialog(AccountForgetPasswordActivity.this,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
						d.requestWindowFeature(Window.FEATURE_NO_TITLE);	
						d.setContentView(R.layout.account_forget_password2);
						d.setTitle("");
						final EditText editAccount=(EditText) findViewById(R.id.editText1);
						final String account=editAccount.getText().toString();
					    final EditText input=(EditText) d.findViewById(R.id.editText1);
					    final EditText input2=(EditText) d.findViewById(R.id.editText2);
					    final EditText input3=(EditText) d.findViewById(R.id.editText3);
						d.setOnShowListener(new DialogInterface.OnShowListener() {
							
							@Override
							public void onShow(DialogInterface dialog) {
								Button b = (Button) d.findViewById(R.id.button3);
								b.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View view) {
										if(input.getText().toString().length()==0)
										{
											final Dialog dialogView=new Dialog(AccountForgetPasswordActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen); 
									        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE); 
									        dialogView.setContentView(R.layout.account_dialog); 
									        dialogView.setCancelable(false);
									        TextView textView=(TextView)dialogView.findViewById(R.id.textView2);
									        Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
									        buttonCancel.setOnClickListener(new View.OnClickListener() 
									        { 			
												@Override
												public void onClick(View v) {
													dialogView.dismiss(); 
												} 
											}); 
											textView.setText(getString(R.string.account_sms_validation_code_empty));
									        
									        dialogView.show(); 

										}
										else if(input2.getText().toString().length()==0)
										{
											final Dialog dialogView=new Dialog(AccountForgetPasswordActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen); 
									        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE); 
									        dialogView.setContentView(R.layout.account_dialog); 
									        dialogView.setCancelable(false);
									        TextView textView=(TextView)dialogView.findViewById(R.id.textView2);
									        Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
									        buttonCancel.setOnClickListener(new View.OnClickListener() 
									        { 			
												@Override
												public void onClick(View v) {
													dialogView.dismiss(); 
												} 
											}); 
											textView.setText(getString(R.string.account_new_password_empty));
									        dialogView.show(); 
										}
										else if(input3.getText().toString().length()==0)
										{
											final Dialog dialogView=new Dialog(AccountForgetPasswordActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen); 
									        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE); 
									        dialogView.setContentView(R.layout.account_dialog); 
									        dialogView.setCancelable(false);
									        TextView textView=(TextView)dialogView.findViewById(R.id.textView2);
									        Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
									        buttonCancel.setOnClickListener(new View.OnClickListener() 
									        { 			
												@Override
												public void onClick(View v) {
													dialogView.dismiss(); 
												} 
											}); 
											textView.setText(getString(R.string.account_new_confirm_password_empty));
									        dialogView.show(); 
										}
										else if(input3.getText().toString().compareTo(input2.getText().toString())!=0)
										{
											final Dialog dialogView=new Dialog(AccountForgetPasswordActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen); 
									        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE); 
									        dialogView.setContentView(R.layout.account_dialog); 
									        dialogView.setCancelable(false);
									        TextView textView=(TextView)dialogView.findViewById(R.id.textView2);
									        Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
									        buttonCancel.setOnClickListener(new View.OnClickListener() 
									        { 			
												@Override
												public void onClick(View v) {
													dialogView.dismiss(); 
												} 
											}); 
											textView.setText(getString(R.string.account_new_confirm_password_not_match));
									        dialogView.show(); 
										}
										else
										{

											isProgress = true;
											setUIToWait(true);
											final int seq=++requestSeq;
											Thread workThread = new Thread(new Runnable(){
												public void run()
												{
													Message msg = new Message();
													msg.arg2=seq;
													int retValue=ResetPassword(account,input2.getText().toString(),input.getText().toString());
													msg.what = MY_MESSAGE_RESET_PASSWORD_RESULT;
													msg.arg1 = retValue;
													handler.sendMessage(msg);
												}
											});
											workThread.start();
											d.dismiss();
										}
									}
								});
								
							}
						});
					
					d.show();

					}
					else
					{

						final Dialog dialogView=new Dialog(AccountForgetPasswordActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen); 
				        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE); 
				        dialogView.setContentView(R.layout.account_dialog); 
				        dialogView.setCancelable(false);
				        TextView textView=(TextView)dialogView.findViewById(R.id.textView2);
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
				// Success shows a message whose button also finishes the activity. Failure keeps
				// the user on the main screen; the form dialog is already gone, so a retry starts
				// again from the account and picture code.
				case MY_MESSAGE_RESET_PASSWORD_RESULT:
					isProgress = false;
					setUIToWait(false);
					if(msg.arg1==0)
					{

					    	final Dialog dialogView=new Dialog(AccountForgetPasswordActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen); 
					        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE); 
					        dialogView.setContentView(R.layout.account_dialog); 
					        dialogView.setCancelable(false);
					        TextView textView=(TextView)dialogView.findViewById(R.id.textView2);
					        Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
					        buttonCancel.setOnClickListener(new View.OnClickListener() 
					        { 			
								@Override
								public void onClick(View v) {
									dialogView.dismiss(); 
									finish();
								} 
							}); 
							textView.setText(getString(R.string.reset_password_success));
					        
					        dialogView.show(); 
					}
					else
					{

						final Dialog dialogView=new Dialog(AccountForgetPasswordActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen); 
				        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE); 
				        dialogView.setContentView(R.layout.account_dialog); 
				        dialogView.setCancelable(false);
				        TextView textView=(TextView)dialogView.findViewById(R.id.textView2);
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
					
				// On success button1's background becomes the fetched picture. Failure can only be
				// the -1 from RequestCode, so a fixed string is shown instead of a client error
				// text.
				case MY_MESSAGE_REQUEST_CODE_RESULT:
					isProgress = false;
					setUIToWait(false);
					if(msg.arg1==0)
					{
						MyBitmap code=(MyBitmap)msg.obj;
						Log.e("myu", "validation code: "+code.tmpBMP);
					    Button textCode=(Button)findViewById(R.id.button1);
					    textCode.setBackgroundColor(Color.WHITE);
						// BitmapDrawable built from the bitmap alone, then set with the older
						// setBackgroundDrawable call, replacing the white placeholder from
						// onCreate.
						Drawable d=new BitmapDrawable(code.tmpBMP);
						textCode.setBackgroundDrawable(d);
					}
					else
					{

						final Dialog dialogView=new Dialog(AccountForgetPasswordActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen); 
				        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE); 
				        dialogView.setContentView(R.layout.account_dialog); 
				        dialogView.setCancelable(false);
				        TextView textView=(TextView)dialogView.findViewById(R.id.textView2);
				        Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
				        buttonCancel.setOnClickListener(new View.OnClickListener() 
				        { 			
							@Override
							public void onClick(View v) {
								dialogView.dismiss(); 
							} 
						}); 
						textView.setText(getString(R.string.my_get_error_code));
				        
				        dialogView.show(); 
					}
					
					break;
			}
		}
	};	
}
