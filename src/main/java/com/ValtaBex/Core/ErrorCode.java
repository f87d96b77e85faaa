/*
 * Maps the negative status codes declared here to localized message strings. CodeMessage switches
 * on a code to pick a string resource id, then looks that id up through the application context's
 * resources. A code with no case falls back to a default message rather than failing.
 */
package com.ValtaBex.Core;

import android.content.res.Resources;
import android.util.Log;

import my.fun.cam.account_wiseye.R;
import my.fun.cam.account_wiseye.ValtaBexApplication;

/**
 * Holds only static members and keeps no per-instance state.
 */
public class ErrorCode {
	
	/**
     *  access error code defined
     *  
     */
	
	public static final int ADD_EXISTED_USER                         = -412;
	/**
	 * Every constant must stay a compile-time constant with a value distinct from all the others.
	 * Each one is a case label in CodeMessage, and duplicate labels do not compile.
	 */
	public static final int NOT_EXISTED_USER                          = -407;
	public static final int NOT_EXISTED_GROUPNAME                     = -402;
	public static final int GROUP_USER_COUNT_LIMITATION               = -422;
	public static final int NVS2_ERR_VIF_MSG_NORIGHT                  = -501;
	public static final int NVS2_ERR_NOT_AUTHED                       = -502;
	public static final int NVS2_ERR_VERSION_NOT_SUPPORT              = -601;
	public static final int NVS2_ERR_SERVER_INTERNAL_ERROR            = -602;
	public static final int NVS2_ERR_SESSIONID_OUTOFDATE              = -603;
	public static final int NVS2_ERR_UNKOWN_NVSID                     = -604;
	public static final int NVS2_ERR_SERVER_BUSY                      = -605;
	public static final int NVS2_ERR_RELAY_REQCAM_NOTEXIST            = -606;
	public static final int ERR_NVD_CONNECTNVT_NVS_LOST               = -101;
	public static final int VIFS_CONNECTION_SEIZED                    = -102;
	public static final int CONNECTION_HEART_LOST                     = -202;
	public static final int NVD_ADMIN_AUTH_PASS_ERR                   = -8;
	public static final int REQUEST_NVTID_NOT_EXISTED                 = -3;	
	public static final int VIFS_SESSIONID_NOT_CORRECT                = -4;		
	public static final int ACCESS_ERROR_VIFS_LIMITED                 = -11;
	public static final int ACCESS_ERROR_NVT_LIMITED                  = -12;  
	public static final int ACCESS_ERROR_RELAY_LIMITED                = -13;
	public static final int ACCESS_ERROR_GROUP_NVT_LIMITED            = -14;
	public static final int ACCESS_ERROR_GROUP_USER_LIMITED           = -15;
	public static final int FLOW_CONTROL_NVDCOUNT_EXCEED_ERR          = -16;   
	public static final int FLOW_CONTROL_NVTBITRATE_EXCEED_ERR        = -17;  
	
	/**
	 * Values from -3 to -19 are not contiguous. -5, -6, -7, -9 and -10 have no constant here and
	 * fall through to the default message.
	 */
	public static final int USER_MANAGER_INVALIDATE_USERID            = -18;
	public static final int ACCESS_ERROR_BANDWIDTH_LIMITED            = -19;		
	/**
	 * Only printed in a log line below. The lookup itself goes through
	 * ValtaBexApplication.mContext, not this field.
	 */
	public static Resources m_Res                                     = null;
    
	/**
	 * Returns the text for code in the current locale of the application resources. Any code not
	 * listed here, including 0 and positive values, gets the generic default message.
	 * ValtaBexApplication.mContext must be set before the first call, because the logging below
	 * already dereferences it.
	 */
	public static String CodeMessage(int code) {
		Log.e("myu","CodeMessage code"+code);
		// This id stays in place when no case matches. For example, CodeMessage(-5) returns the
		// default text.
		int StringOfCode = R.string.ERROR_CODE_DEFAULT_ERROR_TYPE;
		// Example: CodeMessage(-13) matches ACCESS_ERROR_RELAY_LIMITED and returns the text of
		// ERROR_CODE_ACCESS_ERROR_RELAY_LIMITED.
		switch(code)
		{	
		    case ADD_EXISTED_USER:
		    	StringOfCode = R.string.ERROR_CODE_USER_MANAGER_USERID_EXIST; 
		    	break; 
		    
			case NOT_EXISTED_USER:
				StringOfCode = R.string.ERROR_CODE_NOT_EXISTED_USERID;
				break;
			case NOT_EXISTED_GROUPNAME:
				StringOfCode = R.string.ERROR_CODE_NOT_EXISTED_GROUPNAME;
				break;
			case GROUP_USER_COUNT_LIMITATION:
				StringOfCode = R.string.ERROR_CODE_GROUP_USER_COUNT_LIMITATION;
				break;    
			case NVS2_ERR_VIF_MSG_NORIGHT:
				StringOfCode = R.string.ERROR_CODE_NVS_ERR_VIF_MSG_NORIGHT;
				break;
			case NVS2_ERR_NOT_AUTHED:
				StringOfCode = R.string.ERROR_CODE_NVS_ERR_NOT_AUTHED;
				break;
			case NVS2_ERR_VERSION_NOT_SUPPORT:
				StringOfCode = R.string.ERROR_CODE_NVS_ERR_VERSION_NOT_SUPPORT;
				break;
			case NVS2_ERR_SERVER_INTERNAL_ERROR:
				StringOfCode = R.string.ERROR_CODE_NVS_ERR_SERVER_INTERNAL_ERROR;
				break;
			case NVS2_ERR_SESSIONID_OUTOFDATE:
				StringOfCode = R.string.ERROR_CODE_NVS_ERR_SESSIONID_OUTOFDATE;
				break;
			case NVS2_ERR_UNKOWN_NVSID:
				StringOfCode = R.string.ERROR_CODE_NVS_ERR_UNKOWN_NVSID;
				break;
			case NVS2_ERR_SERVER_BUSY:
				StringOfCode = R.string.ERROR_CODE_NVS_ERR_SERVER_BUSY;
				break;
			case NVS2_ERR_RELAY_REQCAM_NOTEXIST:
				StringOfCode = R.string.ERROR_CODE_NVS_ERR_RELAY_REQCAM_NOTEXIST;
				break;
			case ERR_NVD_CONNECTNVT_NVS_LOST:
				StringOfCode = R.string.ERROR_CODE_ERR_NVD_CONNECTNVT_NVS_LOST;
				break;
			case VIFS_CONNECTION_SEIZED:
				StringOfCode = R.string.ERROR_CODE_VIFS_CONNECTION_SEIZED;
				break;
			case CONNECTION_HEART_LOST:
				StringOfCode = R.string.ERROR_CODE_CONNECTION_HEART_LOST;
				break;
			case NVD_ADMIN_AUTH_PASS_ERR:	
				StringOfCode = R.string.ERROR_CODE_NVD_ADMIN_AUTH_PASS_ERR;
				break;
			case REQUEST_NVTID_NOT_EXISTED:	
				StringOfCode = R.string.ERROR_CODE_REQUEST_NVTID_NOT_EXISTED;
				break;
			case VIFS_SESSIONID_NOT_CORRECT:	
				StringOfCode = R.string.ERROR_CODE_VIFS_SESSIONID_NOT_CORRECT;
				break;
			case ACCESS_ERROR_VIFS_LIMITED:
				StringOfCode = R.string.ERROR_CODE_ACCESS_ERROR_VIFS_LIMITED;
				break;
			case ACCESS_ERROR_NVT_LIMITED:
				StringOfCode = R.string.ERROR_CODE_ACCESS_ERROR_NVT_LIMITED;
				break;
			case ACCESS_ERROR_RELAY_LIMITED:
                StringOfCode = R.string.ERROR_CODE_ACCESS_ERROR_RELAY_LIMITED;
                break;
			case ACCESS_ERROR_GROUP_NVT_LIMITED:
                StringOfCode = R.string.ERROR_CODE_ACCESS_ERROR_GROUP_NVT_LIMITED;
                break;
			case ACCESS_ERROR_GROUP_USER_LIMITED:
                StringOfCode = R.string.ERROR_CODE_ACCESS_ERROR_GROUP_USER_LIMITED;
                break;
			// Code -16 maps to a resource whose name differs from the constant's, so search by
			// resource name when changing this message.
			case FLOW_CONTROL_NVDCOUNT_EXCEED_ERR:
                StringOfCode = R.string.ERROR_CODE_FLOW_CONTROL_CONCURRENT_LIMITED;
                break;
		    case FLOW_CONTROL_NVTBITRATE_EXCEED_ERR:
                StringOfCode = R.string.ERROR_CODE_FLOW_CONTROL_NVTBITRATE_EXCEED_ERR;
                break;		
		    case USER_MANAGER_INVALIDATE_USERID:
                StringOfCode = R.string.ERROR_CODE_USER_MANAGER_INVALIDATE_USERID;
                break;
		    case ACCESS_ERROR_BANDWIDTH_LIMITED:
                StringOfCode = R.string.ERROR_CODE_ACCESS_ERROR_BANDWIDTH_LIMITED;
                break;		    
		    default:
		    	break;

		}
		// These log at error level on every call, whatever the code.
		Log.e("myu","CodeMessage StringOfCode"+StringOfCode+" "+m_Res);
		Log.e("myu","ValtaBexApplication.mContext"+ValtaBexApplication.mContext);
		Log.e("myu","ValtaBexApplication.mContext.getResources()"+ValtaBexApplication.mContext.getResources());
		
		// getString throws Resources.NotFoundException if the chosen id has no string in the
		// application's resources.
		return ValtaBexApplication.mContext.getResources().getString(StringOfCode);
		
	}

}
