package my.fun.cam.account_wiseye;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.ValtaBex.Core.AlarmConfigure;

/**
 * Preference screen for the camera's alarm configuration. It parses the record passed by Settings
 * under "AlarmConfigByte" and hands the edited AlarmConfigure back on Back; Settings sends it to
 * the camera whatever the result code.
 */
public class AlarmConfigurations extends PreferenceActivity {
	AlarmConfigure mAlarmConfigure = new AlarmConfigure();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.alarm_configuration);
		byte AlarmConfigByte[] = getIntent().getExtras().getByteArray("AlarmConfigByte");
		mAlarmConfigure.Parse(AlarmConfigByte);

		setCheck("MotionDetectEnable", mAlarmConfigure.MotionDetectEnable);
		setCheck("ExternalAlarmEnable", mAlarmConfigure.ExternalAlarmEnable);
		setCheck("SoundAlarmEnable", mAlarmConfigure.SoundAlarmEnable);
		setCheck("AutoRecordEnable", mAlarmConfigure.AutoRecordEnable);
		setList("MotionDetectLevel", mAlarmConfigure.MotionDetectLevel);
		setList("AlarmFilter", mAlarmConfigure.AlarmFilter);
		for (int i = 0; i < mAlarmConfigure.SmsNumber.length; i++) {
			EditTextPreference SmsNumber = (EditTextPreference) findPreference("SmsNumber" + i);
			SmsNumber.setText(mAlarmConfigure.SmsNumber[i]);
			SmsNumber.setSummary(mAlarmConfigure.SmsNumber[i]);
			SmsNumber.setOnPreferenceChangeListener(listener);
		}
	}

	private void setCheck(String key, int value) {
		CheckBoxPreference check = (CheckBoxPreference) findPreference(key);
		check.setChecked(value == 1);
		check.setOnPreferenceChangeListener(listener);
	}

	private void setList(String key, int value) {
		ListPreference list = (ListPreference) findPreference(key);
		list.setValue(String.valueOf(value));
		list.setSummary(list.getEntry());
		list.setOnPreferenceChangeListener(listener);
	}

	/** Copies each change into mAlarmConfigure. */
	private Preference.OnPreferenceChangeListener listener = new Preference.OnPreferenceChangeListener() {
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			String key = preference.getKey();
			String value = newValue.toString();
			int flag = value.equals("true") ? 1 : 0;
			if (key.equals("MotionDetectEnable")) {
				mAlarmConfigure.MotionDetectEnable = flag;
			} else if (key.equals("ExternalAlarmEnable")) {
				mAlarmConfigure.ExternalAlarmEnable = flag;
			} else if (key.equals("SoundAlarmEnable")) {
				mAlarmConfigure.SoundAlarmEnable = flag;
			} else if (key.equals("AutoRecordEnable")) {
				mAlarmConfigure.AutoRecordEnable = flag;
			} else if (key.startsWith("SmsNumber")) {
				if (!TextUtils.isDigitsOnly(value)) {
					Toast.makeText(AlarmConfigurations.this, R.string.Number_Only, Toast.LENGTH_SHORT).show();
					return false;
				}
				mAlarmConfigure.SmsNumber[key.charAt(9) - '0'] = value;
				preference.setSummary(value);
			} else {
				ListPreference list = (ListPreference) preference;
				if (key.equals("MotionDetectLevel"))
					mAlarmConfigure.MotionDetectLevel = Integer.parseInt(value);
				else
					mAlarmConfigure.AlarmFilter = Integer.parseInt(value);
				list.setSummary(list.getEntries()[list.findIndexOfValue(value)]);
			}
			return true;
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Log.e("myu", "AlarmConfigurations motion detection: " + mAlarmConfigure.MotionDetectEnable);
			Intent mIntent = new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putParcelable("AlarmConfigure", mAlarmConfigure);
			mIntent.putExtras(mBundle);
			setResult(1, mIntent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
