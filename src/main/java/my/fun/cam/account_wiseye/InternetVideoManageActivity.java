/*
 * Lists the video records stored on a remote camera, filtered by date range and by alarm or manual
 * origin, and lets the user download, pause, resume, cancel, play and delete them, one at a time
 * or in bulk. The work is split between two handlers. VideoMainMsgHandler runs on the UI thread
 * and owns the row list and the views. VideoListMsgHandler runs on a HandlerThread, is registered
 * with the shared CameraDriver, receives its replies and calls it and DownloadVideo. Loading runs
 * in this order: filter dialog, record statistic, paged list requests of 20, parsing of each page,
 * then merging of download states from a local records file. Click handlers pass the target file
 * through shared fields that the background handler reads when it handles the matching message.
 */
package my.fun.cam.account_wiseye;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ValtaBex.Core.CameraDriver;
import com.ValtaBex.Core.CameraRecordStatistic;
import com.ValtaBex.Core.DownloadFileResponse;
import com.ValtaBex.Core.ErrorCode;
import com.ValtaBex.Core.RecordDescriptor;
import com.ValtaBex.Core.RecordPlayCtrlParam;
import com.ValtaBex.Core.VIF_DEF;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InternetVideoManageActivity extends Activity implements VIF_DEF

{	
	Context mContext=this;	
	/**
	 * Command codes exchanged between the two handlers. They sit in the same switch as the camera
	 * codes 212 to 216 in VideoListMsgHandler, so a new code must not reuse any of those values.
	 */
	private final int REQUIRE_LIST_MSG=5000;
	private final int LIST_IS_OK=5001;
	private final int GET_LIST_INFO=5002;
	private final int RECORD_STATISTIC_IS_OK=5003;
	private final int START_DOWNLOAD=5004;
	private final int LOADING_SCREEN=5005;
	private final int NOTIFY_ADAPTER_CHANGE=5006;
	private final int PAUSE_DOWNLOAD=5007;
	private final int CANCEL_DOWNLOAD=5008;
	private final int DELETE_RECORD=5009;
	private final int NEVER_DOWNLOAD_BEFORE=5010;
	private final int INITIAL_STATUS=5012;
	private final int RESUME_DOWNLOAD=5013;
	private final int DELETE_IS_OK=5014;
	private final int DELETE_FAILED=5015;
	private final int DELETE_CANCEL_DOWNLOAD=5016;
	
	
	/**
	 * Handled by VideoListMsgHandler, which answers each with a failure dialog.
	 */
	public final int HAS_NO_SDCARD=1601;
	public final int STORAGE_NOT_ENOUGH=1602;
	/**
	 * Its message carries obj as "filename:percentage", which is split at the first colon.
	 */
	private final int PERCENTAGE_ALREADY_DOWNLOADED=1603;
	private final int SELECT_RECORD_FINISH=1604;	
	private final int HAVE_NO_VEDIO_SHOW=1605;
	private final int REMOVE_HAVE_NO_VEDIO_SHOW=1606;
    NotificationManager mNotificationManager;
	/**
	 * Option menu item ids: SELECT_REMOVE enters bulk mode, REMOVE deletes the checked rows,
	 * CANCLE leaves bulk mode.
	 */
	private static final int SELECT_REMOVE=1;
    private static final int REMOVE=2;
    private static final int CANCLE=3;
    DialogAdapter dialogAdapter;
    
    
	private final String SDCardpath=ValtaBexApplication.getSDcardPath();
	/**
	 * Downloaded files for a camera are opened from downloadDirPath + cameraID + "/" + file name.
	 */
	private final String downloadDirPath=SDCardpath+"/"+"account_wiseye_"+"/Download/";
	/**
	 * Text file holding one JSON object per line, one line per download; read by ReadRecordFile.
	 */
	private String downloadRecordPath=SDCardpath+"/"+"account_wiseye_"+"/Download/DownloadRecords.txt";
	private DownloadVideo mDownloadVideo;
    /**
     * nums is the record count from the header of the current list page. end_flag is the second
     * header field.
     */
    int nums;
    int end_flag;
    private byte[] listInfoStream;
    private ListView listView;
    String cameraID;
    private byte[] data;
    MyAdapter adapter;
    List<String> recordByteList;
    List<Map<String,Object>> recordFileList1;
    private byte[] downloadFiledata;
    int rmflag;
    private byte[] responseStream;
    String fileName;
    String deleteFileName;
    int deleteLocation;
    /**
     * FIFO of row indexes for a bulk delete. Each DELETE_IS_OK or DELETE_FAILED takes the head, so
     * replies are matched to rows in the order the requests were queued.
     */
    List<Integer> pendingDeleteLocations=new ArrayList<Integer>();
    private VideoListMsgHandler mVideoListMsgHandler;
    /**
     * Page size and offset for list requests; start grows by increment after each page that is not
     * the last.
     */
    int increment=20;
    int start=0;
    /**
     * Stays false until the first page has been shown. It decides whether LIST_IS_OK builds a new
     * MyAdapter or only refreshes the existing one.
     */
    boolean isGoOn=false;
    boolean isSmall=false;
    /**
     * Marks, for the current row in INITIAL_STATUS, that a matching download record was found.
     */
    boolean isFind=false;;
    /**
     * Set when the request for the final page is sent, so the next LIST_IS_OK finishes loading
     * instead of asking for more.
     */
    boolean isLast;
    /**
     * Staging list for the rows parsed from one page before they are merged into list.
     */
    List<Map<String,Object>> list1 = new ArrayList<Map<String,Object>>();
    List<Map<String,Object>> recordFileList=new ArrayList<Map<String,Object>>();
    private DialogUtil mDialogUtil;
    private HandlerThread mHandlerThread;
    boolean isCancel=false;
    /**
     * Counts progress messages so the adapter is refreshed only on every 10th one or on
     * completion.
     */
    int countTimes;
	/**
	 * Shared by date parsing in the filter dialog and by the time text shown for each record.
	 */
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	String[] deleteFiles;
	File[] files;
    /**
     * Filter bounds in milliseconds. Both -1 means no date filter, and LIST_IS_OK skips the date
     * test whenever the two are equal.
     */
    long BeginTime,EndTime;	
	/**
	 * Static reference to the most recently created instance, set in onCreate.
	 */
	static Activity IVMActivityFinish;
	Map<String,Object> map;
	/**
	 * Static and assigned outside this class. When it is null the background handler is not
	 * registered with it, but GET_LIST_INFO is still sent.
	 */
	public static CameraDriver mCameraDriver=null;
	List<Map<String,Object>> list;

	int length;
	String date;
	int amount;
	private CameraRecordStatistic mRecordInfomation;
	DialogItemView mDialogItemView=null;
	/**
	 * Record type filter: both false accepts every record, and at most one is set by the dialog.
	 */
	boolean AlarmRecordFlag=false;
	boolean ManualRecordFlag=false;
	/**
	 * Bumped on each remote play choice so that normal mode leaves it even and frame mode leaves
	 * it odd. For example 0 becomes 2 after normal, then 3 after frame, then 4 after normal.
	 */
	int p_id = 0;
	String statusInfo;
	String statusFilename;
	String statusPercentage;
	Dialog VideoFilterDialog;
	private TextView have_no_vedio;
	/**
	 * "1" sends Back and remote play to VideoForMap; any other value sends them to
	 * AccountCameraVideoActivity.
	 */
	String flag;//区分从哪个界面进入该界面
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.local_listview);
		listView=(ListView) this.findViewById(R.id.listView);
		have_no_vedio=(TextView) this.findViewById(R.id.have_no_vedio);
		IVMActivityFinish=this;
		countTimes=0;
		list=new ArrayList<Map<String,Object>>();	
        Bundle bundle = getIntent().getExtras();	

		
		// getExtras() must be non-null. "flag" must also be present, because it is compared with
		// equals later without a null check.
		cameraID= bundle.getString("cameraID");		
        flag= bundle.getString("flag");		
		log("cameraID in IVMA:"+cameraID) ;
		VideoFilterDialog=new Dialog(mContext);
		VideoFilterDialog.setTitle(R.string.select_record);
		VideoFilterDialog.setContentView(R.layout.videofilter_layout);
		VideoFilterDialog.show();
	    final CheckBox AllRecordCheckBox=(CheckBox) VideoFilterDialog.findViewById(R.id.all_record);
	    final CheckBox AlarmRecordCheckBox=(CheckBox) VideoFilterDialog.findViewById(R.id.alarm_record);
	    final CheckBox ManualRecordCheckBox=(CheckBox) VideoFilterDialog.findViewById(R.id.manual_record);
	    final CheckBox AllDateCheckBox=(CheckBox) VideoFilterDialog.findViewById(R.id.all_date);
	    final EditText BeginDate=(EditText) VideoFilterDialog.findViewById(R.id.begin_date);
	    final EditText EndDate=(EditText) VideoFilterDialog.findViewById(R.id.end_date);
	    ImageButton SelectConfirm=(ImageButton) VideoFilterDialog.findViewById(R.id.SelectOk);
	    ImageButton SelectCancel=(ImageButton) VideoFilterDialog.findViewById(R.id.SelectCancel);
		SelectConfirm.setFocusableInTouchMode(true);
		SelectConfirm.requestFocusFromTouch();
	    // Defaults the date range to the last seven days. 7*24*60*60*1000 is 604,800,000 ms, which
	    // still fits in an int.
	    SimpleDateFormat mFormat=new SimpleDateFormat("yyyy-MM-dd");
	    EndDate.setText(mFormat.format(System.currentTimeMillis()));
	    BeginDate.setText(mFormat.format(System.currentTimeMillis()-(7*24*60*60*1000)));
    
	    // Checking "all records" clears both specific types, keeping the three boxes exclusive.
	    AllRecordCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener()
	    {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (AllRecordCheckBox.isChecked())
				{
					AlarmRecordCheckBox.setChecked(false);
					ManualRecordCheckBox.setChecked(false);
				}
				else {
					
				}
			}
	    	
	    });
	    // Checking alarm clears "all". Alarm and manual checked together collapse back into "all",
	    // because the pair means the same filter.
	    AlarmRecordCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener()
	    {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (AlarmRecordCheckBox.isChecked())
				{
					AllRecordCheckBox.setChecked(false);
				}
				if (AlarmRecordCheckBox.isChecked()&&ManualRecordCheckBox.isChecked())
				{
					AlarmRecordCheckBox.setChecked(false);
					ManualRecordCheckBox.setChecked(false);
					AllRecordCheckBox.setChecked(true);
				}
			}
	    	
	    });
	    ManualRecordCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener()
	    {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (ManualRecordCheckBox.isChecked())
				{
					AllRecordCheckBox.setChecked(false);
				}
				if (AlarmRecordCheckBox.isChecked()&&ManualRecordCheckBox.isChecked())
				{
					AlarmRecordCheckBox.setChecked(false);
					ManualRecordCheckBox.setChecked(false);
					AllRecordCheckBox.setChecked(true);
				}
			}
	    	
	    });
	    
	    
	    // With "all dates" checked the date fields are disabled and ignored by confirm.
	    AllDateCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener()
	    {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (AllDateCheckBox.isChecked())
				{
					BeginDate.setEnabled(false);
					EndDate.setEnabled(false);
				}
				else {
					BeginDate.setEnabled(true);
					EndDate.setEnabled(true);
				}
			}
	    	
	    });		
		SelectConfirm.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v) {
				if (AllDateCheckBox.isChecked())
				{
					BeginTime=-1;
					EndTime=-1;
				}
				else 
				{
					// The toast does not stop confirm: BeginTime and EndTime keep their earlier
					// values, 0 and 0 on first use, which LIST_IS_OK treats as no date filter
					// because they are equal, and loading still starts.
					if (BeginDate.getText().toString().equals(EndDate.getText().toString()))
					{
						//开始与结束日期相同，提示用户输入日期
						Toast.makeText(mContext,R.string.input_time , Toast.LENGTH_SHORT).show();
					}
					else 
					{
						try {
							Log.i("","Neo:Begin getText:"+BeginDate.getText().toString());
							Log.i("","Neo:End getText:"+EndDate.getText().toString());
							
							// The begin day starts at 00:00:00 and the end day ends at 23:59:59 in
							// local time, so both days are included. A ParseException leaves the
							// previous bounds in place.
							BeginTime=format.parse(BeginDate.getText().toString()+" 00:00:00").getTime();
							EndTime=format.parse(EndDate.getText().toString()+" 23:59:59").getTime();
							Log.i("","Neo:BeginTime:"+BeginTime);
							Log.i("","Neo:EndTime:"+EndTime);
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				}
				// If no type box is checked, the final else selects the manual filter.
				if (AllRecordCheckBox.isChecked())
				{
					ManualRecordFlag=false;
					AlarmRecordFlag=false;
				}
				else if (AlarmRecordCheckBox.isChecked())
				{
					AlarmRecordFlag=true;
					ManualRecordFlag=false;
				}
				else
				{
					ManualRecordFlag=true;
					AlarmRecordFlag=false;
				}
				VideoMainMsgHandler.sendEmptyMessage(SELECT_RECORD_FINISH);
			}   	
		});
		
		
		// Cancel still loads the list, with no date or type filter.
		SelectCancel.setOnClickListener(new OnClickListener()
		{			
			@Override
			public void onClick(View v) {
				BeginTime=-1;
				EndTime=-1;
				ManualRecordFlag=false;
				AlarmRecordFlag=false;
				VideoMainMsgHandler.sendEmptyMessage(SELECT_RECORD_FINISH);		
			}
			
		});
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only the bulk-delete entry is visible at first; onPrepareOptionsMenu shows the other
		// two.
		menu.add(0, SELECT_REMOVE, 0, getString(R.string.Bulk_delete));
		menu.add(0, REMOVE, 0, getString(R.string.Delete_Selected));
		menu.add(0, CANCLE, 0, getString(R.string.Cancel_delete));
		menu.findItem(REMOVE).setVisible(false);
		menu.findItem(CANCLE).setVisible(false);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {		
		super.onPrepareOptionsMenu(menu);
		// REMOVE and CANCLE appear once bulk mode is on or while a row is selected.
		final int idx = listView.getSelectedItemPosition();
		MenuItem menu_item_r = menu.findItem(REMOVE);
		MenuItem menu_item_c = menu.findItem(CANCLE);
		menu_item_r.setVisible(isSelectRemove || idx > -1);
		menu_item_c.setVisible(isSelectRemove || idx > -1);
		return true;
	}
	/**
	 * isindex becomes true after the final page is processed, and from then on later list data
	 * messages are ignored.
	 */
	boolean isSelectRemove = false, isindex=false;
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Swaps in the checkbox adapter. rmflag = 1 makes DELETE_IS_OK rebuild that adapter rather
		// than MyAdapter.
		case SELECT_REMOVE:
			createDeleteDialog();
			isSelectRemove = true;
			rmflag = 1;
			Log.i("", "Draco---shanqian---"+list.size());
			return true;
		case REMOVE:
			if (isSelectRemove) {
				// Walks from the last row to the first, so pendingDeleteLocations is queued in
				// descending order. Removing the higher index first keeps the lower queued indexes
				// valid. Each name travels as msg.obj, so DELETE_RECORD does not depend on the
				// shared deleteFileName.
				for (int i =list.size()-1; i>=0; i--) {
					if (isSelected.get(i).equals(true)) {
						deleteFileName = list.get(i).get("name").toString();
						Log.i("", "Draco---deleteName-----"+deleteFileName);
						pendingDeleteLocations.add(i);
						mVideoListMsgHandler.sendMessage(mVideoListMsgHandler.obtainMessage(DELETE_RECORD, deleteFileName));
						deleteLocation = i;
						isSelected.put(deleteLocation, false);						
					}
					dialogAdapter.notifyDataSetChanged();
				}				
			}
			return false;
		case CANCLE:
			// Unchecks every row and restores the plain adapter.
			for (int i = 0; i < isSelected.size(); i++) {
				if (isSelected.get(i)) {
					isSelected.put(i, false);

				}
			}
			listView.setAdapter(adapter);
			isSelectRemove = false;
			rmflag = 0;
			return true;
		default:
			return false;
		}

	}

	/**
	 * Static map from row index to checked state. Each DialogAdapter constructor rebuilds it with
	 * one false entry per row in list.
	 */
	public static Map<Integer, Boolean> isSelected;
	/**
	 * Row adapter for bulk mode, showing the same text as MyAdapter plus a checkbox bound to
	 * isSelected.
	 */
	public class DialogAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;

		public DialogAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
			isSelected = new HashMap<Integer, Boolean>();
			for (int i = 0; i < list.size(); i++) {
				isSelected.put(i, false);
			}
		}

		public int getCount() {
			Log.i("vvvvvvvvvvvvvvvv", list.size()+"??????????????");
			return list.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (null == convertView) {
				mDialogItemView = new DialogItemView(mContext);
			} else {
				mDialogItemView = (DialogItemView) convertView;
				Log.i("pppppppppppppp", "-----------"+list.size());
				;
			}

			String str;
			// Sizes of at least 1 MiB are shown in M, others in KB, using "#.00". For example
			// 1,572,864 bytes gives "1.50M", and 512 bytes gives 0.5 KB, shown as ".50KB".
			int size = Integer.parseInt(list.get(position).get("length").toString());
			if (size/1024f/1024f > 1f || size/1024f/1024f==1f)
			{
				float filesize;
				filesize=size/1024f/1024f;
				DecimalFormat df=new DecimalFormat("#.00");			
				str=df.format(filesize)+"M";
			}
			else {
				float filesize;
				filesize=(size/1024f);
				DecimalFormat df=new DecimalFormat("#.00");			
				str=df.format(filesize)+"KB";
			}
			mDialogItemView.getImage(Integer.parseInt(list.get(position).get("img").toString()));
			str = list.get(position).get("info")+"    "+list.get(position).get("status")+" "+str;
			String Str=list.get(position).get("name")+"";
			mDialogItemView.getFileName(Str);
			mDialogItemView.getInfo(str);
			mDialogItemView.isCheck(isSelected, position);
			mDialogItemView.getCheckedBox(isSelected.get(position));
			return mDialogItemView;
		}
	}
	/**
	 * Replaces the list adapter with a new DialogAdapter, which resets every checkbox to
	 * unchecked.
	 */
	public void createDeleteDialog(){
		Log.i("bbbbbbbbbbbbbbbbbb", "ccccccccccccccccccccc");
			dialogAdapter = new DialogAdapter(mContext);
			listView.setAdapter(dialogAdapter);
			Log.i("ddddddd", "vvvvvv");

		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result=false;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			log("is false");
			new AlertDialog.Builder(this)
			.setTitle(R.string.video_title_download_exit)
			.setMessage(R.string.video_msg_download_exit)
			.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() 
			{				
				@Override
				public void onClick(DialogInterface dialoginterface, int i)
				{		
					if(flag.equals("1"))
					{
						Intent intent = new Intent(InternetVideoManageActivity.this, VideoForMap.class);			
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
					else
					{
						Intent intent = new Intent(InternetVideoManageActivity.this, AccountCameraVideoActivity.class);			
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
				}
			})
			.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() 
			{			
				@Override
				public void onClick(DialogInterface dialoginterface, int i)
				{							
				}
			}).show();
			result= true;
		}else
		{
			result=super.onKeyDown(keyCode, event);
		}
		return result;
	}
	/**
	 * Created with no looper argument on the UI thread, so it runs there. Every message is dropped
	 * once the activity is finishing.
	 */
	Handler VideoMainMsgHandler =new Handler()
	{

		public void handleMessage(android.os.Message msg) 
		{
			Log.e("myu","internetvideo1 handleMessage isFinishing"+isFinishing());
			if (!isFinishing()){
			 switch(msg.what)
			 {
				 case SELECT_RECORD_FINISH:
					 Log.i("", "Draco-----select---finish----");
					 VideoFilterDialog.dismiss();
					 mDialogUtil = new DialogUtil(mContext, null);
					 mDialogUtil.setWaittingText(R.string.video_list_loading);
					 mDialogUtil.showWaittingDlg();
					 VideoMainMsgHandler.sendEmptyMessage(LOADING_SCREEN);
					 // The background handler, its driver registration and mDownloadVideo are
					 // created in onLooperPrepared. GET_LIST_INFO is handled only after that
					 // method returns, so mDownloadVideo exists by then even though it is assigned
					 // after the send.
					 mHandlerThread = new HandlerThread("Message Handler Thread"){
						 @Override
						 protected void onLooperPrepared()
						 {
							 Looper looper = getLooper();
							 if (looper != null)				
								 mVideoListMsgHandler = new VideoListMsgHandler(looper);
							 else  				
								 Log.d("VideoManageActivity", "Looper is null");
							 if (mCameraDriver!= null)
								 mCameraDriver.AddMessageHandle(mVideoListMsgHandler);
							 mVideoListMsgHandler.sendEmptyMessage(GET_LIST_INFO);
							 Log.i("NEO", "Neo: is send message");
							 mDownloadVideo=new DownloadVideo(mCameraDriver,mVideoListMsgHandler);
						 }
					 };
					 mHandlerThread.start(); 
				break;
				case HAVE_NO_VEDIO_SHOW:
					have_no_vedio.setVisibility(View.VISIBLE);
					have_no_vedio.setText(R.string.camera_no_video);	
					break;
				case REMOVE_HAVE_NO_VEDIO_SHOW:
					have_no_vedio.setVisibility(View.VISIBLE);
					have_no_vedio.setText(R.string.camera_no_video);	
					break;
				// A page is a 2-byte record count and a 2-byte end flag, followed by nums records
				// of 48 bytes each. The shorts are little-endian, so each big-endian readShort is
				// byte-reversed: bytes 05 00 read as 1280 and reverse to 5.
				case LIST_IS_OK:	 
					 Log.i("LIST_IS_OK", "Draco------list is ok");
					 Log.i("", "Draco----data---"+data.length);
					 ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
					 DataInputStream p = new DataInputStream(byteStream);
					 RecordDescriptor mRecordDescriptor = new RecordDescriptor();
					try {
						nums=Short.reverseBytes(p.readShort());
				      	end_flag=Short.reverseBytes(p.readShort());
						Log.i("count", "Draco---nums----"+nums);
					} catch (IOException e1) {
						e1.printStackTrace();
					}	
					 int len;
					 len=48;
					 // One 48-byte buffer and one RecordDescriptor are reused for every record;
					 // only the values copied into each new map survive.
					 listInfoStream = new byte[48];
			 
					if(nums != 0)
					{
						for(int i=0 ;i<nums; i++)
						{
							try {
								p.read(listInfoStream, 0, len);
								
									mRecordDescriptor.Parse(listInfoStream);
									String str=mRecordDescriptor.Filename;
									// Keeps only names ending in "avi" or "AVI". A name with no
									// dot gives index -1, so the whole name is compared.
									int index=str.lastIndexOf(".");
									if (str.substring(index+1).equals("avi") || str.substring(index+1).equals("AVI"))
									{
										Log.e("myu","mRecordDescriptor.time "+mRecordDescriptor.time + " "+EndTime + " "+BeginTime);
                                        // Record time is in seconds and is scaled to milliseconds
                                        // for the inclusive range test.
                                        if (EndTime==BeginTime||(mRecordDescriptor.time*1000L<=EndTime&&mRecordDescriptor.time*1000L>=BeginTime))
                                        {			                                     			 
                                    		if (AlarmRecordFlag==true&&mRecordDescriptor.creater==0) {
                                    			//此时是筛选的是报警纪录，而且遍历到的是一个手动纪录，所以跳过这个纪录
									        	continue;
									        }
                                    		else if (ManualRecordFlag==true&&mRecordDescriptor.creater==1)
                                    		{
                                    			//此时是筛选的是手动纪录，而且遍历到的是一个报警纪录，所以跳过
									        	continue;
									        }
                                    		else {
                                    			map = new HashMap<String,Object>();  
                                    			map.put("name", mRecordDescriptor.Filename);		    
                                    			Date time=new Date(mRecordDescriptor.time*1000L);
                                    			// Adds the local UTC offset before formatting in
                                    			// local time, so the shown text is the raw record
                                    			// time read as UTC. In a UTC+8 zone
                                    			// getTimezoneOffset is -480, which takes 28,800 s
                                    			// away, and formatting adds the 8 hours back.
                                    			map.put("info", format.format(1000L*(mRecordDescriptor.time+60*time.getTimezoneOffset())));   
                                    			map.put("date", format.format(1000L*(mRecordDescriptor.time+60*time.getTimezoneOffset())));
                                    			map.put("length", mRecordDescriptor.len); 
                                    			// isStart drives the row buttons: "0" not started or
                                    			// cancelled, "1" downloading, "2" paused, "3"
                                    			// completed.
                                    			map.put("isStart", "0");
                                    			Log.i("FileListName", " name:"+mRecordDescriptor.Filename);
                                    			map.put("status", "N/A");
                                    			map.put("img", R.drawable.icon_not_download_record);
                                    			list1.add(map);	
                                    		}
                                        
                                        }
                                    
                                   }
								  
							} catch (IOException e) {
								e.printStackTrace();
							}			    
						}
						try {
							p.close();
							byteStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						if (list1!=null)
						{
							// contains uses map equality over all entries, so a row already
							// present with identical values is not added twice.
							for (Map<String,Object> ma:list1)
							{
								if (!list.contains(ma))
									list.add(ma);
							}
							list1.clear();
						}
						// The first page gets a new adapter; later pages only refresh it.
						if(!isGoOn)
						{
						    adapter = new MyAdapter(mContext);				    
							listView.setAdapter(adapter);	
						    Log.i("", "Draco------adapter-------<<increment");	
						}
							
						else
						{
							adapter.notifyDataSetChanged();
							Log.i("", "Draco-----adapter----notify");	
						}							
						Log.i("", "Draco--------isLast----"+isLast);	
						// After the final page, an empty list shows the no-video text. Otherwise
						// isindex is set and INITIAL_STATUS merges the local download states.
						if(isLast)
						{
							if(list.size()==0)
							{
								mDialogUtil.hideWaittingDlg();
								VideoMainMsgHandler.sendEmptyMessage(HAVE_NO_VEDIO_SHOW);	
								Log.i("", "Draco----use--TextView--");	
							}
							else
							{
								Log.i("", "Draco---begin to initialise-----");	
								mDialogUtil.hideWaittingDlg();
								isindex=true;
								VideoMainMsgHandler.sendEmptyMessage(INITIAL_STATUS);
								Log.i("", "Draco----initial finish-----");	
							}
							
						}
						else
						{
							// Not last yet: advance the offset by 20 and ask the background
							// handler directly for the next page.
							mDialogUtil.hideWaittingDlg();
							start+=increment;
							Log.i("", "Draco----Require_list_msg----");	
							mVideoListMsgHandler.sendEmptyMessage(REQUIRE_LIST_MSG);
							isGoOn=true;
						}
												
					}
					else
					{
						mDialogUtil.hideWaittingDlg();				
					}          	
				break;
				case RECORD_STATISTIC_IS_OK:
					Log.i("RECORD_STATISTIC_IS_OK", "Draco------RECORD_STATISTIC_IS_OK");	
					mVideoListMsgHandler.sendEmptyMessage(REQUIRE_LIST_MSG);	
				break;
				case LOADING_SCREEN:
					mDialogUtil.startWaiteAnim();
				break;
				case INITIAL_STATUS:
					Log.i("INITIALSTATUS", "Neobeyond is ok");
					// A missing records file also posts NEVER_DOWNLOAD_BEFORE and returns an empty
					// list, so the else branch handles that case too.
					recordFileList=ReadRecordFile(downloadRecordPath,cameraID);
					if(recordFileList.size()!=0)
					{
						int i=0;
						// i advances only on a match or after the last record has been compared
						// without one, so each row is handled once. FileFlag 0 also sets isStart
						// to "3"; the other flags change only status and, for flag 1, the icon.
						while (i<list.size())
						{
							for(int j=0;j<recordFileList.size();j++)
							{					
								if(recordFileList.get(j).get("FileName").equals(list.get(i).get("name")))
								{
									switch(Integer.parseInt(recordFileList.get(j).get("FileFlag").toString()))
									{
										case 0:
											list.get(i).put("status", getText(R.string.video_download_complete));
											list.get(i).put("img", R.drawable.icon_finish_download_record);
											list.get(i).put("isStart", "3");				
										break;
										case 1:			
											list.get(i).put("status", getText(R.string.video_download_notcomplete));
											list.get(i).put("img", R.drawable.icon_downlaoding_record);
										break;
										case 2:
											// Paused progress is FileOffset / FileTotalSize. For
											// example 1,048,576 of 4,194,304 gives 0.25, shown as
											// "25.0%".
											double result = Integer.parseInt(recordFileList.get(j).get("FileOffset").toString())/(double)(Integer.parseInt(recordFileList.get(j).get("FileTotalSize").toString()));								
											DecimalFormat df = new DecimalFormat("0.0");   								
											list.get(i).put("status",getText(R.string.video_download_stopped)+df.format(result*100) + "%");
										break;
										case 3:
											list.get(i).put("status", getText(R.string.video_download_iswaiting));
									}  	
									
									i++;
									isFind=true;		
									break;
								}
								else if(j==(recordFileList.size()-1)&&!isFind)
								{
									list.get(i).put("status", getText(R.string.video_download_neverbegin));
									list.get(i).put("img", R.drawable.icon_not_download_record);
									i++;
									
					        	}
							}
							isFind=false;
						}
						VideoMainMsgHandler.sendEmptyMessage(NOTIFY_ADAPTER_CHANGE);
					}
					else
					{ 
						for(int i=0;i<list.size();i++)
		        		{
	        				list.get(i).put("status", getText(R.string.video_download_neverbegin));
	        				list.get(i).put("img", R.drawable.icon_not_download_record);
	        				VideoMainMsgHandler.sendEmptyMessage(NOTIFY_ADAPTER_CHANGE);
		        		}						
					}   			
				break;
				case NOTIFY_ADAPTER_CHANGE:
					adapter.notifyDataSetChanged();
				break;
				// Takes the oldest queued bulk index. For a single-row delete the queue is empty,
				// and the deleteLocation set by the click is used. An index out of range only
				// refreshes the adapter.
				case DELETE_IS_OK:
					try {
						if (!pendingDeleteLocations.isEmpty())
							deleteLocation = pendingDeleteLocations.remove(0);
						list.remove(deleteLocation);
						log("Draco----delete--");
					} catch (IndexOutOfBoundsException e) {
						adapter.notifyDataSetChanged();
						log("delete out of bounds");
					}
					log("deleteRecord is ok");	
					log("Draco---deleteRecord is ok");
					Log.i("", "Draco---shanhou---"+list.size());
					// The first DELETE_IS_OK clears rmflag, so later replies in the same bulk
					// delete rebuild MyAdapter.
					if (rmflag == 1) {
						Log.i("", "Draco---caozuo---dialogAdapter--");
						dialogAdapter = new DialogAdapter(mContext);
						listView.setAdapter(dialogAdapter);
						rmflag = 0;
					} else {
						adapter = new MyAdapter(mContext);
						listView.setAdapter(adapter);
						Log.i("", "Draco---caozuo---adapter--");
					}    
				break;
				case DELETE_FAILED:
					// Drops the failed row's index so later success replies still line up with
					// their own rows.
					if (!pendingDeleteLocations.isEmpty())
						pendingDeleteLocations.remove(0);
					String	str_del_failed = getText(R.string.Delete_Failed)+"("+ErrorCode.CodeMessage(msg.arg1)+")";
					Toast mToast=Toast.makeText(mContext, str_del_failed, Toast.LENGTH_SHORT);
					mToast.show();
				break;	
			 	}
			}
		};
	};

	/**
	 * Row adapter for normal mode. Each getView binds fresh click listeners that capture this
	 * row's position.
	 */
	public class MyAdapter extends BaseAdapter 
	{	  	
		 private LayoutInflater mInflater;      	    
		    
		    public MyAdapter(Context context) 
		    {       
		        this.mInflater = LayoutInflater.from(context);      
		    }        
		    public int getCount()
		    {         
		    	return list!=null?list.size():0; 
		    }  
		      
		    public Object getItem(int arg0)
		    {            
		    	return null;        
		    }       
		   
		    public long getItemId(int arg0) 
		    {            
		    	return 0;      
		    }   
		   
		    public View getView(int position, View itemView, ViewGroup parent) 
		    {   
		    	ItemView tmpItemView = null;				
				if ( null == itemView )
				{				
					tmpItemView = new ItemView(mContext);
				}
				else
				{
					try
					{
						tmpItemView = (ItemView)itemView; 
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				//以上是每个ITEM的初始化工作				
				String str="";
				int size = Integer.parseInt(list.get(position).get("length").toString());				
				// Continue icon for not started and paused, pause icon while downloading, play
				// icon when complete.
				switch(Integer.parseInt(list.get(position).get("isStart").toString()))
		    	{
				  	case 0:	
				  		tmpItemView.downloadStartBtn.setBackgroundResource(R.drawable.icon_video_download_continue_1);
				  	break;
				  	case 1:
				  		tmpItemView.downloadStartBtn.setBackgroundResource(R.drawable.icon_video_download_pause_1);
				  	break;
				  	case 2:
				  		tmpItemView.downloadStartBtn.setBackgroundResource(R.drawable.icon_video_download_continue_1);
				  	break;
				  	case 3:
						tmpItemView.downloadStartBtn.setBackgroundResource(R.drawable.icon_video_play_1);
				  	break;
		    	}		    	 
				tmpItemView.getImage(Integer.parseInt(list.get(position).get("img").toString()));
				if (size/1024f/1024f > 1f || size/1024f/1024f==1f)
				{
					float filesize;
					filesize=size/1024f/1024f;
					DecimalFormat df=new DecimalFormat("#.00");					
					str=df.format(filesize)+"M";
				}
				else {
					float filesize;
					filesize=(size/1024f);
					DecimalFormat df=new DecimalFormat("#.00");
					
					str=df.format(filesize)+"KB";
				}
				str = list.get(position).get("info")+"    "+list.get(position).get("status")+"   "+str;
				String Str=list.get(position).get("name")+"";
				tmpItemView.getFileName(Str);
				tmpItemView.getInfo(str);		    	
				tmpItemView.RemoteVideoPlayBtn.setOnClickListener(new OnClickListener()
				{		
					@Override
					public void onClick(View arg0) 
					{
						new AlertDialog.Builder(mContext)
						.setTitle(R.string.Play_Remote_Video)
						.setMessage(R.string.Whether_Play_Remote_Video)
						.setPositiveButton(R.string.Normal_Mode_Play, new DialogInterface.OnClickListener()								
						{
							@Override
							public void onClick(
									DialogInterface dialoginterface, int i)
							{	
								// Normal mode uses PlayMode 0 and frame mode PlayMode 1, both from
								// offset 0 at speed 1. Either button then opens the screen chosen
								// by flag without finishing this activity.
								RecordPlayCtrlParam r = new RecordPlayCtrlParam();
								r.Offset = 0;
								r.FilterRate = 1;
								r.Speed = 1;
								r.PlayMode = 0;
								
							    if (p_id % 2 == 0)
							    {
									p_id++;
								}
								p_id++;
							    if(flag.equals("1"))
							    {
							    	 Intent intent = new Intent(InternetVideoManageActivity.this, VideoForMap.class);			
									 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									 startActivity(intent);
							    }
							    else
							    {
							    	 Intent intent = new Intent(InternetVideoManageActivity.this, AccountCameraVideoActivity.class);			
									 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									 startActivity(intent);
							    }
							   
							}
						})
						.setNegativeButton(R.string.Frame_Mode_Play,new DialogInterface.OnClickListener(){					
							@Override
							public void onClick(DialogInterface dialoginterface, int i)
							{	
								RecordPlayCtrlParam r = new RecordPlayCtrlParam();
								r.Offset = 0;
								r.FilterRate = 1;
								r.Speed = 1;
								r.PlayMode = 1;
							    if (p_id % 2 == 1)
								{
									p_id++;
								}
								p_id++;
								if(flag.equals("1"))
								{
									Intent intent = new Intent(InternetVideoManageActivity.this, VideoForMap.class);			
									 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									 startActivity(intent);
								}
								else
								{
									Intent intent = new Intent(InternetVideoManageActivity.this, AccountCameraVideoActivity.class);			
									 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									 startActivity(intent);
								}
								
		      		
							}	
						})
						.show();
					}    	
				});
				
				tmpItemView.downloadStartBtn.setOnClickListener(new OnClickListener()					
		    	{						
					@Override
					public void onClick(View v) 
					{
						// Name, length and date are copied into shared fields that the background
						// handler reads when it handles the message, so they must still hold this
						// row's values at that time.
						fileName=(String) list.get(position).get("name");
						length=(Integer)Integer.parseInt(list.get(position).get("length").toString());
						date=(String)list.get(position).get("date");							
			        	switch(Integer.parseInt(list.get(position).get("isStart").toString()))
			        	{
		        			case 0:
			        			Log.i("Start", "start download is ok");	
			        			fileName=(String) list.get(position).get("name");
								length=(Integer)Integer.parseInt(list.get(position).get("length").toString());
								list.get(position).put("isStart", "1");
								mVideoListMsgHandler.sendEmptyMessage(START_DOWNLOAD);
			        			Log.i("INFO", ""+fileName);
			        		break;
			        		case 1:	
			        			list.get(position).put("isStart", "2");
			        			fileName=(String) list.get(position).get("name");
								length=(Integer)Integer.parseInt(list.get(position).get("length").toString());
								date=(String)list.get(position).get("date");
								mVideoListMsgHandler.sendEmptyMessage(PAUSE_DOWNLOAD);
			    			break;
			    			// Paused goes back to downloading. After a cancel, isCancel sends a
			    			// fresh START_DOWNLOAD instead of a resume. The flag is shared by
			    			// every row.
			    			case 2:
			    				fileName=(String) list.get(position).get("name");
								length=(Integer)Integer.parseInt(list.get(position).get("length").toString());
								date=(String)list.get(position).get("date");
			    				list.get(position).put("isStart", "1");
			    				if (isCancel==true)
				        		{
					        		mVideoListMsgHandler.sendEmptyMessage(START_DOWNLOAD);
					        		isCancel=false;
				        		}
				        		else
				        		{
		        					mVideoListMsgHandler.sendEmptyMessage(RESUME_DOWNLOAD);
				        		}	
			    			break;
			    			case 3:
			    				fileName=(String) list.get(position).get("name");
								length=(Integer)Integer.parseInt(list.get(position).get("length").toString());
								date=(String)list.get(position).get("date");
								// Completed rows open the local file with ACTION_VIEW as
								// "video/avi".
								Intent intent =new Intent(Intent.ACTION_VIEW);
								String path=downloadDirPath+cameraID+"/"+list.get(position).get("name").toString();
								log(path);
								Uri uri = Uri.fromFile(new File(path));
								intent.setDataAndType(uri, "video/avi");
								startActivity(intent);
			    			break;
			    		}
					}
				});
				tmpItemView.downloadStopBtn.setOnClickListener(new OnClickListener()
				{					
					@Override
					public void onClick(View v) 
					{
						fileName=(String) list.get(position).get("name");
						length=(Integer)Integer.parseInt(list.get(position).get("length").toString());
						date=(String)list.get(position).get("date");
						// Only downloading or paused rows can be cancelled; they go back to "0"
						// and isCancel is set.
						if(Integer.parseInt(list.get(position).get("isStart").toString())==1||Integer.parseInt(list.get(position).get("isStart").toString())==2)
			        	{
			        		list.get(position).put("isStart", "0");
			    			mVideoListMsgHandler.sendEmptyMessage(CANCEL_DOWNLOAD);
			        		Toast.makeText(mContext,  R.string.video_download_stopped, Toast.LENGTH_SHORT).show();
			        		isCancel=true;
			        	}
						else if(Integer.parseInt(list.get(position).get("isStart").toString())==0)
			        	{
							new AlertDialog.Builder(mContext)
							.setTitle(R.string.video_title_downlaod_cancelfail)
							.setMessage(R.string.video_msg_download_cancelfail)
							.setPositiveButton(R.string.video_ok_label, new DialogInterface.OnClickListener()
							 {
					            public void onClick(DialogInterface dialog, int which)
					            {
					            }
					         }).show();	
			        	}
			        	else
			        	{
			        		Toast.makeText(mContext,  R.string.video_download_completed, Toast.LENGTH_SHORT).show();
			        	}	
					}
				});
				tmpItemView.downloadDeleteBtn.setOnClickListener(new OnClickListener()
				{			
					@Override
					public void onClick(View v)
					{					
						// deleteLocation is used by DELETE_IS_OK when no bulk index is queued.
						deleteFileName = (String)list.get(position).get("name");
						deleteLocation = position;					
						// A row that is downloading is cancelled before deletion through
						// DELETE_CANCEL_DOWNLOAD. Any other row goes straight to DELETE_RECORD,
						// which then reads the shared deleteFileName.
						if(list.get(position).get("isStart").toString().equals("1"))
						{
							new AlertDialog.Builder(mContext)
							.setTitle(R.string.video_download_delete)
							.setMessage(getText(R.string.video_downloading_delete)+" "+deleteFileName+"?")
							.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() 
							{							
								@Override
								public void onClick(DialogInterface dialoginterface, int i) 
								{									
									log("click sure");				
									mVideoListMsgHandler.sendEmptyMessage(DELETE_CANCEL_DOWNLOAD);								
								}
							})
							.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() 
							{							
								@Override
								public void onClick(DialogInterface dialoginterface, int i) 
								{
									
								}
							}).show();
						}
						else 
						{
							new AlertDialog.Builder(mContext)
							.setTitle(R.string.video_download_delete)
							.setMessage(getText(R.string.video_download_suredelete)+deleteFileName+"?")
							.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() 
							{							
								@Override
								public void onClick(DialogInterface dialoginterface, int i) 
								{									
									mVideoListMsgHandler.sendEmptyMessage(DELETE_RECORD);								
								}
							})
							.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() 
							{							
								@Override
								public void onClick(DialogInterface dialoginterface, int i) 
								{
									
								}
							}).show();		
						}
					}
				});			
				return tmpItemView;
		    }	    
	}
	/**
	 * Reads the records file line by line, parses each line as JSON and keeps the entries whose
	 * CameraID equals cameraId. Every value is stored as a string through optString, with "" for a
	 * missing key. INITIAL_STATUS parses FileFlag, FileOffset and FileTotalSize as ints, so they
	 * must be numeric.
	 */
	public List<Map<String,Object>> ReadRecordFile(String path,String cameraId)
	{
		recordByteList=new ArrayList<String>();
		recordFileList1=new ArrayList<Map<String,Object>>();
		File testFile=new File(path);		
		
		if(testFile.exists())
		{
			try {
			FileReader mFileReader=new FileReader(path);
			BufferedReader mBufferedReader=new BufferedReader(mFileReader);
			
				while(true)
				{
					String str=mBufferedReader.readLine();
					if(str==null)
					{
						mBufferedReader.close();		
						mFileReader.close();
						break;
					}
					else
					{
						recordByteList.add(str);
					}
				}				
			} catch (FileNotFoundException e) {
				// A missing file leaves the line list empty, so an empty list is returned.
				mVideoListMsgHandler.sendEmptyMessage(NEVER_DOWNLOAD_BEFORE);
				Log.i("NoFile", "Draco----no such file");
			} 
			catch (IOException e) {
			} 
			Log.i("NEOO", ""+recordByteList);
			for(int i=0;i<recordByteList.size();i++)
			{
				Map<String,Object> recordFileMap=new HashMap<String,Object>();
				try {
					JSONObject mJsonObject=new JSONObject(recordByteList.get(i));
					if (mJsonObject.optString("CameraID").equals(cameraId))
					{
						recordFileMap.put("FileName", mJsonObject.optString("FileName"));
						recordFileMap.put("FileTotalSize", mJsonObject.optString("FileTotalSize"));
						recordFileMap.put("CameraID", mJsonObject.optString("CameraID"));
						recordFileMap.put("FileDate", mJsonObject.optString("FileDate"));
						recordFileMap.put("FileFlag", mJsonObject.optString("FileFlag"));
						recordFileMap.put("FileOffset", mJsonObject.optString("FileOffset"));
						recordFileList1.add(recordFileMap);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}				
			}
		}
		else 
		{
			Log.i("readRecordFile", "Neono file in this directory");	
			mVideoListMsgHandler.sendEmptyMessage(NEVER_DOWNLOAD_BEFORE);
		}	
		return recordFileList1;
	}
	public void onStart()
	{
		// Removes the "is running" notification that onPause posts under the same id.
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(22222);
		super.onStart();
	}
	public void onPause()
	{
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		//判断任务栈中的第一个Activity的类名
		ActivityManager am = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);  
		// Only the top activity of the current task is checked. The notification is skipped when
		// ValtaBexApplication.isSystemActivtiy accepts it.
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		//过滤系统popActivty
		if (!ValtaBexApplication.isSystemActivtiy(cn))  
		{ 
			// Shares its id with the cancel in onStart, so each pause replaces the previous
			// notification.
			int notification_id=22222;

			Notification notification = new Notification(R.drawable.icon72, getText(R.string.app_name), System.currentTimeMillis());
			notification.defaults =Notification.DEFAULT_SOUND;
			Intent NotifyIntent = new Intent(Intent.ACTION_MAIN);
			NotifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			if ("Wiseye".equals("AlarmSecur")||"Wiseye".equals("CloudAlarmCam")){
				NotifyIntent.setClass(getApplicationContext(), Login.class);
			}else{
				NotifyIntent.setClass(getApplicationContext(), AccountLoginActivity.class);
			}
			// Tapping the notification starts the login screen as a launcher entry in a new task.
			NotifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pt = PendingIntent.getActivity(this, 0, NotifyIntent, 0);
			notification.setLatestEventInfo(this, getText(R.string.app_name), getText(R.string.app_name)+" "+getText(R.string.is_running), pt);
			
			mNotificationManager.notify(notification_id, notification);
		}
		super.onPause();
	}
	 @Override
	    protected void onDestroy() {

	    Log.i("", "Draco----onDestroy-method----");
	    // Unregisters from the driver before quitting the looper, so the driver stops posting to a
	    // thread that is gone.
	    if (mCameraDriver != null && mVideoListMsgHandler != null)
	        mCameraDriver.RemoveMessageHandle(mVideoListMsgHandler);
	    if (mHandlerThread != null)
	        mHandlerThread.quit();
	    
	        super.onDestroy();
	    }
	    @Override
	    protected void onStop() {
	         
	    Log.i("", "Draco-----onStop------");
	    	
	        super.onStop();
	    }
	    
		 /**
		  * Runs on mHandlerThread. It receives the camera driver's messages and this activity's
		  * command codes, and it updates list only through posts to VideoMainMsgHandler. run()
		  * does nothing.
		  */
		 class  VideoListMsgHandler extends Handler implements Runnable
		{
			public VideoListMsgHandler(Looper looper)
			{
				super(looper);
			}

			@Override
			public void run() {
			}

			public void handleMessage(Message msg)
			{		
				Log.e("myu","internetvideo2 handleMessage isFinishing"+isFinishing());
				if (!isFinishing()){
				switch (msg.what)
				{
					case 212: // record statistic from the camera
						Log.i("", "Draco----VIF_MSG_NVT_RECORD_STATISTIC is ok");
						mRecordInfomation = new CameraRecordStatistic();
						// amount is the total number of records on the camera and drives the
						// paging in REQUIRE_LIST_MSG.
						mRecordInfomation = mCameraDriver.GetRecordStatistic();
						amount=mRecordInfomation.nCount;
						Log.i("amount", "Draco----dedao-amount----"+amount);
						VideoMainMsgHandler.sendEmptyMessage(RECORD_STATISTIC_IS_OK);
					break;
					case 213: // record list data
						// The page is passed to the UI thread through the shared data field, and
						// each page overwrites the previous one.
						data=(byte[])msg.obj;
						if(!isindex)//这里说明符合条件的文件列表获取全了，就不应该再进 handler了
						{
							VideoMainMsgHandler.sendEmptyMessage(LIST_IS_OK);
						}
					
					break;
					case 214: // delete record response
						log("received delete response");
						// arg1 0 means success; any other value is an error code passed on in arg1
						// for the failure toast.
						if (msg.arg1 == 0)
						{
							VideoMainMsgHandler.sendEmptyMessage(DELETE_IS_OK);
						}
						else
						{
							Message Msg = new Message();
							Msg.what = DELETE_FAILED;
							Msg.arg1 = msg.arg1;
							VideoMainMsgHandler.sendMessage(Msg);
						}
					break;
					case 215: // downloaded file data
						Log.i("", "Neo: VIF_MSG_NVT_DOWNLOAD_FILEDATA");
						downloadFiledata=(byte[])msg.obj;
						// Each chunk is handed to DownloadVideo, which writes it to the local
						// file.
						mDownloadVideo.writeLocalFile(downloadFiledata);					
					break;
					case 216: // download response
						Log.i("", "Neo: in Activity VIF_MSG_NVT_RECORD_DOWNLOAD_RES");
						responseStream = new byte[16];
						responseStream=(byte[])msg.obj;
						DownloadFileResponse mDownloadFileResponse=new DownloadFileResponse();
						mDownloadFileResponse.Parse(responseStream);
						// A nonzero _errno in the parsed response shows a download error dialog.
						if(mDownloadFileResponse._errno != 0)
						{
							log("error number"+mDownloadFileResponse._errno);
							new AlertDialog.Builder(mContext)
							.setTitle(R.string.video_fail_title)
							.setMessage(R.string.video_download_error)
							.setPositiveButton(R.string.video_ok_label, new DialogInterface.OnClickListener()
							{
							       public void onClick(DialogInterface dialog, int which)
							       {
							       	
								}
							})
							.show();
						}
					break;
					case REQUIRE_LIST_MSG:
						Log.i("REQUIRE_LIST_MSG", "Draco-----REQUIRE_LIST_MSG is ok");
						// Paging: under 20 records takes one request. Otherwise full pages of 20
						// are requested while more than 20 remain, then the remainder. For amount
						// 45 the requests are (0,20), (20,20), (40,5); for amount 40 they are
						// (0,20), (20,20), with the second marked last.
						if(amount==0)
						{
							log("Draco-----amount = 0");
							mDialogUtil.hideWaittingDlg();
							VideoMainMsgHandler.sendEmptyMessage(HAVE_NO_VEDIO_SHOW);
							Log.i("", "Draco----hava no video----");
						}
						else
						{	if (amount<increment)
							{
								Log.i("", "Draco------send request----");
								mDownloadVideo.getVideoList(start,amount);
								isLast=true;
							}
							else if((amount-start)>increment)
							{
								mDownloadVideo.getVideoList(start,increment);
								Log.i("NEO mDownloadVideo", "Draco-----amount-start----"+(amount-start));
	
							}
							else
							{
								mDownloadVideo.getVideoList(start,amount-start);
								isLast=true;
							}		
						}
					break;
					case GET_LIST_INFO:
						Log.i("", "Draco----get_list_info----");
						// The reply arrives as message 212, which triggers the first list request.
						mDownloadVideo.getRecordInfomation();
						break;
					case START_DOWNLOAD:
						Log.i("", "Neo: START_DOWNLOAD ok");
						// Uses the fileName, cameraID, length and date current when this message
						// is handled.
						mDownloadVideo.startDownload(fileName, cameraID, length, date);
						VideoMainMsgHandler.sendEmptyMessage(NOTIFY_ADAPTER_CHANGE);
					break;
					case NEVER_DOWNLOAD_BEFORE:
						// list is changed only on the UI thread. The notify is queued after the
						// post on the same handler, so it runs after the rows are updated.
						VideoMainMsgHandler.post(new Runnable()
						{
						public void run()
						{
						for(int i=0;i<list.size();i++)
		        		{
		        			list.get(i).put("status", getText(R.string.video_download_neverbegin));
		        			list.get(i).put("img", R.drawable.icon_not_download_record);
		        		}
						}
						});
						VideoMainMsgHandler.sendEmptyMessage(NOTIFY_ADAPTER_CHANGE);
					break;
									
					case PERCENTAGE_ALREADY_DOWNLOADED:
						Log.i("", "Draco------PERCENTAGE_ALREADY_DOWNLOADED-----");
						countTimes++;
						statusInfo=(String) msg.obj;
						// The file name must not contain ':'. For "a.avi:42.5%" the name is
						// "a.avi" and the text is "42.5%". Only the exact text "100.0%" marks the
						// row complete.
						int index=statusInfo.indexOf(":");
						Log.i("percentage","" +statusInfo);
						statusFilename=statusInfo.substring(0, index);
						statusPercentage=statusInfo.substring(index+1, statusInfo.length());
						final String rowFilename=statusFilename;
						final String rowPercentage=statusPercentage;
						VideoMainMsgHandler.post(new Runnable()
						{
						public void run()
						{
						for(int i=0;i<list.size();i++)
						{
							if(list.get(i).get("name").toString().equals(rowFilename))
							{	
								if(rowPercentage.equals("100.0%"))
								{
									list.get(i).put("status", getText(R.string.video_download_complete));
									list.get(i).put("img", R.drawable.icon_finish_download_record);
									list.get(i).put("isStart", "3");
								}
								else
								{
									list.get(i).put("status", rowPercentage);
									list.get(i).put("img", R.drawable.icon_downlaoding_record);
								}
								break;
								
							}
						}
						}
						});
						// Refreshes on every 10th progress message or on completion, then resets
						// the count.
						if(countTimes==10|| statusPercentage.equals("100.0%"))
						{						
							VideoMainMsgHandler.sendEmptyMessage(NOTIFY_ADAPTER_CHANGE);
							countTimes=0;	
							break;
						}
						log("countTimes:"+countTimes);
					break;
					case HAS_NO_SDCARD:
						new AlertDialog.Builder(mContext)
						.setTitle(R.string.video_fail_title)
						.setMessage(R.string.video_download_nocard)
						.setPositiveButton(R.string.video_ok_label, new DialogInterface.OnClickListener()
						 {
				            public void onClick(DialogInterface dialog, int which)
				            {
				            }
				         }).show();	
					break;
					case STORAGE_NOT_ENOUGH:
						new AlertDialog.Builder(mContext)
						.setTitle(R.string.video_fail_title)
						.setMessage(R.string.video_download_nomemory)
						.setPositiveButton(R.string.video_ok_label, new DialogInterface.OnClickListener()
						 {
				            public void onClick(DialogInterface dialog, int which)
				            {
				            }
				         }).show();	
					break;
					case DELETE_RECORD:
						
			            try
			            {
			            // Bulk deletes carry the name in msg.obj; single deletes fall back to the
			            // shared deleteFileName. The driver reply arrives as message 214.
			            String deleteFileName1 = msg.obj instanceof String ? (String) msg.obj : deleteFileName;
			            	Log.i("Delete", "Neodelete record");
			            	String[] tmpfiles = new String[1];
			            	tmpfiles[0] = deleteFileName1;
			            	mCameraDriver.DeleteCameraRecord(tmpfiles);
			            	Log.i("", "Draco---have delete----");
			          	  Log.i("delete", "Neoalready send delete msg");
			            }
			            catch (Exception e)
			            {
			                e.printStackTrace();
			            }
						
					break;
					case DELETE_CANCEL_DOWNLOAD:					
						// Cancels the transfer, then queues DELETE_RECORD with no obj, so it
						// deletes the same deleteFileName.
						mDownloadVideo.cancelDownload(deleteFileName);
						log("cancelDownload:"+deleteFileName);
						mVideoListMsgHandler.sendEmptyMessage(DELETE_RECORD);
					break;
					case PAUSE_DOWNLOAD:
						mDownloadVideo.pauseDownload(fileName);
						VideoMainMsgHandler.sendEmptyMessage(NOTIFY_ADAPTER_CHANGE);
					break;
					case RESUME_DOWNLOAD:
						mDownloadVideo.resumeDownload(fileName);
						VideoMainMsgHandler.sendEmptyMessage(NOTIFY_ADAPTER_CHANGE);
					break;
					case CANCEL_DOWNLOAD:	
						// Resets the progress counter so the next download starts its refresh
						// count from zero.
						countTimes=0;
						mDownloadVideo.cancelDownload(fileName);
						VideoMainMsgHandler.sendEmptyMessage(NOTIFY_ADAPTER_CHANGE);	
					break;
				}
				}
			}
		}
		/**
		 * Writes str to the log under tag "Local" with the "Neo:" prefix.
		 */
		public void log(String str)
		{
			Log.i("Local", "Neo:"+str);
		}
}
