package my.fun.cam.account_wiseye;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import com.ralnoria.cam_ctrl.DeviceAbilityResult;
import com.ralnoria.cam_ctrl.RFModuleCustomInfo;
import com.ralnoria.cam_ctrl.RFModuleInfo;
import com.ralnoria.pcs.ClientAuthCtx;
import com.ralnoria.pcs.CloudDiskType;
import com.ralnoria.pcs.PCSKeyManager;
import com.ralnoria.provice_center.UserClientServerCollection;
import com.ralnoria.usersysclient.DevGroup;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class AccountCameraListActivity extends Activity {

    static String account = "";
    public static PCSKeyManager pcsKeyManager = new PCSKeyManager();
    public static ArrayList<AccountCameraChecking> listCameraChecking = new ArrayList<AccountCameraChecking>();
    private static AccountModuleListItemAdapter adapterAccessory = null;
    private static ArrayList<MY_MODULE> moduleListDisplay = new ArrayList<>();
    private static ArrayList<String> listShowAdvance = new ArrayList<String>();

    private static boolean isProgress = false;
    static int requestSeq = 0;

    static int requestSeqConnect = 0, requestSeqConnectLast = 0;

    String password;
    int connectNVSCount;
    String cameraShowAdvance;
    int cameraModuleAbility;
    int cameraPTZAbility;
    private long defaultGroupID;
    private long selectGroupID;
    ArrayList<DevGroup> groupListAll;
    private String[] groupListName;

    public AccountCameraInfo cameraConnecting;

    private final Handler handler;

    public static class AccountCameraChecking{
        public String id;
        public int statusChecking;
        public int countChecking;
        public int isAgain;
    }

    public static class AccountCameraInfo {
        public String id;
        public String name;
        public int type;    // 0 Owner 1 share
        public String sn;
        public int nvsID;
        public String nvsAddress;
        public byte[] directKey;
        public int status;
        public long lastAccessTime = 0;
        public String sharingUser;

        public long alarmRegistered;
        public int cloudStorageOpened = -999;

        public String localIP;
        public String adminPassword;
        public String isPasswordChanged;

        public int cameraModuleAbility = -1;
        public int cameraPTZAbility = -1;
        public int abilityUpatated = 0;
        public int moduleListUpdated = 0;
        ArrayList<RFModuleCustomInfo> moduleList = new ArrayList<RFModuleCustomInfo>();
    }

    class MY_MODULE {
        public RFModuleCustomInfo customInfo;
        public RFModuleInfo info;
    }

    class AccountCameraListItemAdapter extends ArrayAdapter<AccountCameraInfo> {

        List<AccountCameraInfo> cameraList = null;

        public AccountCameraListItemAdapter(Context context, List<AccountCameraInfo> objects) {
            super(context, R.layout.account_camera_listitem, objects);
            cameraList = objects;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View view = null;
            if (convertView != null) {
                view = convertView;
            } else {
                view = inflater.inflate(
                        R.layout.account_camera_listitem, null);
            }
            final ListView listAccessory = (ListView) view.findViewById(R.id.listView1);
            listAccessory.setVisibility(View.GONE);
            listAccessory.setAdapter(adapterAccessory);
            setListViewHeightBasedOnItems(listAccessory);


            final AccountCameraInfo tmpCameraMy = cameraList.get(position);
            FrameLayout layoutChecking = (FrameLayout)view.findViewById(R.id.layoutChecking);
            FrameLayout layoutCameraProgress = (FrameLayout)view.findViewById(R.id.layoutCameraProgress);
            layoutChecking.setVisibility(View.GONE);
            AccountCameraChecking tmpCamChecking = null;
            boolean isCameraChecking = false;
            for(int i=0;i<listCameraChecking.size();i++){
                tmpCamChecking = listCameraChecking.get(i);
                if(tmpCamChecking.id.equals(tmpCameraMy.id)) {
                    if(tmpCamChecking.statusChecking == 0 || tmpCamChecking.statusChecking == 1){
                        isCameraChecking = true;
                        Log.e("myu","tmpCamChecking.countChecking "+tmpCamChecking.countChecking+" "+tmpCamChecking.id);
                        int width = layoutChecking.getWidth();
                        Log.e("myu","layoutChecking "+width);
                        if(width>0){
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(tmpCamChecking.countChecking*width/70, (int)layoutCameraProgress.getHeight());
                            params.gravity = Gravity.RIGHT;
                            layoutCameraProgress.setLayoutParams(params);
                        }
                        break;
                    }
                }
            }
            if(isCameraChecking){
                layoutChecking.setVisibility(View.VISIBLE);
                if(tmpCamChecking.statusChecking == 0){
                    tmpCamChecking.statusChecking = 1;
                    Message msgCheck = new Message();
                    msgCheck.what = 2020;
                    msgCheck.obj = tmpCamChecking;
                    handler.sendMessage(msgCheck);
                }
            }

            TextView textType = (TextView) view.findViewById(R.id.textView1);
            final TextView textID = (TextView) view.findViewById(R.id.textView2);
            TextView textName = (TextView) view.findViewById(R.id.textView3);
            TextView textOnline = (TextView) view.findViewById(R.id.textView4);
            TextView textSharingUser = (TextView) view.findViewById(R.id.textView8);

            TextView textAlarm = (TextView) view.findViewById(R.id.textView6);
            TextView textCloud = (TextView) view.findViewById(R.id.TextView02);
            ImageView imageOwnOff = (ImageView) view.findViewById(R.id.imageView2);
            ImageView imageOwnOn = (ImageView) view.findViewById(R.id.imageView3);
            ImageView imageShareOff = (ImageView) view.findViewById(R.id.imageView4);
            ImageView imageShareOn = (ImageView) view.findViewById(R.id.imageView5);
            ImageView imageCameraOff = (ImageView) view.findViewById(R.id.imageView6);
            ImageView imageCameraOn = (ImageView) view.findViewById(R.id.imageView7);
            ImageView imageCameraCloudOn = (ImageView) view.findViewById(R.id.imageView9);
            ImageView imageCameraCloudOff = (ImageView) view.findViewById(R.id.imageView10);
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.layoutShare);
            View layoutCloud = (View) view.findViewById(R.id.LayoutCloud);

            Log.e("myu","tmpCameraMy.type "+tmpCameraMy.type);

            if (tmpCameraMy.type == 0) {
                textType.setText("");
                imageOwnOff.setVisibility(View.VISIBLE);
                imageOwnOn.setVisibility(View.VISIBLE);
                imageShareOff.setVisibility(View.GONE);
                imageShareOn.setVisibility(View.GONE);
                textSharingUser.setVisibility(View.VISIBLE);
                layoutCloud.setVisibility(View.VISIBLE);
                if (tmpCameraMy.lastAccessTime != 0) {
                    Long tmpLong = tmpCameraMy.lastAccessTime * 1000;
                    Timestamp timestamp = new Timestamp(tmpLong);
                    Calendar calendar = Calendar.getInstance();
                    int yearNow = calendar.getTime().getYear();
                    int monthNow = calendar.getTime().getMonth();
                    int dateNow = calendar.getTime().getDate();
                    Long tmpLongNow = calendar.getTimeInMillis();
                    tmpLongNow = tmpLongNow - 24*60*60*1000;
                    Long tmpLongNow_2 = tmpLongNow - 24*60*60*1000;
                    calendar.setTimeInMillis(tmpLongNow);
                    int yearNow_1 = calendar.getTime().getYear();
                    int monthNow_1 = calendar.getTime().getMonth();
                    int dateNow_1 = calendar.getTime().getDate();

                    calendar.setTimeInMillis(tmpLongNow_2);
                    int yearNow_2 = calendar.getTime().getYear();
                    int monthNow_2 = calendar.getTime().getMonth();
                    int dateNow_2 = calendar.getTime().getDate();

                    calendar.setTimeInMillis(tmpLong);
                    int yearTmp = calendar.getTime().getYear();
                    int monthTmp = calendar.getTime().getMonth();
                    int dateTmp = calendar.getTime().getDate();
                    int hourTmp = (calendar.getTime().getHours());

                    Log.e("mqtt", "timestamp: " + timestamp);
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String Language=getLocalLanguage();
                    if(Language.equals("zh_CN")) {

                    if(yearTmp == yearNow_1 && monthTmp == monthNow_1 && dateTmp == dateNow_1){
                        df = new SimpleDateFormat("昨天 HH:mm");
                    }else if(yearTmp == yearNow_2 && monthTmp == monthNow_2 && dateTmp == dateNow_2){
                        df = new SimpleDateFormat("前天 HH:mm");
                    }else if(yearNow == yearTmp){
                        if(monthNow == monthTmp && dateNow == dateTmp){
                            df = new SimpleDateFormat("今天 HH:mm");
                        } else if(monthNow == monthTmp){
                            df = new SimpleDateFormat("本月d日 HH:mm");
                        } else{
                            df = new SimpleDateFormat("M月d日 HH:mm");
                        }

                    } else{
                        df = new SimpleDateFormat("yy年M月d日 HH:mm");
                    }

                    }
                    String str = df.format(timestamp);
                    textSharingUser.setText(getString(R.string.my_last_access)+":"+str);
                } else {
                    textSharingUser.setText(AccountCameraListActivity.this.getString(R.string.my_never_access));
                }
            } else if (tmpCameraMy.type == 1) {
                String strType = "分享";
                textType.setText(strType);
                imageOwnOff.setVisibility(View.GONE);
                imageOwnOn.setVisibility(View.GONE);
                imageShareOff.setVisibility(View.VISIBLE);
                imageShareOn.setVisibility(View.VISIBLE);
                textSharingUser.setVisibility(View.VISIBLE);
                textSharingUser.setText(tmpCameraMy.sharingUser);
                layoutCloud.setVisibility(View.VISIBLE);
            }

            textID.setText(tmpCameraMy.id);
            textName.setText(tmpCameraMy.name);

            if (tmpCameraMy.status == 1) {
                textOnline.setText("在线");
                imageCameraOff.setVisibility(View.INVISIBLE);
                imageCameraOn.setVisibility(View.VISIBLE);
                imageOwnOff.setVisibility(View.GONE);
                imageShareOff.setVisibility(View.GONE);
            } else if (tmpCameraMy.status == 0){
                textOnline.setText("离线");
                imageCameraOn.setVisibility(View.INVISIBLE);
                imageCameraOff.setVisibility(View.VISIBLE);
                imageOwnOn.setVisibility(View.GONE);
                imageShareOn.setVisibility(View.GONE);
            }

            final Button buttonAlarm = (Button) view.findViewById(R.id.button2);
            final ImageView imageFlagAlarm = (ImageView) view.findViewById(R.id.imageView11);
            final ImageView imageFlagCloud = (ImageView) view.findViewById(R.id.imageView12);
            ImageView imageFlagModule =  (ImageView) view.findViewById(R.id.ImageView01);
            View layoutShare = (View) view.findViewById(R.id.LayoutShare);
            imageFlagModule.setVisibility(View.GONE);
            if(tmpCameraMy.cameraModuleAbility == 1){
                imageFlagModule.setVisibility(View.VISIBLE);
            }

            final Button buttonCloud = (Button)view.findViewById(R.id.Button01);
            Log.e("myu","tmpCameraMy.cloudStorageOpened "+tmpCameraMy.cloudStorageOpened);
            if (tmpCameraMy.cloudStorageOpened > 0) {
                if(tmpCameraMy.cloudStorageOpened == 1){
                    imageFlagCloud.setImageResource(R.drawable.account_flag_cloud);
                }else if(tmpCameraMy.cloudStorageOpened == 2){
                    imageFlagCloud.setImageResource(R.drawable.account_cloud_dropbox);
                }
                textCloud.setText(AccountCameraListActivity.this.getString(R.string.my_cloud_storage));
                imageFlagCloud.setVisibility(View.VISIBLE);
                buttonCloud.setBackgroundResource(R.drawable.account_cloud_btn);
            } else {
                textCloud.setText(AccountCameraListActivity.this.getString(R.string.my_cloud_storage));
                imageFlagCloud.setVisibility(View.INVISIBLE);
                buttonCloud.setBackgroundResource(R.drawable.account_cloud_btn_0);
            }
            if (tmpCameraMy.alarmRegistered != -1) {
                if(tmpCameraMy.type == 1 && ValtaBexApplication.isShareAccessory == 0){
                    buttonAlarm.setBackgroundResource(R.drawable.account_alarm_off_icon);
                    textAlarm.setText(AccountCameraListActivity.this.getString(R.string.my_not_notify));
                }else if(tmpCameraMy.cameraModuleAbility == 1 || cameraModuleAbility == 1){
                    buttonAlarm.setBackgroundResource(R.drawable.account_wifi_accessory);
                    textAlarm.setText(AccountCameraListActivity.this.getString(R.string.my_wifi_accessory));
                }else{
                    buttonAlarm.setBackgroundResource(R.drawable.account_alarm_off_icon);
                    textAlarm.setText(AccountCameraListActivity.this.getString(R.string.my_not_notify));
                }

                imageCameraCloudOn.setVisibility(View.VISIBLE);
                imageCameraCloudOff.setVisibility(View.GONE);
                imageFlagAlarm.setVisibility(View.VISIBLE);
            } else {
                if(tmpCameraMy.type == 1 && ValtaBexApplication.isShareAccessory == 0){
                    buttonAlarm.setBackgroundResource(R.drawable.account_alarm_icon_btn);
                    textAlarm.setText(AccountCameraListActivity.this.getString(R.string.my_notify));
                }else if(tmpCameraMy.cameraModuleAbility == 1 || cameraModuleAbility == 1){
                    buttonAlarm.setBackgroundResource(R.drawable.account_wifi_accessory);
                    textAlarm.setText(AccountCameraListActivity.this.getString(R.string.my_wifi_accessory));
                }else{
                    buttonAlarm.setBackgroundResource(R.drawable.account_alarm_icon_btn);
                    textAlarm.setText(AccountCameraListActivity.this.getString(R.string.my_notify));
                }
                imageCameraCloudOff.setVisibility(View.VISIBLE);
                imageCameraCloudOn.setVisibility(View.GONE);
                imageFlagAlarm.setVisibility(View.INVISIBLE);
            }

            buttonCloud.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Log.e("myu", "onItemClick: tmpCameraMy.cloudStorageOpened " + position + " " + tmpCameraMy.cloudStorageOpened + " " + SystemParameterUtil.getCloudServerIP(AccountCameraListActivity.this.getApplicationContext()));
                    if (tmpCameraMy.cloudStorageOpened == -999 || tmpCameraMy.cloudStorageOpened == -1) {
                        ClientAuthCtx ctx = new ClientAuthCtx();
                        ctx.setCamID(tmpCameraMy.id);
                        ctx.setGroupID(tmpCameraMy.sn);
                        ctx.setUserName(account);
                        ctx.setPass(password);

                       Map<String, String> pcsStatus = null;
                        try {
                            if(SystemParameterUtil.getCloudServerIP(AccountCameraListActivity.this.getApplicationContext()).length()==0) {
                                UserClientServerCollection set = new UserClientServerCollection();
                                int retTmp = AccountLoginActivity.GetServerCollection(SystemParameterUtil.getNameServerAddress(AccountCameraListActivity.this.getApplicationContext()), set);
                                if (retTmp == 0) {
                                    SystemParameterUtil.setCloudServerIP(AccountCameraListActivity.this.getApplicationContext(), set.getUserSysServer().getServerUrl());
                                }
                            }
                            if(SystemParameterUtil.getCloudServerIP(AccountCameraListActivity.this.getApplicationContext()).length()>0) {
                                pcsStatus = pcsKeyManager.CheckCameraPCSStatus("http://" + SystemParameterUtil.getCloudServerIP(AccountCameraListActivity.this.getApplicationContext()) + ":8080/CloudAlarmCenter/GetAuthstatusAction.action", ctx);
                            }
                        } catch (ClientProtocolException e1) {
                            e1.printStackTrace();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        Log.e("myu","pcsStatus "+pcsStatus);
                        if (pcsStatus != null && pcsStatus.get("pcs_register") !=null && pcsStatus.get("pcs_type") !=null) {
                            tmpCameraMy.cloudStorageOpened = Integer.parseInt(pcsStatus.get("pcs_type"));
                        }
                    }
                    if (tmpCameraMy.cloudStorageOpened <= 0) {
                        if(tmpCameraMy.type == 0){
                            isProgress = true;
                            setUIToWait(true);
                            Thread workThread = new Thread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            if(tmpCameraMy.cloudStorageOpened <= 0){
                                                Message msg = new Message();
                                                requestSeq++;
                                                msg.arg2 = requestSeq;
                                                ArrayList<CloudDiskType> diskList = new ArrayList<>();
                                                int retValue = GetCloudStorageList(tmpCameraMy.id,diskList);
                                                msg.what = 2010;
                                                msg.arg1 = retValue;
                                                msg.obj = diskList;
                                                handler.sendMessage(msg);
                                            }
                                        }
                                    });
                            workThread.start();
                        }else {
                            Dialog dialogView = new Dialog(AccountCameraListActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                            dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialogView.setContentView(R.layout.account_dialog);
                            dialogView.setCancelable(false);
                            TextView textView = dialogView.findViewById(R.id.textView2);
                            Button buttonCancel = dialogView.findViewById(R.id.button1);
                            buttonCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogView.dismiss();

                                }
                            });
                            textView.setText(getString(R.string.no_cloud_storage));

                            dialogView.show();
                        }
                    } else {
                        Intent intent = new Intent(AccountCameraListActivity.this, AccountCloudDataListActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("cameraSN", tmpCameraMy.sn);
                        bundle.putString("cameraID", tmpCameraMy.id);
                        bundle.putString("cameraName", tmpCameraMy.name);
                        bundle.putString("account", account);
                        bundle.putString("password", password);
                        bundle.putInt("cameraType", tmpCameraMy.type);
                        intent.putExtras(bundle);
                        AccountCameraListActivity.this.startActivityForResult(intent, 4);
                    }
                }
            });

            buttonAlarm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Log.e("myu", "onItemClick: " + position);
                    if (tmpCameraMy.type == 1 && ValtaBexApplication.isShareAccessory == 0) {

                        cameraConnecting = tmpCameraMy;
                                        isProgress = true;
                                        setUIToWait(true);
                                        Thread workThread = new Thread(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (tmpCameraMy.alarmRegistered != -1) {
                                                            Message msg = new Message();
                                                            requestSeq++;
                                                            msg.arg2 = requestSeq;
                                                            int retValue = UnRegisterAlarm(tmpCameraMy.alarmRegistered);
                                                            msg.what = 2008;
                                                            msg.arg1 = retValue;
                                                            msg.obj = tmpCameraMy.id;
                                                            handler.sendMessage(msg);

                                                        } else {
                                                            Message msg = new Message();
                                                            requestSeq++;
                                                            msg.arg2 = requestSeq;
                                                            int retValue = RegisterAlarm(cameraConnecting.id);
                                                            msg.what = 2007;
                                                            msg.arg1 = retValue;
                                                            msg.obj = tmpCameraMy.id;
                                                            handler.sendMessage(msg);
                                                        }
                                                    }
                                                });
                                        workThread.start();
                    }else{
                        if (tmpCameraMy.cameraModuleAbility == 1 || cameraModuleAbility == 1) {
                            LinearLayout layoutPIR = (LinearLayout) findViewById(R.id.LinearLayout01);
                            layoutPIR.setVisibility(View.GONE);
                            Log.e("myu", "click layoutAdvance hide");
                            for(int j=0;j<listShowAdvance.size();j++){
                                if(textID.getText().toString().equals(listShowAdvance.get(j))) {
                                    listShowAdvance.remove(j);
                                    break;
                                }
                            }
                            moduleListDisplay.clear();
                            adapterAccessory.notifyDataSetChanged();
                            Log.e("myu", "send MY_MESSAGE_DISPLAY_CAMERA_LIST");
                            Message msg = new Message();
                            msg.what = 2012;
                            handler.sendMessage(msg);

                            Intent intent = new Intent(AccountCameraListActivity.this, AccountAccessoryListActivity.class);
                            AccountAccessoryListActivity.camInfo = tmpCameraMy;
                            Bundle bundle = new Bundle();
                            bundle.putString("cameraID", tmpCameraMy.id);
                            bundle.putString("password", password);
                            bundle.putString("account", account);
                            intent.putExtras(bundle);
                            AccountCameraListActivity.this.startActivity(intent);
                        } else {
                            cameraConnecting = tmpCameraMy;
                            if (tmpCameraMy.alarmRegistered == -1) {
                                Toast.makeText(AccountCameraListActivity.this, getString(R.string.my_enable_alarm_hint), Toast.LENGTH_SHORT).show();
                            }
                            isProgress = true;
                            setUIToWait(true);
                            Thread workThread = new Thread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            if (tmpCameraMy.alarmRegistered != -1) {
                                                Message msg = new Message();
                                                requestSeq++;
                                                msg.arg2 = requestSeq;
                                                int retValue = UnRegisterAlarm(tmpCameraMy.alarmRegistered);
                                                msg.what = 2008;
                                                msg.arg1 = retValue;
                                                msg.obj = tmpCameraMy.id;
                                                handler.sendMessage(msg);

                                            } else {
                                                Message msg = new Message();
                                                requestSeq++;
                                                msg.arg2 = requestSeq;
                                                int retValue = RegisterAlarm(cameraConnecting.id);
                                                msg.what = 2007;
                                                msg.arg1 = retValue;
                                                msg.obj = tmpCameraMy.id;
                                                handler.sendMessage(msg);
                                            }
                                        }
                                    });
                            workThread.start();
                        }
                    }
                }
            });

            Button sharebutton = (Button) view.findViewById(R.id.button1);
            if (tmpCameraMy.type == 0) {
                layoutShare.setVisibility(View.VISIBLE);
                sharebutton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(AccountCameraListActivity.this, AccountCameraShareListActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("cameraID", textID.getText().toString());
                        bundle.putString("account", account);
                        bundle.putString("password", password);
                        intent.putExtras(bundle);
                        AccountCameraListActivity.this.startActivity(intent);
                    }
                });
            } else {
                layoutShare.setVisibility(View.GONE);
            }


            Button playButton = (Button) view.findViewById(R.id.button4);
            playButton.setBackgroundResource(R.drawable.account_no_snap);
            File sdCardDir = Environment.getExternalStorageDirectory();
            String tmpImagePath = sdCardDir.getPath() + "/" + "account_wiseye_/snap" + "/" + tmpCameraMy.id+".jpg";
            Log.e("myu", "tmpImagePath: " + tmpImagePath);
            if (new File(tmpImagePath).exists()) {
                Log.e("myu", "tmpImagePath exist: " + tmpImagePath);
                Drawable d = Drawable.createFromPath(tmpImagePath);
                if (d != null) {
                    Bitmap b = ((BitmapDrawable) d).getBitmap();
                    if(b != null) {
                        Bitmap bitmapResized = Bitmap.createScaledBitmap(b, 120, 120, false);
                        if (bitmapResized != null) {
                            playButton.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmapResized));

                        }
                    }
                }
            }else{
                tmpImagePath = sdCardDir.getPath() + "/" + "account_wiseye_/snap" + "/" + tmpCameraMy.id+".png";
                if (new File(tmpImagePath).exists()) {
                    Log.e("myu", "tmpImagePath exist: " + tmpImagePath);
                    Drawable d = Drawable.createFromPath(tmpImagePath);
                    Bitmap b = ((BitmapDrawable) d).getBitmap();
                    Bitmap bitmapResized = Bitmap.createScaledBitmap(b, 120, 120, false);
                    playButton.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmapResized));
                }
            }

            if (tmpCameraMy.status == 1) {
                playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Log.e("myu", "onItemClick: " + position);
                        requestSeqConnect = requestSeq;
                        requestSeqConnectLast = requestSeqConnect;
                        connectNVSCount = 0;
                        cameraConnecting = tmpCameraMy;
                        isProgress = true;
                        setUIToWait(true);
                        Thread workThread = new Thread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent internetIntent = new Intent(AccountCameraListActivity.this, VideoForMap.class);
                                        if (tmpCameraMy.abilityUpatated == 0) {
                                            VideoForMap.cameraPTZAbility = tmpCameraMy.cameraPTZAbility;
                                        }
                                        Bundle internetBundle = new Bundle();
                                        internetBundle.putString("mapFlag", "1");
                                        internetBundle.putInt("NVTid", Integer.valueOf(cameraConnecting.id));
                                        internetBundle.putString("account", "admin");
                                        internetBundle.putString("myNVSIP", cameraConnecting.nvsAddress);
                                        internetBundle.putString("myCameraSN", cameraConnecting.sn);
                                        internetBundle.putInt("myCameraID", Integer.valueOf(cameraConnecting.id));
                                        internetBundle.putLong("myNVSID", cameraConnecting.nvsID);
                                        internetBundle.putByteArray("myCameraDirectKey", cameraConnecting.directKey);
                                        internetBundle.putString("myLocalIP", cameraConnecting.localIP);
                                        internetBundle.putString("isShare", cameraConnecting.sharingUser);
                                        try{
                                            internetBundle.putString("cameraID", cameraConnecting.id);
                                            internetBundle.putString("LocalIp", cameraConnecting.localIP);
                                        }catch(IndexOutOfBoundsException e){
                                            Log.i("","Quill:cameraID!!!");

                                        }
                                        internetBundle.putString("account", "admin");
                                        internetBundle.putString("groupID", cameraConnecting.sn);
                                        Log.i("", "Rowan-----passwd---");
                                        internetBundle.putString("password", cameraConnecting.adminPassword);
                                        internetIntent.putExtras(internetBundle);
                                        try {
                                            startActivityForResult(internetIntent, 1);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        isProgress = false;
                                        setUIToWait(false);
                                    }
                                });
                        workThread.start();
                    }
                });
            } else {
                playButton.setOnClickListener(null);
            }

            Button deleteButton = (Button) view.findViewById(R.id.button3);
            TextView textDelete = (TextView) view.findViewById(R.id.textView7);
            if(selectGroupID != -1 && selectGroupID != defaultGroupID){
                textDelete.setText(R.string.my_remove);
                deleteButton.setBackgroundResource(R.drawable.account_button_remove);
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                         final FrameLayout layoutDeleteCameraFromGroup = (FrameLayout) findViewById(R.id.FrameLayout01);
                        layoutDeleteCameraFromGroup.setVisibility(View.VISIBLE);
                        final TextView textGroup = (TextView) layoutDeleteCameraFromGroup.findViewById(R.id.TextView02);
                        textGroup.setTag(0);
                         textGroup.setText(groupListName[0]);
                        Button buttonShowGroupList = (Button) layoutDeleteCameraFromGroup.findViewById(R.id.Button06);
                        buttonShowGroupList.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new AlertDialog.Builder(AccountCameraListActivity.this)
                                        .setTitle("")
                                        .setIcon(R.drawable.ic_launcher)
                                        .setItems(groupListName, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                Log.i("myu", "i" + which);
                                                textGroup.setTag(which);
                                                textGroup.setText(groupListName[which]);
                                            }
                                        }).show();
                            }
                        });
                        final RadioButton radioMoveGroup = (RadioButton)layoutDeleteCameraFromGroup.findViewById(R.id.radioButton1);
                        final RadioButton radioDelete = (RadioButton)layoutDeleteCameraFromGroup.findViewById(R.id.RadioButton01);
                        radioMoveGroup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                radioDelete.setChecked(!isChecked);
                            }
                        });
                        radioDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                radioMoveGroup.setChecked(!isChecked);
                            }
                        });

                        Button buttonCancelDeleteCamera = (Button) layoutDeleteCameraFromGroup.findViewById(R.id.Button09);
                        buttonCancelDeleteCamera.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.e("myu", "buttonCancelDeleteCamera");
                                layoutDeleteCameraFromGroup.setVisibility(View.GONE);
                            }
                        });
                        Button buttonOKDeleteCamera = (Button) layoutDeleteCameraFromGroup.findViewById(R.id.Button07);
                        buttonOKDeleteCamera.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.e("myu", "buttonOKDeleteCamera");
                                layoutDeleteCameraFromGroup.setVisibility(View.GONE);
                                if(radioMoveGroup.isChecked()){
                                    isProgress = true;
                                    setUIToWait(true);
                                    Thread workThread = new Thread(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    Message msg = new Message();
                                                    requestSeq++;
                                                    msg.arg2 = requestSeq;
                                                    int retValue = ModifyCameraGroup(textID.getText().toString(),groupListAll.get((int)textGroup.getTag()).getGroupID());
                                                    msg.what = 2019;
                                                    msg.arg1 = retValue;
                                                    handler.sendMessage(msg);
                                                }
                                            });
                                    workThread.start();
                                }else if(radioDelete.isChecked()) {
                                    if (tmpCameraMy.type == 0) {
                                        Dialog dialogView = new Dialog(AccountCameraListActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                                        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialogView.setContentView(R.layout.account_dialog_yes_no);
                                        dialogView.setCancelable(false);
                                        TextView textView = dialogView.findViewById(R.id.textView2);
                                        Button buttonCancel = dialogView.findViewById(R.id.button1);
                                        Button buttonConfirm = dialogView.findViewById(R.id.button2);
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
                                                Thread workThread = new Thread(
                                                        new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Message msg = new Message();
                                                                requestSeq++;
                                                                msg.arg2 = requestSeq;
                                                                int retValue = DeleteCamera(textID.getText().toString(), tmpCameraMy.adminPassword);
                                                                msg.what = 2004;
                                                                msg.arg1 = retValue;
                                                                handler.sendMessage(msg);
                                                            }
                                                        });
                                                workThread.start();
                                            }
                                        });
                                        textView.setText(getString(R.string.account_delete_camera));
                                        dialogView.show();
                                    } else {
                                        Dialog dialogView = new Dialog(AccountCameraListActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                                        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialogView.setContentView(R.layout.account_dialog_yes_no);
                                        dialogView.setCancelable(false);
                                        TextView textView = dialogView.findViewById(R.id.textView2);
                                        Button buttonCancel = dialogView.findViewById(R.id.button1);
                                        Button buttonConfirm = dialogView.findViewById(R.id.button2);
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
                                                Thread workThread = new Thread(
                                                        new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Message msg = new Message();
                                                                requestSeq++;
                                                                msg.arg2 = requestSeq;
                                                                int retValue = RemoveShareCamera(textID.getText().toString());
                                                                msg.what = 2001;
                                                                msg.arg1 = retValue;
                                                                handler.sendMessage(msg);
                                                            }
                                                        });
                                                workThread.start();
                                            }
                                        });
                                        textView.setText(getString(R.string.account_remove_share_camera));
                                        dialogView.show();
                                    }
                                }
                            }
                        });

                    }
                });
            }else {
                textDelete.setText(R.string.my_delete);
                deleteButton.setBackgroundResource(R.drawable.account_delete_icon_btn);

                if (tmpCameraMy.type == 0) {
                    deleteButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            Dialog dialogView = new Dialog(AccountCameraListActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                            dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialogView.setContentView(R.layout.account_dialog_yes_no);
                            dialogView.setCancelable(false);
                            TextView textView = dialogView.findViewById(R.id.textView2);
                            Button buttonCancel = dialogView.findViewById(R.id.button1);
                            Button buttonConfirm = dialogView.findViewById(R.id.button2);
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
                                    Thread workThread = new Thread(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    Message msg = new Message();
                                                    requestSeq++;
                                                    msg.arg2 = requestSeq;
                                                    int retValue = DeleteCamera(textID.getText().toString(), tmpCameraMy.adminPassword);
                                                    msg.what = 2004;
                                                    msg.arg1 = retValue;
                                                    handler.sendMessage(msg);
                                                }
                                            });
                                    workThread.start();
                                }
                            });
                            textView.setText(getString(R.string.account_delete_camera));
                            dialogView.show();
                        }
                    });
                } else {
                    deleteButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            Dialog dialogView = new Dialog(AccountCameraListActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                            dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialogView.setContentView(R.layout.account_dialog_yes_no);
                            dialogView.setCancelable(false);
                            TextView textView = dialogView.findViewById(R.id.textView2);
                            Button buttonCancel = dialogView.findViewById(R.id.button1);
                            Button buttonConfirm = dialogView.findViewById(R.id.button2);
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
                                    Thread workThread = new Thread(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    Message msg = new Message();
                                                    requestSeq++;
                                                    msg.arg2 = requestSeq;
                                                    int retValue = RemoveShareCamera(textID.getText().toString());
                                                    msg.what = 2001;
                                                    msg.arg1 = retValue;
                                                    handler.sendMessage(msg);
                                                }
                                            });
                                    workThread.start();
                                }
                            });
                            textView.setText(getString(R.string.account_remove_share_camera));
                            dialogView.show();
                        }
                    });
                }
            }
            Button btnInfo = view.findViewById(R.id.button6);
            btnInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(AccountCameraListActivity.this, AccountCameraInfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("cameraID", textID.getText().toString());
                    bundle.putString("cameraName", tmpCameraMy.name);
                    bundle.putInt("cameraType", tmpCameraMy.type);
                    bundle.putString("account", account);
                    bundle.putString("password", password);
                    intent.putExtras(bundle);
                    AccountCameraListActivity.this.startActivityForResult(intent, 2);
                }
            });
            final View layoutAdvance = (View) view.findViewById(R.id.LayoutAdvance);
            final Button buttonShowAdvance = (Button) view.findViewById(R.id.button5);
            final Button buttonHideAdvance = (Button) view.findViewById(R.id.button7);
            buttonShowAdvance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cameraModuleAbility = 0;
                    cameraPTZAbility = 0;
                    LinearLayout layoutPIR = (LinearLayout) findViewById(R.id.LinearLayout01);
                    layoutPIR.setVisibility(View.GONE);
                    Log.e("myu", " click layoutAdvance show");
                    cameraShowAdvance = textID.getText().toString();
                    if (tmpCameraMy.abilityUpatated != 0) {
                        Log.e("myu", "Camera Ability Updated " + tmpCameraMy.moduleList.size());
                        moduleListDisplay.clear();
                        for (int i = 0; i < tmpCameraMy.moduleList.size(); i++) {
                            MY_MODULE module = new MY_MODULE();
                            module.customInfo = tmpCameraMy.moduleList.get(i);
                            module.info = null;
                            moduleListDisplay.add(module);
                        }
                        adapterAccessory.notifyDataSetChanged();

                        listShowAdvance.clear();
                        listShowAdvance.add(cameraShowAdvance);

                        Log.e("myu", "send MY_MESSAGE_DISPLAY_CAMERA_LIST");
                        Message msg = new Message();
                        msg.what = 2012;
                        handler.sendMessage(msg);

                        if(tmpCameraMy.type == 1 && ValtaBexApplication.isShareAccessory == 0){
                            return;
                        }
                        if (tmpCameraMy.cameraModuleAbility != 1) {
                            return;
                        } else {
                            GetModuleList();
                            return;
                        }
                    } else {
                        isProgress = true;
                        setUIToWait(true);
                        Thread workThread = new Thread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        Message msg = new Message();
                                        requestSeq++;
                                        msg.arg2 = requestSeq;
                                        ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
                                        DeviceAbilityResult retValue = ValtaBexApplication.mCamCtrlClient.RequestDeviceAbility(cameraShowAdvance);
                                        // retry the ability request while it fails with one of these codes
                                        while (retValue.getResult() == -1113 || retValue.getResult() == -1114 || retValue.getResult() == -1117) {
                                            if (retValue.getResult() == -1117) {
                                                retValue.setResult(0);
                                            } else {
                                                retValue.setResult(ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password));
                                            }
                                            if (retValue.getResult() == 0) {
                                                retValue = ValtaBexApplication.mCamCtrlClient.RequestDeviceAbility(cameraShowAdvance);
                                            }
                                        }
                                        msg.what = 35935;
                                        msg.arg1 = retValue.getResult();
                                        if(msg.arg1 == 0 || msg.arg1 == -1121){
                                            cameraModuleAbility = retValue.getModuleFlag();
                                            cameraPTZAbility = retValue.getPTZFlag();
                                            Log.e("myu","cameraModuleAbility cameraPTZAbility "+ cameraModuleAbility + " " + cameraPTZAbility);
                                        }
                                        handler.sendMessage(msg);
                                    }
                                });
                        workThread.start();
                    }
                }
            });
            buttonHideAdvance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LinearLayout layoutPIR = (LinearLayout) findViewById(R.id.LinearLayout01);
                    layoutPIR.setVisibility(View.GONE);
                    Log.e("myu", "click layoutAdvance hide");
                    for(int j=0;j<listShowAdvance.size();j++){
                        if(textID.getText().toString().equals(listShowAdvance.get(j))) {
                            listShowAdvance.remove(j);
                            break;
                        }
                    }
                    moduleListDisplay.clear();
                    adapterAccessory.notifyDataSetChanged();
                    Log.e("myu", "send MY_MESSAGE_DISPLAY_CAMERA_LIST");
                    Message msg = new Message();
                    msg.what = 2012;
                    handler.sendMessage(msg);
                }
            });
            boolean isShowAdvance = false;
            for(int j=0;j<listShowAdvance.size();j++){
                if(textID.getText().toString().equals(listShowAdvance.get(j))) {
                    isShowAdvance = true;
                    break;
                }
            }
            if(isShowAdvance){
                Log.e("myu", "layoutAdvance show");
                buttonShowAdvance.setVisibility(View.INVISIBLE);
                buttonHideAdvance.setVisibility(View.VISIBLE);
                layoutAdvance.setVisibility(View.VISIBLE);
                if(tmpCameraMy.type == 1 && ValtaBexApplication.isShareAccessory == 0){
                    listAccessory.setVisibility(View.GONE);
                }else if(tmpCameraMy.cameraModuleAbility != 1 && cameraModuleAbility != 1){
                    listAccessory.setVisibility(View.GONE);
                }else{
                    listAccessory.setVisibility(View.VISIBLE);
                }
            }else{
                Log.e("myu", "layoutAdvance hide");
                buttonShowAdvance.setVisibility(View.VISIBLE);
                buttonHideAdvance.setVisibility(View.INVISIBLE);
                layoutAdvance.setVisibility(View.INVISIBLE);
                layoutAdvance.setVisibility(View.GONE);
                listAccessory.setVisibility(View.GONE);
            }
            return view;
        }
    }

}
