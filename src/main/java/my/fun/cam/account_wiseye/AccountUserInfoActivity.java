/*
 * Loads the signed-in user's profile through the user-system client into five editable fields, and
 * saves edits back. onCreate and OnClickSave each start a worker thread that calls GetUserInfo or
 * UpdateUserInfo. The thread posts the result code, a sequence number and, for loads, the
 * UserDetail to the UI-thread handler. The handler drops a reply once the activity is finishing or
 * when its number no longer matches the static requestSeq. Otherwise it clears the spinner and
 * then fills the fields, finishes, or shows an error dialog. The static isProgress flag lets
 * onResume redraw the spinner for a request still pending after onPause removed it.
 */
package my.fun.cam.account_wiseye;

import android.annotation.SuppressLint;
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

import com.ralnoria.usersysclient.ERROR_CODE;
import com.ralnoria.usersysclient.UserDetail;

public class AccountUserInfoActivity extends Activity {

    /**
     * Values for msg.what that tell the handler whether a reply belongs to a load or to a save.
     */
    final int MY_MESSAGE_GET_USER_IFNO_RESULT = 12001;
    final int MY_MESSAGE_UPDATE_USER_IFNO_RESULT = 12002;

    private String account = "";
    private String password = "";


    /**
     * Static, so it outlives a single instance. It is set true when a request starts, and false
     * when its reply is handled or the back key cancels it.
     */
    private static boolean isProgress = false;
    /**
     * Each request increments this on the UI thread and its worker stores the new value in
     * msg.arg2. The handler acts only when
     * arg2 still equals it. A back-key cancel increments it, so the reply that is still in flight
     * is ignored.
     */
    static int requestSeq = 0;
    private ProgressDialog progressDialog = null;
    /**
     * With true, any open dialog is dismissed and a new one holding only a ProgressBar is shown.
     * With false, the current dialog, if any, is dismissed.
     */
    private void setUIToWait(boolean isWait) {

        Log.e("myu", "setUIToWait: " + isWait + " " + progressDialog);
        if (isWait) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            LinearLayout tmpLayout = new LinearLayout(this);
			tmpLayout.setOrientation(LinearLayout.VERTICAL);
            tmpLayout.addView(new ProgressBar(this));
            progressDialog = ProgressDialog.show(this, null, null);
			progressDialog.setContentView(tmpLayout);
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface arg0, int keyCode,
                                     KeyEvent event) {
                    boolean flag = false;
                    // Key code 4 is the back key; only the first press counts, not auto-repeat.
                    // Clearing isProgress keeps onResume from showing the spinner again for the
                    // abandoned request.
                    if ((keyCode == 4) && (event.getRepeatCount() == 0)) {
                        Log.e("myu", "Cancel Request " + requestSeq);
                        AccountUserInfoActivity.requestSeq++;
                        isProgress = false;
                        progressDialog.dismiss();
                        flag = true;
                    }
                    return flag;
                }
            });
        } else {
            if (progressDialog !=null) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes the spinner while the screen is not in front; onResume rebuilds it if isProgress
        // is still true.
        setUIToWait(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isProgress == true) {
            setUIToWait(true);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//設置全屏
        setContentView(R.layout.account_user_info);
        // getExtras() returns null when the intent carries no extras, so the caller must supply
        // account and password.
        Bundle b = getIntent().getExtras();
        account = b.getString("account");
        password = b.getString("password");

        // The flag is set before the spinner is shown, so an onPause and onResume pair arriving
        // before the reply redraws it.
        isProgress = true;
        setUIToWait(true);

        // Example: if requestSeq is 0, it becomes 1 and the thread tags its reply with arg2 = 1. A
        // back press raises requestSeq to 2, so that reply no longer matches and is dropped.
        requestSeq++;
        final int seq = requestSeq;
        Thread workThread = new Thread(new Runnable() {
            public void run() {
                Message msg = new Message();
                msg.arg2 = seq;

                // RequestUserDetail fills this object. It is posted as msg.obj even on failure,
                // but the handler reads it only when arg1 is 0.
                UserDetail d = new UserDetail();
                int retValue = GetUserInfo(d);

                msg.what = MY_MESSAGE_GET_USER_IFNO_RESULT;
                msg.arg1 = retValue;
                msg.obj = d;
                // The handler was created on the UI thread when the activity was built, so the
                // reply is processed there, where the views may be touched.
                handler.sendMessage(msg);

            }
        });
        workThread.start();
    }

    /**
     * Returns 0 on success. On -113 or -114 it logs in again and retries once. A login result
     * other than 0 is returned as is.
     */
    public int GetUserInfo(UserDetail d) {
        // The -1 is always overwritten by the first request's result.
        int retValue = -1;
        // Called before the first request and before the retry.
        ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
        retValue = ValtaBexApplication.mUserSysClient.RequestUserDetail(d);
        if (retValue == -113 || retValue == -114) {
            ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
            // The login passes account, password and the local device id; getResult() supplies the
            // code compared against 0 below.
            int retValueLogin = ValtaBexApplication.mUserSysClient.RequestUserLogin2(account, password, ValtaBexApplication.getLocaldeviceId(getApplicationContext())).getResult();
            retValue = retValueLogin;
            if (retValue == 0) {
                retValue = ValtaBexApplication.mUserSysClient.RequestUserDetail(d);
            }

        }

        return retValue;
    }


    /**
     * Uses the same re-login and single retry as GetUserInfo, but for the update request.
     */
    public int UpdateUserInfo(UserDetail d) {
        int retValue = -1;
        ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
        // Runs on the worker thread from OnClickSave, so these calls may block without stalling
        // the UI.
        retValue = ValtaBexApplication.mUserSysClient.RequestUpdateUserDetail(d);
        if (retValue == -113 || retValue == -114) {
            ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
            int retValueLogin = ValtaBexApplication.mUserSysClient.RequestUserLogin2(account, password, ValtaBexApplication.getLocaldeviceId(getApplicationContext())).getResult();
            retValue = retValueLogin;
            if (retValue == 0) {
                retValue = ValtaBexApplication.mUserSysClient.RequestUpdateUserDetail(d);
            }

        }
        return retValue;
    }


    /**
     * These stay null until a load succeeds; OnClickSave treats null as "never loaded".
     */
    EditText editUserID = null;
    EditText editUserName = null;
    EditText editUserEmail = null;
    EditText editUserPhone = null;
    EditText editUserDesc = null;
    /**
     * Field values as they stood after a load, used as the baseline for detecting edits.
     */
    String userIDOriginal = "";
    String userNameOriginal = "";
    String userEmailOriginal = "";
    String userPhoneOriginal = "";
    String userDescOriginal = "";
    TextView textUserID = null;

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler(){

        @Override
        public void handleMessage(android.os.Message msg) {
            Log.e("myu", "accountuserinfo handleMessage isFinishing" + isFinishing());
            // Replies that arrive after finish() was called are ignored, so no dialog or view
            // update targets a closing activity.
            if (!isFinishing()) {
                Log.e("myu", "handleMessage " + msg.what + " " + msg.arg2 + " " + requestSeq);
                if (msg.arg2 == requestSeq){
                    switch(msg.what){
                        case MY_MESSAGE_GET_USER_IFNO_RESULT:
                            isProgress = false;
                            setUIToWait(false);
                            // arg1 of 0 means success. Any other code, whether from the request or
                            // from the re-login, takes the error dialog path.
                            if (msg.arg1 == 0) {
                                final UserDetail d = (UserDetail)msg.obj;
                                editUserID = (EditText) findViewById(R.id.editText1);
                                editUserName = (EditText) findViewById(R.id.EditText01);
                                editUserEmail = (EditText) findViewById(R.id.EditText02);
                                editUserPhone = (EditText) findViewById(R.id.EditText03);
                                editUserDesc = (EditText) findViewById(R.id.EditText04);

                                editUserID.setText(d.getUser_id());
                                editUserName.setText(d.getUser_name());
                                editUserEmail.setText(d.getUser_email());
                                editUserPhone.setText(d.getUser_phone());
                                editUserDesc.setText(d.getDescriptor());

                                textUserID = (TextView) findViewById(R.id.textView2);
                                textUserID.setText("| " + d.getUser_id());
                                // A null descriptor is shown as an empty field.
                                if (d.getDescriptor() == null) {
                                    editUserDesc.setText("");
                                }
                                // A field whose text reads literally "null" is cleared. Email and
                                // descriptor get this cleanup; the other fields do not.
                                if (editUserDesc.getText().toString().equals("null")) {
                                    editUserDesc.setText("");
                                }
                                if (editUserEmail.getText().toString().equals("null")) {
                                    editUserEmail.setText("");
                                }

                                // The baseline is taken after the cleanup, so an untouched field
                                // that was cleared still compares equal on save.
                                userIDOriginal = editUserID.getText().toString();
                                userNameOriginal = editUserName.getText().toString();
                                userEmailOriginal = editUserEmail.getText().toString();
                                userPhoneOriginal = editUserPhone.getText().toString();
                                userDescOriginal = editUserDesc.getText().toString();

                            } else {
                                // The error dialog cannot be cancelled, so only its button closes
                                // it. The text comes from ERROR_CODE.CodeMessage for the failing
                                // code.
                                final Dialog dialogView = new Dialog(AccountUserInfoActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                                dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialogView.setContentView(R.layout.account_dialog);
                                dialogView.setCancelable(false);
                                TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
                                Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
                                buttonCancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialogView.dismiss();
                                    }
                                });
                                textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
                                dialogView.show();
                            }
                            break;

                        case MY_MESSAGE_UPDATE_USER_IFNO_RESULT:
                            isProgress = false;
                            setUIToWait(false);
                            if (msg.arg1 == 0) {
                                // A successful save closes the screen. A failed save leaves it
                                // open with the edits in place.
                                AccountUserInfoActivity.this.finish();

                            } else {
                                final Dialog dialogView = new Dialog(AccountUserInfoActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                                dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialogView.setContentView(R.layout.account_dialog);
                                dialogView.setCancelable(false);
                                TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
                                Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
                                buttonCancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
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
        }
    };


    public void OnClickCancel(View reView) {
        this.finish();
    }

    public void OnClickSave(View reView) {

        // If no load succeeded, Save simply closes the screen without sending anything.
        if (editUserID == null ||
            editUserName == null ||
            editUserEmail == null ||
            editUserPhone == null ||
            editUserDesc == null) {
            this.finish();
            return;
        }

        //變更使用者資料, 無修改時, 不修改

        if (userIDOriginal.compareTo(editUserID.getText().toString()) != 0 ||
            userNameOriginal.compareTo(editUserName.getText().toString()) != 0 ||
            userEmailOriginal.compareTo(editUserEmail.getText().toString()) != 0 ||
            userPhoneOriginal.compareTo(editUserPhone.getText().toString()) != 0 ||
            userDescOriginal.compareTo(editUserDesc.getText().toString()) != 0) {
        } else {
            // Every field still equals its loaded value, so no request is sent and the screen
            // stays open. For example, changing the phone from "123" to "124" makes compareTo
            // non-zero, and the save goes ahead.
            return;
        }



        // Same pattern as onCreate: set the flag, show the spinner, take a new sequence number for
        // the worker's reply.
        isProgress = true;
        setUIToWait(true);

        requestSeq++;
        final int seq = requestSeq;
        Thread workThread = new Thread(new Runnable() {
            public void run() {
                Message msg = new Message();
                msg.arg2 = seq;

                UserDetail d = new UserDetail();
                // The UserDetail is built from the current text of all five fields, not only from
                // the changed ones.
                d.setUser_id(editUserID.getText().toString());
                d.setUser_name(editUserName.getText().toString());
                d.setUser_email(editUserEmail.getText().toString());
                d.setUser_phone(editUserPhone.getText().toString());
                d.setDescriptor(editUserDesc.getText().toString());

                int retValue = UpdateUserInfo(d);

                msg.what = MY_MESSAGE_UPDATE_USER_IFNO_RESULT;
                msg.arg1 = retValue;
                // A save reply carries no obj; the handler uses only arg1.
                handler.sendMessage(msg);

            }
        });
        workThread.start();
    }


    public void OnClickBack(View reView) {
        this.finish();
    }
}
