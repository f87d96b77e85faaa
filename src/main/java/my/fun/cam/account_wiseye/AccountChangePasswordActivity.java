/*
 * Lets a signed-in user change their password. OnClickChangePassword checks the three entry fields
 * in a fixed order, shows a blocking spinner and runs ChangePassword on a worker thread. The
 * worker posts its result code back to handler, stamped with a request sequence number. The
 * handler drops a result if the activity is finishing or if the stamp no longer equals requestSeq,
 * which the back key in the spinner bumps to abandon the request. Success shows a dialog whose
 * button closes the activity; any other code shows a message and leaves the form open.
 */
package my.fun.cam.account_wiseye;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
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

import com.ralnoria.usersysclient.ERROR_CODE;

public class AccountChangePasswordActivity extends Activity {

	/**
	 * Static, so it is shared by every instance. A result is accepted only while its captured seq
	 * still equals this value. Example: a request sent with seq 4 is ignored after back was
	 * pressed, since requestSeq is then 5.
	 */
	static int requestSeq = 0;
	/**
	 * Value of msg.what for the worker's result; arg1 carries the return code and arg2 the
	 * sequence stamp.
	 */
	final int MY_MESSAGE_CHANGE_PASSWORD_RESULT = 7000;

	/**
	 * Static so it persists across pause and resume. It is true from submitting a request until
	 * its result or cancellation, and onResume reads it.
	 */
	private static boolean isProgress = false;

	/**
	 * Left as the empty string in this class; ChangePassword only writes it to the log.
	 */
	private String userID = "";
	/**
	 * Credentials from the launching intent, used by ChangePassword to prepare the shared client
	 * and to log in again before a retry.
	 */
	private String account = "";
	private String password = "";

	/**
	 * The current spinner dialog, or null before the first wait. setUIToWait replaces it and the
	 * back-key listener dismisses it.
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * Created with the activity on the UI thread, so handleMessage runs there and can build
	 * dialogs for results posted from the worker thread.
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {

			Log.e("myu", "handleMessage " + msg.what + " " + msg.arg2
					+ " " + requestSeq);
			Log.e("myu", "accountchangepassword handleMessage isFinishing" + isFinishing());
			// A result that arrives after finish() is dropped, so no dialog is attached to a
			// closing window.
			if (isFinishing())
				return;

			// Discards stale results: a request cancelled with the back key, or one replaced by a
			// newer submission.
			if (msg.arg2 != requestSeq)
				return;

			switch (msg.what) {
			case MY_MESSAGE_CHANGE_PASSWORD_RESULT: {

				// The flag is cleared before the spinner is hidden so that a later onResume does
				// not show the spinner again.
				isProgress = false;
				setUIToWait(false);

				// Zero means success. The button on this dialog also finishes the activity.
				if (msg.arg1 == 0) {
					final Dialog dialogView = new Dialog(
							AccountChangePasswordActivity.this,
							android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogView.setContentView(R.layout.account_dialog);
					dialogView.setCancelable(false);

					TextView textView = (TextView) dialogView
							.findViewById(R.id.textView2);
					Button buttonCancel = (Button) dialogView
							.findViewById(R.id.button1);

					buttonCancel.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialogView.dismiss();
							AccountChangePasswordActivity.this.finish();
						}
					});
					textView.setText(getString(R.string.account_change_password_success));

					dialogView.show();
				} else {
					// Any other code is shown as the text ERROR_CODE.CodeMessage gives for it, and
					// dismissing the dialog keeps the form open for another try.
					final Dialog dialogView1 = new Dialog(
							AccountChangePasswordActivity.this,
							android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialogView1.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogView1.setContentView(R.layout.account_dialog);
					dialogView1.setCancelable(false);

					TextView textView = (TextView) dialogView1
							.findViewById(R.id.textView2);
					Button buttonCancel = (Button) dialogView1
							.findViewById(R.id.button1);
					buttonCancel.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialogView1.dismiss();
						}
					});
					textView.setText(""
							+ ERROR_CODE.CodeMessage(msg.arg1));

					dialogView1.show();

				}

				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Shows a modal spinner when wait is true and hides it otherwise. An existing spinner is
	 * dismissed first, so repeated calls such as onResume after a submit never stack two spinners.
	 */
	private void setUIToWait(boolean wait) {
		Log.e("myu", "setUIToWait: " + wait + " "
				+ progressDialog);
		if (wait) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			LinearLayout tmpLayout = new LinearLayout(this);
			tmpLayout.setOrientation(LinearLayout.VERTICAL);
			tmpLayout.addView(new ProgressBar(this));
			// The dialog is shown with a null title and message, then its content is replaced by a
			// layout holding only a ProgressBar.
			progressDialog = ProgressDialog.show(this, null, null);
			progressDialog.setContentView(tmpLayout);
			progressDialog.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode,
						KeyEvent event) {
					// Only the first back key-down (repeat count 0) cancels. Bumping requestSeq
					// makes the handler ignore the pending result, but the worker thread keeps
					// running. Returning true stops the dialog's default back handling.
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getRepeatCount() == 0) {
						Log.e("myu", "Cancel Request " + requestSeq);
						requestSeq++;
						isProgress = false;
						progressDialog.dismiss();
						return true;
					}
					return false;
				}
			});

		} else {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the spinner while paused but leaves isProgress alone, so onResume can restore it.
		setUIToWait(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restores the spinner if a request is still outstanding when the activity returns.
		if (isProgress) {
			setUIToWait(true);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.account_change_password);

		// Requires intent extras carrying account and password; without any extras, b is null.
		Bundle b = this.getIntent().getExtras();
		account = b.getString("account");
		password = b.getString("password");
	}

	public void OnClickChangePassword(View view) {
		EditText editPasswordOld = (EditText) findViewById(R.id.editText1);
		EditText editPasswordNew = (EditText) findViewById(R.id.editText2);
		EditText editPasswordNew2 = (EditText) findViewById(R.id.editText3);

		final String passwordOld = editPasswordOld.getText().toString();
		final String passwordNew = editPasswordNew.getText().toString();
		final String passwordNew2 = editPasswordNew2.getText().toString();

		// The checks run in this order and stop at the first failure, each showing one message:
		// old empty, new empty, confirmation empty, new and confirmation differ, then new equal to
		// old. Example: old "a", new "b", confirmation "c" stops at the mismatch check.
		if (passwordOld.length() == 0) {
			final Dialog dialogView = new Dialog(
					AccountChangePasswordActivity.this,
					android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogView.setContentView(R.layout.account_dialog);
			dialogView.setCancelable(false);

			TextView textView = (TextView) dialogView
					.findViewById(R.id.textView2);
			Button buttonCancel = (Button) dialogView
					.findViewById(R.id.button1);

			buttonCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialogView.dismiss();
				}
			});
			textView.setText(getString(R.string.account_old_password_empty));

			dialogView.show();

			return;
		} else if (passwordNew.length() == 0) {
			final Dialog dialogView = new Dialog(
					AccountChangePasswordActivity.this,
					android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogView.setContentView(R.layout.account_dialog);
			dialogView.setCancelable(false);

			TextView textView = (TextView) dialogView
					.findViewById(R.id.textView2);
			Button buttonCancel = (Button) dialogView
					.findViewById(R.id.button1);

			buttonCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialogView.dismiss();
				}
			});
			textView.setText(getString(R.string.account_new_password_empty));

			dialogView.show();

			return;

		} else if (passwordNew2.length() == 0) {
			final Dialog dialogView = new Dialog(
					AccountChangePasswordActivity.this,
					android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogView.setContentView(R.layout.account_dialog);
			dialogView.setCancelable(false);

			TextView textView = (TextView) dialogView
					.findViewById(R.id.textView2);
			Button buttonCancel = (Button) dialogView
					.findViewById(R.id.button1);

			buttonCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialogView.dismiss();
				}
			});
			textView.setText(getString(R.string.account_new_confirm_password_empty));

			dialogView.show();

			return;

		} else if (passwordNew2.compareTo(passwordNew) != 0) {
			final Dialog dialogView = new Dialog(
					AccountChangePasswordActivity.this,
					android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogView.setContentView(R.layout.account_dialog);
			dialogView.setCancelable(false);

			TextView textView = (TextView) dialogView
					.findViewById(R.id.textView2);
			Button buttonCancel = (Button) dialogView
					.findViewById(R.id.button1);

			buttonCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialogView.dismiss();
				}
			});
			textView.setText(getString(R.string.account_new_confirm_password_not_match));

			dialogView.show();

			return;

		} else if (passwordNew2.compareTo(passwordOld) == 0) {
			final Dialog dialogView = new Dialog(
					AccountChangePasswordActivity.this,
					android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogView.setContentView(R.layout.account_dialog);
			dialogView.setCancelable(false);

			TextView textView = (TextView) dialogView
					.findViewById(R.id.textView2);
			Button buttonCancel = (Button) dialogView
					.findViewById(R.id.button1);

			buttonCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialogView.dismiss();
				}
			});
			textView.setText(getString(R.string.account_new_old_password_same));

			dialogView.show();

			return;
		}

		// The flag and the spinner are set before the thread starts, so the UI blocks at once.
		isProgress = true;
		setUIToWait(isProgress);

		// Pre-increment gives this request a fresh stamp and makes any earlier request that is
		// still running stale.
		final int seq = ++requestSeq;
		Thread workThread = new Thread(new Runnable() {
			@Override
			public void run() {

				Message msg = new Message();
				msg.arg2 = seq;

				// The blocking network call runs off the UI thread, and its result reaches the UI
				// only through the handler.
				int retValue = ChangePassword(userID, passwordOld,
						passwordNew);
				msg.what = MY_MESSAGE_CHANGE_PASSWORD_RESULT;
				msg.arg1 = retValue;
				handler.sendMessage(msg);
			}
		});

		workThread.start();

	}

	/**
	 * Returns 0 on success or the client's error code. The shared client is prepared with the
	 * stored account, then asked to modify the password. On -113 or -114 it logs in again with
	 * account, password and the local device id, and makes the single retry only if that login
	 * returns 0. If the login fails, the login's own code is returned instead.
	 */
	int ChangePassword(String userID, String passwordOld, String passwordNew) {
		Log.e("myu", "ChangePassword " + userID);

		ValtaBexApplication.CheckmUserSysClient(account, password,
				getApplicationContext());
		int retValue = ValtaBexApplication.mUserSysClient.RequestModifyPassword(passwordOld, passwordNew);
		// re-login and retry once when the server asks for a new connection or authentication
		if (retValue == -113
				|| retValue == -114) {
			ValtaBexApplication.CheckmUserSysClient(account, password,
					getApplicationContext());
			retValue = ValtaBexApplication.mUserSysClient.RequestUserLogin2(account,
					password, ValtaBexApplication.getLocaldeviceId(getApplicationContext())).getResult();
			if (retValue == 0) {
				retValue = ValtaBexApplication.mUserSysClient.RequestModifyPassword(
						passwordOld, passwordNew);
			}
		}
		return retValue;
	}
}
