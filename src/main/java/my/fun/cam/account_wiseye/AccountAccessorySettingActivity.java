/*
 * Shows one alarm accessory of a camera and lets the user rename or delete it, change its alarm
 * switches, the camera's alarm address and delay, and the account phone used for SMS alarms. The
 * accessory arrives through the static info and customInfo fields, and the camera ID and
 * credentials arrive through intent extras. onCreate first loads the camera's alarm configuration,
 * and that reply then starts loading the user detail. Every network call runs on a new worker
 * thread, which logs in again and retries on certain result codes, then posts its result code to
 * the handler. The handler acts only on the newest request, tracked by the shared static sequence
 * number, and the static isProgress flag lets the wait dialog reappear after a pause.
 */
package my.fun.cam.account_wiseye;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnoria.cam_ctrl.AlarmChannelInfo;
import com.ralnoria.cam_ctrl.AlarmGlobalConfigureResult;
import com.ralnoria.cam_ctrl.ERROR_CODE;
import com.ralnoria.cam_ctrl.RFModuleCustomInfo;
import com.ralnoria.cam_ctrl.RFModuleInfo;
import com.ralnoria.usersysclient.UserDetail;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class AccountAccessorySettingActivity extends Activity {

    /**
     * The accessory being edited, read by UpdateLayout, the three alarm switches and the snapshot
     * code. This class never assigns it, so the caller sets it before starting the screen. A null
     * value is tolerated: the switches and snapshot row then stay hidden, and delete and PTZ
     * clicks do nothing.
     */
    public static RFModuleInfo info = null;
    /**
     * Per-accessory custom data: ID, channel ID and title, category and the alarm method bit set.
     * Unlike info, it is dereferenced without a null check in onCreate's worker, UpdateLayout and
     * the rename and SMS paths, so it must be set before the activity is created.
     */
    public static RFModuleCustomInfo customInfo = null;
    /**
     * Sequence number shared by all async requests. Each request increments it on the main thread
     * before its worker starts, the worker stamps that value into msg.arg2, and the handler acts
     * only on a reply whose arg2 still equals it. A
     * later request, or Back on the wait dialog, bumps the number, so any earlier reply is dropped
     * when it arrives. Being static, it is shared by every instance of this screen.
     */
    static  int requestSeq = 0;
    /**
     * True while a request started here is still pending. Being static, it outlives a pause:
     * onPause only closes the dialog, and onResume reopens it while this flag is set. Every
     * handler case and the Back key on the wait dialog clear it.
     */
    private static boolean isProgress = false;
    /**
     * Message codes carried in msg.what, one per kind of reply; the handler switches on them, so
     * they only need to differ from each other. SET_CONFIG is shared by the three alarm switches
     * and the SMS switch, whose replies are handled the same way.
     */
    final int MY_MESSAGE_DEL_MODULE = 54321;
    final int MY_MESSAGE_GET_CONFIG = 54322;
    final int MY_MESSAGE_SET_CONFIG = 54323;
    final int MY_MESSAGE_SET_EMAIL = 54324;

    /**
     * Chosen instead of SET_CONFIG by the e-mail switch when no alarm address is known yet; on
     * success the handler follows up with the address dialog.
     */
    final int MY_MESSAGE_SET_CONFIG_EMAIL = 54325;
    final int MY_MESSAGE_SET_NAME = 54326;
    final int MY_MESSAGE_SET_DELAY = 54541;
    final int MY_MESSAGE_SHOW_SMS = 54678;

    final int MY_MESSAGE_SET_PHONE = 54982;

    /**
     * Camera ID and account credentials, copied from the intent extras in onCreate and passed to
     * every client call, to each re-login and to the PTZ screen.
     */
    String cameraID = "";
    String password = "";
    String account = "";
    /**
     * Account detail filled by the user-system request in OnClickSMSAlarm. The phone dialog reads
     * and edits its phone field, and the update request sends the whole object back.
     */
    UserDetail myUserDetail = new UserDetail();
    /**
     * Switches looked up once in onCreate and hidden there. UpdateLayout shows the first three
     * when info exists, and the SMS switch appears only after the user detail loads.
     */
    CheckBox checkEmergency  = null;

    CheckBox checkSoundLight = null;
    CheckBox checkEmail = null;

    CheckBox checkSMS = null;

    /**
     * The one wait dialog currently referenced; setUIToWait replaces or dismisses it.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Camera-wide alarm settings, holding the address and the delay, assigned by the GET_CONFIG
     * worker. It is null until then; the e-mail paths check for null, but the delay dialog and
     * OnClickBackSMS read it directly.
     */
    AlarmGlobalConfigureResult.AlarmGlobalConfigure alarmGlobalConfig = null;
    /**
     * Shows or hides the modal spinner used while a request runs. Showing always dismisses the
     * previous dialog first, so back-to-back requests never stack two spinners and the field keeps
     * the live one. The dialog is created with no title or message, and its content is replaced by
     * a vertical layout holding only a ProgressBar.
     */
    private void setUIToWait(boolean Value){
        Log.e("myu","setUIToWait: "+Value+" "+progressDialog);
        if(Value){
            if(progressDialog!=null)progressDialog.dismiss();
            LinearLayout tmpLayout = new LinearLayout(this);
            tmpLayout.setOrientation(LinearLayout.VERTICAL);
            ProgressBar pb = new ProgressBar(this);
            tmpLayout.addView(pb);
            progressDialog=  ProgressDialog.show(AccountAccessorySettingActivity.this, null, null);
            progressDialog.setContentView(tmpLayout);
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                    // Only the first press of Back is handled. Returning true consumes the key so
                    // the dialog's own handling does not also run, and clearing isProgress keeps
                    // onResume from reopening the spinner for a request whose reply will now be
                    // ignored.
                    boolean result = false;
                    // Back cancels the pending request by invalidating its sequence number
                    if(keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0){
                        Log.e("myu","Cancel Request "+requestSeq);
                        requestSeq++;
                        isProgress = false;
                        progressDialog.dismiss();
                        result = true;
                    }
                    return result;
                }
            });
        }else{
            if(progressDialog!=null)progressDialog.dismiss();
        }
    }
    /**
     * Closes the spinner when the screen leaves the foreground. isProgress is left unchanged, so
     * onResume can restore the spinner if the request has not answered by then.
     */
    @Override
    protected void onPause() {
        super.onPause();
        setUIToWait(false);
    }


    @Override
    public void onResume(){
        super.onResume();
        if(isProgress){
            setUIToWait(true);
        }
    }

    /**
     * Returns the default locale as language_COUNTRY, for example zh_CN or en_US. onCreate
     * compares the result with zh_CN to decide whether the SMS row is shown.
     */
    public String getLocalLanguage() {
        Locale mLocale = Locale.getDefault();
        Log.i("","xxDraco-----------mLocale.toString():---" + mLocale.toString());
        return mLocale.toString();
    }
    /**
     * Builds the screen and starts the first load. The title and fullscreen requests come before
     * setContentView because window features must be requested before content is added. The extras
     * must carry cameraID, password and account; getExtras is not checked for null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.account_accessory_setting);

        checkSoundLight = (CheckBox)findViewById(R.id.checkBox1);
        checkEmail = (CheckBox)findViewById(R.id.CheckBox01);
        checkEmergency = (CheckBox)findViewById(R.id.CheckBox03);
        checkSMS = (CheckBox)findViewById(R.id.CheckBox05);

        // All switches start hidden, so none can be toggled before the data behind it is known.
        checkSoundLight.setVisibility(View.GONE);
        checkEmail.setVisibility(View.GONE);
        checkEmergency.setVisibility(View.GONE);
        checkSMS.setVisibility(View.GONE);
        Bundle b = this.getIntent().getExtras();
        cameraID = b.getString("cameraID");
        password = b.getString("password");
        account = b.getString("account");

        Log.e("myu","AccountAccessorySettingActivity.info onCreate "+info);
        if(info!=null){
            Log.e("myu","info.getAlarmVoice() "+info.getAlarmVoice());
            Log.e("myu","info.getCategory() "+info.getCategory());
            Log.e("myu","info.getChannel() "+info.getChannel());
            Log.e("myu","info.getEmail() "+info.getEmail());
            Log.e("myu","info.getEnable() "+info.getEnable());
            Log.e("myu","info.getPtztrack().getX() "+info.getPtztrack().getX());
            Log.e("myu","info.getPtztrack().getY() "+info.getPtztrack().getY());
        }

        // Both sides of the comparison are the same literal, so the e-mail row is hidden every
        // time.
        FrameLayout layoutEmail = (FrameLayout) this.findViewById(R.id.layoutEmail);
        if("Wiseye".equals("Wiseye")){
            layoutEmail.setVisibility(View.GONE);
        }
        // The SMS row is shown only when the locale string is exactly zh_CN; zh_TW or a bare zh
        // hides it.
        FrameLayout layoutSMS = (FrameLayout) this.findViewById(R.id.layoutSMS);
        if(getLocalLanguage().equals("zh_CN")){
            layoutSMS.setVisibility(View.VISIBLE);
        }else{
            layoutSMS.setVisibility(View.GONE);
        }

        // The layout is filled from info and customInfo before any network reply, so the name,
        // type and snapshot appear at once.
        UpdateLayout();

        // The flag is raised, the spinner shown and a new sequence number taken, all on the main
        // thread, before the worker starts. Every request below follows the same order.
        isProgress = true;
        setUIToWait(true);
        final int seq = ++requestSeq;

        Thread workThread = new Thread(new Runnable(){
            public void run() {
                Message msg = new Message();
                msg.arg2 = seq;
                ArrayList<String> tmpList = new ArrayList<String>();
                tmpList.add("" + customInfo.getID());
                // The shared mCamCtrlClient is passed through CheckmCamCtrlClient with the same
                // account and password before each use, in this worker and in every other
                // camera-client call.
                ValtaBexApplication.CheckmCamCtrlClient(account, password,getApplicationContext());

                AlarmGlobalConfigureResult retValue = ValtaBexApplication.mCamCtrlClient.RequestGetAlarmConfigure(cameraID);
                // Log in again and retry while the session is rejected
                while(retValue.getResult()==-1113||
                        retValue.getResult()==-1114||
                        retValue.getResult()==-1117){
                    // -1117 is treated as a good login and goes straight to the repeat; -1113 and
                    // -1114 log in first. Example: fetch -1114, login 0, fetch 0, and the loop
                    // ends. A login that fails with any other code ends the loop with that code as
                    // the reply, and the fetch is not repeated.
                    if(retValue.getResult()==-1117){
                        retValue.setResult(0);
                    }else{
                        ValtaBexApplication.CheckmCamCtrlClient(account, password,getApplicationContext());

                        retValue.setResult(ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password));
                    }
                    if(retValue.getResult()==0){
                        ValtaBexApplication.CheckmCamCtrlClient(account, password,getApplicationContext());
                        retValue = ValtaBexApplication.mCamCtrlClient.RequestGetAlarmConfigure(cameraID);
                    }
                }
                // After the loop, -1112 or -1122 earns one plain repeat of the fetch with no
                // login, and that result is final.
                if(retValue.getResult()==-1112||retValue.getResult()==-1122){
                    ValtaBexApplication.CheckmCamCtrlClient(account, password,getApplicationContext());

                    retValue = ValtaBexApplication.mCamCtrlClient.RequestGetAlarmConfigure(cameraID);
                }
                // Assigned on the worker thread; the handler reads it only after this message
                // arrives.
                alarmGlobalConfig = retValue.getAlarmcfg();

                // When myAccessoryHC is 1, the server reply is replaced by a locally built
                // configuration with a fixed address and delay 30. The result is forced to 0, so
                // the handler treats it as loaded.
                if(ValtaBexApplication.myAccessoryHC ==1){
                    alarmGlobalConfig = new AlarmGlobalConfigureResult.AlarmGlobalConfigure();
                    alarmGlobalConfig.setAlarmEmail("test@gmail.com");
                    alarmGlobalConfig.setAlarmDelay(30);
                    retValue.setResult(0);
                }
                // The reply carries the result code in arg1 and the sequence number in arg2. A
                // Back press or a newer request in the meantime makes the handler drop it.
                msg.what = MY_MESSAGE_GET_CONFIG;
                msg.arg1 = retValue.getResult();
                handler.sendMessage(msg);

            }
        });
        workThread.start();

    }

    public void OnClickBack(View view){
        finish();
    }

    /**
     * Asks for confirmation, then deletes the accessory; nothing happens when info is null. The
     * dialog is not cancelable, so only its two buttons close it.
     */
    public void OnClickDelete(View view){
        if(info!=null){
            final Dialog dialogView = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogView.setContentView(R.layout.account_dialog_yes_no);
            dialogView.setCancelable(false);
            TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
            Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
            Button buttonConfirm = (Button)dialogView.findViewById(R.id.button2);
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogView.dismiss();
                }
            });
            buttonConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogView.dismiss();
                    isProgress = true;
                    setUIToWait(true);
                    final int seq = ++requestSeq;

                    Thread workThread = new Thread(new Runnable(){
                        public void run() {
                            Message msg = new Message();
                            msg.arg2 = seq;
                            // The delete call takes a list of ID strings; here the list holds only
                            // customInfo's ID as decimal text.
                            ArrayList<String> tmpList = new ArrayList<String>();
                            tmpList.add(""+customInfo.getID());
                            ValtaBexApplication.CheckmCamCtrlClient(account, password,getApplicationContext());

                            // Runs through the same re-login loop as the config fetch in onCreate.
                            int retValue = ValtaBexApplication.mCamCtrlClient.RequestDelRFModule(cameraID, tmpList);
                            while(retValue==-1113||
                                    retValue==-1114||
                                    retValue==-1117){
                                if(retValue==-1117){
                                    retValue = 0;
                                }else{
                                    ValtaBexApplication.CheckmCamCtrlClient(account, password,getApplicationContext());

                                    retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password);
                                }
                                if(retValue==0){
                                    ValtaBexApplication.CheckmCamCtrlClient(account, password,getApplicationContext());
                                    retValue = ValtaBexApplication.mCamCtrlClient.RequestDelRFModule(cameraID, tmpList);
                                }
                            }

                            // After the module delete, the accessory's alarm channel is deleted
                            // once with no retry, and its result is discarded. Only the module
                            // result reaches the handler.
                            ValtaBexApplication.CheckmCamCtrlClient(account, password,getApplicationContext());
                            ValtaBexApplication.mCamCtrlClient.RequestDelAlarmChannel(cameraID, customInfo.getChannel_id());

                            // With myAccessoryHC at 1, the reply is forced to 0, so the screen
                            // closes as it does after a successful delete.
                            if(ValtaBexApplication.myAccessoryHC ==1){
                                retValue = 0;
                            }
                            msg.what = MY_MESSAGE_DEL_MODULE;
                            msg.arg1 = retValue;
                            handler.sendMessage(msg);
                        }
                    });
                    workThread.start();
                }
            });
            textView.setText(getString(R.string.my_delete));
            dialogView.show();

        }
    }

    /**
     * Renames the accessory's alarm channel. The text box starts with the current channel title.
     * The request sends an AlarmChannelInfo carrying the channel ID, with the entered text as both
     * title and description.
     */
    public void OnClickChangeName(View view){
        final Dialog dialogView = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogView.setContentView(R.layout.account_dialog_one_edittext);
        dialogView.setCancelable(false);
        TextView textView = (TextView)dialogView.findViewById(R.id.textView1);
        textView.setText(getString(R.string.my_enter_accessory_name));
        final EditText editText = (EditText)dialogView.findViewById(R.id.editText1);
        editText.setText(customInfo.getChannel_title());

        Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
        Button buttonConfirm = (Button)dialogView.findViewById(R.id.button2);

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogView.dismiss();
            }
        });
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogView.dismiss();
                // customInfo is updated before the server answers, so the SET_NAME success branch
                // can show the title straight from it.
                customInfo.setChannel_title(editText.getText().toString());
                isProgress = true;
                setUIToWait(true);
                final int seq = ++requestSeq;

                Thread workThread = new Thread(new Runnable(){
                    public void run() {
                        Message msg = new Message();
                        msg.arg2 = seq;
                        AlarmChannelInfo channel = new AlarmChannelInfo();
                        channel.setChannel_id(customInfo.getChannel_id());
                        channel.setChannel_title(editText.getText().toString());
                        channel.setChannel_desc(editText.getText().toString());
                        ValtaBexApplication.CheckmCamCtrlClient(account, password,getApplicationContext());

                        // Same loop as the config fetch: -1117 counts as logged in, -1113 and
                        // -1114 log in first, and a 0 result repeats the modify call.
                        int retValue = ValtaBexApplication.mCamCtrlClient.RequestModifyAlarmChannel(cameraID,channel);
                        while(retValue==-1113||
                                retValue==-1114||
                                retValue==-1117){
                            if(retValue==-1117){
                                retValue = 0;
                            }else{
                                ValtaBexApplication.CheckmCamCtrlClient(account, password,getApplicationContext());

                                retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password);
                            }
                            if(retValue==0){
                                ValtaBexApplication.CheckmCamCtrlClient(account, password,getApplicationContext());
                                retValue = ValtaBexApplication.mCamCtrlClient.RequestModifyAlarmChannel(cameraID,channel);
                            }
                        }

                        msg.what = MY_MESSAGE_SET_NAME;
                        msg.arg1 = retValue;
                        handler.sendMessage(msg);
                    }
                });
                workThread.start();
            }
        });

        dialogView.show();
    }
    /**
     * Edits the camera's alarm address and does nothing until the config has loaded. It is also
     * reached from the handler, with a null view, after the e-mail switch was turned on while no
     * address was set.
     */
    public void OnClickChangeEmail(View view){

        if(alarmGlobalConfig!=null){
            final Dialog dialogView = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogView.setContentView(R.layout.account_dialog_one_edittext);
            dialogView.setCancelable(false);
            TextView textView = (TextView)dialogView.findViewById(R.id.textView1);
            textView.setText(getString(R.string.my_enter_alarm_email));
            final EditText editText = (EditText)dialogView.findViewById(R.id.editText1);
            editText.setText(alarmGlobalConfig.getAlarmEmail());
            Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
            Button buttonConfirm = (Button)dialogView.findViewById(R.id.button2);
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogView.dismiss();
                }
            });
            buttonConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogView.dismiss();
                    // The new address goes into the shared config object first. The whole config,
                    // delay included, is then sent with RequestSetAlarmConfigure.
                    alarmGlobalConfig.setAlarmEmail(editText.getText().toString());
                    isProgress = true;
                    setUIToWait(true);
                    final int seq = ++requestSeq;

                    Thread workThread = new Thread(new Runnable(){
                        public void run() {
                            Message msg = new Message();
                            msg.arg2 = seq;
                            ValtaBexApplication.CheckmCamCtrlClient(account, password,getApplicationContext());

                            int retValue = ValtaBexApplication.mCamCtrlClient.RequestSetAlarmConfigure(cameraID,alarmGlobalConfig);
                            while(retValue==-1113||
                                    retValue==-1114||
                                    retValue==-1117){
                                if(retValue==-1117){
                                    retValue = 0;
                                }else{
                                    ValtaBexApplication.CheckmCamCtrlClient(account, password,getApplicationContext());

                                    retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password);
                                }
                                if(retValue==0){
                                    ValtaBexApplication.CheckmCamCtrlClient(account, password,getApplicationContext());
                                    retValue = ValtaBexApplication.mCamCtrlClient.RequestSetAlarmConfigure(cameraID,alarmGlobalConfig);
                                }
                            }
                            msg.what = MY_MESSAGE_SET_EMAIL;
                            msg.arg1 = retValue;
                            handler.sendMessage(msg);
                        }
                    });
                    workThread.start();
                }
            });

            dialogView.show();
        }
    }
    /**
     * Opens the PTZ screen with the same camera and credentials under request code 1, which
     * onActivityResult checks to refresh the snapshot. Does nothing when info is null.
     */
    public void OnClickChangePTZ(View view){
        if(info!=null){
            Intent intent = new Intent(AccountAccessorySettingActivity.this, AccountAccessoryPTZActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("cameraID", cameraID);
            bundle.putString("password", password);
            bundle.putString("account", account);
            intent.putExtras(bundle);
            startActivityForResult(intent, 1);

        }
    }

    /**
     * On return from the PTZ screen, the snapshot row is hidden and rebuilt the same way
     * UpdateLayout builds it. Re-reading the file makes the thumbnail show what is on disk now.
     * The result code and data are not used.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==1){

            FrameLayout layoutSnap = (FrameLayout) this.findViewById(R.id.layoutSnap);
            layoutSnap.setVisibility(View.GONE);

            // info is read without a null check. Request code 1 comes from OnClickChangePTZ, which
            // starts the PTZ screen only when info exists.
            if(info.getPtztrack().getEnable()==1){
                Button buttonConnect = (Button)findViewById(R.id.button4);
                File sdCardDir= Environment.getExternalStorageDirectory();
                // The path is the external storage root, then account_wiseye_/snap/, then the
                // camera ID, an underscore, the accessory ID and _ptz.jpg. Example: camera C1 and
                // accessory 7 give <root>/account_wiseye_/snap/C1_7_ptz.jpg.
                String tmpImagePath = sdCardDir.getPath()+"/"+"account_wiseye_"+"/snap/"+cameraID+"_"+info.getID()+"_ptz"+".jpg";


                Log.e("myu","tmpImagePath: "+tmpImagePath);
                File f = new File(tmpImagePath);
                if(f.exists()){
                    Log.e("myu","tmpImagePath exist: "+tmpImagePath);
                    // createFromPath returns null when the file cannot be decoded. A decoded image
                    // file comes back as a BitmapDrawable, which the cast below needs.
                    Drawable d = Drawable.createFromPath(tmpImagePath);
                    if(d!=null){
                        Bitmap bm = ((BitmapDrawable)d).getBitmap();
                        if(bm!=null){
                            // Scales to 120 by 120 pixels whatever the aspect ratio; false turns
                            // off filtering.
                            Bitmap bitmapResized = Bitmap.createScaledBitmap(bm, 120, 120, false);
                            if(bitmapResized!=null)buttonConnect.setBackgroundDrawable(new BitmapDrawable(getResources(),bitmapResized));
                        }
                    }
                }
                // The row is shown whenever tracking is enabled, even with no file, and the button
                // then keeps its own background.
                layoutSnap.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Opens the snapshot in an external viewer when the file exists, using the same path as the
     * thumbnail. A missing file or no installed viewer leaves the click with no effect.
     */
    public void OnClickShowSnap(View view){
        File sdCardDir= Environment.getExternalStorageDirectory();
        String targetJPG = sdCardDir.getPath()+"/"+"account_wiseye_"+"/snap/"+cameraID+"_"+info.getID()+"_ptz"+".jpg";

        File fileTargetJPG = new File(targetJPG);
        if(fileTargetJPG.exists()){
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            File file = new File(targetJPG);
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            // The extension is everything after the first dot of the file name. For C1_7_ptz.jpg
            // that is jpg, which MimeTypeMap maps to image/jpeg.
            String ext=file.getName().substring(file.getName().indexOf(".")+1);
            String type = mime.getMimeTypeFromExtension(ext);

            intent.setDataAndType(Uri.fromFile(file), type);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }
    /**
     * Edits the alarm delay with a numeric keyboard. alarmGlobalConfig is read without a null
     * check, so this needs the config to have loaded.
     */
    public void OnClickInputAlarmDelay(View view){
        final Dialog dialogView = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogView.setContentView(R.layout.account_dialog_one_edittext);
        dialogView.setCancelable(false);
        TextView textView = (TextView)dialogView.findViewById(R.id.textView1);
        textView.setText(getString(R.string.my_input_alarm_delay));
        final EditText editText = (EditText)dialogView.findViewById(R.id.editText1);
        editText.setText(""+alarmGlobalConfig.getAlarmDelay());

        // The decimal flag lets the keyboard offer a point, but the value is parsed as a whole
        // number below.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
        Button buttonConfirm = (Button)dialogView.findViewById(R.id.button2);


        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogView.dismiss();
            }
        });
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogView.dismiss();

                // Only whole numbers are accepted. Input 45 becomes 45, while 2.5 or an empty box
                // throws; the dialog is already closed, so nothing is sent and the config is left
                // as it was.
                try{
                    alarmGlobalConfig.setAlarmDelay(Integer.parseInt(editText.getText().toString()));
                }catch(NumberFormatException e){
                    return;
                }
                isProgress = true;
                setUIToWait(true);
                final int seq = ++requestSeq;
                Thread workThread = new Thread(new Runnable(){
                    public void run() {
                        Message msg = new Message();
                        msg.arg2 = seq;
                        ValtaBexApplication.CheckmCamCtrlClient(account, password,getApplicationContext());

                        int retValue = ValtaBexApplication.mCamCtrlClient.RequestSetAlarmConfigure(cameraID,alarmGlobalConfig);
                        while(retValue==-1113||
                                retValue==-1114||
                                retValue==-1117){
                            if(retValue==-1117){
                                retValue = 0;
                            }else{
                                ValtaBexApplication.CheckmCamCtrlClient(account, password,getApplicationContext());

                                retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password);
                            }
                            if(retValue==0){
                                ValtaBexApplication.CheckmCamCtrlClient(account, password,getApplicationContext());
                                retValue = ValtaBexApplication.mCamCtrlClient.RequestSetAlarmConfigure(cameraID,alarmGlobalConfig);
                            }
                        }
                        msg.what = MY_MESSAGE_SET_DELAY;
                        msg.arg1 = retValue;
                        handler.sendMessage(msg);
                    }
                });
                workThread.start();
            }
        });
        dialogView.show();

    }

    /**
     * Loads the account's user detail into myUserDetail through the user-system client, and the
     * SHOW_SMS reply then reveals the SMS switch and the phone. It runs after every GET_CONFIG
     * reply, making it the second half of the initial load. The view argument is unused, which is
     * why the handler passes null.
     */
    public void OnClickSMSAlarm(View view){
        isProgress = true;
        setUIToWait(true);
        final int seq = ++requestSeq;
        Thread workThread = new Thread(new Runnable(){
            public void run() {
                Message msg = new Message();
                msg.arg2 = seq;
                ValtaBexApplication.CheckmUserSysClient(account, password,getApplicationContext());

                int retValue = ValtaBexApplication.mUserSysClient.RequestUserDetail(myUserDetail);
                // The user-system client has its own session codes, -113 and -114. Each one
                // triggers a login with the local device ID, and then the detail request is
                // repeated once. A failed login keeps its own code.
                if(retValue==-113||
                        retValue==-114){
                    ValtaBexApplication.CheckmUserSysClient(account, password,getApplicationContext());

                    int retValueLogin = ValtaBexApplication.mUserSysClient.RequestUserLogin2(account, password,ValtaBexApplication.getLocaldeviceId(getApplicationContext())).getResult();
                    retValue = retValueLogin;
                    if(retValue==0){
                        retValue = ValtaBexApplication.mUserSysClient.RequestUserDetail(myUserDetail);
                    }
                }

                msg.what = MY_MESSAGE_SHOW_SMS;
                msg.arg1 = retValue;
                handler.sendMessage(msg);
            }
        });
        workThread.start();
    }
    /**
     * Returns to the main layout by inflating it again. It fills the address and delay texts from
     * the loaded config, which must not be null, and then applies UpdateLayout again.
     */
    public void OnClickBackSMS(View view){
        this.setContentView(R.layout.account_accessory_setting);

        TextView textEmail = (TextView) findViewById(R.id.textView15);
        textEmail.setText(alarmGlobalConfig.getAlarmEmail());

        TextView textDelay = (TextView) findViewById(R.id.TextView01);
        textDelay.setText(""+alarmGlobalConfig.getAlarmDelay());

        UpdateLayout();
    }

    /**
     * Fills the main layout from info and customInfo: delay row, snapshot thumbnail, the three
     * alarm switches with their listeners, the channel title and the accessory type. Each switch
     * gets its checked state before its listener is attached, so setting the initial state does
     * not fire a request.
     */
    public void UpdateLayout(){
        FrameLayout layoutAlarmDelay = (FrameLayout) this.findViewById(R.id.layoutAlarmDelay);
        // Both category branches hide the delay row.
        if(customInfo.getCategory()==2){
            layoutAlarmDelay.setVisibility(View.GONE);
        }else{
            layoutAlarmDelay.setVisibility(View.GONE);
        }

        // The snapshot row starts hidden. Without info, the row and the three switches stay
        // hidden, and the switches get no listeners.
        FrameLayout layoutSnap = (FrameLayout) this.findViewById(R.id.layoutSnap);
        layoutSnap.setVisibility(View.GONE);
        if(info!=null){
            if(info.getPtztrack().getEnable()==1){
                Button buttonConnect = (Button)findViewById(R.id.button4);
                File sdCardDir= Environment.getExternalStorageDirectory();
                String tmpImagePath = sdCardDir.getPath()+"/"+"account_wiseye_"+"/snap/"+cameraID+"_"+info.getID()+"_ptz"+".jpg";


                Log.e("myu","tmpImagePath: "+tmpImagePath);
                File f = new File(tmpImagePath);
                if(f.exists()){
                    Log.e("myu","tmpImagePath exist: "+tmpImagePath);
                    Drawable d = Drawable.createFromPath(tmpImagePath);
                    if(d!=null){
                        Bitmap bm = ((BitmapDrawable)d).getBitmap();
                        if(bm!=null){
                            Bitmap bitmapResized = Bitmap.createScaledBitmap(bm, 120, 120, false);
                            if(bitmapResized!=null)buttonConnect.setBackgroundDrawable(new BitmapDrawable(getResources(),bitmapResized));
                        }
                    }
                }
                layoutSnap.setVisibility(View.VISIBLE);
            }


            // The sound switch is checked only for alarmVoice 1 and the e-mail switch only for
            // email 1, while the emergency switch is checked only when enable is 2.
            if(info.getAlarmVoice()==1){
                checkSoundLight.setVisibility(View.VISIBLE);
                checkSoundLight.setChecked(true);
            }else{
                checkSoundLight.setVisibility(View.VISIBLE);
                checkSoundLight.setChecked(false);
            }
            if(info.getEmail()==1){
                checkEmail.setVisibility(View.VISIBLE);
                checkEmail.setChecked(true);
            }else{
                checkEmail.setVisibility(View.VISIBLE);
                checkEmail.setChecked(false);
            }
            if(info.getEnable()==2){
                checkEmergency.setVisibility(View.VISIBLE);
                checkEmergency.setChecked(true);
            }else{
                checkEmergency.setVisibility(View.VISIBLE);
                checkEmergency.setChecked(false);
            }


            // Each switch change writes its field into info on the worker and sends the whole info
            // with RequestAddRFModule. The call uses the same re-login loop as the other camera
            // calls, and the reply is SET_CONFIG. Checking the emergency switch sets enable to 2;
            // unchecking sets it to 1.
            checkEmergency.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {


                @Override

                public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked)
                {
                    isProgress = true;
                    setUIToWait(true);
                    final int seq = ++requestSeq;

                    Thread workThread = new Thread(new Runnable(){
                        public void run() {
                            Message msg = new Message();
                            msg.arg2 = seq;
                            if(isChecked){
                                info.setEnable(2);
                            }else{
                                info.setEnable(1);
                            }
                            ValtaBexApplication.CheckmCamCtrlClient(account, password,getApplicationContext());

                            int retValue = ValtaBexApplication.mCamCtrlClient.RequestAddRFModule(cameraID, info);
                            while(retValue==-1113||
                                    retValue==-1114||
                                    retValue==-1117){
                                if(retValue==-1117){
                                    retValue=0;
                                }else{
                                    ValtaBexApplication.CheckmCamCtrlClient(account, password,getApplicationContext());

                                    retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password);
                                }
                                if(retValue==0){
                                    ValtaBexApplication.CheckmCamCtrlClient(account, password,getApplicationContext());

                                    retValue = ValtaBexApplication.mCamCtrlClient.RequestAddRFModule(cameraID, info);
                                }
                            }
                            msg.what = MY_MESSAGE_SET_CONFIG;
                            msg.arg1 = retValue;
                            handler.sendMessage(msg);
                        }
                    });
                    workThread.start();


                }

            });


            // Sound and light switch: alarmVoice becomes 1 when checked and 0 when unchecked.
            checkSoundLight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {


                @Override

                public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked)
                {
                    isProgress = true;
                    setUIToWait(true);
                    final int seq = ++requestSeq;
                    Thread workThread = new Thread(new Runnable(){
                        public void run() {
                            Message msg = new Message();
                            msg.arg2 = seq;
                            if(isChecked){
                                info.setAlarmVoice(1);
                            }else{
                                info.setAlarmVoice(0);
                            }
                            ValtaBexApplication.CheckmCamCtrlClient(account, password,getApplicationContext());

                            int retValue = ValtaBexApplication.mCamCtrlClient.RequestAddRFModule(cameraID, info);
                            while(retValue==-1113||
                                    retValue==-1114||
                                    retValue==-1117){
                                if(retValue==-1117){
                                    retValue=0;
                                }else{
                                    ValtaBexApplication.CheckmCamCtrlClient(account, password,getApplicationContext());

                                    retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password);
                                }
                                if(retValue==0){
                                    ValtaBexApplication.CheckmCamCtrlClient(account, password,getApplicationContext());

                                    retValue = ValtaBexApplication.mCamCtrlClient.RequestAddRFModule(cameraID, info);
                                }
                            }
                            msg.what = MY_MESSAGE_SET_CONFIG;
                            msg.arg1 = retValue;
                            handler.sendMessage(msg);
                        }
                    });
                    workThread.start();


                }

            });


            // E-mail switch: email becomes 1 when checked and 0 when unchecked. The message code
            // is chosen before the request, from the address known at that moment.
            checkEmail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {


                @Override

                public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked)
                {
                    isProgress = true;
                    setUIToWait(true);
                    final int seq = ++requestSeq;
                    Thread workThread = new Thread(new Runnable(){
                        public void run() {
                            Message msg = new Message();
                            msg.arg2 = seq;
                            // With no alarm address yet, the reply opens the e-mail dialog
                            if(isChecked){
                                info.setEmail(1);
                                // A null config, a null address and an empty address all count as
                                // no address.
                                if(alarmGlobalConfig==null||alarmGlobalConfig.getAlarmEmail()==null||alarmGlobalConfig.getAlarmEmail().length()==0){
                                    msg.what = MY_MESSAGE_SET_CONFIG_EMAIL;
                                }else{
                                    msg.what = MY_MESSAGE_SET_CONFIG;
                                }
                            }else{
                                info.setEmail(0);
                                msg.what = MY_MESSAGE_SET_CONFIG;
                            }
                            ValtaBexApplication.CheckmCamCtrlClient(account, password,getApplicationContext());

                            int retValue = ValtaBexApplication.mCamCtrlClient.RequestAddRFModule(cameraID, info);
                            while(retValue==-1113||
                                    retValue==-1114||
                                    retValue==-1117){
                                if(retValue==-1117){
                                    retValue=0;
                                }else{
                                    ValtaBexApplication.CheckmCamCtrlClient(account, password,getApplicationContext());

                                    retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password);
                                }
                                if(retValue==0){
                                    ValtaBexApplication.CheckmCamCtrlClient(account, password,getApplicationContext());

                                    retValue = ValtaBexApplication.mCamCtrlClient.RequestAddRFModule(cameraID, info);
                                }
                            }
                            msg.arg1 = retValue;
                            handler.sendMessage(msg);
                        }
                    });
                    workThread.start();


                }

            });
        }

        // The channel title and type label come from customInfo and are set whether or not info
        // exists.
        TextView text1 = (TextView) findViewById(R.id.textView4);
        text1.setText(customInfo.getChannel_title());

        TextView text2 = (TextView) findViewById(R.id.textView5);

        // The category is turned into text and matched against 0 to 15, each value picking a
        // string resource. Example: category 3 becomes "3" and selects SmokeDetector. Any other
        // value leaves the label empty.
        String sAlarmType= ""+customInfo.getCategory();
        Log.e("myu","sAlarmType"+sAlarmType);
        String alarmSource = "";
        if(sAlarmType.equals("0")){alarmSource=getText(R.string.RCSOSKey).toString();}else if(sAlarmType.equals("1")){alarmSource=getText(R.string.PIRMotionSensor).toString();}else if(sAlarmType.equals("2")){alarmSource=getText(R.string.DoorSensor).toString();}else if(sAlarmType.equals("3")){alarmSource=getText(R.string.SmokeDetector).toString();}else if(sAlarmType.equals("4")){alarmSource=getText(R.string.GasDetector).toString();}else if(sAlarmType.equals("5")){alarmSource=getText(R.string.IRPhotoBeamDetector).toString();}else if(sAlarmType.equals("6")){alarmSource=getText(R.string.GlassBrokenSensor).toString();}else if(sAlarmType.equals("7")){alarmSource=getText(R.string.WaterSensor).toString();}else if(sAlarmType.equals("8")){alarmSource=getText(R.string.PanicButton).toString();}else if(sAlarmType.equals("9")){alarmSource=getText(R.string.SOSMedicalHelp).toString();}else if(sAlarmType.equals("10")){alarmSource=getText(R.string.HijackAlarm).toString();}else if(sAlarmType.equals("11")){alarmSource=getText(R.string.MotionDetectionAlarm).toString();}else if(sAlarmType.equals("12")){alarmSource=getText(R.string.Water_Detector).toString();}
        else if(sAlarmType.equals("13")){alarmSource=getText(R.string.Vibration_Detector).toString();}
        else if(sAlarmType.equals("14")){alarmSource=getText(R.string.CID_Detector).toString();}
        else if(sAlarmType.equals("15")){alarmSource=getText(R.string.TEMP_Detector).toString();}

        text2.setText(alarmSource);
    }

    public void OnClickExchange(View view){

    }
    /**
     * Edits the account phone used for SMS alarms. The box starts with the phone from the loaded
     * user detail. Confirming stores the text in myUserDetail and sends the whole detail with
     * RequestUpdateUserDetail.
     */
    public void OnClickChangePhone(View view){
        final Dialog dialogView = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogView.setContentView(R.layout.account_dialog_one_edittext);
        dialogView.setCancelable(false);
        TextView textView = (TextView)dialogView.findViewById(R.id.textView1);
        textView.setText(getString(R.string.my_enter_alarm_phone));
        final EditText editText = (EditText)dialogView.findViewById(R.id.editText1);
        editText.setText(myUserDetail.getUser_phone());
        Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
        Button buttonConfirm = (Button)dialogView.findViewById(R.id.button2);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogView.dismiss();
            }
        });
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogView.dismiss();
                myUserDetail.setUser_phone(editText.getText().toString());
                isProgress = true;
                setUIToWait(true);
                final int seq = ++requestSeq;

                Thread workThread = new Thread(new Runnable(){
                    public void run() {
                        Message msg = new Message();
                        msg.arg2 = seq;
                        ValtaBexApplication.CheckmUserSysClient(account, password,getApplicationContext());

                        // Same single re-login as the detail fetch: on -113 or -114 it logs in
                        // with the local device ID and, only if that gives 0, repeats the update
                        // once.
                        int retValue = ValtaBexApplication.mUserSysClient.RequestUpdateUserDetail(myUserDetail);
                        if(retValue==-113||
                                retValue==-114){
                            ValtaBexApplication.CheckmUserSysClient(account, password,getApplicationContext());

                            int retValueLogin = ValtaBexApplication.mUserSysClient.RequestUserLogin2(account, password,ValtaBexApplication.getLocaldeviceId(getApplicationContext())).getResult();
                            retValue = retValueLogin;
                            if(retValue==0){
                                retValue = ValtaBexApplication.mUserSysClient.RequestUpdateUserDetail(myUserDetail);
                            }
                        }

                        msg.what = MY_MESSAGE_SET_PHONE;
                        msg.arg1 = retValue;
                        handler.sendMessage(msg);
                    }
                });
                workThread.start();
            }
        });

        dialogView.show();
    }
    /**
     * Receives every worker reply on the main thread, because the no-argument Handler binds to the
     * looper of the thread that creates the activity. Workers change no views; all UI changes
     * happen here.
     */
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Log.e("myu","Account Accessory Setting handleMessage "+msg.what+" "+msg.arg2+" "+requestSeq+" "+msg.arg1);
            Log.e("myu","account camera info handleMessage isFinishing"+isFinishing());
            // Ignore replies to cancelled or superseded requests
            if(isFinishing()|| msg.arg2!=requestSeq){
                return;
            }
            // Each case first clears isProgress and closes the spinner. On arg1 0 it updates the
            // screen. Otherwise it shows the message from the camera client's ERROR_CODE table in
            // a dialog, except that -1115 only closes the spinner. The phone and SMS cases use the
            // user-system table instead and have no -1115 exception.
            switch(msg.what){

                case MY_MESSAGE_SET_CONFIG_EMAIL:

                    isProgress = false;
                    setUIToWait(false);

                    if(msg.arg1==0){
                        // OnClickChangeEmail does nothing if the config has not loaded, so in that
                        // case this reply only closes the spinner.
                        OnClickChangeEmail(null);
                    }else{
                        if(msg.arg1==-1115)break;
                        final Dialog dialogView = new Dialog(AccountAccessorySettingActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialogView.setContentView(R.layout.account_dialog);
                        dialogView.setCancelable(false);
                        TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
                        Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
                        buttonCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogView.dismiss();
                            }
                        });
                        textView.setText(""+ERROR_CODE.CodeMessage(msg.arg1));
                        dialogView.show();
                    }
                    break;
                // Initial load. Success writes the address and delay into their labels when a
                // config was received.
                case MY_MESSAGE_GET_CONFIG:
                    isProgress = false;
                    setUIToWait(false);

                    if(msg.arg1==0){
                        if(alarmGlobalConfig!=null){
                            TextView textEmail = (TextView) findViewById(R.id.textView15);
                            textEmail.setText(alarmGlobalConfig.getAlarmEmail());

                            TextView textDelay = (TextView) findViewById(R.id.TextView01);
                            textDelay.setText(""+alarmGlobalConfig.getAlarmDelay());
                        }
                        // Both branches continue with the user-detail fetch, which takes a new
                        // sequence number and reopens the spinner.
                        OnClickSMSAlarm(null);

                    }else{
                        // On failure the fetch starts first, and the error dialog then opens on
                        // top of its spinner.
                        OnClickSMSAlarm(null);
                        final Dialog dialogView = new Dialog(AccountAccessorySettingActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialogView.setContentView(R.layout.account_dialog);
                        dialogView.setCancelable(false);
                        TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
                        Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
                        buttonCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogView.dismiss();
                            }
                        });
                        textView.setText(""+ERROR_CODE.CodeMessage(msg.arg1));
                        dialogView.show();
                    }
                    break;

                case MY_MESSAGE_SET_NAME:
                    isProgress = false;
                    setUIToWait(false);

                    if(msg.arg1==0){
                        TextView text1 = (TextView) findViewById(R.id.textView4);
                        text1.setText(customInfo.getChannel_title());
                        // Result code 99999 goes back to the screen that started this one; this
                        // screen stays open.
                        setResult(99999);
                    }else{
                        if(msg.arg1==-1115)break;
                        final Dialog dialogView = new Dialog(AccountAccessorySettingActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialogView.setContentView(R.layout.account_dialog);
                        dialogView.setCancelable(false);
                        TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
                        Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
                        buttonCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogView.dismiss();
                            }
                        });
                        textView.setText(""+ERROR_CODE.CodeMessage(msg.arg1));
                        dialogView.show();
                    }
                    break;

                // Address update: success copies the stored address into its label.
                case MY_MESSAGE_SET_EMAIL:
                    isProgress = false;
                    setUIToWait(false);

                    if(msg.arg1==0){
                        if(alarmGlobalConfig!=null){
                            TextView textEmail = (TextView) findViewById(R.id.textView15);
                            textEmail.setText(alarmGlobalConfig.getAlarmEmail());
                        }
                    }else{
                        if(msg.arg1==-1115)break;
                        final Dialog dialogView = new Dialog(AccountAccessorySettingActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialogView.setContentView(R.layout.account_dialog);
                        dialogView.setCancelable(false);
                        TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
                        Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
                        buttonCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogView.dismiss();
                            }
                        });
                        textView.setText(""+ERROR_CODE.CodeMessage(msg.arg1));
                        dialogView.show();
                    }
                    break;
                // Phone update: success shows the phone now held in myUserDetail, which is
                // assigned only when the activity is created.
                case MY_MESSAGE_SET_PHONE:
                    isProgress = false;
                    setUIToWait(false);

                    if(msg.arg1==0){
                        if(myUserDetail!=null){
                            TextView textPhone = (TextView) findViewById(R.id.TextView16);
                            textPhone.setText(myUserDetail.getUser_phone());
                        }
                    }else{
                        final Dialog dialogView = new Dialog(AccountAccessorySettingActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialogView.setContentView(R.layout.account_dialog);
                        dialogView.setCancelable(false);
                        TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
                        Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
                        buttonCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogView.dismiss();
                            }
                        });
                        textView.setText(""+com.ralnoria.usersysclient.ERROR_CODE.CodeMessage(msg.arg1));
                        dialogView.show();
                    }
                    break;
                // Delete reply: success returns 99999 to the caller and closes this screen.
                case MY_MESSAGE_DEL_MODULE:
                    isProgress = false;
                    setUIToWait(false);

                    if(msg.arg1==0){
                        setResult(99999);
                        finish();
                    }else{
                        if(msg.arg1==-1115)break;
                        final Dialog dialogView = new Dialog(AccountAccessorySettingActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialogView.setContentView(R.layout.account_dialog);
                        dialogView.setCancelable(false);
                        TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
                        Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
                        buttonCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogView.dismiss();
                            }
                        });
                        textView.setText(""+ERROR_CODE.CodeMessage(msg.arg1));
                        dialogView.show();
                    }
                    break;
                // Delay update: success shows the new delay from the config.
                case MY_MESSAGE_SET_DELAY:
                    isProgress = false;
                    setUIToWait(false);

                    if(msg.arg1==0){
                        if(alarmGlobalConfig!=null){
                            TextView textDelay = (TextView) findViewById(R.id.TextView01);
                            textDelay.setText(""+alarmGlobalConfig.getAlarmDelay());
                        }
                    }else{
                        if(msg.arg1==-1115)break;
                        final Dialog dialogView = new Dialog(AccountAccessorySettingActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialogView.setContentView(R.layout.account_dialog);
                        dialogView.setCancelable(false);
                        TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
                        Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
                        buttonCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogView.dismiss();
                            }
                        });
                        textView.setText(""+ERROR_CODE.CodeMessage(msg.arg1));
                        dialogView.show();
                    }
                    break;
                case MY_MESSAGE_SET_CONFIG:
                    Log.e("myu","MY_MESSAGE_SET_CONFIG "+msg.arg1);
                    isProgress = false;
                    setUIToWait(false);
                    // Shared reply of the alarm switches and the SMS switch; success needs no UI
                    // work, since the switch already shows what the user chose.
                    if(msg.arg1==0){

                    }else{
                        if(msg.arg1==-1115)break;
                        final Dialog dialogView = new Dialog(AccountAccessorySettingActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialogView.setContentView(R.layout.account_dialog);
                        dialogView.setCancelable(false);
                        TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
                        Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
                        buttonCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogView.dismiss();
                            }
                        });
                        textView.setText(""+ERROR_CODE.CodeMessage(msg.arg1));
                        dialogView.show();
                    }
                    break;
                // User detail loaded: show the SMS switch and the phone, then attach the SMS
                // listener.
                case MY_MESSAGE_SHOW_SMS:
                    isProgress = false;
                    setUIToWait(false);
                    if(msg.arg1==0){
                        Log.e("myu","customInfo.getAlarm_method() "+customInfo.getAlarm_method());
                        // Bit 2 of the alarm method flags SMS alarms
                        if((customInfo.getAlarm_method()&2)>0){
                            checkSMS.setVisibility(View.VISIBLE);
                            checkSMS.setChecked(true);
                        }else{
                            checkSMS.setVisibility(View.VISIBLE);
                            checkSMS.setChecked(false);
                        }

                        TextView textPhone = (TextView) findViewById(R.id.TextView16);
                        textPhone.setText(myUserDetail.getUser_phone());

                        // The listener is attached after setChecked, so showing the stored state
                        // sends nothing. A later SHOW_SMS reply replaces this listener instead of
                        // adding a second one.
                        checkSMS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                        {


                            @Override

                            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked)
                            {
                                isProgress = true;
                                setUIToWait(true);
                                final int seq = ++requestSeq;
                                Thread workThread = new Thread(new Runnable(){
                                    public void run() {
                                        Message msg = new Message();
                                        msg.arg2 = seq;

                                        // Checked sets bit 2 with OR; unchecked flips it with XOR.
                                        // Example: method 1 checked becomes 3, and method 3
                                        // unchecked becomes 1. The changed customInfo is sent with
                                        // RequestModifyRFModuleCustomInfo and reports as
                                        // SET_CONFIG.
                                        if(isChecked){
                                            customInfo.setAlarm_method((customInfo.getAlarm_method()|2));
                                        }else{
                                            customInfo.setAlarm_method(customInfo.getAlarm_method()^2);
                                        }
                                        ValtaBexApplication.CheckmCamCtrlClient(account, password,getApplicationContext());

                                        int retValue = ValtaBexApplication.mCamCtrlClient.RequestModifyRFModuleCustomInfo(cameraID,customInfo);
                                        while(retValue==-1113||
                                                retValue==-1114||
                                                retValue==-1117){
                                            if(retValue==-1117){
                                                retValue =0;
                                            }else{
                                                ValtaBexApplication.CheckmCamCtrlClient(account, password,getApplicationContext());

                                                retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password);
                                            }
                                            if(retValue==0){
                                                ValtaBexApplication.CheckmCamCtrlClient(account, password,getApplicationContext());
                                                retValue = ValtaBexApplication.mCamCtrlClient.RequestModifyRFModuleCustomInfo(cameraID,customInfo);
                                            }
                                        }
                                        msg.what = MY_MESSAGE_SET_CONFIG;
                                        msg.arg1 = retValue;
                                        handler.sendMessage(msg);
                                    }
                                });
                                workThread.start();


                            }

                        });
                    }else{
                        // A failed user-detail fetch shows the user-system error and leaves the
                        // SMS switch hidden.
                        final Dialog dialogView = new Dialog(AccountAccessorySettingActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialogView.setContentView(R.layout.account_dialog);
                        dialogView.setCancelable(false);
                        TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
                        Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
                        buttonCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogView.dismiss();
                            }
                        });
                        textView.setText(""+com.ralnoria.usersysclient.ERROR_CODE.CodeMessage(msg.arg1));
                        dialogView.show();
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
