/*
 * Shows a help screen made of a WebView and a pager of six swipeable images whose radio group
 * marks the current page. The help page loads only after a background HTTP GET to the same URL
 * returns status 200. onCreate picks the URL by locale and calls initView, which sets up the
 * WebView and starts the first check through OnClickRefresh. The worker thread posts its result to
 * the handler, which drops it unless its sequence number still equals requestSeq. The static
 * isProgress flag lets onResume reopen the wait dialog that onPause dismissed.
 */
package my.fun.cam.account_wiseye;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AccountHelpActivity extends Activity {

	private ViewPager viewPager;
	private ArrayList<View> views;
	private View v1, v2, v3,v4,v5;

	private ProgressDialog progressDialog = null;

	WebView mWebView = null;

	/**
	 * onCreate overwrites this with an account-server address; the worker thread reads the field
	 * when it builds its request.
	 */
	String url = "http://user.helpdesk.example:6080/User-Sys/help.jsp?os=android&size=480X800";

	final int MY_MESSAGE_LOAD_URL_RESULT = 33001;

	private static final String APP_CACAHE_DIRNAME = "/webcache";

	/**
	 * Static, so it is shared across instances of the activity. It is raised once per started
	 * request and once per Back cancel. For example, request 1 starts, Back raises it to 2, and
	 * the late result carrying arg2 = 1 is ignored.
	 */
	static int requestSeq = 0;
	
	Button buttonRefresh = null;
	
	/**
	 * True while a URL check or page load is pending. It is cleared on page finish, on a failed
	 * check and on a Back cancel.
	 */
	private static boolean isProgress = false;
	
	/**
	 * Returns the default locale as language_country, such as "zh_CN", which onCreate compares to
	 * choose the page.
	 */
	public String getLocalLanguage(){
		Locale mLocale = Locale.getDefault();
		
		Log.i("", "xxDraco-----------mLocale.toString():---" + mLocale.toString());	
		return mLocale.toString();
	}
	

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before setContentView.
		super.onCreate(savedInstanceState);
		// 无title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		String Language = getLocalLanguage();
		this.setContentView(R.layout.account_help);

		buttonRefresh = (Button) findViewById(R.id.button1);

		// The locale "zh_CN" selects the Chinese help page and any other locale selects the
		// English one, both on port 6080 of the account server. With the literals shown, only the
		// second branch runs.
		if ("Wiseye".equals("RalnoRia")) {
			if(Language.equals("zh_CN")){
			url = "http://" + SystemParameterUtil.getAccountServerAddress(getApplicationContext())
					+ ":6080/User-Sys/help_cn_and.html";
			}else{
				url = "http://" + SystemParameterUtil.getAccountServerAddress(getApplicationContext())
						+ ":6080/User-Sys/help_en_and.html";	
			}
		} else if("Wiseye".equals("Wiseye")){
			if(Language.equals("zh_CN")){
				url = "http://" + SystemParameterUtil.getAccountServerAddress(getApplicationContext())
						+ ":6080/User-Sys/help_cn_and.html";
				}else{
					url = "http://" + SystemParameterUtil.getAccountServerAddress(getApplicationContext())
							+ ":6080/User-Sys/help_en_and.html";	
				}
		}
				
		Log.e("myu", "help url" + url);
		
		// Runs last because initView starts the URL check, which needs the final url and
		// buttonRefresh.
		initView();
	}

	/**
	 * Any existing dialog is dismissed before a new one is shown, so the field never loses track
	 * of a visible dialog.
	 */
	private void setUIToWait(boolean isWait) {
		Log.e("myu", "setUIToWait: " + isWait + " " + progressDialog);
		
		if(isWait){
			if(progressDialog != null)
				progressDialog.dismiss();
			
			
			LinearLayout tmpLayout = new LinearLayout(this);
			tmpLayout.setOrientation(LinearLayout.VERTICAL);
			tmpLayout.addView(new ProgressBar(this));
	
			// The dialog's default content is replaced by a layout holding a single ProgressBar.
			progressDialog = ProgressDialog.show(this, null, null);
			progressDialog.setContentView(tmpLayout);
	
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// The repeat-count test makes a held Back key cancel only once. Raising
					// requestSeq makes the pending result fail the handler's check.
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getRepeatCount() == 0) {
						Log.e("myu", "Cancel Request " + requestSeq);
	
						requestSeq++;
						isProgress = false;
						buttonRefresh.setVisibility(View.VISIBLE);
						progressDialog.dismiss();
						return true;
					} else {
						return false;
					}
				}
			});
		}else{
			if(progressDialog != null)
				progressDialog.dismiss();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// isProgress is left unchanged here, so onResume can show the dialog again if the request
		// is still pending.
		setUIToWait(false);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		if(isProgress)
			setUIToWait(true);
	}
	
	
	/**
	 * Also called from initView with a null view. The view argument is never read.
	 */
	public void OnClickRefresh(View view){
		// The button stays hidden until a failed or cancelled check shows it again, so a second request cannot
		// be started from it while one is pending.
		buttonRefresh.setVisibility(View.GONE);
		
		isProgress = true;
		setUIToWait(true);
		// The number is taken on the UI thread before the worker starts, so each request has its
		// own number.
		final int seq = ++requestSeq;
		
		
		Thread workThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				Message msg = new Message();
				
				
				// The sequence is advanced on the UI thread and captured in arg2. Only the
				// newest request, or one not cancelled by Back since, passes the handler's check.
				msg.arg2 = seq;
								
				
				// A new client is made for each request, and the finally block shuts its
				// connections down whether execute succeeds or throws.
				DefaultHttpClient httpClient = new DefaultHttpClient();
				
				    //创建一个http请求对象
			    HttpGet httpRequest = new HttpGet(url);
	
			    //请求结果对象
			    HttpResponse httpResponse; 
			    
			    // Stays -1 for any non-200 status or any exception. For example, a 404 or an
			    // IOException both reach the handler as failure.
			    int retValue = -1;
			    
				try {
					httpResponse = httpClient.execute(httpRequest);
			    
				int iHTTPStatus = httpResponse.getStatusLine().getStatusCode();
				Log.e("myu", "iHTTPStatus " + iHTTPStatus);
				if(iHTTPStatus == 200){
					retValue = 0;
				}
			    
			    
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					httpClient.getConnectionManager().shutdown();
				}		    
				
				
				
				msg.what = MY_MESSAGE_LOAD_URL_RESULT;
				msg.arg1 = retValue;
				
				// The result goes back through the activity's handler, so the view changes happen
				// in handleMessage rather than on this worker thread.
				handler.sendMessage(msg);
				
			}
			
		});
		
		workThread.start();
		
		
	}
	
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void initView() {
		
		mWebView = (WebView) findViewById(R.id.webView1);
		// JavaScript, DOM storage, the database and the app cache are enabled. The database and
		// cache share one directory under the app's files dir.
		mWebView.getSettings().setJavaScriptEnabled(true);

		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		mWebView.getSettings().setDomStorageEnabled(true);

		mWebView.getSettings().setDatabaseEnabled(true);
		String cacheDirPath = getFilesDir().getAbsolutePath()
				+ APP_CACAHE_DIRNAME;

		mWebView.getSettings().setDatabasePath(cacheDirPath);
		mWebView.getSettings().setAppCachePath(cacheDirPath);
		mWebView.getSettings().setAppCacheEnabled(true);

		mWebView.getSettings().setUseWideViewPort(false);
		//自适应屏幕
		mWebView.getSettings().setLoadWithOverviewMode(true);


		mWebView.setWebChromeClient(new WebChromeClient() {});

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view,SslErrorHandler handler, SslError error) {
				Log.e("myu","onReceivedSslError");
				 // Cancelling stops the load on any certificate error.
				 handler.cancel();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				
				// A successful check ends here, not in the handler, because the handler only
				// starts loadUrl.
				isProgress = false;
				setUIToWait(false);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				
				// Only logged. The dialog is still closed through onPageFinished.
				Log.e("myu", "webview error " + description + " " + failingUrl);
			}
		});

		// check the URL first; the page is loaded once the check succeeds
		OnClickRefresh(null);
		
		
		
		views = new ArrayList<View>();
		viewPager = (ViewPager) findViewById(R.id.viewpagerGuide);
		getLayoutInflater();
				
		final RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);

		
		// Six pages are added in order. onPageSelected uses the page index as a child index, so
		// radioGroup needs at least six children.
		ImageView tmpImageView = null;
		tmpImageView = new ImageView(this);
		tmpImageView.setImageResource(R.drawable.v1_0_1); 
		views.add(tmpImageView);
		tmpImageView = new ImageView(this);
		tmpImageView.setImageResource(R.drawable.v1_0_2); 
		views.add(tmpImageView);		
		tmpImageView = new ImageView(this);
		tmpImageView.setImageResource(R.drawable.v1_0_3); 
		views.add(tmpImageView);
		tmpImageView = new ImageView(this);
		tmpImageView.setImageResource(R.drawable.v1_0_4); 
		views.add(tmpImageView);
		tmpImageView = new ImageView(this);
		tmpImageView.setImageResource(R.drawable.v1_0_5); 
		views.add(tmpImageView);
		tmpImageView = new ImageView(this);
		tmpImageView.setImageResource(R.drawable.v1_0_6); 
		views.add(tmpImageView);



		viewPager.setAdapter(new MyPageAdapder(views));

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

												@Override
												public void onPageScrollStateChanged(
														int arg0) {
								
												}

												@Override
												public void onPageScrolled(
														int arg0, float arg1,
														int arg2) {						
												}

												@Override
												public void onPageSelected(
														int position) {
													Log.e("myu", "onPageSelected " + position);
													
													// Clearing first means only the radio button for the
													// new page stays checked.
													radioGroup.clearCheck();
													radioGroup.check(radioGroup.getChildAt(position).getId());
								
												}

											});

		// The first indicator is checked by hand because setting the current item may not fire
		// onPageSelected.
		viewPager.setCurrentItem(0);
		radioGroup.clearCheck();
		radioGroup.check(radioGroup.getChildAt(0).getId());
	}

	public void OnClickBack(View view) {
		finish();
	}

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.e("myu", "handleMessage " + msg.what + " " + msg.arg2 + " "
					+ requestSeq);

			Log.e("myu", "accounthelp handleMessage isFinishing" + isFinishing());

			// Stops a result from touching views once the activity is closing.
			if (isFinishing()) {
				return;
			}

			// ignore results of cancelled or outdated requests
			if (msg.arg2 != requestSeq)
				return;

			switch (msg.what) {
			
			case MY_MESSAGE_LOAD_URL_RESULT:
				// arg1 is 0 only when the check returned HTTP 200.
				if (msg.arg1 == 0)
				{
					//url check OK
					mWebView.loadUrl(url);				
				}
				else
				{

					//url check Error
					isProgress = false;
					// On failure the dialog is closed and the refresh button is shown again, which
					// allows a new attempt.
					setUIToWait(false);
					
					buttonRefresh.setVisibility(View.VISIBLE);
					
				}
				break;
				
			}
		}
	};

	/**
	 * Holds every page view in memory and only attaches or detaches them. Each view is its own
	 * page key, so isViewFromObject is an identity test.
	 */
	public class MyPageAdapder extends PagerAdapter {
		public List<View> mListViews;

		public MyPageAdapder(List<View> mListViews) {
			this.mListViews = mListViews;// 构造方法，参数是我们的页卡，这样比较方便。
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// Nothing is saved, so the pager keeps no state of its own.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}


	}

}
