/*
 * Shows a full-screen, swipeable guide of six pages: five plain layouts followed by a final page
 * with two buttons. Either button stores the app's versionCode in a text file on the SD card and
 * closes the activity; the second button also sets result code 9999. The static helpers write and
 * read that file, and each write replaces the file's whole content. A "lastPage" intent extra
 * opens the guide directly on the final page.
 */
package com.example.demotest;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import my.fun.cam.account_wiseye.R;
import my.fun.cam.account_wiseye.ValtaBexApplication;

public class GuideActivity extends Activity {
	static final String SDPath = ValtaBexApplication.getSDcardPath();
	/**
	 * Computed once when the class loads, from the SD card path returned by the application class.
	 */
	static final String AutoPath = SDPath + "/"+"account_wiseye_"+ "/"+ "LastVersion.txt";
	private ViewPager viewPager;
	private ArrayList<View> views;
	/**
	 * An empty SDPath makes this a no-op. Because the file is always freshly created, seeking to
	 * its length lands at 0, so the file ends up holding exactly LastVersion with no newline.
	 * writeBytes keeps only the low byte of each char. IOException, including a missing parent
	 * directory, is printed and ignored.
	 */
	public static void WriteLastVersion(String LastVersion) {
		// 首先检查文件，指定文件不存在就创建，然后在写；文件存在就删除，然后重新创建
		Log.e("myu", "SDPath path" + SDPath);
		if (SDPath.length() > 0) {
			try {
				File LastLoginInfoFile = new File(AutoPath);
				if (!LastLoginInfoFile.exists()) {
					LastLoginInfoFile.createNewFile();
				} else {
					LastLoginInfoFile.delete();
					LastLoginInfoFile.createNewFile();
				}
				RandomAccessFile tmpFile = new RandomAccessFile(LastLoginInfoFile, "rw");
				tmpFile.seek(tmpFile.length());
				tmpFile.writeBytes(LastVersion);
				if (tmpFile != null)
					tmpFile.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}
	/**
	 * Appends every line of the file, with its line breaks dropped, to the caller's buffer,
	 * keeping what the buffer already held. A missing file leaves the buffer unchanged, and the
	 * caller must pass a non-null buffer.
	 */
	public static void ReadLastVersion(StringBuffer LastVersion) {

		try {
			FileReader mFileReader = new FileReader(AutoPath);
			BufferedReader mBufferedReader = new BufferedReader(mFileReader);  
			String str;  
			while((str=mBufferedReader.readLine())!=null){  
				LastVersion.append(str);
			}  
			mBufferedReader.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}  
	}
	private View ve;
	private View v5;
	private View v4;
	private View v3;
	private View v2;
	private View v1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this line
		// must stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_guide);
		initView();
	}

	/**
	 * The end page ve is added last, so views.size() - 1 (index 5) is always the page with the two
	 * buttons.
	 */
	private void initView() {
		views = new ArrayList<View>();
		viewPager = (ViewPager) findViewById(R.id.viewpagerGuide);
		LayoutInflater inflater = getLayoutInflater();
		v1 = inflater.inflate(R.layout.view1, null);
		views.add(v1);
		v2 = inflater.inflate(R.layout.view2, null);
		views.add(v2);
		v3 = inflater.inflate(R.layout.view3, null);
		views.add(v3);
		v4 = inflater.inflate(R.layout.view4, null);
		views.add(v4);
		v5 = inflater.inflate(R.layout.view5, null);
		views.add(v5);
		ve = inflater.inflate(R.layout.viewe, null);
		RelativeLayout tmpImage;
		tmpImage = (RelativeLayout) ve.findViewById(R.id.layout1);
		Log.e("myu", "Load last bitmap");
		if("Wiseye".equals("RalnoRia"))	
		{
			tmpImage.setBackgroundResource(R.drawable.guide5);
		}
		else
		{
			tmpImage.setBackgroundResource(R.drawable.guide4ffffff_wiseye);
		}
		
		Button button = (Button) ve.findViewById(R.id.startBtn);
		// The activity still finishes when package lookup fails; in that case no version is
		// written.
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					PackageInfo packageInfo = getApplicationContext().getPackageManager()
							.getPackageInfo(getPackageName(), 0);
					Log.e("myu", "packageInfo" + packageInfo);
					WriteLastVersion(String.valueOf(packageInfo.versionCode));
				} catch (PackageManager.NameNotFoundException e1) {
					e1.printStackTrace();
				}
				finish();
			}
		});
		Button button2 = (Button) ve.findViewById(R.id.resBtn);
		button2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					PackageInfo packageInfo = getApplicationContext().getPackageManager()
							.getPackageInfo(getPackageName(), 0);
					Log.e("myu", "packageInfo" + packageInfo);
					GuideActivity.WriteLastVersion(String.valueOf(packageInfo.versionCode));
				} catch (PackageManager.NameNotFoundException e1) {
					e1.printStackTrace();
				}
				// 9999 lets the starting activity tell this button apart from startBtn, which sets
				// no result.
				setResult(9999);
				finish();
			}
		});		
		views.add(ve);
		viewPager.setAdapter(new MyPageAdapder(views));
		viewPager.setOnPageChangeListener(null);
		// Without the extra, the guide opens on the first page.
		boolean lastPage = getIntent().getBooleanExtra("lastPage", false);
		if (!lastPage) {
			viewPager.setCurrentItem(0);
		} else {
			viewPager.setCurrentItem(views.size() - 1);
		}
	}

	

	/**
	 * Pages are pre-built views, and each view serves as its own page key. instantiateItem inserts
	 * the view into the pager and returns it, isViewFromObject matches by identity, and
	 * destroyItem removes it again. No page state is saved or restored.
	 */
	public class MyPageAdapder extends PagerAdapter {

		public List<View> mListViews;

		public MyPageAdapder(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public void finishUpdate(View v) {
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View v, int position) {
			((ViewPager) v).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View v, Object obj) {
			return v == obj;
		}

		@Override
		public void restoreState(Parcelable r, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View v) {
		}
	}
}
