/*
 * Lists the cloud-disk types held in the static cloudTypeListAll, fetches each type's logo on its
 * own worker thread, and lets the user pick a type and open that provider's page in an embedded
 * WebView. onCreate creates one empty MyBitmap slot per type, binds the adapter and starts the
 * fetches. Each worker fills its slot in bitmapListAll and posts a message that makes the handler
 * refresh the list. Row taps store the chosen row in the static selectedIndex and refresh the list
 * so the radio buttons follow it. OnClickOpenCloud first swaps the list for the WebView, and a
 * second press returns RESULT_OK and finishes.
 */
package my.fun.cam.account_wiseye;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralnoria.pcs.CloudDiskType;

import java.util.ArrayList;
import java.util.List;

public class AccountCloudStorageListActivity extends Activity {

	/**
	 * Every logo request bumps this counter, and so does the back key in the spinner.
	 */
	static int requestSeq = 0;
	/**
	 * Posted by logo workers and by row taps. It is handled before the sequence check, so it
	 * refreshes the list whatever arg2 holds.
	 */
	final int MY_MESSAGE_DISPLAY_DISK_LIST = 2000;
	/**
	 * Handled only after the sequence check. An arg1 of zero refreshes the list; any other value
	 * closes the spinner and shows the code.
	 */
	final int MY_MESSAGE_GET_DISK_LOGO_RESULT = 2001;

	/**
	 * Static so it persists across pause and resume; onResume reopens the spinner while it is
	 * true.
	 */
	private static boolean isProgress = false;

	/**
	 * Index into cloudTypeListAll of the chosen type, read by OnClickOpenCloud. Because it is
	 * static, a reopened screen starts from the previous choice.
	 */
	public static int selectedIndex = 0;
	/**
	 * Filled outside this class. If it is null at onCreate, no adapter is created and no logos are
	 * fetched.
	 */
	public static List<CloudDiskType> cloudTypeListAll = null;
	/**
	 * Parallel to cloudTypeListAll: slot i holds the logo for type i, with tmpBMP null until that
	 * fetch succeeds.
	 */
	public static List<MyBitmap> bitmapListAll = null;

	String account = "";
	String password = "";

	/**
	 * False while the list is shown; once the WebView is open, the same button finishes the
	 * activity instead.
	 */
	boolean isWebView = false;

	private ProgressDialog progressDialog = null;
	/**
	 * Static and kept between instances; onCreate replaces it only when cloudTypeListAll is
	 * non-null.
	 */
	static AccountCloudStorageListItemAdapter adapter;

	/**
	 * Messages from worker threads and row taps arrive here on the UI thread, so the list refresh
	 * is always done on that thread.
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			Log.e("myu", "handleMessage " + msg.what + " " + msg.arg2
					+ " " + requestSeq);
			Log.e("myu", "accountcloudstorage handleMessage isFinishing" + isFinishing());
			// Messages that arrive after finish() are dropped before anything touches the views.
			if (isFinishing())
				return;

			switch (msg.what) {

			case MY_MESSAGE_DISPLAY_DISK_LIST: {
				Log.e("myu", "MY_MESSAGE_DISPLAY_DISK_LIST");
				DisplayDiskList();
				break;
			}
			default:
				break;
			}

			// Each logo request bumps requestSeq, so only the most recently stamped message can
			// pass.
			if (msg.arg2 != requestSeq)
				return;

			Log.e("myuflowa", "handleMessage" + msg.what + " "
					+ msg.arg1 + " ");
			switch (msg.what) {

			case MY_MESSAGE_GET_DISK_LOGO_RESULT: {
				if (msg.arg1 == 0) {
					DisplayDiskList();
				} else {
					isProgress = false;
					setUIToWait(isProgress);

					final Dialog dialogView = new Dialog(
							AccountCloudStorageListActivity.this,
							android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogView.setContentView(R.layout.account_dialog);
					dialogView.setCancelable(false);

					TextView textView = (TextView) dialogView
							.findViewById(R.id.textView2);
					Button buttonCancel = (Button) dialogView
							.findViewById(R.id.button1);

					buttonCancel
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									dialogView.dismiss();
								}
							});
					// Shows a fixed prefix followed by the raw numeric code, for example
					// "RequestCloudDiskLogo-1" when arg1 is -1.
					textView.setText("RequestCloudDiskLogo"
							+ msg.arg1);
					dialogView.show();
				}
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Shows or hides a modal spinner, dismissing any previous one first. The first back key press
	 * bumps requestSeq, so a logo result stamped earlier fails the handler's check, and then
	 * closes the spinner.
	 */
	private void setUIToWait(boolean wait) {
		Log.e("myu", "setUIToWait: " + wait + " "
				+ progressDialog);
		if (wait) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			LinearLayout tmpLayout = new LinearLayout(this);
			tmpLayout.setOrientation(LinearLayout.VERTICAL);
			tmpLayout.addView(new ProgressBar(this));
			progressDialog = ProgressDialog.show(this, null, null);
			progressDialog.setContentView(tmpLayout);
			progressDialog.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getRepeatCount() == 0) {
						Log.e("myu", "Cancel Request " + requestSeq);
						requestSeq++;
						progressDialog.dismiss();
						return true;
					}
					return false;
				}
			});

		} else {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		setUIToWait(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isProgress) {
			setUIToWait(true);
		}
	}

	/**
	 * Mutable holder that lets a worker return a Bitmap through a parameter; tmpBMP stays null
	 * when no logo was fetched.
	 */
	public class MyBitmap {
		public Bitmap tmpBMP = null;
	}

	/**
	 * Synchronized on the activity. notifyDataSetChanged makes the ListView call getView again,
	 * which rereads bitmapListAll and selectedIndex.
	 */
	public synchronized void DisplayDiskList() {
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.account_cloud_storage_list);

		Bundle b = this.getIntent().getExtras();
		account = b.getString("account");
		password = b.getString("password");

		// setup adapter
		bitmapListAll = new ArrayList<MyBitmap>();

		// One empty slot per type is added before the adapter and threads are created, so a
		// worker's bitmapListAll.set(i, ...) always finds index i present.
		if (cloudTypeListAll != null) {
			for (int i = 0; i < cloudTypeListAll.size(); i++) {
				MyBitmap tmpBitmap = new MyBitmap();
				bitmapListAll.add(tmpBitmap);
			}

			Log.e("myu", "bitmapListAll size" + bitmapListAll.size()
					+ " " + cloudTypeListAll.size());
			adapter = new AccountCloudStorageListItemAdapter(this,
					R.layout.account_cloud_storage_listitem, cloudTypeListAll,
					bitmapListAll);

		}
		ListView listView = (ListView) findViewById(R.id.listView1);
		listView.setAdapter(adapter);
		if (cloudTypeListAll != null) {
			for (int i = 0; i < cloudTypeListAll.size(); i++) {
				final int tmpI = i;
				// Each thread gets its own stamp, and after the loop requestSeq equals the last
				// thread's stamp. Example: three types with requestSeq starting at 0 get stamps 1,
				// 2 and 3 and leave requestSeq at 3.
				final int seq = ++requestSeq;
				Thread workThread = new Thread(new Runnable() {
					@Override
					public void run() {

						Message msg = new Message();
						msg.arg2 = seq;

						MyBitmap code = new MyBitmap();
						int retValue = GetCloudDiskLogo(cloudTypeListAll.get(tmpI)
								.getTypeLogo(), code);
						// Replaces slot tmpI with the new holder, whose tmpBMP is null if the
						// fetch failed. The slot is written on the worker thread and read by
						// getView after the message arrives.
						bitmapListAll.set(tmpI, code);

						Log.e("myu", "code: " + code);

						// The refresh message is sent whether or not the fetch succeeded; retValue
						// only travels in arg1.
						msg.what = MY_MESSAGE_DISPLAY_DISK_LIST;
						msg.arg1 = retValue;

						msg.obj = code;
						handler.sendMessage(msg);
					}
				});

				workThread.start();
			}
		}

	}

	public int GetCloudDiskLogo(String logoURL, MyBitmap myBitmap) {
		int retValue = 0;

		String url = "http://" + SystemParameterUtil.getCloudServerIP(getApplicationContext())
				+ ":"
				+ "8080" + "/CloudAlarmCenter/"
				+ logoURL;
		Log.e("myu", "url " + url);
		Bitmap tmpLogo = AccountCameraListActivity.pcsKeyManager.RequestCloudDiskLogo(url);
		Log.e("myu", "tmpLogo " + tmpLogo);
		if (tmpLogo != null) {
			myBitmap.tmpBMP = Bitmap.createBitmap(tmpLogo);
		} else
			retValue = -1;

		return retValue;
	}

	/**
	 * The first press asks the key manager for a URL for the selected type, using port 8443 on the
	 * cloud server and the stored credentials. That URL is shown in the WebView in place of the
	 * list, and the next press returns RESULT_OK and finishes.
	 */
	public void OnClickOpenCloud(View v) {
		if (isWebView) {
			setResult(Activity.RESULT_OK);
			finish();
		} else {
			String tmpURL = AccountCameraListActivity.pcsKeyManager.RequestOpenCloudUrl(
					"https://" + SystemParameterUtil.getCloudServerIP(getApplicationContext())
					+ ":"
					+ "8443",
							cloudTypeListAll.get(selectedIndex).getTypeID(), account,
							password);
			Log.e("myu", "tmpURL " + tmpURL);
			ListView listView = (ListView) findViewById(R.id.listView1);
			listView.setVisibility(View.GONE);

			isWebView = true;
			WebView tmpWebView = (WebView) findViewById(R.id.webView1);
			// JavaScript is enabled, caching is turned off, and history, form data, cache and
			// session cookies are cleared, so the page loads fresh for this account.
			tmpWebView.getSettings().setJavaScriptEnabled(true);
			tmpWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			tmpWebView.clearHistory();
			tmpWebView.clearFormData();
			tmpWebView.clearCache(true);
			CookieSyncManager.createInstance(this);
			CookieSyncManager.getInstance().startSync();
			CookieManager.getInstance().removeSessionCookie();
			tmpWebView.setWebChromeClient(new WebChromeClient());
			// Both callbacks only log; the SSL callback then passes on to the default
			// WebViewClient handling.
			tmpWebView.setWebViewClient(new WebViewClient() {
				public void onReceivedSslError(WebView view,
						SslErrorHandler handler, SslError error) {
					Log.e("myu", "onReceivedSslError");
					super.onReceivedSslError(view, handler, error);
				}

				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					Log.e("myu", "webview error " + description
							+ " " + failingUrl);
				}
			});
			tmpWebView.loadUrl(tmpURL);
			tmpWebView.setVisibility(View.VISIBLE);
		}
	}

	public void OnClickBack(View v) {
		finish();
	}

	/**
	 * Renders one row per type from cloudTypeList and bitmapList, which share indices. It keeps
	 * the same list references it was given, so slots the workers fill in bitmapListAll appear on
	 * the next refresh.
	 */
	class AccountCloudStorageListItemAdapter extends ArrayAdapter<CloudDiskType> {
		List<CloudDiskType> cloudTypeList = null;
		List<MyBitmap> bitmapList = null;

		public AccountCloudStorageListItemAdapter(Context context,
				int textViewResourceId, List<CloudDiskType> objects, List<MyBitmap> bitmaps) {
			super(context, textViewResourceId, objects);
			cloudTypeList = objects;
			bitmapList = bitmaps;

			Log.e("myu", "bitmapList size" + bitmapList.size());

		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			// Rows are recycled, so every text, image and listener is set again below; otherwise a
			// reused view would keep content from its old position.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.account_cloud_storage_listitem, null);

			}

			CloudDiskType tmpCloudType = cloudTypeList.get(position);

			TextView textName = (TextView) convertView.findViewById(R.id.textView1);
			TextView textDesc = (TextView) convertView.findViewById(R.id.textView2);

			textName.setText(tmpCloudType.getTypeName());
			textDesc.setText(tmpCloudType.getTypeDiscriptor());

			Log.e("myu", "2 bitmapList size" + bitmapList.size());
			ImageView imageLogo = (ImageView) convertView
					.findViewById(R.id.imageView1);
			if (bitmapList.get(position).tmpBMP != null) {
				imageLogo.setImageDrawable(new BitmapDrawable(
						bitmapList.get(position).tmpBMP));
			} else {
				imageLogo.setImageDrawable(null);
			}

			RadioButton radio = (RadioButton) convertView
					.findViewById(R.id.radioButton1);
			// A tap on the radio button or on the row stores this position and asks for a refresh;
			// the refresh then checks only the selected row's radio button.
			radio.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selectedIndex = position;
					handler.sendEmptyMessage(MY_MESSAGE_DISPLAY_DISK_LIST);
				}
			});

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.e("myu", "OnClickListener " + v);
					selectedIndex = position;
					handler.sendEmptyMessage(MY_MESSAGE_DISPLAY_DISK_LIST);
				}
			});

			Log.e("myu", "selectedIndex" + selectedIndex);
			// Cleared first because a recycled row may still be checked from its old position.
			radio.setChecked(false);
			if (selectedIndex == position)
				radio.setChecked(true);

			return convertView;
		}
	}
}
