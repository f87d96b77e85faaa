package my.fun.cam.account_wiseye;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ValtaBex.Core.CameraDetect;
import com.ValtaBex.Core.CameraInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Cameras reachable without the cloud: those broadcasting on this network (CameraDetect) and
 * camera access points in Wi-Fi range. A tap opens AccountCameraVideoActivity over LAN
 * (connectMode 0) or through the camera's access point (connectMode 1).
 */
public class AccountLanCameraListActivity extends Activity implements CameraDetect.INotification {

	final int MY_MESSAGE_CAMERA_FOUND = 13001;
	final int MY_MESSAGE_CAMERA_LOST = 13002;

	ArrayList<LanCamera> cameraList = new ArrayList<LanCamera>();
	LanCameraAdapter adapter;
	WifiManager wifi;
	BroadcastReceiver scanReceiver;

	static class LanCamera {
		String id;
		String ip = "";
		String ap = "";
	}

	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (isFinishing())
				return;
			LanCamera camera = (LanCamera) msg.obj;
			switch (msg.what) {
			case MY_MESSAGE_CAMERA_FOUND:
				removeCamera(camera.id);
				cameraList.add(camera);
				break;
			case MY_MESSAGE_CAMERA_LOST:
				removeCamera(camera.id);
				break;
			}
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.account_lan_camera_list);

		ListView listView = (ListView) findViewById(R.id.listView1);
		listView.setEmptyView(findViewById(R.id.textView1));
		adapter = new LanCameraAdapter(this, cameraList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LanCamera camera = cameraList.get(position);
				Log.e("myu", "LAN camera " + camera.id + " " + camera.ip + " " + camera.ap);
				AccountCameraVideoActivity.cameraID = camera.id;
				AccountCameraVideoActivity.cameraIP = camera.ip;
				AccountCameraVideoActivity.cameraAP = camera.ap;
				AccountCameraVideoActivity.connectMode = camera.ap.length() > 0 ? 1 : 0;
				startActivity(new Intent(AccountLanCameraListActivity.this, AccountCameraVideoActivity.class));
			}
		});

		wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		scanReceiver = new BroadcastReceiver() {
			public void onReceive(Context c, Intent intent) {
				List<ScanResult> results = wifi.getScanResults();
				for (ScanResult result : results) {
					// camera access points, named as in AccountCameraAddWifiActivity
					if (result.SSID.startsWith("RalnoRia_") || result.SSID.startsWith("2281225")) {
						LanCamera camera = new LanCamera();
						camera.ap = result.SSID;
						camera.id = result.SSID.startsWith("RalnoRia_") ? result.SSID.substring(9) : result.SSID;
						handler.obtainMessage(MY_MESSAGE_CAMERA_FOUND, camera).sendToTarget();
					}
				}
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		cameraList.clear();
		adapter.notifyDataSetChanged();
		CameraDetect cd = CameraDetect.getInstance();
		if (cd != null) {
			cd.SetCameraNofity(this);
			cd.StartDetect();
		}
		registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		wifi.startScan();
	}

	@Override
	protected void onPause() {
		CameraDetect cd = CameraDetect.getInstance();
		if (cd != null) {
			cd.SetCameraNofity(null);
			cd.StopDetect();
		}
		unregisterReceiver(scanReceiver);
		super.onPause();
	}

	public void OnClickBack(View view) {
		finish();
	}

	private void removeCamera(String id) {
		for (int i = 0; i < cameraList.size(); i++) {
			if (cameraList.get(i).id.equals(id)) {
				cameraList.remove(i);
				return;
			}
		}
	}

	/** Called on the detector's reader thread. */
	public void OnNewCameraDetected(CameraInfo info) {
		LanCamera camera = new LanCamera();
		camera.id = String.valueOf(info.mCameraID);
		camera.ip = CameraInfo.IntToIP(info.mIpAddress0);
		handler.obtainMessage(MY_MESSAGE_CAMERA_FOUND, camera).sendToTarget();
	}

	public void OnCameraLost(CameraInfo info) {
		LanCamera camera = new LanCamera();
		camera.id = String.valueOf(info.mCameraID);
		handler.obtainMessage(MY_MESSAGE_CAMERA_LOST, camera).sendToTarget();
	}

	class LanCameraAdapter extends ArrayAdapter<LanCamera> {
		public LanCameraAdapter(Context context, List<LanCamera> objects) {
			super(context, R.layout.account_lan_camera_listitem, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.account_lan_camera_listitem, parent, false);
			LanCamera camera = getItem(position);
			TextView textID = (TextView) convertView.findViewById(R.id.textView1);
			TextView textAddress = (TextView) convertView.findViewById(R.id.textView2);
			textID.setText(camera.id);
			textAddress.setText(camera.ap.length() > 0 ? camera.ap : camera.ip);
			return convertView;
		}
	}
}
