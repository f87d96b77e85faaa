package my.fun.cam.account_wiseye;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

/**
 * Edits the name, push, cloud and update server addresses. The preference keys are the ones
 * SystemParameterUtil reads, so each edit is stored where the app looks for it.
 */
public class ServerSettingActivity extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.server_ip_setting);

		setServer("ns_server_ip", SystemParameterUtil.getNameServerAddress(this));
		setServer("push_server_ip", SystemParameterUtil.getPushServerIP(this));
		setServer("cloud_server_ip", SystemParameterUtil.getCloudServerIP(this));
		setServer("update_server_ip", SystemParameterUtil.getUpdateServerIP(this));
	}

	private void setServer(String key, String address) {
		EditTextPreference server = (EditTextPreference) findPreference(key);
		server.setText(address);
		server.setSummary(address);
		server.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String address = newValue.toString();
				if (address.length() == 0) {
					Toast.makeText(ServerSettingActivity.this, R.string.IP_Never_empty, Toast.LENGTH_SHORT).show();
					return false;
				}
				preference.setSummary(address);
				// the push server is also the address of the message access node
				if (preference.getKey().equals("push_server_ip"))
					SystemParameterUtil.setMessageServerIP1(ServerSettingActivity.this, address);
				return true;
			}
		});
	}
}
