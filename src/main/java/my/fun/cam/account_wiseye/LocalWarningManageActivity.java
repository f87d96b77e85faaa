/*
 * Lists the alarm records stored one JSON object per line in the file whose path arrives in the
 * "WarningRecordsFileName" extra, and lets the user delete chosen records or the whole file.
 * ReadRecordFile parses the file into WarningRecordFileList. WarningRecordAdapter renders that
 * list, and the row checkboxes write their "checked" flags back into it. The options menu then
 * passes each checked "log_name" to deleteRecord, which rewrites the file, and reloads the list.
 * The path sits in a static field because the static deleteRecord reads it instead of taking it as
 * an argument. As in the other screens, onPause posts notification 22222 and onStart cancels it.
 */
package my.fun.cam.account_wiseye;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalWarningManageActivity extends Activity {

	private NotificationManager mNotificationManager;
	private WarningRecordAdapter mWarningRecordAdapter;
	private ListView WarningListView;
	private List<Map<String, Object>> WarningRecordFileList;
	/**
	 * Set in onCreate and read by ReadRecordFile's callers and by deleteRecord; being static, it
	 * holds the path of the most recently created instance.
	 */
	static String WarningRecordsFileName;
	/**
	 * Raw text lines of the file, filled by ReadRecordFile before they are parsed into maps.
	 */
	private List WarningRecordByteList;

	Context mContext = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.video_listview);

		WarningListView = (ListView) findViewById(R.id.listView);

		// getExtras() must be non-null, that is, the starting intent must carry the bundle built
		// by LocalWarningFolderList.
		WarningRecordsFileName = this.getIntent().getExtras()
				.getString("WarningRecordsFileName");

		// The list must be loaded before the adapter is set, since getCount reads its size.
		ReadRecordFile(WarningRecordsFileName);

		mWarningRecordAdapter = new WarningRecordAdapter(this);
		WarningListView.setAdapter(mWarningRecordAdapter);

	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 1 and 2 are the cases handled in onOptionsItemSelected.
		menu.add(0, 1, 0, R.string.Delete_Selected_Record);
		menu.findItem(1).setIcon(R.drawable.icon_clear_selected_alarm);

		menu.add(0, 2, 0, R.string.Clear_All_Record);
		menu.findItem(2).setIcon(R.drawable.icon_clear_alarm);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			// Each checked record triggers its own read and rewrite of the file; with two checked
			// rows, deleteRecord runs twice and the second pass sees a file that already lacks the
			// first record.
			for (int i = 0; i < WarningRecordFileList.size(); i++) {
				if (WarningRecordFileList.get(i).get("checked").equals("1")) {
					deleteRecord(WarningRecordFileList.get(i).get("log_name")
							.toString());
				}
			}
			// ReadRecordFile swaps in a new list object; the adapter reads the field on each call,
			// so notifyDataSetChanged redraws from the reloaded file with every checkbox unchecked
			// again.
			ReadRecordFile(WarningRecordsFileName);
			mWarningRecordAdapter.notifyDataSetChanged();
			break;
		case 2:
			try {
				// Removes the whole record file rather than its lines; a failed delete only shows
				// a toast, and the activity finishes either way.
				File deleteFile = new File(WarningRecordsFileName);
				if (!deleteFile.delete()) {
					// Duration 0 equals Toast.LENGTH_SHORT.
					Toast.makeText(this, R.string.Delete_Failed, 0).show();
				}
			} catch (Exception e) {
				Toast.makeText(this, R.string.Delete_Failed, 0).show();
			}
			finish();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	public List<Map<String, Object>> ReadRecordFile(String path) {
		// Both lists are replaced, not cleared, so a failed read yields empty lists instead of
		// stale rows.
		WarningRecordByteList = new ArrayList<Object>();
		WarningRecordFileList = new ArrayList<Map<String, Object>>();

		String tmpStr = null;
		BufferedReader mBufferedReader = null;
		// Lines are collected until readLine returns null; an IOException part way through keeps
		// the lines already read.
		try {
			FileReader mFileReader = new FileReader(path);
			mBufferedReader = new BufferedReader(mFileReader);

			while (true) {
				tmpStr = mBufferedReader.readLine();
				if (tmpStr != null) {
					WarningRecordByteList.add(tmpStr);
				} else {
					break;
				}
			}
		} catch (FileNotFoundException e) {
			// A missing file is not treated as an error: the method returns an empty list and the
			// screen shows no rows.
			Log.i("NoFile", "no such file");
		} catch (IOException e) {
		} finally {
			// The reader is null only when opening the file failed, so there is nothing to close
			// then.
			if (mBufferedReader != null) {
				try {
					mBufferedReader.close();
				} catch (IOException e) {
				}
			}
		}
		// A line that is not valid JSON is printed and skipped, so the list can be shorter than
		// the file; three lines with the second malformed give two rows.
		for (int i = 0; i < WarningRecordByteList.size(); i++) {
			Map<String, Object> recordFileMap = new HashMap<String, Object>();
			try {
				JSONObject mJsonObject = new JSONObject(
						WarningRecordByteList.get(i).toString());
				recordFileMap.put("img", R.drawable.icon_local_alarm);
				// optString gives "" for an absent key; getView later parses "in_port" and
				// "channel" with Integer.parseInt, so those must hold integer text for a row to
				// draw.
				recordFileMap.put("log_name", mJsonObject.optString("log_name"));
				recordFileMap.put("time", mJsonObject.optString("time"));
				recordFileMap.put("in_port", mJsonObject.optString("in_port"));
				recordFileMap.put("channel", mJsonObject.optString("channel"));
				// "checked" is the text "0" or "1", not a boolean; the menu compares it with
				// equals("1") and getView parses it as an int.
				recordFileMap.put("checked", "0");
				WarningRecordFileList.add(recordFileMap);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return WarningRecordFileList;
	}

	/**
	 * Keeps every line whose "log_name" differs from fileName, so all lines sharing that name are
	 * removed together. The whole file is read into memory and then overwritten in one write. A
	 * line that fails to parse throws JSONException before the write, leaving the file unchanged.
	 */
	public static void deleteRecord(String fileName) {
		FileReader tmpfr;
		BufferedReader tmpbr = null;
		try {
			tmpfr = new FileReader(
					WarningRecordsFileName);
			tmpbr = new BufferedReader(tmpfr);
			String tmp;
			StringBuffer buf = new StringBuffer();

			while (true) {
				tmp = tmpbr.readLine();
				if (tmp == null)
					break;
				JSONObject mJsonObject;
				mJsonObject = new JSONObject(tmp);
				if (!mJsonObject.optString("log_name").equals(fileName)) {
					buf.append(tmp);
					// Appending a separator after each kept line keeps one JSON object per line,
					// which ReadRecordFile expects.
					buf.append(System.getProperty("line.separator"));
				}
			}
			// The reader is closed before the writer opens the same path.
			tmpbr.close();
			tmpfr.close();

			// Passing false for append truncates the file before the kept lines are written.
			BufferedWriter bw = new BufferedWriter(new FileWriter(
					WarningRecordsFileName, false));
			bw.write(buf.toString().toCharArray());
			bw.flush();
			bw.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// Also closes the reader when an exception left it open; closing an already closed
			// reader has no effect.
			if (tmpbr != null) {
				try {
					tmpbr.close();
				} catch (IOException e) {
				}
			}
		}
	}

	@Override
	public void onStart() {
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Cancels the notification posted under id 22222 when this or another screen paused.
		mNotificationManager.cancel(22222);
		super.onStart();
	}

	@Override
	public void onPause() {
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Same check as in the folder list: notify only when ValtaBexApplication.isSystemActivtiy
		// returns false for the top activity of the frontmost task.
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		if (ValtaBexApplication.isSystemActivtiy(cn) == false) {
			int notification_id = 22222;
			Notification notification = new Notification(R.drawable.icon72,
					getText(R.string.app_name), System.currentTimeMillis());
			notification.defaults = Notification.DEFAULT_SOUND;
			Intent NotifyIntent = new Intent(Intent.ACTION_MAIN);
			NotifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			// Fixed, different literals, so AccountLoginActivity is the target.
			if ("Wiseye".equals("AlarmSecur")|| "Wiseye".equals("CloudAlarmCam")) {
				NotifyIntent.setClass(getApplicationContext(), Login.class);
			} else {
				NotifyIntent.setClass(getApplicationContext(), AccountLoginActivity.class);
			}
			NotifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pt = PendingIntent.getActivity(this, 0, NotifyIntent,0);
			notification.setLatestEventInfo(this,
					getText(R.string.app_name),
					getText(R.string.app_name) + " "
							+ getText(R.string.is_running), pt);
			mNotificationManager.notify(notification_id, notification);
		}
		super.onPause();
	}

	public void log(String message) {
		Log.i("Warning", "Neo: " + message);
	}

	/**
	 * Row adapter over the outer class's WarningRecordFileList field; it holds no list of its own,
	 * so it follows whichever list ReadRecordFile last built.
	 */
	public class WarningRecordAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public WarningRecordAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return WarningRecordFileList.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are looked up by position in WarningRecordFileList, so no item object or id is
			// supplied.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// A fresh row is inflated on every call and the recycled view argument is not used, so
			// each row's listener is bound to its own position.
			View view1 = mInflater.inflate(
					R.layout.local_warning_listview_layout, null);
			ImageView img = (ImageView) view1.findViewById(R.id.img);
			TextView name = (TextView) view1.findViewById(R.id.name);
			TextView info = (TextView) view1.findViewById(R.id.info);
			final CheckBox deleteCheck = (CheckBox) view1
					.findViewById(R.id.deleteCheck);

			img.setBackgroundResource(Integer
					.parseInt(WarningRecordFileList.get(position).get("img")
							.toString()));
			String tmpStr = null;
			// in_port codes 0 to 15 pick the sensor label, and the channel goes through
			// Integer.parseInt; in_port 2 with channel "03" gives the DoorSensor text followed by
			// " Channel:3". Any other code leaves tmpStr null.
			switch (Integer.parseInt(WarningRecordFileList.get(position)
					.get("in_port").toString())) {
			case 0:
				tmpStr = LocalWarningManageActivity.this
						.getText(R.string.RCSOSKey)
						+ " Channel:"
						+ Integer.parseInt(WarningRecordFileList.get(position)
								.get("channel").toString());
				break;
			case 1:
				tmpStr = LocalWarningManageActivity.this
						.getText(R.string.PIRMotionSensor)
						+ " Channel:"
						+ Integer.parseInt(WarningRecordFileList.get(position)
								.get("channel").toString());
				break;
			case 2:
				tmpStr = LocalWarningManageActivity.this
						.getText(R.string.DoorSensor)
						+ " Channel:"
						+ Integer.parseInt(WarningRecordFileList.get(position)
								.get("channel").toString());
				break;
			case 3:
				tmpStr = LocalWarningManageActivity.this
						.getText(R.string.SmokeDetector)
						+ " Channel:"
						+ Integer.parseInt(WarningRecordFileList.get(position)
								.get("channel").toString());
				break;
			case 4:
				tmpStr = LocalWarningManageActivity.this
						.getText(R.string.GasDetector)
						+ " Channel:"
						+ Integer.parseInt(WarningRecordFileList.get(position)
								.get("channel").toString());
				break;
			case 5:
				tmpStr = LocalWarningManageActivity.this
						.getText(R.string.IRPhotoBeamDetector)
						+ " Channel:"
						+ Integer.parseInt(WarningRecordFileList.get(position)
								.get("channel").toString());
				break;
			case 6:
				tmpStr = LocalWarningManageActivity.this
						.getText(R.string.GlassBrokenSensor)
						+ " Channel:"
						+ Integer.parseInt(WarningRecordFileList.get(position)
								.get("channel").toString());
				break;
			case 7:
				tmpStr = LocalWarningManageActivity.this
						.getText(R.string.WaterSensor)
						+ " Channel:"
						+ Integer.parseInt(WarningRecordFileList.get(position)
								.get("channel").toString());
				break;
			case 8:
				tmpStr = LocalWarningManageActivity.this
						.getText(R.string.PanicButton)
						+ " Channel:"
						+ Integer.parseInt(WarningRecordFileList.get(position)
								.get("channel").toString());
				break;
			case 9:
				tmpStr = LocalWarningManageActivity.this
						.getText(R.string.SOSMedicalHelp)
						+ " Channel:"
						+ Integer.parseInt(WarningRecordFileList.get(position)
								.get("channel").toString());
				break;
			case 10:
				tmpStr = LocalWarningManageActivity.this
						.getText(R.string.HijackAlarm)
						+ " Channel:"
						+ Integer.parseInt(WarningRecordFileList.get(position)
								.get("channel").toString());
				break;
			case 11:
				tmpStr = LocalWarningManageActivity.this
						.getText(R.string.MotionDetectionAlarm)
						+ " Channel:"
						+ Integer.parseInt(WarningRecordFileList.get(position)
								.get("channel").toString());
				break;
			case 12:
				tmpStr = LocalWarningManageActivity.this
						.getText(R.string.Water_Detector)
						+ " Channel:"
						+ Integer.parseInt(WarningRecordFileList.get(position)
								.get("channel").toString());
				break;
			case 13:
				tmpStr = LocalWarningManageActivity.this
						.getText(R.string.Vibration_Detector)
						+ " Channel:"
						+ Integer.parseInt(WarningRecordFileList.get(position)
								.get("channel").toString());
				break;
			case 14:
				tmpStr = LocalWarningManageActivity.this
						.getText(R.string.CID_Detector)
						+ " Channel:"
						+ Integer.parseInt(WarningRecordFileList.get(position)
								.get("channel").toString());
				break;
			case 15:
				tmpStr = LocalWarningManageActivity.this
						.getText(R.string.TEMP_Detector)
						+ " Channel:"
						+ Integer.parseInt(WarningRecordFileList.get(position)
								.get("channel").toString());
				break;
			}
			name.setText(tmpStr);

			info.setText(WarningRecordFileList.get(position).get("time")
					.toString());
			// Only "0" and "1" set the box; it is set before the listener is attached, so this
			// step does not write back into the map.
			switch (Integer.parseInt(WarningRecordFileList.get(position)
					.get("checked").toString())) {
			case 0:
				deleteCheck.setChecked(false);
				break;
			case 1:
				deleteCheck.setChecked(true);
				break;
			}

			deleteCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Writes the state into the row's map so that it survives redraws and is what
					// the delete menu reads.
					if (deleteCheck.isChecked()) {
						WarningRecordFileList.get(position).put("checked", "1");
					} else {
						WarningRecordFileList.get(position).put("checked", "0");
					}
				}
			});

			return view1;
		}
	}
}
