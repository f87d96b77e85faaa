package my.fun.cam.account_wiseye;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnoria.provice_center.UserClientServerCollection;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class AccountUpgradeActivity extends Activity {
	/**
	 * Static reference to the most recently created instance, assigned in onCreate.
	 */
	public static Activity myThis = null;

	private String app_name = "";
	private String autoSeq = "";
	private String savePath = "";
	private String updateDescribe = "";

	/**
	 * Handler message codes: the result message carries 0 or -1 in arg1 and the request sequence
	 * in arg2, while the progress message carries a percent in arg1.
	 */
	final int MY_MESSAGE_UPGRADE_RESULT = 0x3A99;
	final int MY_MESSAGE_DOWNLOADING = 0x3A9A;

	/**
	 * Sixty seconds in milliseconds, used for both the connect and read timeouts of every download
	 * connection.
	 */
	private static final int TIMEOUT = 1000 * 60;
	private static boolean isProgress = false;

	/**
	 * Static, so it is shared by all instances. It is incremented when a run starts, on Back, and
	 * when the wait dialog is cancelled; the handler acts on a result only if its arg2 still
	 * equals this value.
	 */
	static int requestSeq = 0;

	private ProgressDialog progressDialog = null;

	/**
	 * With isWait true, any existing dialog is replaced by one holding only a spinner; with false,
	 * the current dialog is dismissed if one exists.
	 */
	private void setUIToWait( boolean isWait ) {
		Log.e( "myu", "setUIToWait: " + isWait + " " + progressDialog );
		if ( isWait ) {
			if ( progressDialog != null ) {
				progressDialog.dismiss();
			}
			LinearLayout tmpLayout = new LinearLayout( this );
			tmpLayout.setOrientation( LinearLayout.VERTICAL );
			ProgressBar mProgressBar = new ProgressBar( this );
			tmpLayout.addView( mProgressBar );

			progressDialog = ProgressDialog.show( this, null, null );
			progressDialog.setContentView( tmpLayout );
			progressDialog.setOnKeyListener( new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey( DialogInterface dialog, int keyCode,
						KeyEvent event ) {
					boolean ret = false;
					if ( keyCode == KeyEvent.KEYCODE_BACK
							&& event.getRepeatCount() == 0 ) {
						Log.e( "myu", "Cancel Request " + requestSeq );
						// Bumping the sequence makes the pending run's result fail the handler's
						// arg2 check, so it is dropped even though the thread keeps running.
						requestSeq++;
						progressDialog.dismiss();
						ret = true;
					}
					return ret;
				}
			} );
		}
		else {
			if ( progressDialog != null ) {
				progressDialog.dismiss();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		myThis = this;

		requestWindowFeature( Window.FEATURE_NO_TITLE );
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN );

		setContentView( R.layout.account_upgrade );

		// getStringExtra returns null for a missing extra, and downloadUpdateFile calls startsWith
		// on savePath, so the launcher must supply savePath.
		app_name = getIntent().getStringExtra( "app_name" );
		autoSeq = getIntent().getStringExtra( "autoSeq" );
		savePath = getIntent().getStringExtra( "savePath" );
		updateDescribe = getIntent().getStringExtra( "updateDescribe" );

		// Runs before any download; Upgrade writes to FileUtil.updateFile and the install intent
		// reads that same file.
		FileUtil.createFile( app_name );

		TextView textDescribe = ( TextView ) findViewById( R.id.textView3 );
		textDescribe.setText( this.updateDescribe );

		// Off Wi-Fi the user is warned first: Cancel closes the activity, while Confirm only
		// dismisses the warning and leaves the upgrade button usable.
		if ( !isWifi( this ) ) {
			final Dialog dialogView = new Dialog( this,
					android.R.style.Theme_Translucent_NoTitleBar_Fullscreen );
			dialogView.requestWindowFeature( Window.FEATURE_NO_TITLE );
			dialogView.setContentView( R.layout.account_dialog_yes_no );
			dialogView.setCancelable( false );

			TextView textView;

			textView = ( TextView ) dialogView.findViewById( R.id.textView2 );

			Button buttonCancel;
			buttonCancel = ( Button ) dialogView.findViewById( R.id.button1 );
			Button buttonConfirm;
			buttonConfirm = ( Button ) dialogView.findViewById( R.id.button2 );

			buttonCancel.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick( View v ) {
					dialogView.dismiss();
					finish();
				}
			} ); // 退出键
			buttonConfirm.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick( View v ) {
					dialogView.dismiss();
				}
			} ); // 确定对话框

			textView.setText( getString( R.string.download_not_wifi ) );

			dialogView.show();
		}
	}

	/**
	 * Runs on the worker thread started by OnClickUpgrade, so it may block on the network. It
	 * returns 0 when some bytes were saved and -1 otherwise.
	 */
	int Upgrade() {
		long downloadSize = downloadUpdateFile(
				SystemParameterUtil.getUpdateServerIP( this ),
				FileUtil.updateFile.toString(), handler );

		Log.i( "", "Updater------downloadSize----" + downloadSize );

		// Covers both -1, meaning an exception, and 0, meaning an empty body. The stored address
		// is refreshed only if GetServerCollection returns 0, and then the download is retried
		// exactly once.
		if ( downloadSize <= 0 ) {
			// get server collection from name server
			UserClientServerCollection set = new UserClientServerCollection();
			int retTmp = AccountLoginActivity.GetServerCollection(
					SystemParameterUtil
							.getNameServerAddress( getApplicationContext() ),
					set );

			if ( retTmp == 0 ) {
				// update update server IP
				SystemParameterUtil.setUpdateServerIP( this, set
						.getmSoftUpdateServer().getServerUrl() );

				downloadSize = downloadUpdateFile(
						SystemParameterUtil.getUpdateServerIP( this ),
						FileUtil.updateFile.toString(), handler );
			}
		}

		int retValue = 0;
		if ( downloadSize > 0 ) {
			retValue = 0; // DOWNLOAD_SUCCESS
		}
		else {
			retValue = -1; // DOWNLOAD_FAILED
		}

		return retValue;
	}

	/**
	 * Writes the response body to file and returns the byte count, or -1 on any exception,
	 * including a 404 response. When the length is known, progress is posted in steps of down_step
	 * percent, at most one step per 1024-byte chunk. For example, with totalSize 100000, the first
	 * chunk posts 5; the next post comes at 10000 bytes, where 10 - 5 >= 5, and posts 10.
	 */
	public long downloadUpdateFile( String serverIP, String file,
			Handler mHandler ) {
		long downloadCount = 0;
		int down_step = 5;// 提示步骤
		int totalSize;// 文件总大小
		int downloadCountMsg = 0;// 已上报的进度百分比
		Log.e( "myu", "savePath " + savePath );
		// Direct branch: a plain GET of savePath, so serverIP is not used here.
		if ( savePath.startsWith( "http://" ) ) {
			String down_url = savePath;
			Log.i( "", "Updater-------down_url----" + down_url );
			try {
				URL url = new URL( down_url );

				HttpURLConnection httpURLConnection = ( HttpURLConnection ) url
						.openConnection();
				httpURLConnection.setConnectTimeout( TIMEOUT );
				httpURLConnection.setReadTimeout( TIMEOUT );
				httpURLConnection.setDefaultUseCaches( false );
				httpURLConnection.setUseCaches( false );
				httpURLConnection.setDoInput( true );
				httpURLConnection.setDoOutput( false );
				// Requesting an uncompressed body keeps Content-Length equal to the bytes actually
				// read, which is what the percent arithmetic divides by.
				httpURLConnection.setRequestProperty( "Accept-Encoding",
						"identity" );
				httpURLConnection.setRequestProperty( "Content-Type",
						"application/x-www-form-urlencoded" );
				httpURLConnection.connect();

				totalSize = httpURLConnection.getContentLength();

				Log.i( "", "Updater-----totalSize----" + totalSize );

				InputStream is = null;
				FileOutputStream fos = null;
				PowerManager.WakeLock wl = null;
				try {
				// A 404 is turned into an exception so the caller gets -1. For other error codes
				// of 400 and above, getInputStream itself throws.
				if ( httpURLConnection.getResponseCode() == 404 ) {
					throw new Exception( "fail!" );
				}
				is = httpURLConnection.getInputStream();
				// append is false, so an earlier partial file is truncated rather than extended.
				fos = new FileOutputStream( file, false );
				byte buffer[] = new byte[ 1024 ];
				int readsize = 0;

				// 获取电源管理器对象
				PowerManager pm = ( PowerManager ) getSystemService( Context.POWER_SERVICE );
				// 获取PowerManager.WakeLock对象, 最后的是LogCat里用的Tag
				wl = pm.newWakeLock(
						PowerManager.PARTIAL_WAKE_LOCK, "MQTT" );
				// A partial wake lock keeps the CPU running through a long download with the
				// screen off. The finally block releases it on both success and failure.
				wl.acquire();

				while ( true ) {

					readsize = is.read( buffer );
					if ( readsize == -1 ) {
						break;
					}
					fos.write( buffer, 0, readsize );
					downloadCount += readsize;
					Log.i( "", "Updater-----downloadCount*100/totalSize---"
							+ downloadCount + " " + totalSize + " "
							+ ( downloadCount * 100 / totalSize - down_step )
							+ "-----" + downloadCountMsg );
					// With an unknown length (-1), the counter just cycles from 0 to 4 and no
					// progress message is ever sent.
					if ( totalSize == -1 ) {
						downloadCountMsg += 1;
						if ( downloadCountMsg == down_step ) {
							downloadCountMsg = 0;
						}
					}
					else {
						// The downloadCountMsg == 0 test fires on the first chunk, so 5 is posted
						// right away even if under 5% has arrived. After that, a post happens once
						// the real percent reaches the next multiple of 5.
						if ( ( downloadCountMsg == 0 )
								|| ( ( downloadCount * 100 / totalSize - down_step ) >= downloadCountMsg ) ) {
							downloadCountMsg += down_step;
							Log.i( "", "Updater------updateCount-----"
									+ downloadCountMsg );

							Message msg = new Message();
							msg.what = MY_MESSAGE_DOWNLOADING;
							msg.arg1 = downloadCountMsg;
							mHandler.sendMessage( msg );
						}
					}
				}

				}
				finally {
					if ( wl != null ) {
						wl.release();
					}
					if ( httpURLConnection != null ) {
						httpURLConnection.disconnect();
					}
					if ( is != null ) {
						is.close();
					}
					if ( fos != null ) {
						fos.close();
					}
				}
			}
			catch ( Exception e ) {
				e.printStackTrace();

				return -1;
			}
		}
		else {
			// Server branch: the package is requested by form POST to port 5080 on the given
			// address, naming the file and its path.
			String down_url = "http://"
					+ serverIP
					+ ":"
					+ 5080
					+ "/SoftUpdate/DownLoadSoftPacketAction.action";
			Log.i( "", "Updater-------down_url----" + down_url );
			try {
				URL url = new URL( down_url );

				HttpURLConnection httpURLConnection = ( HttpURLConnection ) url
						.openConnection();
				httpURLConnection.setConnectTimeout( TIMEOUT );
				httpURLConnection.setReadTimeout( TIMEOUT );
				httpURLConnection.setDefaultUseCaches( false );
				httpURLConnection.setUseCaches( false );
				httpURLConnection.setDoInput( true );
				httpURLConnection.setDoOutput( true );

				// Only the last path segment of savePath is sent as the file name.
				String softfilename = splitString( savePath );

				Log.i( "", "Updater-----softfilename----" + softfilename );

				Map< String, String > map = new HashMap<>();
				map.put( "softfilename", softfilename );
				map.put( "savepath", savePath );
				map.put( "publicid", autoSeq );
				map.put( "type", "1" );

				StringBuffer stringBuffer = new StringBuffer();
				for ( Map.Entry< String, String > entry : map.entrySet() ) {
					stringBuffer
							.append( entry.getKey() )
							.append( "=" )
							.append( URLEncoder.encode( entry.getValue(),
									"utf-8" ) ).append( "&" );
				}
				// The map always holds four entries, so there is always a trailing "&" to strip.
				stringBuffer.deleteCharAt( stringBuffer.length() - 1 );
				Log.i( "", "Updater----mustringBuffer----" + stringBuffer );
				// Values are URL-encoded, so the body is ASCII and the platform default charset
				// does not change its bytes.
				byte[] data = stringBuffer.toString().getBytes();// 得到写的数据

				Log.i( "", "Updater-----mudata----" + data.length );

				httpURLConnection.setRequestProperty( "Content-Type",
						"application/x-www-form-urlencoded" );
				httpURLConnection.setRequestProperty( "Content-Length",
						String.valueOf( data.length ) );

				// Opening the output stream starts the connection, so all request properties must
				// be set above this line.
				OutputStream outStream = httpURLConnection.getOutputStream();
				InputStream is = null;
				FileOutputStream fos = null;
				PowerManager.WakeLock wl = null;
				try {
				outStream.write( data );

				// Reading the length after writing the body forces the request to be sent and the
				// response headers to be read.
				totalSize = httpURLConnection.getContentLength();

				Log.i( "", "Updater-----totalSize----" + totalSize );

				if ( httpURLConnection.getResponseCode() == 404 ) {
					throw new Exception( "fail!" );
				}
				is = httpURLConnection.getInputStream();
				fos = new FileOutputStream( file, false );
				byte buffer[] = new byte[ 1024 ];
				int readsize = 0;

				// 获取电源管理器对象
				PowerManager pm = ( PowerManager ) getSystemService( Context.POWER_SERVICE );
				// 获取PowerManager.WakeLock对象, 最后的是LogCat里用的Tag
				wl = pm.newWakeLock(
						PowerManager.PARTIAL_WAKE_LOCK, "MQTT" );
				wl.acquire();

				while ( true ) {

					readsize = is.read( buffer );
					if ( readsize == -1 ) {
						break;
					}
					fos.write( buffer, 0, readsize );
					downloadCount += readsize;
					Log.i( "", "Updater-----downloadCount*100/totalSize---"
							+ downloadCount + " " + totalSize + " "
							+ ( downloadCount * 100 / totalSize - down_step )
							+ "-----" + downloadCountMsg );
					if ( totalSize == -1 ) {
						downloadCountMsg += 1;
						if ( downloadCountMsg == down_step ) {
							downloadCountMsg = 0;
						}
					}
					else {
						if ( ( downloadCountMsg == 0 )
								|| ( ( downloadCount * 100 / totalSize - down_step ) >= downloadCountMsg ) ) {
							downloadCountMsg += down_step;
							Log.i( "", "Updater------updateCount-----"
									+ downloadCountMsg );

							Message msg = new Message();
							msg.what = MY_MESSAGE_DOWNLOADING;
							msg.arg1 = downloadCountMsg;
							mHandler.sendMessage( msg );
						}
					}
				}

				}
				finally {
					if ( wl != null ) {
						wl.release();
					}
					if ( httpURLConnection != null ) {
						httpURLConnection.disconnect();
					}
					// outStream is closed unconditionally; it exists because getOutputStream
					// succeeded before this try block.
					outStream.close();
					if ( is != null ) {
						is.close();
					}
					if ( fos != null ) {
						fos.close();
					}
				}
			}
			catch ( Exception e ) {
				e.printStackTrace();

				return -1;
			}
		}

		return downloadCount;
	}

	/**
	 * Returns the text after the last "/". For example, "a/b/pkg.apk" gives "pkg.apk". Because
	 * split drops trailing empty strings, "a/b/" gives "b". Input "/" yields an empty array, so
	 * the result stays "".
	 */
	public String splitString( String str ) {
		String regex = "\\/";
		String names[] = str.split( regex );
		String resultnames = "";
		for ( int i = 0; i < names.length; i++ ) {
			Log.i( "", "Updater-----names---" + names[ i ] );
			resultnames = names[ names.length - 1 ];
		}
		Log.i( "", "Updater----resultnames---" + resultnames );
		return resultnames;
	}

	/**
	 * Hides the confirm/cancel row, shows the cancel-only row, and runs the download off the main
	 * thread.
	 */
	public void OnClickUpgrade( View v ) {
		LinearLayout cancelConfirm = ( LinearLayout ) findViewById( R.id.layoutCancelConfirm );
		cancelConfirm.setVisibility( View.GONE );
		FrameLayout cancel = ( FrameLayout ) findViewById( R.id.layoutCancel );
		cancel.setVisibility( View.VISIBLE );
		Thread upgradeWorkerThread = new Thread( new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				// The sequence is bumped inside the thread, and the value it takes becomes this
				// run's tag for the handler.
				requestSeq++;
				msg.arg2 = requestSeq;
				int retValue = Upgrade();
				msg.what = MY_MESSAGE_UPGRADE_RESULT;
				msg.arg1 = retValue;
				handler.sendMessage( msg );
			}
		} );

		upgradeWorkerThread.start();
	}

	public void OnClickBack( View v ) {
		// Incrementing before finishing means a download still in progress has its result ignored.
		requestSeq++;
		finish();
	}

	/**
	 * Built during instance construction on the main thread, so its messages run there and may
	 * touch views.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage( Message msg ) {
			Log.e( "myu", "accountUpgrade handleMessage isFinishing"
					+ isFinishing() );
			// Messages that arrive after finish() are dropped, since the views and dialogs would
			// belong to a closing activity.
			if ( !isFinishing() ) {
				Log.e( "myu", "handleMessage " + msg.what + " " + msg.arg2 + " "
						+ requestSeq );
				switch ( msg.what ) {
				// Progress messages leave arg2 at 0, so they are shown here, outside the sequence
				// check below.
				case MY_MESSAGE_DOWNLOADING: {
					Log.e( "myu", "MY_MESSAGE_DOWNLOADING " + msg.arg1 );
					TextView textPercent = ( TextView ) findViewById( R.id.textView6 );
					textPercent.setText( " " + msg.arg1 + "%" );
					ProgressBar bar = ( ProgressBar ) findViewById( R.id.progressBar1 );
					bar.setMax( 100 );
					bar.setProgress( msg.arg1 );
					break;
				}
				}
				// only the result of the current request is handled
				if ( msg.arg2 == requestSeq ) {
					switch ( msg.what ) {
					case MY_MESSAGE_UPGRADE_RESULT: {
						// On failure the original confirm/cancel row comes back so the user can
						// try again.
						if ( msg.arg1 != 0 ) {
							findViewById( R.id.layoutCancelConfirm ).setVisibility( View.VISIBLE );
							findViewById( R.id.layoutCancel ).setVisibility( View.GONE );
							break;
						}
						// On success the user is asked whether to install. Confirm hands the saved
						// file to the package installer as an APK in a new task and then closes
						// this screen.
						final Dialog dialogView = new Dialog(
								AccountUpgradeActivity.this,
								android.R.style.Theme_Translucent_NoTitleBar_Fullscreen );
						dialogView.requestWindowFeature( Window.FEATURE_NO_TITLE );
						dialogView.setContentView( R.layout.account_dialog_yes_no );
						dialogView.setCancelable( false );

						TextView textView;

						textView = ( TextView ) dialogView
								.findViewById( R.id.textView2 );

						Button buttonCancel;
						buttonCancel = ( Button ) dialogView
								.findViewById( R.id.button1 );
						Button buttonConfirm;
						buttonConfirm = ( Button ) dialogView
								.findViewById( R.id.button2 );

						buttonCancel
								.setOnClickListener( new View.OnClickListener() {
									@Override
									public void onClick( View v ) {
										dialogView.dismiss();
										finish();
									}
								} ); // 退出键
						buttonConfirm
								.setOnClickListener( new View.OnClickListener() {
									@Override
									public void onClick( View v ) {
										dialogView.dismiss();
										Uri uri = Uri
												.fromFile( FileUtil.updateFile );
										Intent intent = new Intent(
												Intent.ACTION_VIEW );
										intent.setDataAndType( uri,
												"application/vnd.android.package-archive" );
										intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
										startActivity( intent );
										finish();
									}
								} ); // 确定对话框
						textView.setText( getString( R.string.msg_install_update )
								+ "?" );

						dialogView.show();
						break;
					}
					default:
						break;
					}
				}
			}
		}
	};

	/**
	 * Returns true only when an active network exists and is Wi-Fi. No active network, such as
	 * having no connectivity, counts as false.
	 */
	public static boolean isWifi( Context mContext ) {
		ConnectivityManager connectivityManager = ( ConnectivityManager ) mContext
				.getSystemService( Context.CONNECTIVITY_SERVICE );
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if ( activeNetInfo != null

		&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI ) {
			return true;
		}
		return false;
	}

}
