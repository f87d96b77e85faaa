/*
 * Finishes a phone-number account registration: the account comes from the launching intent, and
 * the user types a password, its confirmation and an SMS code. After local checks pass, a worker
 * thread makes the blocking registration call and posts the result code to the handler, tagged
 * with a sequence number. The handler drops any reply whose number no longer matches requestSeq,
 * so a request cancelled with Back is ignored. The static isProgress flag lets onResume bring the
 * spinner back after a pause, and every message, success or error, uses the same full-screen
 * account_dialog layout.
 */
package my.fun.cam.account_wiseye;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnoria.usersysclient.ERROR_CODE;
import com.ralnoria.usersysclient.UserRegisterInfo;

public class AccountRegisterSMSActivity extends Activity {
	/**
	 * Routes the worker's result through the handler; any other what value falls to the default
	 * case and is ignored.
	 */
	final int MY_MESSAGE_REGISTER_PHONE_RESULT = 3003;
	/**
	 * Static, so it outlives one instance of the activity; set true when a request starts, false
	 * when its result arrives or Back cancels it.
	 */
	private static boolean isProgress = false;
	/**
	 * Bumped on every request start and every Back-cancel. Example: a request starts with seq 1,
	 * the user presses Back so requestSeq becomes 2, and the reply later arrives with arg2 1 and
	 * is dropped.
	 */
	static int requestSeq = 0;
	private String account = "";
	/**
	 * Only the current spinner is tracked; each setUIToWait(true) replaces it.
	 */
	private ProgressDialog progressDialog = null;

	/* layout方法 */
	private void setUIToWait(boolean val) {

		Log.e("myu", "setUIToWait: " + val + " " + progressDialog);
		// Dismissing any earlier spinner first keeps at most one tracked dialog on screen, since
		// the field is overwritten below.
		if (val) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			LinearLayout tmpLayout = new LinearLayout(this); // 这里弹出圈圈来旋转，告诉用户正处于等待状态
			tmpLayout.setOrientation(LinearLayout.VERTICAL);
			tmpLayout.addView(new ProgressBar(this));

			// Shown with null title and message, then its content is swapped for a bare
			// ProgressBar so only the spinning circle appears.
			progressDialog = ProgressDialog.show(this, null, null);
			progressDialog.setContentView(tmpLayout);

			OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {

					boolean bResult = false;
					// Only the first Back event (repeat count 0) cancels. Bumping requestSeq turns
					// the pending reply stale rather than stopping the worker, and returning true
					// consumes the key.
					if ((keyCode == KeyEvent.KEYCODE_BACK)
							&& (event.getRepeatCount() == 0)) {
						Log.e("myu", "Cancel Request " + requestSeq);
						requestSeq++;
						isProgress = false;
						progressDialog.dismiss();
						bResult = true;
					}

					return bResult;
				}
			};
			progressDialog.setOnKeyListener(keylistener);
		} else {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}

	final private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Log.e("myu",
					"handleMessage " + msg.what + " " + msg.arg2 + " "
							+ requestSeq);
			Log.e("myu", "accountregister sms handleMessage isFinishing"
					+ isFinishing());
			// A result arriving while the activity is finishing shows nothing.
			if (!isFinishing()) {
				// 判断请求是否已被取消或过期
				if (msg.arg2 != requestSeq) {
					return;
				}

				switch (msg.what) {
				case MY_MESSAGE_REGISTER_PHONE_RESULT:
					// Cleared before any dialog so a later onResume does not restore the spinner.
					isProgress = false;
					setUIToWait(false);
					// Result 0 is success, and that dialog's button also finishes the activity.
					// Any other code shows the text from ERROR_CODE.CodeMessage and leaves the
					// form open for another try.
					if (msg.arg1 == 0) {
						final Dialog dialogView = new Dialog(
								AccountRegisterSMSActivity.this,
								android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialogView.setContentView(R.layout.account_dialog);
						// Not cancelable, so only the button closes it.
						dialogView.setCancelable(false);

						TextView textView = (TextView) dialogView
								.findViewById(R.id.textView2);

						Button buttonCancel = (Button) dialogView
								.findViewById(R.id.button1);
						buttonCancel.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								dialogView.dismiss();
								AccountRegisterSMSActivity.this.finish();

							}
						});
						textView.setText(getString(R.string.account_register_success));
						dialogView.show();
					} else {
						final Dialog dialogView = new Dialog(
								AccountRegisterSMSActivity.this,
								android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialogView.setContentView(R.layout.account_dialog);
						dialogView.setCancelable(false);

						TextView textView = (TextView) dialogView
								.findViewById(R.id.textView2);

						Button buttonCancel = (Button) dialogView
								.findViewById(R.id.button1);
						buttonCancel.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								dialogView.dismiss();

							}
						});
						textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
						dialogView.show();
					}

					break;
				default:
					break;

				}
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// The spinner is dismissed but isProgress is left as is, so onResume shows it again while
		// a request is still pending.
		setUIToWait(false);

	}

	public void onResume() {
		super.onResume();
		if (isProgress) {
			setUIToWait(true);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.account_register_sms);
		// The account identifier from the launching screen; it is later sent as the user ID
		// together with the typed password and code.
		account = getIntent().getExtras().getString("account");

	}

	/*
	 * 确认按钮回调：验证密码、确认密码和验证码，确保全部填写且两次密码一致后发送注册请求
	 */

	public void OnClickRegister(View v) {
		EditText password = (EditText) findViewById(R.id.editText2);
		EditText c_password = (EditText) findViewById(R.id.editText3);
		EditText c_code = (EditText) findViewById(R.id.editText4);
		final String p = password.getText().toString();
		final String c_p = c_password.getText().toString();
		final String c = c_code.getText().toString();

		// Checks run in order and only the first failing one shows a message. Example: password
		// "abc" with confirmation "abd" shows the mismatch message even when the code field is
		// empty.
		if (p.length() == 0) {

			final Dialog dialogView = new Dialog(this,
					android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogView.setContentView(R.layout.account_dialog);
			dialogView.setCancelable(false);
			TextView textView = (TextView) dialogView.findViewById(R.id.textView2);

			Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
			buttonCancel.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialogView.dismiss();

				}
			});
			textView.setText(getString(R.string.account_password_empty));
			dialogView.show();

		} else if (c_p.length() == 0) {
			final Dialog dialogView = new Dialog(this,
					android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogView.setContentView(R.layout.account_dialog);
			dialogView.setCancelable(false);
			TextView textView = (TextView) dialogView.findViewById(R.id.textView2);

			Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
			buttonCancel.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialogView.dismiss();

				}
			});
			textView.setText(getString(R.string.account_confirm_password_empty));
			dialogView.show();
		} else if (c_p.compareTo(p) != 0) {
			final Dialog dialogView = new Dialog(this,
					android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogView.setContentView(R.layout.account_dialog);
			dialogView.setCancelable(false);
			TextView textView = (TextView) dialogView.findViewById(R.id.textView2);

			Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
			buttonCancel.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialogView.dismiss();

				}
			});
			textView.setText(getString(R.string.account_confirm_password_not_match));
			dialogView.show();
		} else if (c.length() == 0) {
			final Dialog dialogView = new Dialog(this,
					android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogView.setContentView(R.layout.account_dialog);
			dialogView.setCancelable(false);
			TextView textView = (TextView) dialogView.findViewById(R.id.textView2);

			Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
			buttonCancel.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialogView.dismiss();

				}
			});
			textView.setText(getString(R.string.account_validation_code_empty));
			dialogView.show();
		} else {
			// Order matters: spinner on, sequence bumped, then the value captured into seq before
			// the thread starts, so the reply carries the number of this request.
			isProgress = true;
			setUIToWait(true);
			requestSeq++;
			final int seq = requestSeq;
			Thread workThread = new Thread(new Runnable() {
				public void run() {
					Message msg = new Message();
					// The sequence number is taken on the UI thread before the worker starts, and the
					// reply carries it back in arg2.
					msg.arg2 = seq;

					// Blocking call kept off the UI thread; the handler was created with the
					// activity, so handleMessage runs on the main thread where dialogs may be
					// touched.
					int val = RegisterPhone(account, p, c);

					msg.what = MY_MESSAGE_REGISTER_PHONE_RESULT;
					msg.arg1 = val;
					handler.sendMessage(msg);
				}
			});
			workThread.start();
		}

	}

	/*
	 * 发送注册请求，服务器返回注册结果
	 */
	private int RegisterPhone(String username, String userpassword,
			String validatecode) {
		Log.e("myu", "RegisterPhone " + username + " " + validatecode);
		UserRegisterInfo info = new UserRegisterInfo();
		info.setUserID(username);
		info.setUserPasswd(userpassword);
		info.setSmsValidateCode(validatecode);
		// The client's result code is returned unchanged; the handler treats 0 as success.
		int iRet = ValtaBexApplication.mUserSysClient
				.RequestRegister4PhoneNumber(info);
		Log.e("myu", "RequestRegister4PhoneNumber " + iRet);

		return iRet;

	}

	/* 发送验证码 */
	private int RequestSMSCode(String email, String phone_number) {
		// Asks the user system client to send a registration SMS code and returns its result code
		// as is.
		return ValtaBexApplication.mUserSysClient.RequestSms4Register(email,
				phone_number);
	}

	/**
	 * Holds one bitmap reference, null until set.
	 */
	public class MyBitmap {
		public Bitmap tmpBMP = null;

	}

}
