package my.fun.cam.account_wiseye;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import com.ralnoria.cam_ctrl.RFModuleCustomInfo;
import com.ralnoria.cam_ctrl.RFModuleInfo;
import com.ralnoria.usersysclient.DevGroup;
import java.util.ArrayList;
import java.util.List;

/**
 * This screen lists an account's camera groups and accessory modules. Changes are sent on worker
 * threads, and the results come back through handler messages.
 */
public class AccountCameraListActivity extends Activity {
	static String account = "";
	private static boolean isProgress = false;
	static int requestSeq = 0;
    String password;
    String cameraShowAdvance;
	private long defaultGroupID = 0L;
	ArrayList<String> arrayListNewGroupName;
	int isModify  = 0 ;
    private final Handler handler;
	
    /**
     * Pairs a module's custom info with its RF info. info may be null.
     */
    class MY_MODULE
	{
		public RFModuleCustomInfo customInfo;
		public RFModuleInfo info;
	}
	/**
	 * Grid of device groups. isModify 0 shows the selection tick and long-press selection.
	 * isModify 1 shows rename and delete.
	 */
	public class GroupGridAdapter extends BaseAdapter
	{
/* 托管封装数据序列 */
private List<DevGroup> mGroupList;
/* 托管上下文环境 */
private Context mContext;
		
		
		public GroupGridAdapter(Context c, List<DevGroup> l)
		{
		    mContext = c;
		    mGroupList = l;
		    for( int i = 0 ; i < mGroupList.size() ; i ++)
		    {
		    	Log.e("myu", "mGroupList.get(i) " + i + " " + mGroupList.get(i).getGroupName());
		    }
		}
		
		@Override
		public int getCount() {
			return mGroupList.size();
		}

		@Override
		public Object getItem(int position) {
			return mGroupList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final LayoutInflater inflater = LayoutInflater.from(mContext);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.account_group_edit_item, null);
			}
			final EditText editGroupName = (EditText) convertView.findViewById(R.id.editText1);

			// A recycled view may carry the edit field or delete button from a previous row. Both
			// start hidden and are shown again only where they apply.
			editGroupName.setVisibility(View.INVISIBLE);
			// 刪除按鈕
			final Button buttonDelete = (Button) convertView.findViewById(R.id.button2);
			buttonDelete.setVisibility(View.INVISIBLE);
			
			if( isModify == 1 )
			{
				// The default group never gets a delete button.
				if( !mGroupList.get(position).getGroupName().equals("@!default-group!@"))
				{
		    		buttonDelete.setVisibility(View.VISIBLE);
		    		buttonDelete.setOnClickListener(new Button.OnClickListener() { @Override public void onClick(View v) 
		    		{
		    			final Dialog dialogView = new Dialog(AccountCameraListActivity.this,   android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		    			dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE); //自訂不要標題列		    			
		    			dialogView.setContentView(R.layout.account_dialog_yes_no);		    			
		    			dialogView.setCancelable(false);
		    			
		    			final TextView textView  = (TextView) dialogView.findViewById(R.id.textView2);
		    			final Button buttonCancel  = (Button) dialogView.findViewById(R.id.button1);
		    			final Button buttonConfirm  = (Button) dialogView.findViewById(R.id.button2);

		    				    			
		    			buttonCancel.setOnClickListener(new Button.OnClickListener() {@Override public void onClick(View v) 
			    		{
			    			dialogView.dismiss(); 
			    		}
			    		});
		    			
		    			buttonConfirm.setOnClickListener(new Button.OnClickListener() {@Override public void onClick(View v) 
			    		{
			    			dialogView.dismiss();
			    		
							// The UI is put into its waiting state before the worker starts. The
							// handler receives message 2017, with the delete result in arg1 and
							// the request sequence in arg2.
							isProgress = true;
							setUIToWait(true);
			    			Thread workThread = new Thread(new Runnable() {
								public void run() {
		                           Message msg = new Message();
		                           requestSeq++;
		                           msg.arg2 = requestSeq;
		                           // The group is looked up by the row position when the worker
		                           // runs.
		                           int retValue = DeleteGroup(mGroupList.get(position).getGroupID());
		                           msg.what =2017;
									msg.arg1 = retValue;
									handler.sendMessage(msg);									
								}
							});
							workThread.start();
			    		}
			    		});

		    			textView.setText(getString(R.string.my_delete));
			    		dialogView.show();
		    		}
		    		});	
				}
			}
			
			final ImageView imageTick = (ImageView) convertView.findViewById(R.id.imageView1);
			imageTick.setVisibility(View.INVISIBLE);
			if( isModify == 0 )
			{
				// -1 means no group has been chosen, and the tick then falls back to
				// defaultGroupID.
				long groupIDTick = SystemParameterUtil.getCameraGroupID(AccountCameraListActivity.this);
				if (groupIDTick != -1)
				{
					if (groupIDTick == mGroupList.get(position).getGroupID())
					{
						imageTick.setVisibility(View.VISIBLE);
					}	
				}
				else
				{
					if (defaultGroupID == mGroupList.get(position).getGroupID())
					{
						imageTick.setVisibility(View.VISIBLE);
					}	
				}
			}
			
			final Button button = (Button) convertView.findViewById(R.id.button1);
			button.setVisibility(View.VISIBLE);
			String groupName = mGroupList.get(position).getGroupName();
			String Language = getLocalLanguage();
			// Reserved group names are shown localized. Only zh_CN gets Chinese, and every other
			// locale gets English.
			if( groupName.equals("@!default-group!@")) 
			{
				if (Language.equals("zh_CN"))
				{
					groupName = "我的设备";
				}
				else
				{
					groupName = "Default";
				}
			}
			else if( groupName.equals("@!home!@") )
			{
				if (Language.equals("zh_CN"))
				{
					groupName = "家里";
				}
				else
				{
					groupName = "Home";
				}
			}
			else if( groupName.equals("@!company!@")  )
			{
				if (Language.equals("zh_CN"))
				{
					groupName = "公司";
					
				}
				else
				{
					groupName = "Company";
					
				}
			}
			// The button shows the name limited through LimitString with 12, while the edit field
			// holds the full name.
			button.setText(ValtaBexApplication.LimitString(groupName, 12));
			editGroupName.setText(groupName);
			// Views are recycled, so listeners from an earlier row or mode are cleared before the
			// current mode attaches its own.
			button.setOnClickListener(null);
			button.setOnLongClickListener(null);
			if( isModify == 0 )
			{
	    		button.setOnLongClickListener(new Button.OnLongClickListener() {
		    		@Override
					public boolean onLongClick(View v) {
		    			// A long press stores this group as the chosen one, and the refresh moves
		    			// the tick to it.
		    			SystemParameterUtil.setCameraGroupID(AccountCameraListActivity.this ,mGroupList.get(position).getGroupID());
		    			notifyDataSetChanged();
		        	   return true;
	        		}
		    	});
			}
			else
			{
				button.setOnClickListener(new Button.OnClickListener() { 
					@Override public void onClick(View v) 
					{
						// Tapping a group in modify mode swaps the button for the edit field.
						button.setVisibility(View.INVISIBLE);
						buttonDelete.setVisibility(View.INVISIBLE);
						editGroupName.setVisibility(View.VISIBLE);
						editGroupName.addTextChangedListener(new TextWatcher() {
							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count) {
							}

							@Override
							public void beforeTextChanged(CharSequence s, int start, int count, int after) {

							}

							@Override
							public void afterTextChanged(Editable s) {
								if(isModify == 1)
								{
									Log.e("myu","editGroupName arrayListNewGroupName " + position + " " +s.toString() );
									// arrayListNewGroupName is indexed by row position, so it must
									// hold an entry for every group shown.
									arrayListNewGroupName.set(position, s.toString());
									Log.e("myu","arrayListNewGroupName get " + position + " " +arrayListNewGroupName.get(position) );
								}
							}
						});
					}
				});	
			}

			return convertView;
		}
		
		public List<DevGroup> getList() {
			return mGroupList;
		}
	}
	/**
	 * List of accessory modules, showing name, type, icon, hex ID and, when RF info exists, an
	 * enable toggle.
	 */
	class AccountModuleListItemAdapter extends ArrayAdapter<MY_MODULE> {
		List<MY_MODULE> recordList = null;
        AccountModuleListItemAdapter myThis = this;
		public AccountModuleListItemAdapter(Context context, int textViewResourceId, List<MY_MODULE> objects) {
			super(context, textViewResourceId, objects);
			recordList = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.account_accessory_listitem, null);
			}

			final RFModuleCustomInfo tmpInfo = recordList.get(position).customInfo;
			RFModuleInfo tmpRFInfo = recordList.get(position).info;
			ImageButton deletDevice = (ImageButton) convertView.findViewById(R.id.imageButton1);
			deletDevice.setVisibility(View.GONE);
			CheckBox checkEnable = (CheckBox) convertView.findViewById(R.id.checkBox1);
			checkEnable.setVisibility(View.GONE);
			TextView textEnable = (TextView) convertView.findViewById(R.id.textView4);
			textEnable.setVisibility(View.GONE);
			
			// Only modules with RF info get an enable checkbox and a toggle listener.
			if( tmpRFInfo != null )
			{
				checkEnable.setVisibility(View.VISIBLE);
				Log.e("myu","tmpRFInfo getEnable " + tmpRFInfo.getEnable() );
				// Any non-zero enable value shows as checked. The value 2 hides the checkbox and
				// shows the text label instead.
				if(tmpRFInfo.getEnable() != 0)
				{
					checkEnable.setChecked(true);
				}
				else
				{
					checkEnable.setChecked(false);
				}
				if(tmpRFInfo.getEnable() == 2 )
				{
					checkEnable.setEnabled(false);
					checkEnable.setVisibility(View.GONE);
					textEnable.setVisibility(View.VISIBLE);
					
				}
				
				checkEnable.setOnCheckedChangeListener(new  CompoundButton.OnCheckedChangeListener(){
					 public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked){
						 isProgress = true;
						 setUIToWait(true);
						 Thread workThread = new Thread(new Runnable() {
									public void run() {
				                           Message msg = new Message();
				                           requestSeq ++;          
				                           msg.arg2 =requestSeq;
				                           int tmpEnable = 0;
				                           if( isChecked)
				                           {
				                        	   tmpEnable = 1;
				                           }
				                           
				   						ArrayList<String > ids = new ArrayList<String>();
				   						ids.add(""+tmpInfo.getID());
				   						ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
				                           // The same value, 1 when checked and 0 when not, is
				                           // passed for both flags.
				                           int retValue = ValtaBexApplication.mCamCtrlClient.RequestCtrlRFModule(cameraShowAdvance, ids, tmpEnable, tmpEnable);
				                           // log in again on session errors and repeat the request
				                           while( retValue == -1113 || retValue == -1114 || retValue == -1117 )
				                           {
				                        	   if( retValue == -1117 )
				                        	   {
				                        		   retValue = 0;
				                        	   }
				                        	   else
				                        	   {
				                        		   ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
				                        		   retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password);
				                        	   }
				                        	   if( retValue == 0 )
				                        	   {
				                        		   ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
				                        		   retValue = ValtaBexApplication.mCamCtrlClient.RequestCtrlRFModule(cameraShowAdvance, ids, tmpEnable, tmpEnable);
				                        	   }
				                           }
				                           if (isChecked) 
				                           {
				                        	    // 3002 reports enabling and 3003 disabling. arg1
				                        	    // holds the server result, arg2 the request
				                        	    // sequence, and obj the module ID.
				                        	    msg.what =3002;
				                           }
				                           else
				                           {
				                        	   msg.what = 3003;
				                           }
												msg.arg1 = retValue;
												msg.obj =  tmpInfo.getID();
												handler.sendMessage(msg);

				                          
											}
		                      });
		                      workThread.start();	                        	
		                  }
		              });	
			}

			ImageView image1 = (ImageView) convertView.findViewById(R.id.imageView1);
			TextView text1 = (TextView) convertView.findViewById(R.id.textView1);
			TextView text2 = (TextView) convertView.findViewById(R.id.textView2);
			TextView text3 = (TextView) convertView.findViewById(R.id.textView3);
			text1.setText(tmpInfo.getChannel_title());
			if (tmpInfo.getModel().equals("ST01")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapST01);
			} else if (tmpInfo.getModel().equals("ST11") ) {
				image1.setImageBitmap(ValtaBexApplication.bitmapST11);
			} else if (tmpInfo.getModel().equals("ST21") ) {
				image1.setImageBitmap(ValtaBexApplication.bitmapST21);
			}
			String moduleID = Long.toHexString(tmpInfo.getID());
			moduleID = moduleID.toUpperCase();
			// Left-pad the hex ID to at least six digits, e.g. ID 6699 gives "1A2B" and then
			// "001A2B". Longer IDs are kept whole.
			while(moduleID.length() < 6)
			{
				moduleID = "0" + moduleID;
			}
			text3.setText(moduleID);
			
			// The category is compared as a decimal string. Categories outside 0 to 15 leave the
			// description empty.
			String sAlarmType = "" + tmpInfo.getCategory();
			Log.e("myu","sAlarmType" + sAlarmType);
			String alarmSource = "";
			if (sAlarmType.equals("0")) {
				alarmSource = getText(R.string.RCSOSKey).toString();
			} else if (sAlarmType.equals("1")) {
				alarmSource = getText(R.string.PIRMotionSensor).toString();
			} else if (sAlarmType.equals("2")) {
				alarmSource = getText(R.string.DoorSensor).toString();
				
			} else if (sAlarmType.equals("3")) {
				alarmSource = getText(R.string.SmokeDetector).toString();
			} else if (sAlarmType.equals("4")) {
				alarmSource = getText(R.string.GasDetector).toString();
			} else if (sAlarmType.equals("5")) {
				alarmSource = getText(R.string.IRPhotoBeamDetector).toString();
			}
			else if (sAlarmType.equals("6")) {
				alarmSource = getText(R.string.GlassBrokenSensor).toString();
			}
			else if (sAlarmType.equals("7")) {
				alarmSource = getText(R.string.WaterSensor).toString();
			}
			else if (sAlarmType.equals("8")) {
				alarmSource = getText(R.string.PanicButton).toString();
			}
			else if (sAlarmType.equals("9")) {
				alarmSource = getText(R.string.SOSMedicalHelp).toString();
			}
			else if (sAlarmType.equals("10")) {
				alarmSource = getText(R.string.HijackAlarm).toString();
			}
			else if (sAlarmType.equals("11")) {
				alarmSource = getText(R.string.MotionDetectionAlarm).toString();
			}
			else if (sAlarmType.equals("12")) {
				alarmSource = getText(R.string.Water_Detector).toString();
			}
			else if (sAlarmType.equals("13")) {
				alarmSource = getText(R.string.Vibration_Detector).toString();
			}
			else if (sAlarmType.equals("14")) {
				alarmSource = getText(R.string.CID_Detector).toString();
			}
			else if (sAlarmType.equals("15")) {
				alarmSource = getText(R.string.TEMP_Detector).toString();
			}
			text2.setText(alarmSource);

			return convertView;
		}
	}
}
