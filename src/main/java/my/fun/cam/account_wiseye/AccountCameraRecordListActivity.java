/*
 * Lists a camera's recorded videos by day and hour, and starts remote playback of one of them.
 * StartRefreshList asks the camera, through DownloadVideo, for a record count, which arrives as
 * message 212 on handlerRecord. The handler then requests the list in pages of up to 1000 entries;
 * each page comes back as message 213, is parsed into myRecordList and schedules the next page.
 * After the last page the list is copied into myRecordListAll, and the display message rebuilds
 * the day buttons and the hour-divided myRecordListDisplay that the adapter shows. Tapping a row's
 * button requests playback, and message 221 hands the response to a video activity through its
 * static fields and closes this one. The lists, the selected day and the progress flag are static,
 * so they outlive the activity.
 */
package my.fun.cam.account_wiseye;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ValtaBex.Core.CameraDriver;
import com.ValtaBex.Core.CameraRecordStatistic;
import com.ValtaBex.Core.RecPlaybackStartResponse;
import com.ValtaBex.Core.RecordDescriptor;
import com.ValtaBex.Core.RecordPlayCtrlParam;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class AccountCameraRecordListActivity extends Activity {

	/**
	 * Codes for messages posted to handler. The display and error codes are handled whatever their
	 * arg2 is, while the record-list code is acted on only when arg2 equals requestSeq.
	 */
	final static int MY_MESSAGE_GET_RECORD_LIST_RESULT = 1001;
	final static int MY_MESSAGE_DISPLAY_RECORD_LIST_RESULT = 1002;
	final static int MY_MESSAGE_ERROR = 1009;
	/**
	 * Sequence number of the fetch in progress. Case 213 stamps follow-up page requests with it,
	 * so they pass handler's requestSeq check until the back key in the progress dialog bumps
	 * requestSeq.
	 */
	static int requestSeqGetRecordList = 0;
	/**
	 * Static, so it survives onPause; onResume shows the wait dialog again while it is still true.
	 */
	private static boolean isProgress = false;
	/**
	 * Playback request id. The click handler makes it odd before each request and steps it
	 * afterwards, so every request uses an odd id (0 gives 1 and leaves 2, then 3 is used next).
	 */
	static int p_id = 0;
	/**
	 * Incremented by each StartRefreshList and by each back press in the wait dialog; a
	 * record-list message whose arg2 no longer matches is ignored.
	 */
	static int requestSeq = 0;
	static int requestSeqConnect = 0;
	static int requestSeqConnectLast = 0;
	/**
	 * Shared driver that carries requests to the camera and delivers replies to registered
	 * handlers. The playback thread calls it without a null check.
	 */
	public static CameraDriver mCameraDriver = null;
	/**
	 * One row of the list: either a recording or, when header is non-empty, an hour divider that
	 * has no filename.
	 */
	class AccountCameraRecord {
		public AccountCameraRecord() {
			// filename stays null, and header starts empty so that getView and the hour-insertion
			// loop treat a plain record as a recording row.
			mark = 0;
			len = 0;
			time = 0;
			creater = 0;
			video_pt = 0;
			time_s = 0;
			time_e = 0;
			header = "";
		}
		public String filename;
		public int mark;
		public long len;
		/**
		 * Raw time from the record descriptor, in seconds; the display step turns it into time_e.
		 */
		public long time;
		public byte creater;
		public byte video_pt;

		/**
		 * Start and end in epoch milliseconds. time_s is parsed from the filename and time_e is
		 * derived from time, so a row's length is time_e minus time_s.
		 */
		public long time_s;
		public long time_e;
		public String header;
	};

	/**
	 * Binds the static myRecordListDisplay to the ListView, so clearing or refilling that list and
	 * calling notifyDataSetChanged redraws the rows.
	 */
	class AccountCameraRecordListItemAdapter extends
			ArrayAdapter<AccountCameraRecord> {
		List<AccountCameraRecord> cameraRecordList = null;
		AccountCameraRecordListItemAdapter myThis = this;

		public AccountCameraRecordListItemAdapter(Context context,
				int textViewResourceId, List<AccountCameraRecord> objects) {
			super(context, textViewResourceId, objects);
			cameraRecordList = objects;
		}

		/**
		 * Builds a divider row or a recording row for position, and wires the play button to a
		 * remote playback request.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = LayoutInflater.from(getContext());
			if (null == convertView) {

				convertView = inflater.inflate(
						R.layout.account_camera_record_listitem, null);
			}
			Button button = (Button) convertView.findViewById(R.id.button1);
			TextView text1 = (TextView) convertView.findViewById(R.id.textView1);
			TextView text2 = (TextView) convertView.findViewById(R.id.textView2);
			TextView text3 = (TextView) convertView.findViewById(R.id.textView3);
			ImageView imageDot = (ImageView) convertView.findViewById(R.id.imageView2);
			final AccountCameraRecord tmpCameraRecordMy = cameraRecordList
					.get(position);
			// Recycled views keep the visibility set for their last row, so everything is hidden
			// first and only this row's kind is shown again.
			text1.setVisibility(View.INVISIBLE);
			text2.setVisibility(View.INVISIBLE);
			text3.setVisibility(View.INVISIBLE);
			button.setVisibility(View.INVISIBLE);
			imageDot.setVisibility(View.INVISIBLE);
			// A divider whose header is "16" shows as "16:00", with only text1 visible.
			if (tmpCameraRecordMy.header.length() > 0) {
				text1.setText(tmpCameraRecordMy.header + ":00");
				text1.setVisibility(View.VISIBLE);
			} else {
				text2.setVisibility(View.VISIBLE);
				text3.setVisibility(View.VISIBLE);
				button.setVisibility(View.VISIBLE);
				imageDot.setVisibility(View.VISIBLE);
				SimpleDateFormat df=new SimpleDateFormat("HH:mm");//設定日期格式
		        String strTimeS = df.format(tmpCameraRecordMy.time_s);
		        text2.setText(strTimeS);
		        // Whole seconds between start and end. Minutes are then shown truncated, so 450 s
		        // displays as 7.
		        long timeDiff = (tmpCameraRecordMy.time_e - tmpCameraRecordMy.time_s)/1000;
		        String recordTime;
		        String recordType;
		        // A creater value of 1 always shows a fixed 15-second label; any other value shows
		        // the measured minutes.
		        if (tmpCameraRecordMy.creater == 1) {
		        	recordType = getString(R.string.my_alarm_video);
		        	recordTime = "15" + getString(R.string.my_second);
		        } else {
		        	recordType = getString(R.string.my_auto_video);
		        	recordTime = timeDiff/60 + getString(R.string.my_minute);
		        }
		        text3.setText(recordType + " " + recordTime);
	            button.setOnClickListener(new OnClickListener() {
	            	@Override
	            	public void onClick(View v) {

	            		// play record
	                	Log.e("myu", "myRecordList play video " + tmpCameraRecordMy.filename);
	    				// Registers handlerRecord so the playback reply, message 221, reaches this
	    				// activity.
	    				if (mCameraDriver != null){
	    					mCameraDriver.AddMessageHandle(handlerRecord);
	    				}
	    				// The wait dialog stays up until case 221 hides it.
	    				isProgress = true;
	    				setUIToWait(isProgress);
	    				// The driver request runs off the UI thread; its failure code is sent back
	    				// to handler as an error message.
	    				Thread workThread = new Thread(new Runnable() {
	    			        @Override
	    			        public void run() {

	    						// request remote record play
	    						RecordPlayCtrlParam r = new RecordPlayCtrlParam();
	    						r.Offset = 0;
	    						r.FilterRate = 1;
	    						r.Speed = 1;
	    						r.PlayMode = 0;
	    						if (p_id % 2 == 0)
	    							p_id++;
	    						int retPlay = mCameraDriver.RequestPlayRemoteRecord(p_id, tmpCameraRecordMy.filename, r, tmpCameraRecordMy.mark);
	    						p_id++;
	    						// An isLAN of 0 stores the chosen file and mark on VideoForMap;
	    						// any other value stores them on AccountCameraVideoActivity.
	    						if (isLAN == 0) {
	    							VideoForMap.recordName = tmpCameraRecordMy.filename;
	    							VideoForMap.recordMark = tmpCameraRecordMy.mark;
	    						} else {
	    							AccountCameraVideoActivity.recordName = tmpCameraRecordMy.filename;
	    							AccountCameraVideoActivity.recordMark = tmpCameraRecordMy.mark;
	    						}
	    						
	    						if (retPlay != 0) {
	    							handler.sendEmptyMessage(MY_MESSAGE_ERROR);
	    						}
	    			        }
	    				});
	    				workThread.start();						

						
	            	}	            
	            });
			}

			return convertView;
		}
	}

	/**
	 * Selects which video activity receives the playback response; it is checked both when a
	 * request is sent and when case 221 arrives.
	 */
	public static int isLAN = -1;
	final static int MAX_REC = 1000;

	/**
	 * Pages for the current fetch accumulate here. StartRefreshList replaces it, so it is null
	 * until the first fetch.
	 */
	static ArrayList<AccountCameraRecord> myRecordList = null;
	/**
	 * Complete list from the last finished fetch; the display step reads only this list.
	 */
	static ArrayList<AccountCameraRecord> myRecordListAll = new ArrayList<AccountCameraRecord>();
	/**
	 * When nonzero, onCreate redraws from the kept lists instead of fetching again, then resets it
	 * to 0.
	 */
	public static int isShowOldRecord = 0;
	/**
	 * Rows the adapter shows: records of the selected day plus hour dividers.
	 */
	static ArrayList<AccountCameraRecord> myRecordListDisplay = new ArrayList<AccountCameraRecord>();
	static AccountCameraRecordListItemAdapter adapter = null;
	/**
	 * Selected day as month*100+day (March 5 is 305), or -1 to pick the first day found.
	 */
	static int selectDate = -1;

	private ProgressDialog progressDialog = null;

	private DownloadVideo mDownloadVideo = null;
	boolean isindex = false;
	/**
	 * Buffer for one 48-byte record entry of a list page.
	 */
	private byte[] listInfoStream = null;

	/**
	 * Paging state. start is the offset of the next page, increment is the page size, amount is
	 * the total count (-1 until case 212 sets it), and p1/p2 are the offset and size of the page
	 * being fetched.
	 */
	int increment = 1000;
	int start = 0;
	boolean isLast = false;
	int amount = -1;
	int p1 = 0;
	int p2 = 0;
	/**
	 * Every entry parsed by case 213, including ones dropped by the extension filter. It is
	 * written on the UI thread and polled by worker threads.
	 */
	volatile int receivedCount = 0;

	/**
	 * Runs on the UI thread. It shows error dialogs, rebuilds the day buttons and rows, and
	 * schedules each list page.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			Log.e("myu", "myRecordList handlerRecord Message " + msg.what + " " + msg.arg2 + " " + requestSeq);
			Log.e("myu", "myRecordList accountcamerarecord handleMessage isFinishing" + isFinishing());
			// Messages that arrive after finish are dropped, so no dialog is built for a closing
			// activity.
			if (isFinishing()) {
				return;
			}
			if (msg.what == MY_MESSAGE_ERROR) {
				final Dialog dialogView = new Dialog(AccountCameraRecordListActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogView.setContentView(R.layout.account_dialog);
				dialogView.setCancelable(false);

				TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
				Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
				buttonCancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogView.dismiss();
					}
				});
				textView.setText(getString(R.string.NetworkError));
	        	dialogView.show();
			} else if (msg.what == MY_MESSAGE_DISPLAY_RECORD_LIST_RESULT) {
				// Month-day keys for today, yesterday and the day before. They are computed as
				// 24-hour steps back from now and compared with the MMdd taken from filenames to
				// label buttons.
				Calendar calendar = Calendar.getInstance();
				int year = calendar.getTime().getYear();
				int month = calendar.getTime().getMonth();
				int day = calendar.getTime().getDate();
				SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//設定日期格式
				Long tmpLongNow = calendar.getTimeInMillis();
				Long tmpLong1 = tmpLongNow - 24*3600*1000L;
				Long tmpLong2 = tmpLong1 - 24*3600*1000L;
				
				calendar.setTimeInMillis(tmpLong1);
				int year1 = calendar.getTime().getYear();
				int month1 = calendar.getTime().getMonth();
				int day1 = calendar.getTime().getDate();
				
				calendar.setTimeInMillis(tmpLong2);
				int year2 = calendar.getTime().getYear();
				int month2 = calendar.getTime().getMonth();
				int day2 = calendar.getTime().getDate();
				
				// The same month*100+day encoding as the button tags, e.g. December 31 gives 1231.
				int d0 = (month + 1) * 100 + day;
				int d1 = (month1 + 1) * 100 + day1;
				int d2 = (month2 + 1) * 100 + day2;
				Log.e("myu", "md_now md_1 md_2 " + d0 + " " + d1 + " " + d2);
				// Rows and buttons are rebuilt from scratch on each display message, including the
				// ones a day button sends.
				myRecordListDisplay.clear();
				LinearLayout layoutGroup = (LinearLayout) AccountCameraRecordListActivity.this.findViewById(R.id.layoutGroup);
				layoutGroup.removeAllViews();
				ArrayList<Button> buttonList = new ArrayList<Button>();
				SimpleDateFormat df1 = new SimpleDateFormat("yyyy");//設定日期格式的year
				SimpleDateFormat df2 = new SimpleDateFormat("MM");//設定日期格式的month
				SimpleDateFormat df3 = new SimpleDateFormat("dd");//設定日期格式的day
				SimpleDateFormat df4 = new SimpleDateFormat("yyyyMMddHHmm");//設定日期格式的字典序關鍵字
				
				// find record have motion and get the list of button for select
				for (int i = 0 ; i < myRecordListAll.size(); i++) {
					Log.e("myu", "myRecordListAll " + myRecordListAll.get(i).filename + " " + myRecordListAll.get(i).mark +  " " + myRecordListAll.get(i).len + " " + myRecordListAll.get(i).creater +  " " + myRecordListAll.get(i).video_pt + " " + myRecordListAll.get(i).time);
					// Seconds minus the fixed offset 28800, scaled to milliseconds.
					myRecordListAll.get(i).time_e = (myRecordListAll.get(i).time-28800)*1000;
					String strTime_e = df.format(myRecordListAll.get(i).time_e);
					Log.e("myu", "full record str " + strTime_e);
					// not display this 2 time record
					if (strTime_e.contains("01-01 08") || strTime_e.contains("01-01 00"))
						continue;
					
					// The year is not in the filename. Characters 8 to 16 hold MMddHHmm, so the
					// year is taken from time_e when its month matches the filename's month.
					String y_now = df1.format(myRecordListAll.get(i).time_e);//format date
					String m_now = df2.format(myRecordListAll.get(i).time_e);
					String d_now = df3.format(myRecordListAll.get(i).time_e);
					String m_r = myRecordListAll.get(i).filename.substring(8, 10);
					String md_r = myRecordListAll.get(i).filename.substring(8, 12);
					long recTime = 0;
					String strTime = "";
					if (m_now.equals(m_r)) {
						strTime = y_now + myRecordListAll.get(i).filename.substring(8, 16);
						try {
							recTime = df4.parse(strTime).getTime();
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					else if (m_now.equals("01")  && d_now.equals("01")  && md_r.equals("1231")) {
						y_now = (Integer.parseInt(y_now) - 1) + "";
						strTime = y_now + myRecordListAll.get(i).filename.substring(8, 16);
						try {
							recTime = df4.parse(strTime).getTime();
						} catch (ParseException e) {
							e.printStackTrace();
						}						
					}
					// recTime stays 0 when neither year rule applies or the parse fails, and such
					// a record gets no button and no row.
					if (recTime == 0)
						continue;

					myRecordListAll.get(i).time_s = recTime;
					Log.e("myu", "myRecordList recTime " + strTime + " " + strTime_e);

					// Buttons are kept unique by their MMdd tag, so a day gets one button however
					// many records it has; buttons are added in the order days first appear.
					int isExist = 0;
					for (int j = 0; j < buttonList.size(); j++) {
						if ((Integer) buttonList.get(j).getTag() == Integer.parseInt(md_r)) {
							isExist = 1;
							break;
						}
					}
					if (isExist == 0) {
						//new button if not
						final Button button = new Button(AccountCameraRecordListActivity.this);
						int i_md_r = Integer.parseInt(md_r);
						button.setTag(Integer.parseInt(md_r));
						// Locale.toString values such as "zh_CN" get Chinese labels, including one
						// for the day before yesterday; other locales get only Today and
						// Yesterday, then MM-dd.
						String Language = getLocalLanguage();
						if (Language.equals("zh_CN")) {
							if (i_md_r == d0) {
								button.setText("今天");
							} else if (i_md_r == d1) {
								button.setText("昨天");
							} else if (i_md_r == d2) {
								button.setText("前天");
							} else {
								button.setText(md_r.substring(0, 2) + "月" + md_r.substring(2, 4) + "日");
							}
						} else {
							if (i_md_r == d0) {
								button.setText("Today");
							} else if (i_md_r == d1) {
								button.setText("Yesterday");
							} else {
								button.setText(md_r.substring(0, 2) + "-" + md_r.substring(2, 4));
							}
						}
						button.setTextColor(Color.BLACK);
						button.setBackgroundColor(Color.TRANSPARENT);
						buttonList.add(button);
						layoutGroup.addView(button);
						// A day button stores its day and posts the display message again, which
						// rebuilds the whole screen for that day.
						button.setOnClickListener(new OnClickListener() {
			            	@Override
			            	public void onClick(View v) {
			            		selectDate = (Integer)button.getTag();
			            		handler.sendEmptyMessage(MY_MESSAGE_DISPLAY_RECORD_LIST_RESULT);
			            	}
						});
					}
					// add the record if select the date
					if (buttonList.size() > 0) {
						// With no prior choice, the day of the first record that passed the
						// filters is selected.
						if (selectDate == -1) {
							selectDate = (Integer)buttonList.get(0).getTag();
						}
						int i_md_r = Integer.parseInt(md_r);
						// Only records of the selected day with creater 0 that last more than 3
						// minutes (180000 ms) become rows.
						if (i_md_r == selectDate && myRecordListAll.get(i).creater == 0 && (myRecordListAll.get(i).time_e - myRecordListAll.get(i).time_s) > 3*60*1000) {
							myRecordListAll.get(i).header = "";
							myRecordListDisplay.add(myRecordListAll.get(i));
						}
					}
				}
				
				// make button color suit select date
				for (int i = 0; i < buttonList.size(); i++) {
					if ((Integer)buttonList.get(i).getTag() == selectDate) {
						buttonList.get(i).setBackgroundResource(R.drawable.account_button_small_red);
						buttonList.get(i).setTextColor(Color.WHITE);
					} else {
						buttonList.get(i).setBackgroundColor(Color.TRANSPARENT);
						buttonList.get(i).setTextColor(Color.BLACK);
					}
				}
				
				// add per hour record insert into motion record
				for (int i = 0; i < myRecordListDisplay.size(); i++) {
					// Inserting at 0 shifts the records right. For records at hours 15, 15, 14,
					// index 0 gets a "16" divider, and a "15" divider goes between the second 15
					// record and the 14 record, so each divider shows the hour after its group.
					if (i == 0) {
						AccountCameraRecord tmpNew = new AccountCameraRecord();
						tmpNew.header = String.format("%02d", Integer.parseInt(myRecordListDisplay.get(i).filename.substring(12, 14))+1);
						myRecordListDisplay.add(0, tmpNew);
					} else if (i + 1 < myRecordListDisplay.size() && myRecordListDisplay.get(i).header.length() == 0 && !myRecordListDisplay.get(i).filename.substring(12, 14).equals(myRecordListDisplay.get(i+1).filename.substring(12, 14))) {
						AccountCameraRecord tmpNew = new AccountCameraRecord();
						tmpNew.header = String.format("%02d", Integer.parseInt(myRecordListDisplay.get(i).filename.substring(12, 14))); 
						myRecordListDisplay.add(i+1, tmpNew);
					}
				}

				// An empty day list shows the no-record dialog, and its button closes the
				// activity.
				if (myRecordListDisplay.size() <= 0) {
					final Dialog dialogView = new Dialog(AccountCameraRecordListActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogView.setContentView(R.layout.account_dialog);
					dialogView.setCancelable(false);

					TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
					Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
					buttonCancel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogView.dismiss();
							Bundle b = new Bundle();
							finish();
						}
					});
					textView.setText(getString(R.string.account_no_record));
		        	dialogView.show();
				}
				adapter.notifyDataSetChanged();

				
			}
			
			else if (msg.arg2 == requestSeq) {
				switch (msg.what) {
				case MY_MESSAGE_GET_RECORD_LIST_RESULT:
				{
					// Also covers amount still -1 after StartRefreshList gave up waiting for case
					// 212.
					if (amount <= 0) {
						isProgress = false;
						setUIToWait(isProgress);
						final Dialog dialogView = new Dialog(AccountCameraRecordListActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialogView.setContentView(R.layout.account_dialog);
						dialogView.setCancelable(false);

						TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
						Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
						buttonCancel.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogView.dismiss();
								Bundle b = new Bundle();
								finish();
							}
						});
						textView.setText(getString(R.string.account_no_record));
			        	dialogView.show();
					} else {
						// With amount 2500 the pages are (0,1000), (1000,1000) and (2000,500), the
						// last one flagged isLast. With fewer than 1000 records, a single page
						// holds them all.
						if (amount < increment) {
							p1 = start;
							p2 = amount;
							isLast = true;
						} else {
							if (amount - start >= increment) {
								p1 = start;
								p2 = increment;
							} else {
								isLast = true;
								p1 = start;
								p2 = amount - start;
							}
						}
						// Copies are taken because case 213 may change start and isLast, and
						// schedule the next page, before this thread finishes.
						final int pageP1 = p1;
						final int pageP2 = p2;
						final boolean pageLast = isLast;
						Thread workThread = new Thread(new Runnable() {
					        @Override
					        public void run() {
				            	// Only entries arriving after this point count toward this page.
				            	final int numBefore = receivedCount;
				            	Log.i("myu", "myRecordList getVideoList " + pageP1 + " " + pageP2);
								// With amount exactly 2000, the third request computes p2 = 0, so
								// nothing is requested and the completion branch runs at once.
								if (pageP2 != 0) {
									mDownloadVideo.getVideoList(pageP1, pageP2);
									int numCurrent = 0;
									int tmpCount = 100;
									// Polls up to 100 times 100 ms (about 10 s) for case 213 to
									// receive p2 entries, counted whether or not they are kept.
									while (numCurrent < pageP2 + numBefore && tmpCount > 0) {
										try {
											tmpCount--;
											Thread.sleep(100);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										numCurrent = receivedCount;
									}
								}
			            		// Only the last page, once fully received, publishes the result.
			            		// Earlier pages end here because case 213 has already scheduled
			            		// the next one.
			            		if (receivedCount >= pageP2 + numBefore) {
			            			if (pageLast) {
				            			isProgress = false;
			            				setUIToWait(isProgress);
					            		Log.e("myu", "myRecordList get complete");
										// myRecordListAll is replaced only on completion, so a
										// timed-out fetch leaves the previous list in place.
										myRecordListAll.clear();
										myRecordListAll.addAll(myRecordList);
										handler.sendEmptyMessage(MY_MESSAGE_DISPLAY_RECORD_LIST_RESULT);
			            			}
			            		} else {
			            			// On timeout the wait dialog is hidden and no further page is
			            			// scheduled here.
			            			isProgress = false;
									setUIToWait(isProgress);
			            		}
					        }
						});
						workThread.start();						
					}
				}
					break;
				}
			}
		}
	};


	/**
	 * Registered with the driver to receive camera replies: the record count (212), list pages
	 * (213) and the playback start response (221).
	 */
	public final Handler handlerRecord = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			Log.e("myu", "handlerRecord " + msg.what + " " + msg.arg2 + " " + requestSeq);
			Log.e("myu", "accountcamerarecord2  handleMessage isFinishing" + isFinishing());
			if (isFinishing()) {
				return;
			}
			
			switch (msg.what) {
			
			case 212: { // record statistic info
				CameraRecordStatistic mRecordInfomation = new CameraRecordStatistic();
				mRecordInfomation = mCameraDriver.GetRecordStatistic();
				// Sets amount, which ends StartRefreshList's polling loop.
				amount = mRecordInfomation.nCount;
				Log.e("myu", "myRecordList mRecordInfomation.nCount " + mRecordInfomation.nCount);
				break;
			}

			case 213: { // video list data
	        	// A page is a little-endian 16-bit entry count, 2 further bytes that are skipped,
	        	// then one 48-byte descriptor per entry.
	        	byte[] data = (byte[]) msg.obj;		
	    		Log.e("myu", "myRecordList record data" + data.length);
	    		ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
	    		DataInputStream dataInput = new DataInputStream(byteStream);
	    		RecordDescriptor mRecordDescriptor = new RecordDescriptor();
	    		int step = 16*3;
	    			    		
	    		short nums = 0;
				try {

					nums = (short) Short.reverseBytes(dataInput
							.readShort());
					Short.reverseBytes(dataInput.readShort());
					Log.i("myu", "myRecordList ---nums----" + nums);
				} catch (IOException e3) {
					e3.printStackTrace();
				}

				listInfoStream = new byte[16*3];

				if (nums != 0) {
					// The loop runs once per announced entry. A short read leaves the rest of
					// listInfoStream from the previous entry.
					for (int i = 0; i < nums; i++) {

						try {
							dataInput.read(listInfoStream, 0, step);
							mRecordDescriptor.Parse(listInfoStream);
							
							String str1 = mRecordDescriptor.Filename;
							int dotPosition = str1.lastIndexOf(".");
							// With no dot, lastIndexOf gives -1 and the whole name is compared.
							// Only names ending in avi or AVI are kept.
							if (str1.substring(dotPosition + 1).equals("avi") || str1.substring(dotPosition + 1).equals("AVI")) {

								Log.e("myu", "myRecordList mRecordDescriptor.Filename " + mRecordDescriptor.Filename + " " + mRecordDescriptor.time);
								AccountCameraRecord tmpRecord = new AccountCameraRecord();
								tmpRecord.filename = mRecordDescriptor.Filename;
								tmpRecord.mark = mRecordDescriptor.mark;
								tmpRecord.len = mRecordDescriptor.len;
								tmpRecord.time = mRecordDescriptor.time;
								tmpRecord.creater = mRecordDescriptor.creater;
								tmpRecord.video_pt = mRecordDescriptor.video_pt;
								myRecordList.add(tmpRecord);
								
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// Adds every announced entry so the waiting worker thread sees the full page,
					// even when some entries were filtered out.
					receivedCount += nums;
					try {
						dataInput.close();
						byteStream.close();
					} catch (IOException e3) {
						e3.printStackTrace();
					}

					Log.i("", "myRecordList--------isLast----" + isLast);
					// Advances the offset and asks handler for the next page under the current
					// fetch's sequence number.
					if (!isLast) {
						start += increment;
						Message msgNew = new Message();
				 		msgNew.arg2 = requestSeqGetRecordList;
				 		msgNew.what = MY_MESSAGE_GET_RECORD_LIST_RESULT;
				 		msgNew.arg1 = 0;
					    // Send it to the handler
						handler.sendMessage(msgNew);
					} else {
						Log.e("myu", "myRecordList Last Video Record");
						// isindex is set once the last page has been parsed.
						isindex = true;
					}
				} else {
					Log.e("myu", "myRecordList all data end");
				}

				break;
			}
			case 221: { // record playback start response

				// The playback wait dialog closes whatever the response is.
				isProgress = false;
				setUIToWait(isProgress);
	        	
				RecPlaybackStartResponse mRPSR = new RecPlaybackStartResponse();
				mRPSR.Parse((byte[]) msg.obj);

				Log.i("", "myRecord playtime "
						+ mRPSR.playtime);
				Log.i("", "myRecord: pid" + mRPSR.pid);

				Log.e("myu", "mRPSR.errcode" + mRPSR.errcode);
				// Only errcode 0 hands a freshly parsed response to the video activity, marks it
				// for record playback, and finishes with result 77777. Only an isLAN of 1 selects
				// AccountCameraVideoActivity.
				if (mRPSR.errcode == 0) {
					
					if (isLAN == 1) {
						AccountCameraVideoActivity.mRPSR = new RecPlaybackStartResponse();
						AccountCameraVideoActivity.mRPSR.Parse((byte[]) msg.obj);
						AccountCameraVideoActivity.isRecPlay = 1;
					}
					else {
						VideoForMap.mRPSR = new RecPlaybackStartResponse();
						VideoForMap.mRPSR.Parse((byte[]) msg.obj);
						VideoForMap.isRecPlay = 1;
					}

					AccountCameraRecordListActivity.this.setResult(77777);
					AccountCameraRecordListActivity.this.finish();
				} else {
					// Errcode 20001 shows the my_already_connected text; every other nonzero code
					// shows the network error.
					if (mRPSR.errcode == 20001) {
						final Dialog dialogView = new Dialog(AccountCameraRecordListActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialogView.setContentView(R.layout.account_dialog);
						dialogView.setCancelable(false);

						TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
						Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
						buttonCancel.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogView.dismiss();
							}
						});
						textView.setText(getString(R.string.my_already_connected));
			        	dialogView.show();
					} else {
						final Dialog dialogView = new Dialog(AccountCameraRecordListActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialogView.setContentView(R.layout.account_dialog);
						dialogView.setCancelable(false);

						TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
						Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
						buttonCancel.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogView.dismiss();
							}
						});
						textView.setText(getString(R.string.NetworkError));
			        	dialogView.show();
					}
				}
			}
				break;
			}
		}
	};

	/**
	 * Shows or hides the spinner dialog; an old dialog is always dismissed first, so at most one
	 * is referenced.
	 */
	private void setUIToWait(boolean wait) {
		Log.e("myu", "setUIToWait: " + wait + " " + progressDialog);
		if (wait) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			LinearLayout tmpLayout = new LinearLayout(
					AccountCameraRecordListActivity.this);
			tmpLayout.setOrientation(LinearLayout.VERTICAL);
			tmpLayout.addView(new ProgressBar(
					AccountCameraRecordListActivity.this));
			progressDialog = ProgressDialog.show(
					AccountCameraRecordListActivity.this, null, null);
			progressDialog.setContentView(tmpLayout);

			progressDialog.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// 拦截手机back键
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getRepeatCount() == 0) {
						Log.e("myu", "Cancel Request " + requestSeq);
						requestSeq++;
						requestSeqConnect++;
						isProgress = false;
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
		// Hides the dialog but leaves isProgress as is, so onResume can restore it.
		setUIToWait(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isProgress) {
			setUIToWait(isProgress);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters handlerRecord so the driver stops posting replies to this destroyed
		// activity.
		if (mCameraDriver != null) mCameraDriver.RemoveMessageHandle(handlerRecord);
		super.onDestroy();
	}

	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Back goes through OnClickBack, which finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK 
				&& event.getRepeatCount() == 0) { 
			OnClickBack(null);
			return true; 
		} 
 
		return super.onKeyDown(keyCode, event); 
	} 

	public String getLocalLanguage(){
		Locale mLocale = Locale.getDefault();
		Log.i("", "xxRobin-----------mLocale.toString():---"+mLocale.toString());
		// Returns strings such as "zh_CN" or "en_US", which the day-button labels compare against.
		return mLocale.toString();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// get now time and mark login time in record list
		Calendar calendar = Calendar.getInstance();
		ValtaBexApplication.lastLoginTime = calendar.getTimeInMillis();
		Log.e("myu", "AccountCameraRecordListActivity onCreate lastLoginTime " + ValtaBexApplication.lastLoginTime);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏显示
		setContentView(R.layout.account_camera_record_list);

		// handlerRecord is registered before DownloadVideo is built with it, so replies to the
		// first request can reach it.
		if (mCameraDriver != null){
			mCameraDriver.AddMessageHandle(handlerRecord);
		}
		mDownloadVideo = new DownloadVideo(mCameraDriver, handlerRecord);
		// Lists are cleared only for a fresh load; after returning from playback they are kept for
		// redisplay.
		if (isShowOldRecord == 0) {
			if (myRecordListDisplay != null)
				myRecordListDisplay.clear();
			if (myRecordList != null)
				myRecordList.clear();
			if (myRecordListAll != null)
				myRecordListAll.clear();
		}

		adapter = new AccountCameraRecordListItemAdapter(this, R.layout.account_camera_record_listitem, myRecordListDisplay);
    	ListView listView = (ListView) findViewById(R.id.listView1);
		listView.setAdapter(adapter);
		
		// reshow video list if return from video activity
		Log.e("myu", "AccountCameraRecordList isShowOldRecord " + isShowOldRecord);
		// A fresh load fetches from the camera. Otherwise the kept myRecordListAll is shown again
		// without a network round trip.
		if (isShowOldRecord == 0) {
			StartRefreshList();
		} else {
			handler.sendEmptyMessage(MY_MESSAGE_DISPLAY_RECORD_LIST_RESULT);
			isShowOldRecord = 0;
		}
	}

	/**
	 * Resets all paging state and starts a new fetch. The worker asks for the record count and
	 * then hands off to handler's paging.
	 */
	public void StartRefreshList() {
		isindex = false;
		listInfoStream = null;
		increment = 1000;
		start = 0;
		isLast = false;
		amount = -1;
		myRecordList = new ArrayList<AccountCameraRecord>();
		p1 = 0;
		p2 = 0;
		receivedCount = 0;
		// set show date to default(last date)
		selectDate = -1;
		
		isProgress = true;
		setUIToWait(isProgress);
		// The new sequence number invalidates messages from any earlier fetch.
		final int seq = ++requestSeq;
		Thread workThread = new Thread(new Runnable() {
	        @Override
	        public void run() {
				Message msg = new Message();
				msg.arg2 = seq;
				requestSeqGetRecordList = seq;
				mDownloadVideo.getRecordInfomation();
				int tmpCount = 15;
				// Waits up to 15 one-second sleeps for case 212 to set amount; if it never comes,
				// amount stays -1 and handler shows the no-record dialog.
				while (amount == -1 && tmpCount > 0) {
					tmpCount--;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
		 		msg.what = MY_MESSAGE_GET_RECORD_LIST_RESULT;
		 		msg.arg1 = 0;
		 		msg.obj = amount;
			    // Send it to the handler
				handler.sendMessage(msg);
	        }
		});
		workThread.start();
	}

	private void hideKeyboard() {
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void OnClickBack(View view) {
		finish();
	}

	/**
	 * Restarts the fetch from the first page, replacing the current list once it finishes.
	 */
	public void OnClickRefreshList(View view) {
		StartRefreshList();
	}

}
