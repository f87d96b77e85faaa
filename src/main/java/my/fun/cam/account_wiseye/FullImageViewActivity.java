/*
 * Shows one image from a list of file paths passed in the launching intent, full screen, and lets
 * the user swipe between images, zoom into the centre in fixed steps and delete the current file.
 * Each image change decodes the new file, resets the zoom state and refreshes the title and the
 * camera/time caption. A touch on the image reveals the zoom controls and delete button, and a
 * Timer later posts a message to the Handler, which hides them on the UI thread. On back, or when
 * the last image is deleted, the activity returns result code 1 with an isDelete extra. onStart
 * removes and onPause posts a notification under the same id.
 */
package my.fun.cam.account_wiseye;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FullImageViewActivity extends Activity {
    
       
	/**
	 * Kept so the dialog and listener callbacks can reach the activity through one field.
	 */
	private Context mContext = this;
	
	private ImageView mImageView;
	private ImageButton mBtnDelete;
	private TextView mTextFileInfo;
	private ZoomControls zoomControls;
	/**
	 * Paths received from the caller; mImageIndex is the position of the shown image in this list
	 * and is wrapped back into range after every move or delete.
	 */
	private List<String> mImageList;
	private int mImageIndex = 0;
	private String cameraID;
	
	/**
	 * The full decoded image; zoom crops are always cut from it, and it is recycled before the
	 * next file is decoded.
	 */
	private Bitmap mBmp;
	private Rect bmpSrcRect;
	/**
	 * zoomRect is the centred crop of bmpSrcRect for the current zoom step; both start as the
	 * whole bitmap.
	 */
	private Rect zoomRect;
	/**
	 * Zoom step from 0 (whole image) to 8; each step keeps 0.8 of the previous width and height.
	 */
	private int mDigitalZoom = 0;
	/**
	 * Becomes true after any successful delete and is returned to the caller in the result extras.
	 */
	private boolean isDelete = false;
	NotificationManager mNotificationManager;
	DisplayMetrics displayMetrics;
	 private int screenWidth;
	    private int screenHeight;
	private Timer timer;

	private static final int MSG_TIMERTASK = 1;
	/**
	 * Created during activity construction on the main thread, so messages sent from the Timer
	 * thread are handled there, where the views may be changed.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			Log.e("myu", "fullimage1 handleMessage isFinishing"+isFinishing());
			// View changes are skipped once the activity is finishing, since a timer message can
			// arrive after the user has left.
			if (!isFinishing()) {
				switch (msg.what) {
				case MSG_TIMERTASK:
					Log.i("snap","receive");
					if (zoomControls.isShown()) {
						// The delete button and the zoom controls are shown and hidden together.
						mBtnDelete.setVisibility(View.GONE);
						zoomControls.hide();
						Log.i("snap","receive 2");
						// The timer has run its single task, so it is cancelled to end its thread.
						if (timer!=null) {
							timer.cancel();
						}
					}
					break;

				default:
					break;
				}
			}

		};

	};
	
	 private GestureDetector mGestureDetector = new GestureDetector(
		        new GestureDetector.SimpleOnGestureListener() {

		            // Event time of the down event of the last drag that changed the image; every
		            // onScroll call of one drag shares the same e1, so comparing it limits a drag
		            // to one image change.
		            private long event_time = 0;

		            public boolean onScroll(MotionEvent e1, MotionEvent e2,
		                    float distanceX, float distanceY) {

		                Log.i("", "snap : GestureDetector started");

		                // 每次滑动只切换一次图片：向左滑显示上一张，向右滑显示下一张
		                if (e1.getX() - e2.getX() > screenWidth / 5) {
		                    // The drag must exceed a fifth of the screen width; for a 1080 px wide
		                    // screen that is 216 px.
		                    if (event_time != e1.getEventTime()) {
		                        showPrevImage();
		                        event_time = e1.getEventTime();
		                    }
		                } else if (e2.getX() - e1.getX() > screenWidth / 5) {
		                    if (event_time != e1.getEventTime()) {
		                        event_time = e1.getEventTime();
		                        showNextImage();
		                    }
		                }

		                // Returning false leaves the scroll unconsumed; both callers ignore the
		                // detector's return value.
		                return false;
		            };

		        });
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        // Must run before setContentView, because window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.full_image);
        
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The width sets the swipe distance threshold used by the gesture listener.
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        mImageView = (ImageView) findViewById(R.id.fullImage);
        // FIT_XY stretches whatever bitmap is set to fill the view, so a smaller zoom crop appears
        // enlarged; the aspect ratio is not kept.
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mImageView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The gesture detector sees every touch first, so swipes work whether or not the
                // controls are visible.
                mGestureDetector.onTouchEvent(event);
                Log.i("", "touch event");
                // A touch while the controls are hidden shows them with the delete button and
                // schedules a hide after 6 seconds, replacing any pending timer.
                if (!zoomControls.isShown()){
            		zoomControls.show();
            		mBtnDelete.setVisibility(View.VISIBLE);
                    if (timer != null) {
                        timer.cancel();
                    }
                    timer = new Timer();
        			TimerTask task = new TimerTask() {
        				public void run() {
        					mHandler.sendEmptyMessage(MSG_TIMERTASK);
        				}
        			};
        			timer.schedule(task, 6000);
        		}
                // Returning true consumes the touch so the image view keeps receiving the rest of
                // the gesture.
                return true;
            }
        });

        Bundle bundle = this.getIntent().getExtras();
        // The caller must supply position, files and cameraID; position must be a valid index into
        // files.
        mImageIndex = bundle.getInt("position");
        mImageList = bundle.getStringArrayList("files");
        cameraID = bundle.getString("cameraID");
        
        String filePath = mImageList.get(mImageIndex).toString();
        Log.e("myu", "filePath "+filePath);
        // The title is the part after the last slash; a path with no slash gives lastIndexOf -1
        // and so the whole path.
        setTitle(filePath.substring(filePath.lastIndexOf("/") + 1));

        // 显示大图片
        mBmp = BitmapFactory.decodeFile(filePath);
        // Both rects start as the full bitmap, matching zoom step 0.
        bmpSrcRect = new Rect(0, 0, mBmp.getWidth(), mBmp.getHeight());
		zoomRect = new Rect(bmpSrcRect);
        mImageView.setImageBitmap(mBmp);
        
        // 显示图片信息
        mTextFileInfo = (TextView) findViewById(R.id.fileInfo);
        File f = new File(filePath);

		// File.lastModified returns 0 for a missing file, which getTime then formats as the epoch.
		mTextFileInfo.setText("CameraID: " + cameraID + "\nCreate-Time: " + getTime(f.lastModified()));

        
        mImageView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				if(!zoomControls.isShown()){
					zoomControls.show();
				}
				
			}
        	
        	
        });
        
        mBtnDelete = (ImageButton) findViewById(R.id.btn_delete);
        mBtnDelete.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				deleteImage();
				
			}
        	
        	
        });
        
        zoomControls = (ZoomControls) findViewById(R.id.zoomControls);
        
        
        // Controls start hidden; a touch on the image reveals them.
        zoomControls.hide();
        zoomControls.setOnZoomInClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				doZoomIn();
				
			}
        	
        });

        zoomControls.setOnZoomOutClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				doZoomOut();
				
			}
        	
        });
        
        
    }
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {

        // Receives touches the views did not consume; while the controls are shown, each one
        // restarts the hide timer with a shorter 2 second delay.
        mGestureDetector.onTouchEvent(event);
        Log.i("", "touch event");
        if (zoomControls.isShown()){
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
			TimerTask task = new TimerTask() {
				public void run() {
					mHandler.sendEmptyMessage(MSG_TIMERTASK);
				}
			};
			timer.schedule(task, 2000);
		}
        return true;
    }
	
	private void showPrevImage() {
		// Wraps backwards: with three images, index 0 goes to 2.
		mImageIndex--;
        if (mImageIndex < 0) {
            mImageIndex = mImageList.size() -1 ;
        }
        String filePath = mImageList.get(mImageIndex).toString();
        File f = new File(filePath);

		mTextFileInfo.setText("CameraID: " + cameraID + "\nCreate-Time: " + getTime(f.lastModified()));
        setTitle(filePath.substring(filePath.lastIndexOf("/") + 1));
        // The old bitmap is recycled before decoding the next file, and zoom is reset so the new
        // crop starts as the whole image.
        mBmp.recycle();
        mBmp = BitmapFactory.decodeFile(filePath);
        mDigitalZoom = 0;
        bmpSrcRect = new Rect(0, 0, mBmp.getWidth(), mBmp.getHeight());
		zoomRect = new Rect(bmpSrcRect);
        mImageView.setImageBitmap(mBmp);
		
		
	}
	
	private void showNextImage() {

        mImageIndex++;
        // Wraps forwards: with three images, index 2 goes to 0.
        if (mImageIndex == mImageList.size()) {
            mImageIndex = 0;
        }
        String filePath = mImageList.get(mImageIndex).toString();
        File f = new File(filePath);
        
		mTextFileInfo.setText("CameraID: " + cameraID + "\nCreate-time: " + getTime(f.lastModified()));
        setTitle(filePath.substring(filePath.lastIndexOf("/") + 1));
        mBmp.recycle();
        mBmp = BitmapFactory.decodeFile(filePath);
        mImageView.setImageBitmap(mBmp);
        mDigitalZoom = 0;
        bmpSrcRect = new Rect(0, 0, mBmp.getWidth(), mBmp.getHeight());
		zoomRect = new Rect(bmpSrcRect);
		
	}
	
	private void deleteImage() {
		//删除文件
		final String filePath = mImageList.get(mImageIndex).toString();
		// Deletion happens only after the user confirms; the path is captured now so the dialog
		// acts on the image shown when it opened.
		new AlertDialog.Builder(this)
        .setTitle(R.string.Delete_File)
        .setMessage(getText(R.string.Confirm_Delete)+filePath.substring(filePath.lastIndexOf("/") + 1)+"?")
        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
        		File f = new File(filePath);
        		// If the path is missing or not a plain file, the list is left as is and a toast
        		// reports the failure.
        		if (f.isFile() && f.exists()) {
        			f.delete();
        			mImageList.remove(mImageIndex);
        			isDelete = true;

        			// An empty list ends the viewer with result code 1 and isDelete true.
        			if (mImageList.size() == 0) {
        				Intent intent = new Intent();
        				Bundle bundle = new Bundle();
        				bundle.putBoolean("isDelete", isDelete);
        				intent.putExtras(bundle);
        				((Activity) mContext).setResult(1, intent);
        				((Activity)mContext).finish();
        			} else {

        				// 删除后下一张图片已移到当前位置
        				if (mImageIndex >= mImageList.size())
        					mImageIndex = 0;
        				// Deleting the last entry wraps to index 0; deleting index 2 of three
        				// leaves two entries and shows index 0.
        				String filePath = mImageList.get(mImageIndex).toString();
        				File file = new File(filePath);
        				mTextFileInfo.setText("CameraID: " + cameraID + "\nCreate-time: " + getTime(file.lastModified()));
        				((Activity)mContext).setTitle(filePath.substring(filePath.lastIndexOf("/") + 1));
        				mBmp.recycle();
        				mBmp = BitmapFactory.decodeFile(filePath);
        				mImageView.setImageBitmap(mBmp);
        				mDigitalZoom = 0;
        				bmpSrcRect = new Rect(0, 0, mBmp.getWidth(), mBmp.getHeight());
        				zoomRect = new Rect(bmpSrcRect);
        				
        			}
        			
        		} else
        			Toast.makeText(mContext, getText(R.string.Deleting_File)+filePath+getText(R.string.Deleting_File_failed)+"!", Toast.LENGTH_SHORT).show();
        		
                
        		
            }
        })
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
               
            }
        })
        .show();
		
		
		
		
	}
	
	/**
	 * Steps zoom in up to 8, recomputes the centred crop and shows that part of mBmp; mBmp itself
	 * stays the full image, so every step is measured from the original.
	 */
	private void doZoomIn(){
		Log.i("snap","snap zoom in");
		mDigitalZoom++;
		
		if (mDigitalZoom > 8)
			mDigitalZoom = 8;

		SetDigitalZoom(mDigitalZoom);
		Bitmap resizeBmp = Bitmap.createBitmap(mBmp,
				zoomRect.left, zoomRect.top,
				zoomRect.right - zoomRect.left, zoomRect.bottom - zoomRect.top);
		mImageView.setImageBitmap(resizeBmp);
		
		
	}
	
	/**
	 * Steps zoom out down to 0, where the crop is the whole bitmap.
	 */
	private void doZoomOut(){
		mDigitalZoom--;
		
		if (mDigitalZoom < 0)
			mDigitalZoom = 0;

		SetDigitalZoom(mDigitalZoom);
		Bitmap resizeBmp = Bitmap.createBitmap(mBmp,
				zoomRect.left, zoomRect.top,
				zoomRect.right - zoomRect.left, zoomRect.bottom - zoomRect.top);
		mImageView.setImageBitmap(resizeBmp);
		
	}
	
	/**
	 * Scales the full size by 0.8 to the power of times and centres the crop. For a 1000x800
	 * bitmap at step 2 the factor 0.64 gives 640x512, left 180, top 144, right 820, bottom 656. At
	 * step 8 the factor is about 0.168, so about 167 of the 1000 px remain.
	 */
	private void SetDigitalZoom(int times) {
		
		// The int cast truncates, so the crop never exceeds the bitmap.
		int width = (int) (bmpSrcRect.width() * Math.pow(0.8, times));
		int height = (int) (bmpSrcRect.height() * Math.pow(0.8, times));
		zoomRect.left = (bmpSrcRect.width() - width) / 2;
		zoomRect.top = (bmpSrcRect.height() - height) / 2;
		zoomRect.right = zoomRect.left + width;
		zoomRect.bottom = zoomRect.top + height;
		
	}
	

	/**
	 * Only the first back event of a press (repeat count 0) sets the result and finishes; the
	 * event is still passed to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putBoolean("isDelete", isDelete);
			intent.putExtras(bundle);
			setResult(1, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private String getTime(long time) {
		
			Date date = new Date(time);
			// Formats with 24-hour hours in the device's default time zone.
			DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			return sdf.format(date);

	}
	
	@Override
	public void onStart(){
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    	// Removes the notification that onPause posts under the same id.
    	mNotificationManager.cancel(22222);
		super.onStart();
	}
	
	@Override
	public void onPause(){
	
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// The notification is posted only when the top task's activity is not one that
		// ValtaBexApplication.isSystemActivtiy accepts.
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		if (!ValtaBexApplication.isSystemActivtiy(cn)) {

			int notification_id = 22222;
			// The notification plays the default sound, and tapping it starts a launcher main
			// intent for the login screen in a new task.
			Notification notification = new Notification(R.drawable.icon72,
					getText(R.string.app_name), System.currentTimeMillis());
			notification.defaults = Notification.DEFAULT_SOUND;
			Intent NotifyIntent = new Intent(Intent.ACTION_MAIN);
			NotifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			if (!"Wiseye".equals("AlarmSecur")
					&& !"Wiseye".equals("CloudAlarmCam")) {
				NotifyIntent.setClass(getApplicationContext(),
						AccountLoginActivity.class);
			} else {
				NotifyIntent.setClass(getApplicationContext(), Login.class);
			}
			NotifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pt = PendingIntent.getActivity(this, 0, NotifyIntent,
					0);
			notification.setLatestEventInfo(this,
					getText(R.string.app_name),
					getText(R.string.app_name) + " "
							+ getText(R.string.is_running), pt);
			// Using one fixed id means repeated pauses replace a single notification rather than
			// adding more.
			mNotificationManager.notify(notification_id, notification);
		}
		
		super.onPause();

	}
}
