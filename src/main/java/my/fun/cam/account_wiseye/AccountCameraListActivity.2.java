package my.fun.cam.account_wiseye;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ValtaBex.Core.NVSConnection;
import com.ValtaBex.Core.NVTInfo;
import com.ValtaBex.Core.RelayUserKey;
import com.ralnoria.cam_ctrl.DeviceAbilityResult;
import com.ralnoria.cam_ctrl.RFModuleCustomInfo;
import com.ralnoria.cam_ctrl.RFModuleInfo;
import com.ralnoria.pcs.ClientAuthCtx;
import com.ralnoria.pcs.CloudDiskType;
import com.ralnoria.pcs.PCSKeyManager;
import com.ralnoria.provice_center.UserClientServerCollection;
import com.ralnoria.usersysclient.AlarmRegisterContext;
import com.ralnoria.usersysclient.DevGroup;
import com.ralnoria.usersysclient.ERROR_CODE;
import com.ralnoria.usersysclient.LoginResult;
import com.ralnoria.usersysclient.UserSysClient;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class AccountCameraListActivity extends Activity {

	static String account = "";
	public static NVSConnection mNVSConnection = null;
	public static NVSConnection mNVSConnectionConnecting = null;
	public static boolean isConnected = false;
	public static PCSKeyManager pcsKeyManager = new PCSKeyManager();
	public static class AccountCameraChecking {
		public String id;
		public int statusChecking;
		public int countChecking;
		public int isAgain;
	}
	public static ArrayList<AccountCameraChecking> listCameraChecking = new ArrayList<AccountCameraChecking>();
	public static NVTInfo nvtConnecting = null;

	private static AccountModuleListItemAdapter adapterAccessory = null;
	private static ArrayList<MY_MODULE> moduleListDisplay = new ArrayList<MY_MODULE>();
	private static ArrayList<RFModuleInfo> listRFModule = new ArrayList<RFModuleInfo>();

	private static AccountCameraListItemAdapter adapter = null;
	private static ArrayList<String> listShowAdvance = new ArrayList<String>();

	public static ArrayList<AccountCameraInfo> cameraListAll = new ArrayList<AccountCameraInfo>();
	private static ArrayList<AccountCameraInfo> cameraListDisplay = new ArrayList<AccountCameraInfo>();

	private static boolean isProgress = false;
	static int requestSeq = 0;
	static int requestSeqConnect = 0;
	static int requestSeqConnectLast = 0;

	dbHelper SQLHelper;
	SQLiteDatabase db;

	private final String SNAP_DIR_PATH = "account_wiseye_/snap";

	final int MY_COUNT_CAMERA_CHECK = 70;

	final int MY_MESSAGE_GET_CAMERA_LIST_RESULT = 2000;
	final int MY_MESSAGE_REMOVE_SHARE_CAMERA_RESULT = 2001;
	final int MY_MESSAGE_CONNECT_SERVER_RESULT = 2002;
	final int MY_MESSAGE_LOGIN_SERVER_RESULT = 2003;
	final int MY_MESSAGE_DELETE_CAMERA_RESULT = 2004;
	final int MY_MESSAGE_GET_NVT_LIST_RESULT = 2005;
	final int MY_MESSAGE_GET_RELAY_KEY_RESULT = 2006;
	final int MY_MESSAGE_REGISTER_ALARM_RESULT = 2007;
	final int MY_MESSAGE_UNREGISTER_ALARM_RESULT = 2008;
	final int MY_MESSAGE_LOGOUT_RESULT = 2009;
	final int MY_MESSAGE_GET_GROUP_LIST_RESULT = 2014;
	final int MY_MESSAGE_ADD_GROUP_RESULT = 2015;
	final int MY_MESSAGE_GET_GROUP_LIST_RESULT2 = 2016;
	final int MY_MESSAGE_DEL_GROUP_RESULT = 2017;
	final int MY_MESSAGE_GET_CAMERA_LIST_TO_GROUP_RESULT = 2018;
	final int MY_MESSAGE_MODIFY_CAMERA_GROUP_RESULT = 2019;

	final int MY_MESSAGE_CHECK_CAMERA = 2020;
	final int MY_MESSAGE_CHECK_CAMERA2 = 2021;
	final int MY_MESSAGE_CHECK_CAMERA3 = 2022;
	final int MY_MESSAGE_CHECKING_CAMERA = 2023;

	final int MY_MESSAGE_GET_ACCESSORY_LIST = 2099;

	final int MY_MESSAGE_SET_CONFIG = 3001;
	final int MY_MESSAGE_SET_CONFIG_ONE_ENABLE = 3002;
	final int MY_MESSAGE_SET_CONFIG_ONE_DISABLE = 3003;
	final int MY_MESSAGE_GET_MODULE_LIST = 5467;

	final int MY_MESSAGE_SESSION_RELOGIN_RESULT = 98765;
	final int MY_MESSAGE_CHECK_NVS = 12345;
	
	final int MY_MESSAGE_GET_CLOUD_STORAGE_LIST_RESULT = 2010;
	final int MY_MESSAGE_CANCEL_CLOUD_STORAGE_RESULT = 2011;

	final int MY_MESSAGE_DISPLAY_CAMERA_LIST = 2012;
	final int MY_MESSAGE_DISPLAY_CAMERA_LIST_X = 2013;
	final int MY_MESSAGE_GET_CAMERA_ABILITY = 35935;

	final int MY_REQUEST_CODE_ADD_CAMERA = 0;
	final int MY_REQUEST_CODE_CONNECT_CAMERA = 1;
	final int MY_REQUEST_CODE_CAMERA_INFO = 2;
	final int MY_REQUEST_CODE_USER_INFO = 3;
	final int MY_REQUEST_CODE_CLOUD_DATA = 4;
	final int MY_REQUEST_CODE_CLOUD_STORAGE = 5;

	String password = "";
	Functions functions = new Functions();

	int connectNVSCount = 0;
	String cameraShowAdvance = "";
	int cameraModuleAbility = 0;
	int cameraPTZAbility = 0;

	GroupGridAdapter groupGridAdapter = null;
	private long defaultGroupID = -1;
	private long selectGroupID = -1;
	private long deleteGroupID = -1;
	ArrayList<String> arrayListNewGroupName = null;
	int isModify = 0;
	ArrayList<AccountCameraInfo> cameraListToGroup = new ArrayList<AccountCameraInfo>();
	private String[] cameraTmpName = null;
	ArrayList<DevGroup> groupListAll = new ArrayList<DevGroup>();;
	private String[] groupListName = null;

	private ProgressDialog progressDialog = null;

	public AccountCameraInfo cameraConnecting = null;

	private Object mutexCameraList = new Object();

	private final Handler handlerNVS = new Handler() {

		public void handleMessage(Message msg) {

			Log.e("myuflowa", "handlerNVS: " + msg.what + " " + msg.arg1 + " "
					+ mNVSConnection + " " + mNVSConnectionConnecting);

			Log.e("myu", "accountcameralist2 handleMessage isFinishing"
					+ isFinishing());
			if (!isFinishing()) {
				Log.e("myuflowseq", "requestSeqConnect requestSeqConnectLast "
						+ requestSeqConnect + " " + requestSeqConnectLast);
				if (requestSeqConnect != requestSeqConnectLast)
					return;
				{
					switch (msg.what) {

					case 12345:
						requestSeq++;
						requestSeqConnect = requestSeq;
						requestSeqConnectLast = requestSeqConnect;
						connectNVSCount = 0;
						Thread workThread = new Thread(new Runnable() {
							public void run() {
								mNVSConnection = null;
								Log.e("myu", "mNVSConnection = null");
								try {
									isConnected = false;
									mNVSConnection = new NVSConnection();

									mNVSConnectionConnecting = mNVSConnection;
									mNVSConnection
											.AddMessageHandle(handlerNVS);

								} catch (Exception e) {
									e.printStackTrace();
								}
								Log.e("myuflowa",
										"Start Connect Camera " + mNVSConnection);
								if (mNVSConnection != null) {
									Message msg = new Message();
									requestSeq++;
									msg.arg2 = requestSeq;

									int retValue = ConnectServer(cameraConnecting.nvsAddress);
									msg.what = MY_MESSAGE_CONNECT_SERVER_RESULT;
									msg.arg1 = retValue;
									handler.sendMessage(msg);
								} else {
									Message msg = new Message();
									requestSeq++;
									msg.arg2 = requestSeq;
									msg.what = MY_MESSAGE_CONNECT_SERVER_RESULT;
									msg.arg1 = -999;
									handler.sendMessage(msg);
								}
							}
						});
						workThread.start();

						break;
					case 100: {
						if (mNVSConnection == mNVSConnectionConnecting
								&& !isConnected) {
							if (msg.arg1 == 0) {
								Thread workThread1 = new Thread(new Runnable() {
									public void run() {

										if (cameraConnecting.isPasswordChanged != null) {
											Message msg = new Message();
											requestSeq++;
											msg.arg2 = requestSeq;
											int retValue = LoginServer(
													cameraConnecting.sn,
													"admin",
													cameraConnecting.isPasswordChanged);
											msg.what = MY_MESSAGE_LOGIN_SERVER_RESULT;
											msg.arg1 = retValue;
											handler.sendMessage(msg);
										} else {
											if (cameraConnecting.type == 0) {
												Message msg = new Message();
												requestSeq++;
												msg.arg2 = requestSeq;
												int retValue = LoginServer(
														cameraConnecting.sn,
														"admin",
														cameraConnecting.adminPassword);
												msg.what = MY_MESSAGE_LOGIN_SERVER_RESULT;
												msg.arg1 = retValue;
												handler.sendMessage(msg);
											} else {
												Message msg = new Message();
												requestSeq++;
												msg.arg2 = requestSeq;
												int retValue = LoginServer(
														cameraConnecting.sn,
														account, password);
												msg.what = MY_MESSAGE_LOGIN_SERVER_RESULT;
												msg.arg1 = retValue;
												handler.sendMessage(msg);
											}
										}
									}
								});
								workThread1.start();
							} else {
								removeMessages(MY_MESSAGE_CHECK_NVS);
								isProgress = false;
								setUIToWait(false);

								Dialog dialogView = new Dialog(
										AccountCameraListActivity.this,
										android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
								dialogView.requestWindowFeature(1);
								dialogView
										.setContentView(R.layout.account_dialog);
								dialogView.setCancelable(false);

								TextView textView = (TextView) dialogView
										.findViewById(R.id.textView2);
								Button buttonCancel = (Button) dialogView
										.findViewById(R.id.button1);

								buttonCancel
										.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
												dialogView.dismiss();
											}
										});

								textView.setText(getString(R.string.account_connect_server_error));

								dialogView.show();

							}
						} else {
							Log.e("myu", "mNVSConnection mNVSConnectionConnecting "
									+ mNVSConnection + " "
									+ mNVSConnectionConnecting);
						}
					}
						break;
					case 102: {
						if (mNVSConnection == mNVSConnectionConnecting
								&& !isConnected) {

							Log.e("myuflow", "reomve MY_MESSAGE_CHECK_NVS");
							removeMessages(MY_MESSAGE_CHECK_NVS);
							if (msg.arg1 == 0) {
								if (cameraConnecting.isPasswordChanged != null) {

									Thread workThreadChangePassword = new Thread(
											new Runnable() {
												public void run() {

													ValtaBexApplication.CheckmUserSysClient(
															account,
															password,
															getApplicationContext());
													ValtaBexApplication.mUserSysClient
															.RequestModifyDevPass(
																	cameraConnecting.id,
																	cameraConnecting.isPasswordChanged);

													cameraConnecting.adminPassword = cameraConnecting.isPasswordChanged;
													cameraConnecting.isPasswordChanged = null;

												}
											});
									workThreadChangePassword.start();

								}

								Thread workThreadX = new Thread(new Runnable() {
									public void run() {

										Message msg = new Message();
										requestSeq++;
										msg.arg2 = requestSeq;
										int retValue = GetNVTList();
										msg.what = MY_MESSAGE_GET_NVT_LIST_RESULT;
										msg.arg1 = retValue;
										handler.sendMessage(msg);

									}
								});
								workThreadX.start();

							} else {
								cameraConnecting.isPasswordChanged = null;
								isProgress = false;
								setUIToWait(false);

								if (msg.arg1 == -8) {
									final EditText input = new EditText(
											AccountCameraListActivity.this);
									input.setInputType(0x00000081);
									input.setTransformationMethod(PasswordTransformationMethod
											.getInstance());

									AlertDialog.Builder adb = new AlertDialog.Builder(
											AccountCameraListActivity.this);
									adb.setTitle("");
									adb.setMessage("\u6444\u50cf\u673a\u5bc6\u7801\u9519\u8bef\n\u8f93\u5165\u5bc6\u7801");
									adb.setPositiveButton(
											getString(R.string.confirm),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {

													cameraConnecting.isPasswordChanged = input
															.getText()
															.toString();
													isProgress = true;
													setUIToWait(true);

													Thread workThread = new Thread(
															new Runnable() {
																public void run() {
																	mNVSConnection = null;
																	Log.e("myu",
																			"mNVSConnection = null 1");
																	try {
																		isConnected = false;

																		mNVSConnection = new NVSConnection();

																		mNVSConnectionConnecting = mNVSConnection;
																		mNVSConnection
																				.AddMessageHandle(handlerNVS);
																	} catch (Exception e) {
																		e.printStackTrace();
																	}
																	Log.e(
																			"myuflowa",
																			"Start Connect Camera "
																					+ mNVSConnection);
																	if (mNVSConnection != null) {
																		Message msg = new Message();
																		requestSeq++;
																		msg.arg2 = requestSeq;

																		int retValue = ConnectServer(cameraConnecting.nvsAddress);
																		msg.what = MY_MESSAGE_CONNECT_SERVER_RESULT;
																		msg.arg1 = retValue;

																		handler.sendMessage(msg);
																	} else {
																		Message msg = new Message();
																		requestSeq++;
																		msg.arg2 = requestSeq;
																		msg.what = MY_MESSAGE_CONNECT_SERVER_RESULT;
																		msg.arg1 = -999;

																		handler.sendMessage(msg);
																	}
																}
															});
													workThread.start();

												}
											});
									adb.setNegativeButton(
											getString(R.string.cancel), null);
									adb.setView(input);
									adb.show();
								} else {

									Dialog dialogView = new Dialog(
											AccountCameraListActivity.this,
											android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
									dialogView.requestWindowFeature(1);
									dialogView
											.setContentView(R.layout.account_dialog);
									dialogView.setCancelable(false);

									TextView textView = (TextView) dialogView
											.findViewById(R.id.textView2);
									Button buttonCancel = (Button) dialogView
											.findViewById(R.id.button1);

									buttonCancel
											.setOnClickListener(new OnClickListener() {
												public void onClick(View v) {
													dialogView.dismiss();
												}
											});

									textView.setText(getString(R.string.account_login_server_error));

									dialogView.show();
								}
							}
						} else {
							Log.e("myu", "mNVSConnection mNVSConnectionConnecting "
									+ mNVSConnection + " "
									+ mNVSConnectionConnecting);
						}
					}
						break;
					case 104: {
						if (mNVSConnection == mNVSConnectionConnecting
								&& !isConnected) {
							Thread workThread2 = new Thread(new Runnable() {
								public void run() {

									Message msg = new Message();
									requestSeq++;
									msg.arg2 = requestSeq;
									int retValue = GetRelayKey(cameraConnecting.id);
									msg.what = MY_MESSAGE_GET_RELAY_KEY_RESULT;
									msg.arg1 = retValue;
									handler.sendMessage(msg);

								}
							});
							workThread2.start();
						} else {
							Log.e("myu", "mNVSConnection mNVSConnectionConnecting "
									+ mNVSConnection + " "
									+ mNVSConnectionConnecting);
						}
					}
						break;
					case 115: {
						if (mNVSConnection == mNVSConnectionConnecting
								&& !isConnected) {
							byte[] buf = (byte[]) msg.obj;
							RelayUserKey mRelayUserKey = new RelayUserKey();
							mRelayUserKey.Parse(buf);

							if (mRelayUserKey.ErrorCode == 0) {
								isConnected = true;
								Intent internetIntent = new Intent(
										AccountCameraListActivity.this,
										VideoForMap.class);
								Bundle internetBundle = new Bundle();
								internetBundle.putString("mapFlag", "1");
								internetBundle.putParcelable("mRelayUserKey",
										mRelayUserKey);
								internetBundle.putInt(
										"NVTid",
										Integer.valueOf(cameraConnecting.id));
								internetBundle.putString("account", "admin");
								internetBundle.putString("myNVSIP",
										cameraConnecting.nvsAddress);

								try {
									internetBundle.putString("cameraID",
											cameraConnecting.id);

									internetBundle.putString(
											"ExternalIp",
											""
													+ AccountCameraListActivity
															.IntToIP(nvtConnecting.ExternalIp));
									internetBundle.putString(
											"LocalIp",
											""
													+ AccountCameraListActivity
															.IntToIP(nvtConnecting.LocalIp));
								} catch (IndexOutOfBoundsException e) {
									Log.i("", "Ray:cameraID!!!");
								}
								internetBundle.putString("account", "admin");
								internetBundle.putString("isShare",
										cameraConnecting.sharingUser);
								internetBundle.putString("groupID",
										cameraConnecting.sn);

								Log.i("", "Lee-----passwd---");
								internetBundle.putString("password",
										cameraConnecting.adminPassword);
								internetIntent.putExtras(internetBundle);
								startActivityForResult(internetIntent,
										MY_REQUEST_CODE_CONNECT_CAMERA);
								isProgress = false;
								setUIToWait(false);
							} else {
								isProgress = false;
								setUIToWait(false);

								Dialog dialogView = new Dialog(
										AccountCameraListActivity.this,
										android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
								dialogView.requestWindowFeature(1);
								dialogView
										.setContentView(R.layout.account_dialog);
								dialogView.setCancelable(false);

								TextView textView = (TextView) dialogView
										.findViewById(R.id.textView2);
								Button buttonCancel = (Button) dialogView
										.findViewById(R.id.button1);

								buttonCancel
										.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
												dialogView.dismiss();
											}
										});
								textView.setText(getString(R.string.account_relay_key_error));
								dialogView.show();
							}
						} else {
							Log.e("myu", "mNVSConnection mNVSConnectionConnecting "
									+ mNVSConnection + " "
									+ mNVSConnectionConnecting);
						}
					}
						break;
					}

				}
			}
		}
	};

	private final Handler handler = new Handler() {

		public void handleMessage(final Message msg) {

			Log.e("myu", "handleMessage " + msg.what + " " + msg.arg2 + " "
					+ requestSeq);
			Log.e("myu", "accountcameralist handleMessage isFinishing"
					+ isFinishing());
			if (isFinishing()) {

			} else {

				switch (msg.what) {

				case MY_MESSAGE_DISPLAY_CAMERA_LIST: {
					Log.e("myu", "MY_MESSAGE_DISPLAY_CAMERA_LIST");
					DisplayCameraList();
				}
					break;
				case MY_MESSAGE_DISPLAY_CAMERA_LIST_X: {
					isProgress = false;
					setUIToWait(false);
					Log.e("myu", "MY_MESSAGE_DISPLAY_CAMERA_LIST_X");
					DisplayCameraList();
				}
					break;
				case MY_MESSAGE_CHECK_CAMERA: {

					final AccountCameraChecking tmpCamChecking = (AccountCameraChecking) msg.obj;
					Log.e("myu", "tmpCamChecking " + tmpCamChecking.id);
					new Thread(new Runnable() {
						public void run() {
							Message msg = new Message();
							int retValue = CheckCameraOnline(
									tmpCamChecking.id, tmpCamChecking.isAgain);
							msg.what = MY_MESSAGE_CHECK_CAMERA3;
							msg.arg1 = retValue;
							msg.obj = tmpCamChecking;
							handler.sendMessage(msg);

						}
					}).start();

				}

					break;
				case MY_MESSAGE_CHECK_CAMERA3: {

					final AccountCameraChecking tmpCamChecking2 = (AccountCameraChecking) msg.obj;
					Log.e("myu", "tmpCamChecking2 " + tmpCamChecking2.id);
					int isOK = 0;

					for (int i = 0; i < listCameraChecking.size(); i++) {

						if (listCameraChecking.get(i).id
								.equals(tmpCamChecking2.id)) {
							final String cameraIDAddAgain = listCameraChecking
									.get(i).id;
							listCameraChecking.remove(i);
							if (msg.arg1 == 0) {
								isOK = 1;
								break;
							} else {

								adapter.notifyDataSetChanged();

								final Dialog dialogView = new Dialog(
										AccountCameraListActivity.this,
										android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
								dialogView.requestWindowFeature(1);
								dialogView
										.setContentView(R.layout.account_dialog_yes_no);
								dialogView.setCancelable(false);

								TextView textView = (TextView) dialogView
										.findViewById(R.id.textView2);
								Button buttonCancel = (Button) dialogView
										.findViewById(R.id.button1);
								Button buttonConfirm = (Button) dialogView
										.findViewById(R.id.button2);

								buttonCancel
										.setText(getString(R.string.my_keep_waiting));
								buttonConfirm
										.setText(getString(R.string.my_add_again));

								buttonCancel
										.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
												dialogView.dismiss();

												AccountCameraChecking tmpCamChecking = new AccountCameraChecking();
												tmpCamChecking.id = cameraIDAddAgain;
												tmpCamChecking.statusChecking = 0;
												tmpCamChecking.countChecking = MY_COUNT_CAMERA_CHECK;
												tmpCamChecking.isAgain = 1;
												listCameraChecking
														.add(tmpCamChecking);

												for (int i = 0; i < listShowAdvance
														.size(); i++) {
													if (listShowAdvance.get(i)
															.equals(cameraIDAddAgain)) {
														listShowAdvance
																.remove(i);
													}
												}

												StartRefreshList();

											}
										});

								buttonConfirm
										.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
												dialogView.dismiss();

												OnClickAddCamera(null);

											}
										});

								textView.setText(getString(R.string.account_check_camera_error));
								dialogView.show();
							}
							break;
						}
					}

					if (isOK == 1) {
						StartRefreshList();
					}

				}

					break;
				case MY_MESSAGE_CHECKING_CAMERA: {

					for (int i = 0; i < listCameraChecking.size(); i++) {
						int tmpCount = listCameraChecking.get(i).countChecking;
						tmpCount--;
						if (tmpCount < 0)
							tmpCount = MY_COUNT_CAMERA_CHECK;
						listCameraChecking.get(i).countChecking = tmpCount;

					}

					if (listCameraChecking.size() > 0) {

						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}

						handler.sendEmptyMessageDelayed(
								MY_MESSAGE_CHECKING_CAMERA, 1200);
					}
				}

					break;

				}

				if (msg.arg2 == requestSeq) {

					if (msg.arg1 == -114) {// session id expired

						isProgress = false;
						setUIToWait(false);

						final Dialog dialogView = new Dialog(
								AccountCameraListActivity.this,
								android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						dialogView.requestWindowFeature(1);
						dialogView.setContentView(R.layout.account_dialog_yes_no);
						dialogView.setCancelable(false);

						TextView textView = (TextView) dialogView
								.findViewById(R.id.textView2);
						Button buttonCancel = (Button) dialogView
								.findViewById(R.id.button1);
						Button buttonConfirm = (Button) dialogView
								.findViewById(R.id.button2);

						buttonCancel.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								dialogView.dismiss();
							}
						});
						buttonConfirm
								.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										dialogView.dismiss();

										isProgress = true;
										setUIToWait(true);

										Thread workThread = new Thread(
												new Runnable() {
													public void run() {
														Message msg = new Message();
														requestSeq++;
														msg.arg2 = requestSeq;
														msg.what = MY_MESSAGE_SESSION_RELOGIN_RESULT;

														try {
															ValtaBexApplication.mUserSysClient = new UserSysClient(
																	SystemParameterUtil
																			.getAccountServerAddress(getApplicationContext()),
																	SystemParameterUtil
																			.getAccountServerAddress2(getApplicationContext()),
																	null, null);
														} catch (Exception e) {
															e.printStackTrace();
														}

														LoginResult tmpLogin = ValtaBexApplication.mUserSysClient
																.RequestUserLogin2(
																		account,
																		password,
																		ValtaBexApplication
																				.getLocaldeviceId(AccountCameraListActivity.this));
														msg.arg1 = tmpLogin
																.getResult();

														handler.sendMessage(msg);

													}
												});
										workThread.start();
									}
								});

						textView.setText(getString(R.string.account_session_relogin));

						dialogView.show();
					} else {

						Log.e("myuflowa", "handleMessage" + msg.what + " "
								+ msg.arg1 + " " + mNVSConnection + " "
								+ mNVSConnectionConnecting);
						switch (msg.what) {

						case MY_MESSAGE_GET_MODULE_LIST: {

							isProgress = false;
							setUIToWait(false);

							LinearLayout LinearLayout01 = (LinearLayout) findViewById(R.id.LinearLayout01);
							LinearLayout01.setVisibility(View.GONE);
							if (msg.arg1 == 0) {

								ArrayList<RFModuleCustomInfo> list = (ArrayList<RFModuleCustomInfo>) msg.obj;

								// update the module list of the camera shown in advance mode
								if (list != null && cameraListDisplay.size() > 0) {
									for (int i = 0; i < cameraListDisplay
											.size(); i++) {
										if (cameraShowAdvance
												.equals(cameraListDisplay
														.get(i).id)) {
											cameraListDisplay.get(i).moduleList
													.clear();
											cameraListDisplay.get(i).moduleList
													.addAll(list);
											break;
										}

									}
								}

								Log.e("myu",
										"moduleListDisplay.size(), list.size() "
												+ moduleListDisplay.size() + " "
												+ list.size());

								if (moduleListDisplay.size() <= 0
										&& (list.size() <= 0)) {

								} else {
									LinearLayout01
											.setVisibility(LinearLayout.VISIBLE);

									if (list != null) {
										for (int i = 0; i < list.size(); i++) {
											int isExist = 0;
											for (int i2 = 0; i2 < moduleListDisplay
													.size(); i2++) {
												if (moduleListDisplay.get(i2).customInfo
														.getID() == list
														.get(i).getID()) {
													isExist = 1;
													break;

												}
											}
											if (isExist == 0) {
												MY_MODULE tmpModule = new MY_MODULE();
												tmpModule.customInfo = list
														.get(i);
												moduleListDisplay
														.add(tmpModule);

											}
										}

										for (int i = 0; i < moduleListDisplay
												.size(); i++) {
											int isExist = 0;
											for (int i2 = 0; i2 < list.size(); i2++) {
												if (moduleListDisplay.get(i).customInfo
														.getID() == list
														.get(i2).getID()) {
													isExist = 1;
													break;

												}
											}
											if (isExist == 0) {
												moduleListDisplay.remove(i);
												i--;
											}
										}
									}

									for (int i = 0; i < moduleListDisplay
											.size(); i++) {
										for (int i2 = 0; i2 < listRFModule
												.size(); i2++) {
											if (moduleListDisplay
													.get(i).customInfo.getID() == listRFModule
													.get(i2).getID()) {
												moduleListDisplay.get(i).info = listRFModule
														.get(i2);
												break;
											}
										}
									}

									Log.e("myu",
											"adapterAccessory change "
													+ adapterAccessory + " "
													+ moduleListDisplay.size());

									adapterAccessory.notifyDataSetChanged();
									adapter.notifyDataSetChanged();

								}
							} else if (msg.arg1 != -1115) {

								Dialog dialogView = new Dialog(
										AccountCameraListActivity.this,
										android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
								dialogView.requestWindowFeature(1);
								dialogView
										.setContentView(R.layout.account_dialog);
								dialogView.setCancelable(false);

								TextView textView = (TextView) dialogView
										.findViewById(R.id.textView2);
								Button buttonCancel = (Button) dialogView
										.findViewById(R.id.button1);

								buttonCancel
										.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
												dialogView.dismiss();
											}
										});
								textView.setText(""
										+ com.ralnoria.cam_ctrl.ERROR_CODE.CodeMessage(msg.arg1));
								dialogView.show();

							}
						}
							break;
						case MY_MESSAGE_SET_CONFIG_ONE_ENABLE: {

							isProgress = false;
							setUIToWait(false);

							if (msg.arg1 == 0) {

								long id = (Long) msg.obj;

								for (int i = 0; i < moduleListDisplay.size(); i++) {
									if (moduleListDisplay.get(i).info.getID() == id) {
										moduleListDisplay.get(i).info
												.setEnable(1);
										break;
									}
								}

								adapterAccessory.notifyDataSetChanged();
								adapter.notifyDataSetChanged();

							} else {

								Dialog dialogView = new Dialog(
										AccountCameraListActivity.this,
										android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
								dialogView.requestWindowFeature(1);
								dialogView
										.setContentView(R.layout.account_dialog);
								dialogView.setCancelable(false);

								TextView textView = (TextView) dialogView
										.findViewById(R.id.textView2);
								Button buttonCancel = (Button) dialogView
										.findViewById(R.id.button1);

								buttonCancel
										.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
												dialogView.dismiss();
											}
										});
								textView.setText(""
										+ com.ralnoria.cam_ctrl.ERROR_CODE.CodeMessage(msg.arg1));
								dialogView.show();

							}
						}
							break;
						case MY_MESSAGE_SET_CONFIG_ONE_DISABLE: {

							isProgress = false;
							setUIToWait(false);

							if (msg.arg1 == 0) {

								long id = (Long) msg.obj;

								for (int i = 0; i < moduleListDisplay.size(); i++) {
									if (moduleListDisplay.get(i).info.getID() == id) {
										moduleListDisplay.get(i).info
												.setEnable(0);
									}
								}

								adapterAccessory.notifyDataSetChanged();
								adapter.notifyDataSetChanged();

							} else {

								Dialog dialogView = new Dialog(
										AccountCameraListActivity.this,
										android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
								dialogView.requestWindowFeature(1);
								dialogView
										.setContentView(R.layout.account_dialog);
								dialogView.setCancelable(false);

								TextView textView = (TextView) dialogView
										.findViewById(R.id.textView2);
								Button buttonCancel = (Button) dialogView
										.findViewById(R.id.button1);

								buttonCancel
										.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
												dialogView.dismiss();
											}
										});
								textView.setText(""
										+ com.ralnoria.cam_ctrl.ERROR_CODE.CodeMessage(msg.arg1));
								dialogView.show();

							}
						}
							break;
						case MY_MESSAGE_SET_CONFIG: {

							isProgress = false;
							setUIToWait(false);

							if (msg.arg1 == 0) {

								GetAccessoryList();

							} else {

								Dialog dialogView = new Dialog(
										AccountCameraListActivity.this,
										android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
								dialogView.requestWindowFeature(1);
								dialogView
										.setContentView(R.layout.account_dialog);
								dialogView.setCancelable(false);

								TextView textView = (TextView) dialogView
										.findViewById(R.id.textView2);
								Button buttonCancel = (Button) dialogView
										.findViewById(R.id.button1);

								buttonCancel
										.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
												dialogView.dismiss();
											}
										});
								textView.setText(""
										+ com.ralnoria.cam_ctrl.ERROR_CODE.CodeMessage(msg.arg1));
								dialogView.show();

							}
						}
							break;
						case MY_MESSAGE_GET_ACCESSORY_LIST: {

							isProgress = false;
							setUIToWait(false);

							LinearLayout LinearLayout01 = (LinearLayout) findViewById(R.id.LinearLayout01);
							LinearLayout01.setVisibility(View.GONE);

							if (msg.arg1 == 0) {

								ArrayList<RFModuleCustomInfo> list = (ArrayList<RFModuleCustomInfo>) msg.obj;

								if (list.size() > 0) {

									LinearLayout01
											.setVisibility(LinearLayout.VISIBLE);
									moduleListDisplay.clear();

									for (int i = 0; i < list.size(); i++) {

										MY_MODULE tmpModule = new MY_MODULE();
										tmpModule.customInfo = list.get(i);
										tmpModule.info = null;
										for (int j = 0; j < listRFModule.size(); j++) {
											if (tmpModule.customInfo.getID() == listRFModule
													.get(j).getID()) {

												tmpModule.info = listRFModule
														.get(j);
											}
										}
										moduleListDisplay.add(tmpModule);

									}

									Log.e("myu",
											"adapterAccessory change "
													+ adapterAccessory + " "
													+ moduleListDisplay.size());

									adapterAccessory.notifyDataSetChanged();
									adapter.notifyDataSetChanged();

								}
							} else {

								Dialog dialogView = new Dialog(
										AccountCameraListActivity.this,
										android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
								dialogView.requestWindowFeature(1);
								dialogView
										.setContentView(R.layout.account_dialog);
								dialogView.setCancelable(false);

								TextView textView = (TextView) dialogView
										.findViewById(R.id.textView2);
								Button buttonCancel = (Button) dialogView
										.findViewById(R.id.button1);

								buttonCancel
										.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
												dialogView.dismiss();
											}
										});
								textView.setText(""
										+ com.ralnoria.cam_ctrl.ERROR_CODE
												.CodeMessage(msg.arg1));
								dialogView.show();

							}

						}
							break;
						case MY_MESSAGE_GET_CAMERA_ABILITY: {
							Log.e("myu", "MY_MESSAGE_GET_CAMERA_ABILITY    "
									+ msg.arg1 + " " + msg.obj);
							isProgress = false;
							setUIToWait(false);

							if (msg.arg1 == 0
									|| msg.arg1 == -1121) {

								listShowAdvance.clear();
								listShowAdvance.add(cameraShowAdvance);

								Log.e("myu", "send MY_MESSAGE_DISPLAY_CAMERA_LIST");
								Message msg2 = new Message();
								msg2.what = MY_MESSAGE_DISPLAY_CAMERA_LIST;
								handler.sendMessage(msg2);
								if (cameraModuleAbility == 1) {
									GetAccessoryList();
								}

							} else {

								Dialog dialogView = new Dialog(
										AccountCameraListActivity.this,
										android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
								dialogView.requestWindowFeature(1);
								dialogView
										.setContentView(R.layout.account_dialog);
								dialogView.setCancelable(false);

								TextView textView = (TextView) dialogView
										.findViewById(R.id.textView2);
								Button buttonCancel = (Button) dialogView
										.findViewById(R.id.button1);

								buttonCancel
										.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
												dialogView.dismiss();
											}
										});
								textView.setText(""
										+ com.ralnoria.cam_ctrl.ERROR_CODE
												.CodeMessage(msg.arg1));
								dialogView.show();

							}

						}
							break;

						case MY_MESSAGE_SESSION_RELOGIN_RESULT: {
							isProgress = false;
							setUIToWait(false);
							if (msg.arg1 == 0) {
								Log.e("myu", "MY_MESSAGE_SESSION_RELOGIN_RESULT ok");
							} else {
								Dialog dialogView = new Dialog(
										AccountCameraListActivity.this,
										android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
								dialogView.requestWindowFeature(1);
								dialogView
										.setContentView(R.layout.account_dialog);
								dialogView.setCancelable(false);

								TextView textView = (TextView) dialogView
										.findViewById(R.id.textView2);
								Button buttonCancel = (Button) dialogView
										.findViewById(R.id.button1);

								buttonCancel
										.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
												dialogView.dismiss();
											}
										});

								textView.setText(""
										+ ERROR_CODE.CodeMessage(msg.arg1));
								dialogView.show();
							}

						}
							break;
						case MY_MESSAGE_GET_CAMERA_LIST_RESULT: {

							if (msg.arg1 == 0) {
								final ArrayList<AccountCameraInfo> cameraList = (ArrayList<AccountCameraInfo>) msg.obj;
								Log.e("myu", "cameraList2: " + cameraList);
								
								listShowAdvance.clear();

								LinearLayout LinearLayout01 = (LinearLayout) findViewById(R.id.LinearLayout01);
								LinearLayout01.setVisibility(View.GONE);

								cameraListAll.clear();
								cameraListAll.addAll(cameraList);

								if (cameraListAll.size() > 0) {
									findViewById(R.id.button11).setVisibility(
											View.INVISIBLE);
								} else {
									findViewById(R.id.button11).setVisibility(
											View.VISIBLE);
								}
								synchronized (mutexCameraList) {
									cameraListDisplay.clear();
								}

								cameraListDisplay.addAll(cameraListAll);

								adapter = new AccountCameraListItemAdapter(
										AccountCameraListActivity.this,
										R.layout.account_camera_listitem,
										cameraListDisplay);
								ListView listView = (ListView) findViewById(R.id.listView1);
								listView.setAdapter(adapter);

								for (int i = 0; i < cameraListAll.size(); i++) {
									final int tmpI = i;
									final String camID = cameraListAll.get(i).id;

									SQLHelper
											.WriteAccountCameraName(
													db,
													camID,
													cameraListAll.get(i).name);

									new Thread(new Runnable() {
										public void run() {
											try {

												ArrayList<AlarmRegisterContext> l = new ArrayList<AlarmRegisterContext>();
												ValtaBexApplication
														.CheckmUserSysClient(
																account,
																password,
																getApplicationContext());
												ValtaBexApplication.mUserSysClient
														.RequestQueryAlarmRegister(
																camID,
																getLocaldeviceId(getApplicationContext()),
																1, l);

												Log.e("myu",
														"RequestQueryAlarmRegister devid"
																+ camID
																+ " "
																+ l.size());
												if (l.size() > 0) {
													if (cameraListAll
															.get(tmpI).id
															.compareTo(camID) == 0) {
														cameraListAll
																.get(tmpI).alarmRegistered = l
																.get(0)
																.getAlarmRegisterID();
													}
												} else {
													if (cameraListAll
															.get(tmpI).id
															.compareTo(camID) == 0) {
														cameraListAll
																.get(tmpI).alarmRegistered = -1;
													}
												}

												ValtaBexApplication
														.CheckmCamCtrlClient(
																account,
																password,
																getApplicationContext());
												DeviceAbilityResult tmpResult = ValtaBexApplication.mCamCtrlClient
														.RequestDeviceAbility(camID);
												// log in again and retry while the session is not valid
												while(tmpResult.getResult() == -1113 || tmpResult.getResult() == -1114 || tmpResult.getResult() == -1117){
													
													if(tmpResult.getResult() == -1117){
														tmpResult.setResult(0);
													}
													else{
														int xx = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password);
														
														tmpResult.setResult(xx);
													}
													if(tmpResult.getResult() == 0){
														tmpResult = ValtaBexApplication.mCamCtrlClient
																.RequestDeviceAbility(camID);
														
													}
													
												}
												Log.e("myu",
														"RequestDeviceAbility "
																+ camID
																+ " "
																+ tmpResult
																		.getResult()
																+ " "
																+ tmpResult
																		.getModuleFlag());
												if ((tmpResult.getResult() == 0 || tmpResult
														.getResult() == -1121)
														) {
													if (cameraListAll
															.get(tmpI).id
															.compareTo(camID) == 0) {
														if (tmpResult
																.getModuleFlag() == 1) {

															ValtaBexApplication
																	.CheckmCamCtrlClient(
																			account,
																			password,
																			getApplicationContext());

															ArrayList<RFModuleCustomInfo> tmpList = new ArrayList<RFModuleCustomInfo>();
															int retGet = ValtaBexApplication.mCamCtrlClient
																	.RequestGetRFModuleCustomInfo(
																			camID,
																			null,
																			tmpList);

															while (retGet == -1113
																	|| retGet == -1114
																	|| retGet == -1117) {

																if (retGet == -1117) {
																	retGet = 0;
																} else {
																	retGet = ValtaBexApplication.mCamCtrlClient
																			.RequestLogin(
																					account,
																					password);
																}
																if (retGet == 0) {
																	retGet = ValtaBexApplication.mCamCtrlClient
																			.RequestGetRFModuleCustomInfo(
																					camID,
																					null,
																					tmpList);
																}
															}

															if (retGet == 0) {
																cameraListAll
																		.get(tmpI).moduleList
																		.clear();
																cameraListAll
																		.get(tmpI).moduleList
																		.addAll(tmpList);
															}

														}
														cameraListAll
																.get(tmpI).cameraModuleAbility = tmpResult
																.getModuleFlag();
														cameraListAll
																.get(tmpI).cameraPTZAbility = tmpResult
																.getPTZFlag();
														cameraListAll
																.get(tmpI).abilityUpatated = 1;
													}
												}

												{

													ClientAuthCtx ctx = new ClientAuthCtx();
													ctx.setCamID(cameraListAll
															.get(tmpI).id);
													ctx.setGroupID(cameraListAll
															.get(tmpI).sn);
													ctx.setUserName(account);
													ctx.setPass(password);
													Map<String, String> pcsStatus = null;
													try {
														if (SystemParameterUtil
																.getCloudServerIP(
																		getApplicationContext())
																.length() == 0) {
															UserClientServerCollection set = new UserClientServerCollection();
															int retTmp = AccountLoginActivity
																	.GetServerCollection(
																			SystemParameterUtil
																					.getNameServerAddress(getApplicationContext()),
																			set);
															if (retTmp == 0) {

																SystemParameterUtil
																		.setCloudServerIP(
																				getApplicationContext(),
																				set.getUserSysServer()
																						.getServerUrl());

															}
														}
														if (SystemParameterUtil
																.getCloudServerIP(
																		getApplicationContext())
																.length() > 0) {
															pcsStatus = pcsKeyManager
																	.CheckCameraPCSStatus(
																			"http://"
																					+ SystemParameterUtil
																							.getCloudServerIP(getApplicationContext())
																					+ ":8080/CloudAlarmCenter/GetAuthstatusAction.action",
																			ctx);
														}

													} catch (ClientProtocolException e1) {
														e1.printStackTrace();
													} catch (IOException e1) {
														e1.printStackTrace();
													} catch (JSONException e1) {
														e1.printStackTrace();
													}
													if (cameraListAll != null
															&& cameraListAll
																	.size() > 0) {

														Log.e("myu",
																"CheckCameraPCSStatus devid"
																		+ cameraListAll
																				.get(tmpI).id
																		+ " "
																		+ pcsStatus);
														if (pcsStatus != null
																&& pcsStatus
																		.get("pcs_register") != null
																&& pcsStatus
																		.get("pcs_type") != null) {
															cameraListAll
																	.get(tmpI).cloudStorageOpened = Integer
																	.parseInt(pcsStatus
																			.get("pcs_type"));
														} else {
															cameraListAll
																	.get(tmpI).cloudStorageOpened = -1;
														}
													}
												}
											} catch (Exception e) {
											}

											Log.e("myu",
													"send MY_MESSAGE_DISPLAY_CAMERA_LIST");
											Message msg = new Message();
											msg.what = MY_MESSAGE_DISPLAY_CAMERA_LIST;
											handler.sendMessage(msg);

										}
									}).start();

								}

								isProgress = false;
								setUIToWait(false);

							} else {

								isProgress = false;
								setUIToWait(false);

								Dialog dialogView = new Dialog(
										AccountCameraListActivity.this,
										android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
								dialogView.requestWindowFeature(1);
								dialogView
										.setContentView(R.layout.account_dialog);
								dialogView.setCancelable(false);

								TextView textView = (TextView) dialogView
										.findViewById(R.id.textView2);
								Button buttonCancel = (Button) dialogView
										.findViewById(R.id.button1);

								buttonCancel
										.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
												dialogView.dismiss();
											}
										});
								textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
								dialogView.show();

							}

						}
							break;
						case MY_MESSAGE_REMOVE_SHARE_CAMERA_RESULT: {
							isProgress = false;
							setUIToWait(false);
							if (msg.arg1 == 0) {
								Dialog dialogView = new Dialog(
										AccountCameraListActivity.this,
										android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
								dialogView.requestWindowFeature(1);
								dialogView
										.setContentView(R.layout.account_dialog);
								dialogView.setCancelable(false);

								TextView textView = (TextView) dialogView
										.findViewById(R.id.textView2);
								Button buttonCancel = (Button) dialogView
										.findViewById(R.id.button1);

								buttonCancel
										.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
												dialogView.dismiss();
												StartRefreshList();
											}
										});

								textView.setText(getString(R.string.account_remove_share_camera_success));
								dialogView.show();
							} else {
								Dialog dialogView = new Dialog(
										AccountCameraListActivity.this,
										android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
								dialogView.requestWindowFeature(1);
								dialogView
										.setContentView(R.layout.account_dialog);
								dialogView.setCancelable(false);

								TextView textView = (TextView) dialogView
										.findViewById(R.id.textView2);
								Button buttonCancel = (Button) dialogView
										.findViewById(R.id.button1);

								buttonCancel
										.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
												dialogView.dismiss();
											}
										});

								textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
								dialogView.show();
							}

						}
							break;
						case MY_MESSAGE_CONNECT_SERVER_RESULT: {
							if (msg.arg1 != 0) {

								if (connectNVSCount == 0) {
									Log.e("myu", "reconnect nvs");
									connectNVSCount = 1;
									isProgress = true;
									setUIToWait(true);
									new Thread(new Runnable() {
										public void run() {
											mNVSConnection = null;
											Log.e("myu", "mNVSConnection = null 2");
											try {
												isConnected = false;
												mNVSConnection = new NVSConnection();

												mNVSConnectionConnecting = mNVSConnection;
												mNVSConnection.AddMessageHandle(handlerNVS);
											} catch (Exception e) {
												e.printStackTrace();
											}
											Log.e("myuflowa",
													"Start Connect Camera "
															+ mNVSConnection);
											if (mNVSConnection != null) {
												Message msg = new Message();
												requestSeq++;
												msg.arg2 = requestSeq;

												int retValue = ConnectServer(cameraConnecting.nvsAddress);
												msg.what = MY_MESSAGE_CONNECT_SERVER_RESULT;
												msg.arg1 = retValue;
												handler.sendMessage(msg);
											} else {
												Message msg = new Message();
												requestSeq++;
												msg.arg2 = requestSeq;
												msg.what = MY_MESSAGE_CONNECT_SERVER_RESULT;
												msg.arg1 = -999;
												handler.sendMessage(msg);
											}
										}
									}).start();

								} else {

									isProgress = false;
									setUIToWait(false);

									Dialog dialogView = new Dialog(
											AccountCameraListActivity.this,
											android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
									dialogView.requestWindowFeature(1);
									dialogView
											.setContentView(R.layout.account_dialog);
									dialogView.setCancelable(false);

									TextView textView = (TextView) dialogView
											.findViewById(R.id.textView2);
									Button buttonCancel = (Button) dialogView
											.findViewById(R.id.button1);

									buttonCancel
											.setOnClickListener(new OnClickListener() {
												public void onClick(View v) {
													dialogView.dismiss();
												}
											});

									textView.setText(getString(R.string.account_connect_server_error));

									dialogView.show();
								}

							}
						}
							break;
						case MY_MESSAGE_LOGIN_SERVER_RESULT: {

							if (msg.arg1 != 0) {

								isProgress = false;
								setUIToWait(false);

								Dialog dialogView = new Dialog(
										AccountCameraListActivity.this,
										android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
								dialogView.requestWindowFeature(1);
								dialogView
										.setContentView(R.layout.account_dialog);
								dialogView.setCancelable(false);

								TextView textView = (TextView) dialogView
										.findViewById(R.id.textView2);
								Button buttonCancel = (Button) dialogView
										.findViewById(R.id.button1);

								buttonCancel
										.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
												dialogView.dismiss();
											}
										});

								textView.setText(getString(R.string.account_login_server_server));

								dialogView.show();
							}

						}
							break;
						case MY_MESSAGE_GET_RELAY_KEY_RESULT: {
							if (msg.arg1 == 0) {

							} else {

								if (msg.arg1 == -999) {
									isProgress = false;
									setUIToWait(false);

									Dialog dialogView = new Dialog(
											AccountCameraListActivity.this,
											android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
									dialogView.requestWindowFeature(1);
									dialogView
											.setContentView(R.layout.account_dialog);
									dialogView.setCancelable(false);

									TextView textView = (TextView) dialogView
											.findViewById(R.id.textView2);
									Button buttonCancel = (Button) dialogView
											.findViewById(R.id.button1);

									buttonCancel
											.setOnClickListener(new OnClickListener() {
												public void onClick(View v) {
													dialogView.dismiss();
												}
											});

									textView.setText(getString(R.string.account_camera_not_online));
									dialogView.show();

								} else {

									isProgress = false;
									setUIToWait(false);

									Dialog dialogView = new Dialog(
											AccountCameraListActivity.this,
											android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
									dialogView.requestWindowFeature(1);
									dialogView
											.setContentView(R.layout.account_dialog);
									dialogView.setCancelable(false);

									TextView textView = (TextView) dialogView
											.findViewById(R.id.textView2);
									Button buttonCancel = (Button) dialogView
											.findViewById(R.id.button1);

									buttonCancel
											.setOnClickListener(new OnClickListener() {
												public void onClick(View v) {
													dialogView.dismiss();
												}
											});

									textView.setText(getString(R.string.account_get_relay_key_error));
									dialogView.show();
								}

							}
						}
							break;
						case MY_MESSAGE_GET_GROUP_LIST_RESULT: {
							if (msg.arg1 == 0) {
								ArrayList<DevGroup> groupList = ((ArrayList<DevGroup>) msg.obj);
								
								Log.e("myu","groupList: "+ groupList);
								if (groupList.size() > 0) {
									
									
									boolean isSelectGroupID = false;
									
									long groupIDTick = SystemParameterUtil.getCameraGroupID(AccountCameraListActivity.this);
									boolean isGroupIDTickExist = false;
									
									LinearLayout layoutGroup = (LinearLayout) findViewById(R.id.layoutGroup);
									layoutGroup.removeAllViews();
									final ArrayList<Button> buttonList = new ArrayList<Button>();
									for(int i = 0 ; i < groupList.size();i++){
										if(groupList.get(i).getFlag()==1){
											defaultGroupID = groupList.get(i).getGroupID();
										}
										
										if(selectGroupID==groupList.get(i).getGroupID()){
											isSelectGroupID = true;
										}
										if(groupIDTick==groupList.get(i).getGroupID()){
											isGroupIDTickExist = true;
										}
									}
									
									if(!isGroupIDTickExist){
										groupIDTick = -1;
										SystemParameterUtil.setCameraGroupID(AccountCameraListActivity.this, groupIDTick);
									}
									
									if(!isSelectGroupID){
										if(groupIDTick!=-1){
											selectGroupID = groupIDTick;
										}
										else{
											selectGroupID = defaultGroupID;
										}
									}
									
									for(int i = 0 ; i < groupList.size();i++){
										final int iTmp = i;
										Button button = new Button(AccountCameraListActivity.this);
										
										// built-in group names are shown localized
										String groupName = groupList.get(i).getGroupName();
										String Language = getLocalLanguage();
										if(groupName.equals("@!default-group!@")){
											if(Language.equals("zh_CN")){
												groupName = "我的设备";
											}
											else{
												groupName = "Default";
											}
										}
										else if (groupName.equals("@!home!@")){
											
											if(Language.equals("zh_CN")){
												groupName = "家里";
											}
											else{
												groupName = "Home";
											}
											
										}
										else  if(groupName.equals("@!company!@")){
											
											if(Language.equals("zh_CN")){
												groupName = "公司";
											}
											else{
												groupName = "Company";
											}
											
										}
										button.setText(ValtaBexApplication.LimitString(groupName,12));
										
										
										button.setTextColor(Color.BLACK);
										button.setTag(groupList.get(i).getGroupID());
										button.setBackgroundColor(Color.TRANSPARENT);
										if(selectGroupID==-1){
											if(groupIDTick!=-1){
												if(groupList.get(i).getGroupID()==groupIDTick){
													button.setBackgroundResource(R.drawable.account_button_small_red);
													button.setTextColor(Color.WHITE);
												}
											}
											else{
												if(groupList.get(i).getGroupID()==defaultGroupID){
													button.setBackgroundResource(R.drawable.account_button_small_red);
													button.setTextColor(Color.WHITE);
												}
											}
										}
										else{
											if(groupList.get(i).getGroupID()==selectGroupID){
												button.setBackgroundResource(R.drawable.account_button_small_red);
												button.setTextColor(Color.WHITE);
											}
										}
										
										button.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
												
												selectGroupID = groupList.get(iTmp).getGroupID();
												for(int j=0;j<buttonList.size();j++){
													if(button.getTag()==buttonList.get(j).getTag()){
														buttonList.get(j).setBackgroundResource(R.drawable.account_button_small_red);
														buttonList.get(j).setTextColor(Color.WHITE);
													}
													else{
														buttonList.get(j).setBackgroundColor(Color.TRANSPARENT);
														buttonList.get(j).setTextColor(Color.BLACK);
													}
												}
												Log.e("myu","selectGroupID "+selectGroupID);

												isProgress = true;
												setUIToWait(true);
												Thread workThread = new Thread(new Runnable(){
													public void run()
													{

														Message msg = new Message();
														requestSeq++;
														msg.arg2 = requestSeq;
														
														ArrayList<AccountCameraInfo> cameraList = new ArrayList<AccountCameraInfo>();
														Log.e("myu","cameraList: "+cameraList);
														int retValue = GetCameraList(cameraList,0);
														msg.what = MY_MESSAGE_GET_CAMERA_LIST_RESULT;
														msg.arg1 = retValue;
														msg.obj = cameraList;
														handler.sendMessage(msg);

													}});
												workThread.start();
											}
										});
										
										buttonList.add(button);
										
										layoutGroup.addView(button);
									}
									Log.e("myu","defaultGroupID: "+defaultGroupID);

									new Thread(new Runnable(){
										public void run()
										{

											Message msg = new Message();
											requestSeq++;
											msg.arg2 = requestSeq;
											ArrayList<AccountCameraInfo> cameraList = new ArrayList<AccountCameraInfo>();
											Log.e("myu","cameraList: "+cameraList);
											int retValue = GetCameraList(cameraList,0);
											msg.what = MY_MESSAGE_GET_CAMERA_LIST_RESULT;
											msg.arg1 = retValue;
											msg.obj = cameraList;
											handler.sendMessage(msg);

										}}).start();

								}

							} else {

								isProgress = false;
								setUIToWait(false);

								Dialog dialogView = new Dialog(
										AccountCameraListActivity.this,
										android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
								dialogView.requestWindowFeature(1);
								dialogView
										.setContentView(R.layout.account_dialog);
								dialogView.setCancelable(false);

								TextView textView = (TextView) dialogView
										.findViewById(R.id.textView2);
								Button buttonCancel = (Button) dialogView
										.findViewById(R.id.button1);

								buttonCancel
										.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
												dialogView.dismiss();
											}
										});

								textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
								dialogView.show();
							}
						}
							break;
						case MY_MESSAGE_DEL_GROUP_RESULT: {
							if (msg.arg1 == 0) {
								
								new Thread(new Runnable(){
									public void run()
									{

										Message msg = new Message();
										requestSeq++;
										msg.arg2 = requestSeq;
										ArrayList<DevGroup> groupList = new ArrayList<DevGroup>();
										int retValue = GetGroupList(groupList);
										msg.what = MY_MESSAGE_GET_GROUP_LIST_RESULT2;
										msg.arg1 = retValue;
										msg.obj = groupList;
										handler.sendMessage(msg);
									} }).start();

							} else {

								isProgress = false;
								setUIToWait(false);

								Dialog dialogView = new Dialog(AccountCameraListActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
								dialogView.requestWindowFeature(1);
								dialogView.setContentView(R.layout.account_dialog);
								dialogView.setCancelable(false);

								TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
								Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);

								buttonCancel.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										dialogView.dismiss();
									}
								});

								textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
								dialogView.show();
							}
						}
							break;
						case MY_MESSAGE_GET_GROUP_LIST_RESULT2:
						{
							isProgress = false;
							setUIToWait(false);
							
							if (msg.arg1 == 0) {
								
								ArrayList<DevGroup> groupList = ((ArrayList<DevGroup>) msg.obj);
								
								Log.e("myu","groupList: "+ groupList);
								if (groupList.size() > 0) {
									
									arrayListNewGroupName = new ArrayList<String>();
									
									boolean isTickGroupID = false;
									for(int i = 0 ; i < groupList.size();i++){
										if(groupList.get(i).getFlag()==1){
											defaultGroupID = groupList.get(i).getGroupID();
										}
										if(SystemParameterUtil.getCameraGroupID(AccountCameraListActivity.this)==groupList.get(i).getGroupID()){
											isTickGroupID = true;
										}
									}
									
									if(!isTickGroupID){
										SystemParameterUtil.setCameraGroupID(AccountCameraListActivity.this, defaultGroupID);
									}
									
									for(int i = 0 ; i < groupList.size();i++){
										arrayListNewGroupName.add("");
									}
									deleteGroupID = -1;
								
									FrameLayout layoutGroupEdit = (FrameLayout)findViewById(R.id.layoutGroupEdit);
									layoutGroupEdit.setVisibility(View.VISIBLE);
									Button buttonModify = (Button) layoutGroupEdit.findViewById(R.id.button13);
									buttonModify.setText(R.string.my_modify);
									Button buttonAdd = (Button) layoutGroupEdit.findViewById(R.id.button14);
									TextView textLongPress = (TextView) layoutGroupEdit.findViewById(R.id.textView7);
									buttonAdd.setVisibility(View.VISIBLE);
									textLongPress.setVisibility(View.VISIBLE);
									isModify = 0;
									
									GridView gridView = (GridView) findViewById(R.id.gridView1);
									groupGridAdapter =new GroupGridAdapter(AccountCameraListActivity.this, groupList);
									gridView.setAdapter(groupGridAdapter);
									
								}

							} else {

								Dialog dialogView = new Dialog(AccountCameraListActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
								dialogView.requestWindowFeature(1);
								dialogView.setContentView(R.layout.account_dialog);
								dialogView.setCancelable(false);

								TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
								Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);

								buttonCancel.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										dialogView.dismiss();
									}
								});

								textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
								dialogView.show();
							}
						}
							break;
						case MY_MESSAGE_ADD_GROUP_RESULT: {
							if (msg.arg1 == 0) {
								
								FrameLayout layoutGroupAdd = (FrameLayout) findViewById(R.id.layoutGroupAdd);
								layoutGroupAdd.setVisibility(View.GONE);
								
								new Thread(new Runnable(){
									public void run()
									{
										Message msg = new Message();
										requestSeq++;
										msg.arg2 = requestSeq;
										ArrayList<DevGroup> groupList = new ArrayList<DevGroup>();
										int retValue = GetGroupList(groupList);
										msg.what = MY_MESSAGE_GET_GROUP_LIST_RESULT2;
										msg.arg1 = retValue;
										msg.obj = groupList;
										handler.sendMessage(msg);
									}}).start();
								

							} else {

								isProgress = false;
								setUIToWait(false);

								Dialog dialogView = new Dialog(AccountCameraListActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
								dialogView.requestWindowFeature(1);
								dialogView.setContentView(R.layout.account_dialog);
								dialogView.setCancelable(false);

								TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
								Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);

								buttonCancel.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										dialogView.dismiss();
									}
								});

								textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
								dialogView.show();
							}
						}
							break;
						case MY_MESSAGE_MODIFY_CAMERA_GROUP_RESULT:
						{
							isProgress = false;
							setUIToWait(false);
							
							if (msg.arg1 == 0) {
								
								ArrayList<AccountCameraInfo> cameraList = (ArrayList<AccountCameraInfo>) msg.obj;
								Log.e("myu","MY_MESSAGE_GET_CAMERA_LIST_TO_GROUP_RESULT: "+ cameraList);
								
								FrameLayout layoutModifyCameraGroup = (FrameLayout) findViewById(R.id.layoutModifyCameraGroup);
								layoutModifyCameraGroup.setVisibility(View.GONE);
								
								StartRefreshList();
							} else {

								Dialog dialogView = new Dialog(AccountCameraListActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
								dialogView.requestWindowFeature(1);
								dialogView.setContentView(R.layout.account_dialog);
								dialogView.setCancelable(false);

								TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
								Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);

								buttonCancel.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										dialogView.dismiss();
									}
								});

								textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
								dialogView.show();
							}
						}
							break;
						case MY_MESSAGE_GET_CAMERA_LIST_TO_GROUP_RESULT: {
							if (msg.arg1 == 0) {
								ArrayList<AccountCameraInfo> cameraList = (ArrayList<AccountCameraInfo>) msg.obj;
								Log.e("myu","MY_MESSAGE_GET_CAMERA_LIST_TO_GROUP_RESULT: "+ cameraList);
								isProgress = false;
								setUIToWait(false);
								
								if(cameraList.size()>0){
									
									cameraListToGroup.addAll(cameraList);
									
									cameraTmpName = new String[cameraList.size()];
									for(int i=0;i<cameraList.size();i++){
										cameraTmpName[i]=cameraList.get(i).name+"("+cameraList.get(i).id+")";
									}

									FrameLayout layoutModifyCameraGroup = (FrameLayout) findViewById(R.id.layoutModifyCameraGroup);
									layoutModifyCameraGroup.setVisibility(View.VISIBLE);
									
									final TextView textCamera = (TextView) findViewById(R.id.textView12);
									textCamera.setTag(0);
									textCamera.setText(cameraTmpName[0]);
									
								}
								
							} else {
								isProgress = false;
								setUIToWait(false);
								Dialog dialogView = new Dialog(AccountCameraListActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
								dialogView.requestWindowFeature(1);
								dialogView.setContentView(R.layout.account_dialog);
								dialogView.setCancelable(false);

								TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
								Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);

								buttonCancel.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										dialogView.dismiss();
									}
								});

								textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
								dialogView.show();
							}
						}
							break;
						case MY_MESSAGE_REGISTER_ALARM_RESULT: {

							if (msg.arg1 == 0) {
								Log.e("myu", "MY_MESSAGE_REGISTER_ALARM_RESULT ok");

								final String camID = (String) msg.obj;
								new Thread(new Runnable() {
									public void run() {

										ArrayList<AlarmRegisterContext> l = new ArrayList<AlarmRegisterContext>();
										ValtaBexApplication.CheckmUserSysClient(
												account, password,
												getApplicationContext());
										ValtaBexApplication.mUserSysClient
												.RequestQueryAlarmRegister(
														camID,
														getLocaldeviceId(getApplicationContext()),
														1, l);

										Log.e("myu", "RequestQueryAlarmRegister devid"
												+ camID + " " + l.size());
										long alarmRegisterID = -1;
										if (l.size() > 0) {
											alarmRegisterID = l.get(0)
													.getAlarmRegisterID();
										}
										for (int i2 = 0; i2 < cameraListDisplay
												.size(); i2++) {
											if (cameraListDisplay.get(i2).id
													.equals(camID)) {
												cameraListDisplay.get(i2).alarmRegistered = alarmRegisterID;
												break;
											}
										}
										handler.sendEmptyMessage(MY_MESSAGE_DISPLAY_CAMERA_LIST_X);
									}
								}).start();

							} else {

								isProgress = false;
								setUIToWait(false);

								Dialog dialogView = new Dialog(
										AccountCameraListActivity.this,
										android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
								dialogView.requestWindowFeature(1);
								dialogView
										.setContentView(R.layout.account_dialog);
								dialogView.setCancelable(false);

								TextView textView = (TextView) dialogView
										.findViewById(R.id.textView2);
								Button buttonCancel = (Button) dialogView
										.findViewById(R.id.button1);

								buttonCancel
										.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
												dialogView.dismiss();
											}
										});

								textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
								dialogView.show();

							}
						}
							break;
						case MY_MESSAGE_UNREGISTER_ALARM_RESULT: {

							isProgress = false;
							setUIToWait(false);

							if (msg.arg1 == 0) {
								Log.e("myu", "MY_MESSAGE_UNREGISTER_ALARM_RESULT ok");

								final String camID = (String) msg.obj;
								new Thread(new Runnable() {
									public void run() {

										ArrayList<AlarmRegisterContext> l = new ArrayList<AlarmRegisterContext>();
										ValtaBexApplication.CheckmUserSysClient(
												account, password,
												getApplicationContext());
										ValtaBexApplication.mUserSysClient
												.RequestQueryAlarmRegister(
														camID,
														getLocaldeviceId(getApplicationContext()),
														1, l);

										Log.e("myu", "RequestQueryAlarmRegister devid"
												+ camID + " " + l.size());
										long alarmRegisterID = -1;
										if (l.size() > 0) {
											alarmRegisterID = l.get(0)
													.getAlarmRegisterID();
										}
										for (int i2 = 0; i2 < cameraListDisplay
												.size(); i2++) {
											if (cameraListDisplay.get(i2).id
													.equals(camID)) {
												cameraListDisplay.get(i2).alarmRegistered = alarmRegisterID;
												break;
											}
										}
										handler.sendEmptyMessage(MY_MESSAGE_DISPLAY_CAMERA_LIST_X);
									}
								}).start();

							} else {

								Dialog dialogView = new Dialog(
										AccountCameraListActivity.this,
										android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
								dialogView.requestWindowFeature(1);
								dialogView
										.setContentView(R.layout.account_dialog);
								dialogView.setCancelable(false);

								TextView textView = (TextView) dialogView
										.findViewById(R.id.textView2);
								Button buttonCancel = (Button) dialogView
										.findViewById(R.id.button1);

								buttonCancel
										.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
												dialogView.dismiss();
											}
										});

								textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
								dialogView.show();

							}
						}
							break;
						case MY_MESSAGE_LOGOUT_RESULT: {

							isProgress = false;
							setUIToWait(false);

							if (msg.arg1 == 0) {
								Log.e("myu", "MY_MESSAGE_REGISTER_ALARM_RESULT ok");
								setResult(9999);
								finish();
							} else {

								Dialog dialogView = new Dialog(
										AccountCameraListActivity.this,
										android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
								dialogView.requestWindowFeature(1);
								dialogView
										.setContentView(R.layout.account_dialog);
								dialogView.setCancelable(false);

								TextView textView = (TextView) dialogView
										.findViewById(R.id.textView2);
								Button buttonCancel = (Button) dialogView
										.findViewById(R.id.button1);

								buttonCancel
										.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
												dialogView.dismiss();
											}
										});

								textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
								dialogView.show();
							}

						}
							break;
						case MY_MESSAGE_GET_CLOUD_STORAGE_LIST_RESULT:
						{
							isProgress = false;
							setUIToWait(false);

							if (msg.arg1 == 0) {
								Log.e("myu", "MY_MESSAGE_GET_CLOUD_STORAGE_LIST_RESULT ok");
								ArrayList<CloudDiskType> diskList = (ArrayList<CloudDiskType>) msg.obj;
								for(int i=0;i<diskList.size();i++){
									Log.e("myu", "diskList.get(i).getTypeID(): "+diskList.get(i).getTypeID());
									Log.e("myu", "diskList.get(i).getTypeName(): "+diskList.get(i).getTypeName());
									Log.e("myu", "diskList.get(i).getTypeDiscriptor(): "+diskList.get(i).getTypeDiscriptor());
									Log.e("myu", "diskList.get(i).getTypeLogo(): "+diskList.get(i).getTypeLogo());
								}
								
								AccountCloudStorageListActivity.cloudTypeListAll = diskList;
								
								Intent intent = new Intent();
								intent.setClass(
										AccountCameraListActivity.this,
										AccountCloudStorageListActivity.class);
									
								Bundle bundle = new Bundle();
								bundle.putString("account", account);
								bundle.putString("password", password);
								intent.putExtras(bundle);
								
								startActivityForResult(intent,MY_REQUEST_CODE_CLOUD_STORAGE);
								
							} else {

								Dialog dialogView = new Dialog(
										AccountCameraListActivity.this,
										android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
								dialogView.requestWindowFeature(1);
								dialogView
										.setContentView(R.layout.account_dialog);
								dialogView.setCancelable(false);

								TextView textView = (TextView) dialogView
										.findViewById(R.id.textView2);
								Button buttonCancel = (Button) dialogView
										.findViewById(R.id.button1);

								buttonCancel
										.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
												dialogView.dismiss();
											}
										});

								textView.setText(com.ralnoria.pcs.ERROR_CODE.CodeMessage(msg.arg1));
								dialogView.show();
							}

						}

							break;
						
						case MY_MESSAGE_CANCEL_CLOUD_STORAGE_RESULT:
						{
							isProgress = false;
							setUIToWait(false);

							if (msg.arg1 == 0) {
								Log.e("myu", "MY_MESSAGE_CANCEL_CLOUD_STORAGE_RESULT ok");
								StartRefreshList();
							} else {
								Dialog dialogView = new Dialog(
										AccountCameraListActivity.this,
										android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
								dialogView.requestWindowFeature(1);
								dialogView
										.setContentView(R.layout.account_dialog);
								dialogView.setCancelable(false);

								TextView textView = (TextView) dialogView
										.findViewById(R.id.textView2);
								Button buttonCancel = (Button) dialogView
										.findViewById(R.id.button1);

								buttonCancel
										.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
												dialogView.dismiss();
											}
										});

								textView.setText(com.ralnoria.pcs.ERROR_CODE.CodeMessage(msg.arg1));
								dialogView.show();
							}

						}

							break;

						case MY_MESSAGE_DELETE_CAMERA_RESULT: {
							isProgress = false;
							setUIToWait(false);
							if (msg.arg1 == 0) {
								Dialog dialogView = new Dialog(
										AccountCameraListActivity.this,
										android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
								dialogView.requestWindowFeature(1);
								dialogView
										.setContentView(R.layout.account_dialog);
								dialogView.setCancelable(false);

								TextView textView = (TextView) dialogView
										.findViewById(R.id.textView2);
								Button buttonCancel = (Button) dialogView
										.findViewById(R.id.button1);

								buttonCancel
										.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
												dialogView.dismiss();
												StartRefreshList();
											}
										});

								textView.setText(getString(R.string.account_delete_camera_success));
								dialogView.show();
							} else {
								Dialog dialogView = new Dialog(
										AccountCameraListActivity.this,
										android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
								dialogView.requestWindowFeature(1);
								dialogView
										.setContentView(R.layout.account_dialog);
								dialogView.setCancelable(false);

								TextView textView = (TextView) dialogView
										.findViewById(R.id.textView2);
								Button buttonCancel = (Button) dialogView
										.findViewById(R.id.button1);

								buttonCancel
										.setOnClickListener(new OnClickListener() {
											public void onClick(View v) {
												dialogView.dismiss();
											}
										});

								textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
								dialogView.show();
							}

						}
							break;

						}

					}

				}
			}
		}

	};
}
