package my.fun.cam.account_wiseye;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ValtaBex.AV.VideoForPhone;
import com.ValtaBex.Core.CameraDetect;
import com.ValtaBex.Core.CameraDriver;
import com.ValtaBex.Core.CameraInfo;
import com.ValtaBex.Core.StreamPlayer;

import java.util.ArrayList;

/**
 * Old live video screen without the cloud. When the phone is joined to a camera's own access
 * point ("3gcam_" SSID) it connects to the camera at the gateway address; otherwise it lists the
 * cameras broadcasting on the LAN and connects to the one tapped. The menu opens Settings for the
 * connected camera.
 */
public class Video_UI extends Activity implements CameraDetect.INotification, SurfaceHolder.Callback {

	/** True while connected through a camera's access point; Settings then goes straight to Wi-Fi. */
	public static boolean isSSIDConnect = false;

	final int MSG_CAMERA_FOUND = 15001;
	final int MSG_CAMERA_LOST = 15002;

	private CameraDriver mCameraDriver = null;
	private StreamPlayer mStreamPlay = null;
	private VideoForPhone mVideoProcess = null;
	private boolean isConnected = false;
	private String currentconnCamID = "";
	private TextView linkState;
	private ArrayList<CameraInfo> cameraList = new ArrayList<CameraInfo>();
	private ArrayList<String> cameraNames = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	dbHelper SQLHelper;
	SQLiteDatabase db;

	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Log.e("myu", "Video_UI handleMessage " + msg.what + " " + msg.arg1);
			if (isFinishing())
				return;
			switch (msg.what) {
			case 201: // camera connection result
				if (msg.arg1 == 0) {
					isConnected = true;
					linkState.setText(R.string.connected);
					mCameraDriver.SetVideoCallback(mStreamPlay);
					mCameraDriver.EnableVideoData(1);
					try {
						mStreamPlay.Start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					linkState.setText(R.string.NVT_connection_failed);
				}
				break;
			case 202: // connection closed
				stopVideo();
				linkState.setText(R.string.disconnected);
				break;
			case MSG_CAMERA_FOUND:
				cameraList.add((CameraInfo) msg.obj);
				updateList();
				break;
			case MSG_CAMERA_LOST:
				CameraInfo lost = (CameraInfo) msg.obj;
				for (int i = 0; i < cameraList.size(); i++) {
					if (cameraList.get(i).mCameraID == lost.mCameraID) {
						cameraList.remove(i);
						break;
					}
				}
				updateList();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.ui_main);

		linkState = (TextView) findViewById(R.id.link_state);
		SurfaceView videoWindow = (SurfaceView) findViewById(R.id.VideoWindow);
		videoWindow.getHolder().addCallback(this);
		ListView listView = (ListView) findViewById(R.id.camera_list);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cameraNames);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CameraInfo info = cameraList.get(position);
				connect(CameraInfo.IntToIP(info.mIpAddress0), String.valueOf(info.mCameraID));
			}
		});

		SQLHelper = new dbHelper(this, "db", null, 13);
		db = SQLHelper.getWritableDatabase();
		mStreamPlay = new StreamPlayer();
		mVideoProcess = new VideoForPhone();
		try {
			mCameraDriver = new CameraDriver();
			mCameraDriver.AddMessageHandle(handler);
		} catch (Exception e) {
			e.printStackTrace();
		}

		WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		String ssid = wifi.getConnectionInfo().getSSID();
		isSSIDConnect = ssid != null && ssid.replace("\"", "").startsWith("3gcam_");
		if (isSSIDConnect) {
			connect(Formatter.formatIpAddress(wifi.getDhcpInfo().gateway), ssid.replace("\"", ""));
		} else {
			CameraDetect cd = CameraDetect.getInstance();
			if (cd != null) {
				cd.SetCameraNofity(this);
				cd.StartDetect();
			}
		}
	}

	private void updateList() {
		cameraNames.clear();
		for (CameraInfo info : cameraList)
			cameraNames.add(info.mCameraID + "  " + CameraInfo.IntToIP(info.mIpAddress0));
		adapter.notifyDataSetChanged();
	}

	private void connect(final String ip, String cameraID) {
		if (mCameraDriver == null)
			return;
		Log.e("myu", "Video_UI connect " + ip + " " + cameraID);
		currentconnCamID = cameraID;
		linkState.setText(R.string.connecting_to_camera);
		final boolean wasConnected = isConnected;
		stopVideo();
		new Thread(new Runnable() {
			public void run() {
				if (wasConnected) {
					mCameraDriver.DisConnect();
				}
				mCameraDriver.ConnectCameraDirectly(ip, 9996, "admin", null, 0);
			}
		}).start();
	}

	private void stopVideo() {
		if (isConnected) {
			isConnected = false;
			mCameraDriver.EnableVideoData(0);
			mStreamPlay.Stop();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 9, 0, R.string.SETTINGS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 9) {
			if (!isConnected) {
				Toast.makeText(this, R.string.HAS_NOT_CONNECT_CAMERA, Toast.LENGTH_SHORT).show();
			} else {
				Settings.settingsCameraDriver = mCameraDriver;
				Settings.db = db;
				Settings.SQLHelper = SQLHelper;
				Settings.currentconnCamID = currentconnCamID;
				startActivity(new Intent(this, Settings.class));
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		CameraDetect cd = CameraDetect.getInstance();
		if (cd != null) {
			cd.SetCameraNofity(null);
			cd.StopDetect();
		}
		if (mCameraDriver != null) {
			mCameraDriver.RemoveMessageHandle(handler);
			stopVideo();
			mCameraDriver.DisConnect();
		}
		db.close();
		isSSIDConnect = false;
		super.onDestroy();
	}

	/** Called on the detector's reader thread. */
	public void OnNewCameraDetected(CameraInfo info) {
		handler.obtainMessage(MSG_CAMERA_FOUND, info).sendToTarget();
	}

	public void OnCameraLost(CameraInfo info) {
		handler.obtainMessage(MSG_CAMERA_LOST, info).sendToTarget();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		mVideoProcess.setSurfaceHolder(holder);
		mStreamPlay.SetVideoDisplayCallback(mVideoProcess);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		mVideoProcess.setSurfaceHolder(holder);
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
