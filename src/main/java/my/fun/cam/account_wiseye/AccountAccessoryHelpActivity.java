package my.fun.cam.account_wiseye;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * How to pair an accessory with the camera, opened from AccountAccessoryAddActivity.
 */
public class AccountAccessoryHelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.account_accessory_pair);
	}

	public void OnClickBack(View view) {
		finish();
	}
}
