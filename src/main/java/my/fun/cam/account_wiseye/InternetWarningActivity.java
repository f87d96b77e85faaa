/*
 * Shows a camera's alarm log, fetched page by page through the static CameraDriver, and marks
 * entries already saved in a per-camera text file as read. Control moves between two handlers. The
 * background SubHandler sends driver requests and receives the driver's replies, and the
 * main-thread mHandler parses each reply, rebuilds the list adapter and asks for the next page.
 * The shared fields data, start_count, isLast and WarningList carry state between the two threads.
 * On Back the user may append the unread entries as JSON lines to the record file, which
 * ReadRecordFile reads on a later visit to set the read flags.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ValtaBex.Core.CameraDriver;
import com.ValtaBex.Core.VIF_DEF;
import com.ValtaBex.Core.WarningDescriptor;
import com.ValtaBex.Core.WarningStatistic;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InternetWarningActivity extends Activity implements
		VIF_DEF {
	
	private DialogUtil mDialogUtil;
	private ListView WarningListView;
	private TextView HaveNoWarning;
//----WarningMessage parameter define------
	private String WarningRecordsFileName;
	private String CameraID;
	NotificationManager mNotificationManager;
	Context mContext = this;
	/**
	 * Formats the millisecond value built from each descriptor's time field in the device's
	 * default time zone.
	 */
	SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
//----Local Warning List Message------
	private final String SDCardpath = ValtaBexApplication.getSDcardPath();
	/**
	 * Both the Back-key save and MSG_INITIAL_STATUS build the same file name under this directory,
	 * WarningRecords_Camera plus CameraID plus .txt, so a save is seen on the next visit.
	 */
	private final String WarningRecordsDir = SDCardpath + "/" + "account_wiseye_" + "/WarningRecords/";
	/**
	 * Each row holds log_name, in_port, time, id, channel, echo, img and status, where status "1"
	 * is unread and "0" is read. Rows from every page accumulate here and the list is never
	 * cleared.
	 */
	private List<Map<String, Object>> WarningList = new ArrayList<Map<String, Object>>();
	private WarningListAdapter mWarningListAdapter;
	/**
	 * nums is the record count from the header of the page being parsed.
	 */
	private int nums,end_flag;
	/**
	 * One scratch buffer, refilled for each 52-byte descriptor.
	 */
	private byte[] WarningListInfoStream;
	private Map<String,Object> map;
	private HandlerThread mHandlerThread;
	private SubHandler mSubHandler;
	private boolean isSmall = false;
	/**
	 * Set on the background thread when the final page request is issued, and read on the main
	 * thread after parsing to decide whether to ask for more.
	 */
	private boolean isLast = false;
	private int increment = 20;
	/**
	 * Offset of the next page to request, advanced by increment after each parsed page.
	 */
	private int start_count = 0;
//----WarningRecordFile parameter define------
	private String WarningRecordFilePath; 
	private List WarningRecordByteList;
	private List<Map<String, Object>> WarningRecordFileList;
//----WarningHandleMessage parameter define------
	private WarningStatistic mWarningStatistic;
	/**
	 * Total number of warnings from the statistic reply; every paging decision in
	 * MSG_GET_WARNING_LIST compares against it.
	 */
	private int counts_WarningStat;
	
	/**
	 * Written by the background handler from the list reply and read by the main handler. The
	 * write happens before MSG_WARNING_LIST_IS_OK is sent, so the main thread parses the latest
	 * page.
	 */
	private byte[] data;
	/**
	 * Codes exchanged between the two handlers; all differ from the 217 and 218 codes the
	 * background handler also switches on.
	 */
	private final int MSG_LOADING_SCREEN = 5051;
	private final int MSG_REQUEST_WARNING_STATISTIC = 5052;
	private final int MSG_WARNING_STATISTIC_IS_OK = 5053;
	private final int MSG_GET_WARNING_LIST = 5054;
	private final int MSG_WARNING_LIST_IS_OK = 5055;
	private final int MSG_INITIAL_STATUS = 5056;
	private final int MSG_ALARM_CLEAR_LOG = 5057;
	private final int HAVE_NO_WARNING_SHOW = 5058;
	
	/**
	 * Static and assigned outside this class; onLooperPrepared calls it without a null check, so
	 * it must be set before this activity starts.
	 */
	public static CameraDriver mCameraDriver = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
			WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.local_listview);
//----Get Camera variable from preActivity and initial the listview---------------	
		WarningListView = (ListView)findViewById(R.id.listView);
		HaveNoWarning = (TextView)findViewById(R.id.have_no_vedio);
		// getExtras() must not be null here; the camera ID names the record file.
		CameraID = this.getIntent().getExtras().getString("cameraID");
//----Show Waiting Dialog when the start the activity---------------
		mDialogUtil = new DialogUtil(mContext, null);
		mDialogUtil.setWaittingText(R.string.Warning_Record_Loading);
		mDialogUtil.showWaittingDlg();
		// Queued rather than called, so the animation starts after onCreate returns and the dialog
		// is on screen.
		mHandler.sendEmptyMessage(MSG_LOADING_SCREEN);
//----Start Handler Thread---------------	
			mHandlerThread = new HandlerThread("Message Handler Thread"){
				// Runs on the new thread before its loop starts, so SubHandler is bound to this
				// thread. Registering it with the driver here is what routes the driver's replies
				// to it.
				protected void onLooperPrepared() {
					// extend HandlerThread onLoopedPrepared to execute other stuffs
					Looper looper = getLooper();
					if(looper != null)
						mSubHandler = new SubHandler(looper);
					else 
						log("mSubHandler: looper is null");
					
					mCameraDriver.AddMessageHandle(mSubHandler);
					// Starts the chain: statistic request, then statistic result, then
					// MSG_WARNING_STATISTIC_IS_OK on the main thread, then the page requests.
					mSubHandler.sendEmptyMessage(MSG_REQUEST_WARNING_STATISTIC);
				}
			};
			mHandlerThread.start();
	    }
	
    /**
     * Created during field initialisation on the UI thread with no looper argument, so it runs on
     * the main looper; all view and adapter work happens here.
     */
    Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
        	Log.e("myu", "internetwarn2 handleMessage isFinishing"+isFinishing());
        	// Messages arriving after finish() are dropped, which also stops further paging.
        	if(!isFinishing()){
            switch (msg.what) {
            case MSG_LOADING_SCREEN:
            	log("loading screen");
            	mDialogUtil.startWaiteAnim();
            	break;
            case MSG_WARNING_STATISTIC_IS_OK:
            	log("MSG_WARNING_STATISTIC_IS_OK");
            	// Sent back to the background thread, so the first page is requested only after
            	// counts_WarningStat has been set.
            	mSubHandler.sendEmptyMessage(MSG_GET_WARNING_LIST);
            	break;
            case MSG_WARNING_LIST_IS_OK:
            	log("Warninglist is ok");
            	
                   ByteArrayInputStream bais = new ByteArrayInputStream(data);
                   DataInputStream dis = new DataInputStream(bais);
                   WarningDescriptor mWarningDescriptor = new WarningDescriptor();
                   int j;
                   // each warning descriptor is 52 bytes
                   WarningListInfoStream = new byte[52];
					try {
						// The header is two 16-bit values in little-endian order. readShort reads
						// big-endian, so the bytes are swapped: bytes 0x2D 0x00 read as 0x2D00 and
						// become 0x002D, which is 45.
						nums = Short.reverseBytes(dis.readShort());
						end_flag = Short.reverseBytes(dis.readShort());
					} catch (IOException e1) {
						e1.printStackTrace();
					}
                    
                   if(nums != 0){
                   for (j = 0; j < nums; j++) {
                   	 try {
						// Each descriptor overwrites the shared buffer and the same
						// WarningDescriptor; a fresh map per kept record keeps the rows separate.
						dis.read(WarningListInfoStream, 0, 52);
                   	mWarningDescriptor.Parse(WarningListInfoStream);
            			String str = mWarningDescriptor.log_name;
            			// Only names whose text after the last dot is "warning" are kept, so
            			// "x.warning" is kept and "x.jpg" is dropped. With no dot, lastIndexOf
            			// gives -1 and the whole name is compared.
            			int b = str.lastIndexOf(".");
            			if (str.substring(b+1).equals("warning")){
            				map = new HashMap<String, Object>();
            				map.put("log_name", mWarningDescriptor.log_name);
            				map.put("in_port", mWarningDescriptor.in_port);
            				Date date = new Date(1000L*mWarningDescriptor.time);
                            // time is in seconds, and getTimezoneOffset gives minutes as UTC minus
                            // local. In UTC+8 that is -480, so 28800 s are subtracted and the
                            // formatter adds 8 h back, showing the raw value as a UTC clock
                            // reading.
                            map.put("time", format.format(1000L*(mWarningDescriptor.time+(date.getTimezoneOffset()*60))));
            				map.put("id", mWarningDescriptor.id);
            				map.put("channel", mWarningDescriptor.channel);
            				map.put("echo", mWarningDescriptor.echo);
            				map.put("img", R.drawable.icon_local_alarm);
            				// New rows start unread; MSG_INITIAL_STATUS sets those found in the
            				// record file to "0".
            				map.put("status","1");
            				WarningList.add(map);
            			}
					} catch (IOException e) {
						e.printStackTrace();
					}
                   	}
                try {
					dis.close();
					bais.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
                isSmall = false;
                // A new adapter over the whole accumulated WarningList is installed after every
                // page.
                mWarningListAdapter = new WarningListAdapter(mContext);
                WarningListView.setAdapter(mWarningListAdapter);
                // With 45 warnings and pages of 20, the requests are (0,20), (20,20) and then
                // (40,5), which sets isLast.
                start_count += increment;
                if(!isLast){
                   	 mSubHandler.sendEmptyMessage(MSG_GET_WARNING_LIST);
                }else{	
					// After the final page the dialog is hidden, read flags are applied, and one
					// second later the background handler checks the row count.
					log("islast finish get warning record");
                   	 mDialogUtil.hideWaittingDlg();
                   	mHandler.sendEmptyMessage(MSG_INITIAL_STATUS);
                   	 Message mMsg = new Message();
             		mMsg.what = MSG_ALARM_CLEAR_LOG;
             		mSubHandler.sendMessageDelayed(mMsg, 1000);
                }
                }else{
                	// A page with zero records ends loading without another request, whatever
                	// isLast is.
                	mDialogUtil.hideWaittingDlg();
                	Toast.makeText(mContext, R.string.no_warning_record, Toast.LENGTH_SHORT).show();
                }
            	break;
             case MSG_INITIAL_STATUS:
            	 log("MSG_INITIAL_STATUS");
 	   				WarningRecordFilePath = WarningRecordsDir+"WarningRecords_Camera"+CameraID+".txt";
 	   		ReadRecordFile(WarningRecordFilePath);
				// Nested search by log_name: a row whose name appears anywhere in the file is
				// marked read, stopping at the first match.
				if(WarningRecordFileList.size() != 0){
					for(int a=0; a<WarningList.size(); a++){
						String str = WarningList.get(a).get("log_name").toString();
						for(int b=0; b<WarningRecordFileList.size(); b++){
		                    if(WarningRecordFileList.get(b).get("log_name").toString().equals(str)){
		                    	WarningList.get(a).put("status", "0");
		                    	break;
		                    }
		                }
					}
				}
                 // Only status values changed, so the existing adapter is refreshed instead of
                 // replaced.
                 mWarningListAdapter.notifyDataSetChanged();
            	break;
             case HAVE_NO_WARNING_SHOW:
            	 HaveNoWarning.setText(R.string.no_warning_record);
            	 HaveNoWarning.setVisibility(View.VISIBLE);
             	break;
            }
        	}}
        };
        
        /**
         * Runs on mHandlerThread and handles both the codes this class sends itself and the 217
         * and 218 codes once it is registered with the driver.
         */
        class SubHandler extends Handler implements Runnable {
    		public SubHandler(Looper looper) {
    			super(looper);
    		}
            public void run() {

            }
        @Override
        public void handleMessage(Message msg) {
        	Log.e("myu", "internetwarn1 handleMessage isFinishing"+isFinishing());
        	if(!isFinishing()){
            switch (msg.what) {
        	case MSG_REQUEST_WARNING_STATISTIC:
        		log("request warning statistic");
        		// The driver's reply is handled by the 217 case below, which reads the result and
        		// tells the main thread.
        		mCameraDriver.GetWarningInfomation(); 
        		break; 
        	case 217: // warning statistic result
        		log("get warning statistic");
		        mWarningStatistic = mCameraDriver.GetWarningStatisticResult();
		        counts_WarningStat = mWarningStatistic.nCount;
		        log("counts_WarningStat:"+counts_WarningStat);
		        log("GroupSize:"+mWarningStatistic.nGroupSize);
                mHandler.sendEmptyMessage(MSG_WARNING_STATISTIC_IS_OK);
		        break;
        	case 218: // warning list data
        		 // Stored in the shared field before notifying, because the main handler parses it
        		 // from there.
        		 data = (byte[])msg.obj;  
        		 log("Neo: list data "+data);
        		 mHandler.sendEmptyMessage(MSG_WARNING_LIST_IS_OK);
        		break;
        	case MSG_GET_WARNING_LIST:
					// Zero warnings shows the empty-list text. A total of up to 20 is fetched in
					// one request, for example (0,15). A remainder over 20 gets a full page, and a
					// smaller remainder gets exactly what is left and marks the last page.
					if(counts_WarningStat == 0){
						mDialogUtil.hideWaittingDlg();
						mHandler.sendEmptyMessage(HAVE_NO_WARNING_SHOW);
					}else if(counts_WarningStat <= increment){
						mCameraDriver.GetWarningList(start_count, counts_WarningStat);
						isSmall = true;
						isLast = true;
					}else if((counts_WarningStat-start_count) > increment){
						mCameraDriver.GetWarningList(start_count, increment);
						Log.i("", "NEO warning list remain"+(counts_WarningStat-start_count));
					}else {
						mCameraDriver.GetWarningList(start_count, counts_WarningStat-start_count);
						isLast =true;
					}
        		break;
        	case MSG_ALARM_CLEAR_LOG:
            	 // Sent one second after the final page; a hint dialog appears only when more than
            	 // 20 rows have accumulated.
            	 if(WarningList.size() > 20){
    				  new AlertDialog.Builder(InternetWarningActivity.this)
    		            .setTitle(R.string.hint)
    		            .setMessage(R.string.clear_record)
    		            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {   
    		        					@Override
    		        					public void onClick(DialogInterface dialog, int which) {
    		            				}   
    		            			}).show();
            	 }
         		break;
        	}
        	}
     }
    }
	
	/**
	 * Reads straight from the outer WarningList, so changes to that list show after
	 * notifyDataSetChanged or a new adapter.
	 */
	public class WarningListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		public WarningListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		public int getCount() {
			return WarningList.size();
		}
		public Object getItem(int position) {
			return null;
		}
		public long getItemId(int position) {
			return 0;
		}
		/**
		 * Inflates a new row on every call instead of reusing view. The label comes from in_port 0
		 * to 15 plus the channel, and any other in_port leaves tmpStr null.
		 */
		public View getView(int position, View view, ViewGroup viewgroup) {
			View myView = mInflater.inflate(R.layout.warning_listview_layout,
					null);
			ImageView img = (ImageView) myView.findViewById(R.id.img);
			TextView log_name = (TextView) myView.findViewById(R.id.name);
			TextView info = (TextView) myView.findViewById(R.id.info);
			String tmpStr = null;
            switch (Integer.parseInt(WarningList.get(position).get("in_port").toString())) {
            case 0:
                tmpStr = getText(R.string.RCSOSKey)+ "Channel:"+Integer.parseInt(WarningList.get(position).get("channel").toString());
                break;
            case 1:
                tmpStr = getText(R.string.PIRMotionSensor)+ " Channel:"+Integer.parseInt(WarningList.get(position).get("channel").toString());
                break;
            case 2: 
                tmpStr = getText(R.string.DoorSensor)+ " Channel:"+Integer.parseInt(WarningList.get(position).get("channel").toString());
                break;
            case 3: 
                tmpStr = getText(R.string.SmokeDetector)+ " Channel:"+Integer.parseInt(WarningList.get(position).get("channel").toString());
                break;
            case 4:
                tmpStr = getText(R.string.GasDetector)+ " Channel:"+Integer.parseInt(WarningList.get(position).get("channel").toString());
                break;
            case 5:
                tmpStr = getText(R.string.IRPhotoBeamDetector)+ " Channel:"+Integer.parseInt(WarningList.get(position).get("channel").toString());
                break;
            case 6:
                tmpStr = getText(R.string.GlassBrokenSensor)+ " Channel:"+Integer.parseInt(WarningList.get(position).get("channel").toString());
                break;
            case 7:
                tmpStr = getText(R.string.WaterSensor)+ " Channel:"+Integer.parseInt(WarningList.get(position).get("channel").toString());
                break;
            case 8:
                tmpStr = getText(R.string.PanicButton)+ " Channel:"+Integer.parseInt(WarningList.get(position).get("channel").toString());
                break;
            case 9:
                tmpStr = getText(R.string.SOSMedicalHelp)+ " Channel:"+Integer.parseInt(WarningList.get(position).get("channel").toString());
                break;
            case 10:
                tmpStr = getText(R.string.HijackAlarm)+ " Channel:"+Integer.parseInt(WarningList.get(position).get("channel").toString());
                break;
            case 11:
                tmpStr = getText(R.string.MotionDetectionAlarm)+ " Channel:"+Integer.parseInt(WarningList.get(position).get("channel").toString());
                break;
            case 12:
                tmpStr = getText(R.string.Water_Detector)+ " Channel:"+Integer.parseInt(WarningList.get(position).get("channel").toString());
                break;
            case 13:
                tmpStr = getText(R.string.Vibration_Detector)+ " Channel:"+Integer.parseInt(WarningList.get(position).get("channel").toString());
                break;
            case 14:
                tmpStr = getText(R.string.CID_Detector)+ " Channel:"+Integer.parseInt(WarningList.get(position).get("channel").toString());
                break;
            case 15:
                tmpStr = getText(R.string.TEMP_Detector)+ " Channel:"+Integer.parseInt(WarningList.get(position).get("channel").toString());
                break;
			}
            
            log_name.setText(tmpStr);
			info.setText(WarningList.get(position).get("time").toString());
			// Status "0" shows the read icon and "1" the unread icon; any other value leaves the
			// background unset.
			int num = Integer.parseInt(WarningList.get(position).get("status").toString());
			switch (num) {
			case 0:
				img.setBackgroundResource(R.drawable.icon_read_alarm);
				break;
			case 1:
				img.setBackgroundResource(R.drawable.icon_not_read_alarm);
				break;
			}
			return myView;
		}
	}
    /**
     * Only the first Back press with a non-empty list is intercepted; any other key or case gets
     * the default handling. Both buttons unregister SubHandler before finish() so no more driver
     * replies reach it.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event){
      	boolean flag = false;     
          if (keyCode == KeyEvent.KEYCODE_BACK
                  && event.getRepeatCount() == 0 && WarningList.size() != 0) {
        		  new AlertDialog.Builder(mContext)
                  .setTitle(R.string.sure_exit)
                  .setMessage(R.string.store_record_exit)
                  .setPositiveButton(R.string.store_exit, new DialogInterface.OnClickListener() {   
        					public void onClick(DialogInterface dialog, int which) {
        						try {
	        						File file = new File(WarningRecordsDir);//如果文件夹不存在则创建 
	 		        				 // Creates the record directory, including parents, before the
	 		        				 // file is created inside it.
	 		        				 if(!file.exists())      { 
	 		        					 file.mkdirs();
	 		        				 } 
	        		            	WarningRecordsFileName = WarningRecordsDir+"WarningRecords_Camera"+CameraID+".txt";
	        		            	File f = new File(WarningRecordsFileName);
	        		            	if (!f.exists()) {
	        		            		f.createNewFile();
	        		            	}
	        		            	// Only unread rows are appended, so entries already in the
	        		            	// file, which were marked "0" on load, are not written again.
	        		            	// Each line is one JSON object, of which ReadRecordFile uses
	        		            	// only log_name.
	        		            	for(int a = 0; a<WarningList.size(); a++){
	        		            		if(WarningList.get(a).get("status").toString().equals("1")){
	        		            			String str="{\"log_name\":\""+WarningList.get(a).get("log_name")
	        		            			+"\",\"in_port\":\""+WarningList.get(a).get("in_port")
	        		            			+"\",\"time\":\""+WarningList.get(a).get("time")
	        		            			+"\",\"id\":\""+WarningList.get(a).get("id")
	        		            			+"\",\"channel\":\""+WarningList.get(a).get("channel")
	        		            			+"\",\"echo\":\""+WarningList.get(a).get("echo")+"\"}"+"\r\n";
	        		            			RandomAccessFile raf;
	   				         				// Opened once per row and positioned at the end, so
	   				         				// lines are appended; writeBytes keeps only the low
	   				         				// byte of each character.
	   				         				raf = new RandomAccessFile(f, "rw");
	   				         				raf.seek(raf.length());
	   				         				raf.writeBytes(str);
	   				         				if(raf != null) raf.close();
	        		            		}
	        		            	}
        	                	} catch (IOException e) {
        							e.printStackTrace();
        							log("create warning records file fail");
        						}
        	                	mCameraDriver.RemoveMessageHandle(mSubHandler); 
        	                	finish();
        				}   
        			})
                  .setNegativeButton(R.string.nostore_exit, new DialogInterface.OnClickListener() {   
   					public void onClick(DialogInterface dialog, int which) {
   	                	mCameraDriver.RemoveMessageHandle(mSubHandler); 
   						finish();
   					}   
   				})
                  .show();
        		    flag = true;
          } else {     
        		flag = super.onKeyDown(keyCode, event);     
          }     
        	return flag;
		}

    /**
     * Reads the file line by line. A missing file is logged and gives empty lists, and any line
     * that is not valid JSON is skipped. The field WarningRecordFileList read by
     * MSG_INITIAL_STATUS is also the return value.
     */
    public List<Map<String, Object>> ReadRecordFile(String path){
    	String str = null;
    	WarningRecordByteList = new ArrayList();
    	WarningRecordFileList = new ArrayList<Map<String, Object>>();
    	try {
			FileReader mFileReader  = new FileReader(path);
			 BufferedReader mBufferedReader  = new BufferedReader(mFileReader); 
    		 while((str = mBufferedReader.readLine()) != null){   
    				 WarningRecordByteList.add(str);        		
    			} 
    		 mBufferedReader.close();
		} catch (FileNotFoundException e) {
			Log.i("NoFile", "no such file");
			 
		} catch (IOException e) {	
		}
    	  for(int a = 0; a < WarningRecordByteList.size(); a++){
    		  Map<String,Object> map = new HashMap<String,Object>();
    		  try {
				JSONObject dataJson = new JSONObject(WarningRecordByteList.get(a).toString());
				map.put("log_name",dataJson.optString("log_name"));
				WarningRecordFileList.add(map);
			} catch (JSONException e) {
				e.printStackTrace();
			}   		            		            		   
    	  }
    	  
		return WarningRecordFileList;
	}
 
	@Override
	public void onStart() {
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Removes the "is running" notification posted by onPause with the same id 22222 once the
		// activity is visible again.
		mNotificationManager.cancel(22222);
		super.onStart();
	}
	
	@Override
    public void onPause() {
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		ActivityManager am    = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE); 
        // Takes the top activity of the most recent running task to decide whether to post the
        // notification.
        ComponentName cn      = am.getRunningTasks(1).get(0).topActivity; 
		// The notification is posted only when ValtaBexApplication.isSystemActivtiy reports false for
		// the current top activity.
		if(!ValtaBexApplication.isSystemActivtiy(cn)){
			int notification_id = 22222;
			Notification notification = new Notification(
					R.drawable.icon72, getText(R.string.app_name),
					System.currentTimeMillis());
			notification.defaults = Notification.DEFAULT_SOUND;
			Intent NotifyIntent = new Intent(Intent.ACTION_MAIN);
			NotifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			// Both sides of each comparison are string constants, so the else branch is taken and
			// the notification opens AccountLoginActivity.
			if ("Wiseye".equals("AlarmSecur") ||"Wiseye".equals("CloudAlarmCam") ) {
				NotifyIntent.setClass(getApplicationContext(), Login.class);
			} else {
				NotifyIntent.setClass(getApplicationContext(), AccountLoginActivity.class);
			}
			// FLAG_ACTIVITY_NEW_TASK is needed because the intent is started from a notification,
			// outside any existing activity task.
			NotifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pt = PendingIntent.getActivity(this, 0, NotifyIntent,
					0);
			notification.setLatestEventInfo(this, getText(R.string.app_name),
					getText(R.string.app_name) + " " + getText(R.string.is_running), pt);
			mNotificationManager.notify(notification_id, notification);
		}

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Unregisters only if the handler was created. Quitting the thread then stops SubHandler
		// from handling any queued messages.
		if (mSubHandler != null) mCameraDriver.RemoveMessageHandle(mSubHandler);
		mHandlerThread.quit();
		super.onDestroy();
	}

	public void log(String str) {
		Log.i("Warning", "Neo: " + str);
	}

}
