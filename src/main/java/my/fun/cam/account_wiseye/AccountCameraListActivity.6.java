package my.fun.cam.account_wiseye;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.ralnoria.cam_ctrl.RFModuleCustomInfo;
import com.ralnoria.cam_ctrl.RFModuleInfo;
import com.ralnoria.usersysclient.DevGroup;
import java.util.ArrayList;
import java.util.List;

public class AccountCameraListActivity extends Activity{
	static String account = "";
	String password;
	String cameraShowAdvance;
	ArrayList<String> arrayListNewGroupName;//Modify process.
	
	int isModify;//0:End Modify;1:Doing Modify
	
	/**
	 * Static, so this list, moduleListDisplay and adapterAccessory are shared by every instance of
	 * the activity and outlive any one of them.
	 */
	static private ArrayList<RFModuleInfo> listRFModule = new ArrayList<RFModuleInfo>();
	
	/**
	 * Pairs a module's custom info with its module info. The on/off handlers read the enable state
	 * from info and the id from customInfo.
	 */
	class MY_MODULE{
		public RFModuleCustomInfo customInfo;
		public RFModuleInfo info;
	}

	private static ArrayList<MY_MODULE> moduleListDisplay = new ArrayList<MY_MODULE>();
	private static AccountModuleListItemAdapter adapterAccessory = null;
    
    public void OnClickMapView(View view){
    }
	
	public static class AccountCameraInfo{
		public AccountCameraInfo(){
			cloudStorageOpened = -999;
			// The ability fields start at -1, meaning not requested yet. 0 means no ability and a
			// positive value means the ability is present.
			cameraModuleAbility = -1;
			cameraPTZAbility = -1;
			abilityUpatated = 0;
			moduleListUpdated = 0;
			moduleList = new ArrayList<RFModuleCustomInfo>();
		}
		public String id;
		public String sn;
		public String name;
		public String isPasswordChanged;
		public String adminPassword;
		public int type;
		public int status;
		public long alarmRegistered;
		public byte[] directKey; 
		public int nvsID;
		public String nvsAddress;
		public String localIP;
		public String sharingUser;
        public long lastAccessTime;
        public int cloudStorageOpened;
        
        public int cameraModuleAbility;//ZERO: No MODULE Ability. Negative number: Not Request Yet. POSITIVE: Indicate to Have MODULE Ability.
        public int cameraPTZAbility;//ZERO: No PTZ Ability. Negative Number: Not RequestYet. POSITIVE: Indicate to Have PTZ ability.
        
        public int abilityUpatated;	//0: Not updated. 1: Updated.
        public int moduleListUpdated;//ZERO: Not updated. ONE: Updated
        ArrayList<RFModuleCustomInfo> moduleList;
        
	}
	
	public static class AccountCameraChecking{
		public String id;
		public int countChecking;
		public int statusChecking;
		public int isAgain;
	}

    class AccountCameraListItemAdapter extends ArrayAdapter<AccountCameraInfo>{
        List<AccountCameraInfo> cameraList = null;
        AccountCameraListItemAdapter myThis = this;

        public AccountCameraListItemAdapter(Context context, int textViewResourceId, List<AccountCameraInfo> objects) {
            super(context, textViewResourceId, objects);
            // Keeps the very list handed to ArrayAdapter, so changes made through cameraList are
            // what the adapter shows.
            cameraList = objects;
        }
    }
	
    ArrayList<AccountCameraInfo> cameraListToGroup;
	
	/**
	 * Fetches custom info first, then the module list, on a worker thread. The outcome reaches the
	 * handler as message 5467.
	 */
	public void GetModuleList(){
		isProgress = true;
        setUIToWait(true);
        Thread workThread = new Thread(new Runnable(){
        	@Override
        	public void run() {
        		Message msg = new Message();
        		
        		msg.arg2 = ++requestSeq;

        		ArrayList<RFModuleCustomInfo> list = new ArrayList<RFModuleCustomInfo>();
        		int retValue;
        		int retValue1;
        		
    			ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
    			retValue1 = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleCustomInfo(cameraShowAdvance, null, list);
    			
                // Loops for as long as the result stays -1113, -1114 or -1117, with no retry
                // limit. On -1113 or -1114 the request is repeated only if the new login returns
                // 0. On -1117 the request is repeated straight away.
                while((retValue1 == -1113) || (retValue1 == -1114) || (retValue1 == -1117)){//Retry, logging in again unless the code is -1117.
                	if(retValue1 == -1117){
                		retValue1 = 0;
                	}else{		
                		ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
                		retValue1 = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password);
                	}
                	if(retValue1 == 0){
                		ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
                		retValue1 = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleCustomInfo(cameraShowAdvance, null, list);
                	}
        		}
    			
                // Entries from an earlier request are dropped before the request fills this shared
                // list again.
                listRFModule.clear();
    			ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
    			retValue = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleList(cameraShowAdvance, listRFModule, false);

                while((retValue == -1113) || (retValue == -1114) || (retValue == -1117)){//Retry, logging in again unless the code is -1117.
                	if(retValue == -1117){
                		retValue = 0;
                	}else{
                		ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
                		retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password);
                	}
                	if(retValue == 0){
                		ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
                		retValue = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleList(cameraShowAdvance, listRFModule, false);
                	}
                }
        		
                // A later attempt overwrites retValue, so arg1 reports this extra attempt on these
                // codes.
                if ((retValue == -1112) || (retValue == -1122)){//One more try on these codes.
                	ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
                	retValue = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleList(cameraShowAdvance, listRFModule, false);
                }
        		
        		msg.what = 5467;//Module-list request has been responded.
        		msg.arg1 = retValue;

        		// The custom-info list is handed over only when its request ended with 0,
        		// otherwise obj is null. arg1 still reports the module-list result.
        		if(retValue1 == 0){
        			msg.obj = list;
            	}else{
            		msg.obj = null;
            	}
        		
        		handler.sendMessage(msg);
        	}
        });
		workThread.start();
	}

	/**
	 * Same two requests as GetModuleList but in the opposite order. The outcome is reported as
	 * message 2099, whose arg1 is the custom-info result and whose obj is always the list, even
	 * when it is empty after a failure.
	 */
	public void GetAccessoryList(){
		// Cleared and redrawn on the calling thread before the worker starts, so the old entries
		// vanish at once. adapterAccessory must already be set here.
		moduleListDisplay.clear();
		adapterAccessory.notifyDataSetChanged();
		
		isProgress = true;
        setUIToWait(true);
        Thread workThread = new Thread(new Runnable(){
        	@Override
        	public void run() {
        		Message msg = new Message();
        		
        		msg.arg2 = ++requestSeq;

        		ArrayList<RFModuleCustomInfo> list = new ArrayList<RFModuleCustomInfo>();
        		int retValue;
        		int retValue1;
        		
                listRFModule.clear();
    			ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
    			retValue1 = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleList(cameraShowAdvance, listRFModule, false);

                while((retValue1 == -1113) || (retValue1 == -1114) || (retValue1 == -1117)){//Retry, logging in again unless the code is -1117.
                	if(retValue1 == -1117){
                		retValue1 = 0;
                	}else{
                		ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
                		retValue1 = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password);
                	}
                	if(retValue1 == 0){
                		retValue1 = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleList(cameraShowAdvance, listRFModule, false);
                	}
                }
                
                if ((retValue1 == -1112) || (retValue1 == -1122)){//One more try on these codes.
        			ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleList(cameraShowAdvance, listRFModule, false);
                }

    			ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
    			retValue = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleCustomInfo(cameraShowAdvance, null, list);

                while((retValue == -1113) || (retValue == -1114) || (retValue == -1117)){//Retry, logging in again unless the code is -1117.
                	if(retValue == -1117){
                		retValue = 0;
                	}else{		
                		ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
                		retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password);
                	}
                	if(retValue == 0){
                		ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
                		retValue = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleCustomInfo(cameraShowAdvance, null, list);
                	}
        		}
    			
        		
        		msg.what = 2099;//Module custom-info request has been responded.
        		msg.arg1 = retValue;
        		
        		msg.obj = list;

        		handler.sendMessage(msg);
        	}
        });
		workThread.start();
	}

    /**
     * Switches on every displayed module whose enable state is not 2, passing the ids as strings.
     * OnClickAccessoryOff mirrors this with 0, 0, and both report as message 3001. With nothing
     * displayed, the request is still sent with an empty id list.
     */
    public void OnClickAccessoryOn(View view){
		isProgress = true;
        setUIToWait(true);
        Thread workThread = new Thread(new Runnable(){
        	@Override
        	public void run() {
        		Message msg = new Message();
        		
        		msg.arg2 = ++requestSeq;
        		
        		ArrayList<String> ids = new ArrayList<String>();
        		for(int i = 0; i < moduleListDisplay.size(); i++){
        			if(moduleListDisplay.get(i).info.getEnable() != 2){
        				ids.add("" + moduleListDisplay.get(i).customInfo.getID());
        			}
        		}
        		
        		int retValue;
        			
    			ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
    			retValue = ValtaBexApplication.mCamCtrlClient.RequestCtrlRFModule(cameraShowAdvance, ids, 1, 1);

                while((retValue == -1113) || (retValue == -1114) || (retValue == -1117)){//Retry, logging in again unless the code is -1117.
                	if(retValue == -1117){
                		retValue = 0;
                	}else{
                		ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
                		retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password);
                	}
                	if(retValue == 0){
                		ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
                		retValue = ValtaBexApplication.mCamCtrlClient.RequestCtrlRFModule(cameraShowAdvance, ids, 1, 1);
                	}
        		}
        		
        		msg.what = 3001;
        		msg.arg1 = retValue;
        		handler.sendMessage(msg);
        	}
        });
		workThread.start();
    }
    public void OnClickAccessoryOff(View view){
		isProgress = true;
        setUIToWait(true);
        Thread workThread = new Thread(new Runnable(){
        	@Override
        	public void run() {
        		Message msg = new Message();
        		
        		msg.arg2 = ++requestSeq;
        		
        		ArrayList<String> ids = new ArrayList<String>();
        		for(int i = 0; i < moduleListDisplay.size(); i++){
        			if(moduleListDisplay.get(i).info.getEnable() != 2){
        				ids.add("" + moduleListDisplay.get(i).customInfo.getID());
        			}
        		}
        		
        		int retValue;
        			
    			ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
    			retValue = ValtaBexApplication.mCamCtrlClient.RequestCtrlRFModule(cameraShowAdvance, ids, 0, 0);

                while((retValue == -1113) || (retValue == -1114) || (retValue == -1117)){//Retry, logging in again unless the code is -1117.
                	if(retValue == -1117){
                		retValue = 0;
                	}else{
                		ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
                		retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password);
                	}
                	if(retValue == 0){
                		ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
                		retValue = ValtaBexApplication.mCamCtrlClient.RequestCtrlRFModule(cameraShowAdvance, ids, 0, 0);
                	}
        		}
        		
        		msg.what = 3001;
        		msg.arg1 = retValue;
        		handler.sendMessage(msg);
        	}
        });
		workThread.start();
    }
    
    public void OnClickModifyGroup(View view){
		FrameLayout layoutGroupEdit = (FrameLayout)findViewById(R.id.layoutGroupEdit);

		Button btn;
		btn = (Button)layoutGroupEdit.findViewById(R.id.button13);
		Button buttonAdd;
		buttonAdd = (Button)layoutGroupEdit.findViewById(R.id.button14);
		
		TextView textLongPress;
		textLongPress = (TextView)layoutGroupEdit.findViewById(R.id.textView7);
		
		FrameLayout layoutGroupAdd = (FrameLayout)findViewById(R.id.layoutGroupAdd);
		
		layoutGroupAdd.setVisibility(View.GONE);


		// This is the second press of the button: it leaves modify mode and sends renames only if
		// at least one new name was typed. When nothing was typed, no request is sent and the wait
		// UI is not shown.
		if(isModify != 0){//Modify process started: finish it.
			textLongPress.setVisibility(View.VISIBLE);
			buttonAdd.setVisibility(View.VISIBLE);
			btn.setText(R.string.my_modify);
			
			isModify = 0;
			
			int isGroupNameChanged = 0;
			// An empty string at index i means group i was not renamed. Indexes here match
			// groupListAll.
			for(int i = 0; i < arrayListNewGroupName.size(); i++){
				if(arrayListNewGroupName.get(i).length() > 0){
					isGroupNameChanged = 1;
					break;
				}
			}
			
			if(isGroupNameChanged == 1){
				isProgress = true;
				setUIToWait(true);
				
				Thread workThread = new Thread(new Runnable(){
		        	@Override
		        	public void run() {
		        		Message msg = new Message();
		        		msg.arg2 = ++requestSeq;
		        		ArrayList<DevGroup> groupList = new ArrayList<DevGroup>();
		                
		        		for(int i = 0; i < arrayListNewGroupName.size(); i++){
		        			if(arrayListNewGroupName.get(i).length() > 0){
		        				//Modify 
		        				DevGroup tmpGroup = groupListAll.get(i);
		        				tmpGroup.setGroupName(arrayListNewGroupName.get(i));
		        				ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
		        				Log.e("myu", "Request_update_device_group_info " + tmpGroup.getGroupID() +
		        						" " + tmpGroup.getGroupName());
		        				// The per-group update results are not checked. What the handler
		        				// receives as 2016 is the outcome of the fresh group-list fetch
		        				// that follows.
		        				ValtaBexApplication.mUserSysClient.Request_update_device_group_info(tmpGroup.getGroupID(), tmpGroup);
		        			}
		        		}
		        		
		        		//Do a new get group request.
		        		int retValue = GetGroupList(groupList);		        		
		        		msg.what = 2016;
		        		msg.arg1 = retValue;
		        		msg.obj = groupList;
		        		
		        		handler.sendMessage(msg);
		        	}
		        });
				workThread.start();
			}	
		}else{
			textLongPress.setVisibility(View.INVISIBLE);
			buttonAdd.setVisibility(View.INVISIBLE);
			btn.setText(R.string.my_complete);
			
			isModify = 1;
		}
		
		// Runs in both branches so the grid redraws for the new mode, whether or not any request
		// was sent.
		groupGridAdapter.notifyDataSetChanged();
    }

    private void hideKeyboard() {   
        // 得到输入法管理器   
        View view = getCurrentFocus();   
            // Only a focused view gives a window token to close the keyboard from. With no focus
            // nothing happens.
            if (view != null) {   
            InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),  
            InputMethodManager.HIDE_NOT_ALWAYS);   
        }   
    } 

    /**
     * Blocking network call, which callers run on a worker thread. Only -113 triggers a new login
     * with this device's id, repeated while -113 persists. Any other code is returned as it is.
     */
    int ModifyCameraGroup(String cameraID, long groupID){
    	ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
		int retValue = ValtaBexApplication.mUserSysClient.Request_modify_device_group(cameraID, groupID);

        while(retValue == -113){//Log in again and retry.
        	ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
    		retValue = ValtaBexApplication.mUserSysClient.RequestUserLogin2(account, password, ValtaBexApplication.getLocaldeviceId(getApplicationContext())).getResult();
    		
        	if(retValue == 0){
        		retValue = ValtaBexApplication.mUserSysClient.Request_modify_device_group(cameraID, groupID);
        	}
		}
        
    	return(retValue);
    }

   	int DeleteGroup(long groupID){
    	ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
		int retValue = ValtaBexApplication.mUserSysClient.Request_del_device_group(groupID);

        while(retValue == -113){//Log in again and retry.
        	ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
    		retValue = ValtaBexApplication.mUserSysClient.RequestUserLogin2(account, password, ValtaBexApplication.getLocaldeviceId(getApplicationContext())).getResult();
        	if(retValue == 0){
        		retValue = ValtaBexApplication.mUserSysClient.Request_del_device_group(groupID);
        	}
		}
        // After a successful delete, the current selection and the stored camera group each fall
        // back to defaultGroupID if they pointed at the deleted group.
        if(retValue == 0){
			if(groupID == selectGroupID){
				selectGroupID = defaultGroupID;
				Log.e("myu","selectGroupID = defaultGroupID" + selectGroupID);
			}

			if(groupID == SystemParameterUtil.getCameraGroupID(AccountCameraListActivity.this)){
				SystemParameterUtil.setCameraGroupID(AccountCameraListActivity.this, defaultGroupID);
        	}
        }
        
	    return(retValue);
    }
    
    //Modify Group
    private long defaultGroupID;
    private long selectGroupID;
    ArrayList<DevGroup> groupListAll;
    GroupGridAdapter	groupGridAdapter;
    private static boolean isProgress = false;
	/**
	 * Every worker thread stamps its result message with a fresh value of this counter in arg2, so
	 * each response carries the number of the request that produced it.
	 */
	static int requestSeq = 0;

	private String[] cameraTmpName;
	public void OnClickCameraNameList(View view){
		if(cameraTmpName != null){
			ContextThemeWrapper cw = new ContextThemeWrapper( AccountCameraListActivity.this, R.style.AlertDialogTheme );
			
			new AlertDialog.Builder(cw)
            .setTitle("")
            .setIcon(R.drawable.ic_launcher)
            .setItems(cameraTmpName, new DialogInterface.OnClickListener() {

         	@Override
         	public void onClick(DialogInterface dialog, int which) {//点击对话框中的条目事件 
         		Log.i("myu", "i"+which);
         		TextView textTmp = (TextView)findViewById(R.id.textView12);
         		// The picked index is kept as the view's tag. OnClickModifyCameraGroupOK reads it
         		// back as an index into cameraListToGroup, so cameraTmpName and cameraListToGroup
         		// must share one order.
         		textTmp.setTag(which);
         		textTmp.setText(cameraTmpName[which]);
         		}
         	})
            .show();
		}	
	}
		
	public void OnClickModifyCameraGroupCancel(View view){
		FrameLayout layoutModifyCameraGroup = (FrameLayout)findViewById(R.id.layoutModifyCameraGroup);
		
		layoutModifyCameraGroup.setVisibility(View.GONE);
	}
	
    public void OnClickModifyCameraGroupOK(View view){
    	if(cameraTmpName != null){
    		TextView textTmp = (TextView)findViewById(R.id.textView12);
    		
    		// Unboxing the tag needs a name to have been picked first. A null tag throws
    		// NullPointerException here.
    		final int i = (Integer) textTmp.getTag();
    		
    		Log.e("myu","OnClickModifyCameraGroupOK " + i + " " + selectGroupID);
    		Log.e("myu","OnClickModifyCameraGroupOK cameraID" + cameraListToGroup.get(i).id + " " + selectGroupID);
    		
			isProgress = true;
			setUIToWait(true);
			Thread workThread = new Thread(new Runnable() {
    			@Override
        		public void run() {
        			Message msg = new Message();
        			msg.arg2 = ++requestSeq;

        			int retValue;
        			// The index is final so the worker thread can capture it. The result is
        			// reported as message 2019.
        			retValue = ModifyCameraGroup(cameraListToGroup.get(i).id, selectGroupID);			
        			
        			msg.what = 2019;
            		msg.arg1 = retValue;
            		    				
            		handler.sendMessage(msg);
        		}
			});
			workThread.start();
    	}
    }
    
    private final Handler handler;
}
