/*
 * Shows the image files of one directory as a three-column grid of thumbnails and opens a
 * full-screen viewer when one is tapped. onCreate reads the directory from the "dir" extra,
 * getImageListFromSD turns it into a list of paths sorted newest first, and GridImageAdapter
 * decodes each path into a cell. A tap sends FullImageViewActivity three things: that list, the
 * position and the directory's last path segment. When that screen returns result code 1 with
 * isDelete set, the directory is scanned again and a new adapter is installed. onStart cancels
 * notification 22222 and onPause may post it again.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SnapGridViewActivity extends Activity
{
	private GridView gridView;
	private GridImageAdapter mAdapter; 
	/**
	 * Directory taken from the "dir" extra. onActivityResult rescans it, and the click listener
	 * takes the cameraID from its last segment.
	 */
	private String path;
	
	private NotificationManager mNotificationManager;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Both window settings come before setContentView, because Android rejects
		// requestWindowFeature once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,WindowManager.LayoutParams.FLAG_FULLSCREEN);	
		setContentView(R.layout.snap_grid_view);
		
		//获取传递参数
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The starting intent must carry extras with a "dir" string, because getExtras is
		// dereferenced directly.
		path = bundle.getString("dir");
		gridView = (GridView) findViewById(R.id.mainGrid);
		mAdapter = new GridImageAdapter(this, getImageListFromSD(path));
		gridView.setAdapter(mAdapter);
		
		gridView.setOnItemClickListener(new FullViewClickListener());
	}
	
	// Collects image files in the directory and its direct subdirectories, newest first
	private List<String> getImageListFromSD(String path)
	{
		List<String> retList = new ArrayList<String>();
		List<tmpFile> tmpList = new ArrayList<tmpFile>();
		File dirFile = new File(path);
		// listFiles returns null when the path is not a readable directory, and that case yields
		// an empty list.
		File[] files = dirFile.listFiles();
		if (files == null)
		{
			//文件列表为空
			return retList;
		}
		
		int i = 0;
		//获取所有图片文件
		for (i = 0; i < files.length; i++)
		{
			File file = files[i];
			// Only one level of subdirectories is searched: entries inside a subdirectory are
			// tested by extension alone, and deeper directories are never opened.
			if(file.isDirectory())
			{
				File[] subFiles = file.listFiles();
				for(int j = 0; j < subFiles.length; j++)
				{
					File subFile = subFiles[j];
					if (isImageFile(subFile.getPath()))
					{
						tmpFile tmpObj = new tmpFile();
						tmpObj.name = subFile.getPath();
						tmpObj.time = subFile.lastModified();
						tmpList.add(tmpObj);
					} 
				}
			}
			else
			{
				if (isImageFile(file.getPath()))
				{
					tmpFile tmpObj = new tmpFile();
					tmpObj.name = file.getPath();
					tmpObj.time = file.lastModified();
					tmpList.add(tmpObj);
				} 
			}
		}
		
		// The comparator compares file1 against file0, so larger modification times come first.
		// For example, times 100 and 200 sort as 200, 100, and equal times keep their listing
		// order because Collections.sort is stable.
		Collections.sort(tmpList, new Comparator() 
		{
		      public int compare(Object arg0, Object arg1) 
		      {
		          tmpFile file0 = (tmpFile)arg0;
		          tmpFile file1 = (tmpFile)arg1;
		          return new Long(file1.time).compareTo(new Long(file0.time));
		      }
		}); 

		// Only the paths are kept. Their order here becomes the grid positions and the "files"
		// list sent to the viewer.
		for (i = 0; i < tmpList.size(); i++)
		{
			retList.add(tmpList.get(i).name);
		}
		return retList;
	}
	
	private boolean isImageFile(String fileName)
	{
		boolean ret = false;
		
		// The extension is the text after the last dot, lowercased, so "IMG.Jpeg" gives "jpeg". A
		// name with no dot makes lastIndexOf return -1, so the whole lowercased path is compared
		// and does not match.
		String extName = fileName.substring(fileName.lastIndexOf(".")+1, fileName.length()).toLowerCase();
		if (	 extName.equals("jpg") 
				|| extName.equals("gif") 
			    || extName.equals("png")
			    || extName.equals("jpeg")
			    || extName.equals("bmp")
			)
		{
			ret = true;
		}
		
		return ret;
	}
	
	public class GridImageAdapter extends BaseAdapter 
	{

		private List<String> mImageList;
		private Context mContext;
		
		public GridImageAdapter(Context context, List<String> imageList)
		{
			mContext = context;
			mImageList = imageList;
			// Each path is logged with its index at error level.
			for(int i = 0; i < mImageList.size(); i++)
			{
				Log.e("myu", "mImageList.get(i) " + i + " " + mImageList.get(i));
			}
		}

		@Override
		public int getCount() 
		{
			return mImageList.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return mImageList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ImageView imageView;
			LinearLayout lineLay;
			int result = 0;
			// A new cell is a vertical LinearLayout wrapping one ImageView. A recycled convertView
			// already has that structure.
			if(convertView==null)
			{
				lineLay = new LinearLayout(mContext);
				lineLay.setOrientation(LinearLayout.VERTICAL);
				lineLay.setGravity(Gravity.CENTER);
				imageView = new ImageView(mContext);
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				Display dis = SnapGridViewActivity.this.getWindowManager().getDefaultDisplay();
				result =dis.getWidth();
				Log.e("myu", "snap grid width " + result);
				// three columns, 16:9 thumbnails
				result = result / 3 - 2;
				// For a display 1080 pixels wide, 1080 / 3 - 2 = 358 wide and 358 * 9 / 16 = 201
				// high, using integer division.
				int abc = result * 9 / 16 ;
				imageView.setLayoutParams(new GridView.LayoutParams(result,abc));
				imageView.setPadding(2, 2, 2, 2);
				
				String file = mImageList.get(position).toString();
				Bitmap bmp = BitmapFactory.decodeFile(file);
				imageView.setImageBitmap(bmp);
				imageView.setTag(position);
				// The fixed id lets the recycled branch find the ImageView again with
				// findViewById.
				imageView.setId(99999);
				lineLay.addView(imageView);
			}
			else
			{
				lineLay = (LinearLayout) convertView;
				imageView = (ImageView) lineLay.findViewById(99999);
			}
			
			
			// This runs for both new and recycled cells, so a reused cell always shows the bitmap
			// for the current position.
			String file = mImageList.get(position).toString();
			Bitmap bmp = BitmapFactory.decodeFile(file);
			imageView.setImageBitmap(bmp);
			
			return lineLay;
			
			
		}
		/**
		 * Returns the adapter's own list object. The click listener casts it to ArrayList, which
		 * holds because getImageListFromSD builds an ArrayList.
		 */
		public List<String> getList()
		{
			return mImageList;
		}

	}
	//处理事件
	public class FullViewClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long arg3) 
		{
			Intent intent = new Intent();
			intent.setClass(SnapGridViewActivity.this, FullImageViewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("position", position);
			// The cameraID is the text after the last "/" of the directory path, so ".../snap/A1"
			// gives "A1".
			bundle.putString("cameraID", path.substring(path.lastIndexOf("/")+1));
			bundle.putStringArrayList("files", (ArrayList<String>) mAdapter.getList());
			intent.putExtras(bundle);
			Log.e("myu", "position" + position);
			// The request code is 1, but onActivityResult tests only the result code.
			startActivityForResult(intent, 1);
		}
	}
	/**
	 * Pairs a path with its modification time, used only while sorting in getImageListFromSD.
	 */
	class tmpFile
	{
		public String name = "";
		public long time = 0;
	}
	
	// 如果是删除操作，则刷新缓存列表。
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		
    	Log.i("", "snap :onActivityResult :"+ resultCode);
    	// A result code of 1 must come with extras, because getExtras is dereferenced directly.
    	if(1 == resultCode)
    	{
    		Bundle deleteBundle = intent.getExtras();
    		boolean isDelete = deleteBundle.getBoolean("isDelete");
    		if(isDelete)
    		{
    			// Calling finish does not return early, so when the rescan is empty the screen
    			// closes and the adapter below is still replaced.
    			List<String> retList = getImageListFromSD(path);
    			if(retList.size()==0) finish();
    			mAdapter = new GridImageAdapter(this, getImageListFromSD(path));
    			gridView.setAdapter(mAdapter);
    			
    		}
    	}
 		
	}

	
	//取消通知
	@Override
	public void onStart()
	{
		mNotificationManager = 
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// This uses the same id that onPause posts, so coming back to this screen removes the
		// notification.
		mNotificationManager.cancel(22222);
		super.onStart();
	}
	
	//显示通知
	@Override
	public void onPause()
	{        	   
		final int notification_id = (int) 22222;
		mNotificationManager = 
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);		
		
		ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);   
		// Only the top activity of the most recent task is checked. The notification is posted
		// only when ValtaBexApplication.isSystemActivtiy rejects it.
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		if(!ValtaBexApplication.isSystemActivtiy(cn))
		{
			Notification notification = new Notification(R.drawable.icon72,
					getText(R.string.app_name),
			     System.currentTimeMillis());   
			notification.defaults = Notification.DEFAULT_SOUND; 
	
			// The PendingIntent to launch our activity if the user selects
			// this notification
			Intent NotifyIntent = new Intent(Intent.ACTION_MAIN);
			NotifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			// The two different literals never compare equal, so the notification always opens
			// AccountLoginActivity.
			if("Wiseye".equals("AlarmSecur")
					|| "Wiseye".equals("CloudAlarmCam")){
				NotifyIntent.setClass(getApplicationContext(), Login.class);
			}
			else{
				NotifyIntent.setClass(getApplicationContext(), AccountLoginActivity.class);
			}
			// FLAG_ACTIVITY_NEW_TASK lets the activity start from the notification, outside any
			// existing task.
			NotifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			PendingIntent pt = PendingIntent.getActivity(SnapGridViewActivity.this,
					0, NotifyIntent, 0);
	
			// The title is the app name, and the text is the app name followed by the is_running
			// string.
			notification.setLatestEventInfo(SnapGridViewActivity.this, getText(R.string.app_name),
									       getText(R.string.app_name) + " " +  getText(R.string.is_running), pt);
	
			// Send the notification.
			mNotificationManager.notify(notification_id, notification);
		}
		super.onPause();
	}
	
	/**
	 * 返回按钮
	 * @param v
	 */
	public void OnClickBack(View v)
	{
		finish();
	}
	
}
