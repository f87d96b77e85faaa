/*
 * Defines negative integer status codes and turns a code into user-facing text. CodeMessage maps
 * each handled code through a switch to a string resource id and reads that string from the
 * application context's resources. Any code the switch does not list gets the NetworkError text
 * instead. When the debug flag is 1, the numeric code is appended to the returned text.
 */
package com.ralnoria.usersysclient;

import android.content.res.Resources;
import android.util.Log;

import my.fun.cam.account_wiseye.R;
import my.fun.cam.account_wiseye.ValtaBexApplication;

public class ERROR_CODE {
	/**
	 * Every value is negative and distinct. They serve as case labels in CodeMessage, so they must
	 * stay compile-time constants, and no two used in the switch may share a value, or it will not
	 * compile.
	 */
	public static final int CharactorEncodingError = -12;	
	public static final int EncryptDecryptFailed = -16;
	public static final int NetworkError = -14;
	public static final int InvalidKey = -13;
	public static final int JsonParseError = -15;
	public static final int NoSuchAlgorithm = -11;
	public static final int HttpError = -10;
	/**
	 * The values from -101 downwards are declared out of numeric order; each one needs its own
	 * case in CodeMessage to get a dedicated message.
	 */
	public static final int WrongValidateCode = -101;
	public static final int CannotGetDao = -105;
	public static final int UserNameNotExist = -103;
	public static final int UserPasswordError = -104;	
	public static final int CannotGetmUserDevManage = -102;	
	public static final int SpringDataIntegrityViolationException = -106;	
	public static final int UnknownHibernateException = -107;
	public static final int UserRegistered = -108;
	public static final int SMSStrictException = -109;
	public static final int WrongsmsValidateCode = -110;
	public static final int UpdateUserPassFailed = -111;
	public static final int OldPassNotCorrect = -112;
	/**
	 * FileIOError has no case in CodeMessage, so it is shown with the NetworkError text.
	 */
	public static final int FileIOError = -17;
	public static final int UserNotLogin = -113;
	public static final int SessionTimeout = -114;
	public static final int UserNameError = -115;
	public static final int CannotGetmDevManage = -116;
	public static final int OwnDev = -117;
	public static final int AddDevFailed = -118;
	public static final int WrongDevPass = -119;
	public static final int NotOwnDev = -120;
	public static final int DelDevFailed = -121;
	public static final int NotUserShareDev = -122;
	public static final int DelUserShareDevFailed = -123;
	public static final int DelOwnShareDevFailed = -124;
	public static final int ShareDevFailed = -125;
	public static final int TokenTimeout = -126;
	public static final int SendValidateEmailFailed = -127;
	public static final int DBFindNullError = -128;
	public static final int UserLogin = -129;
	public static final int RuntimeException = -130;
	public static final int ServerUnknownException = -131;
	public static final int ParametersInvalidate = -132;
	public static final int AddedDev = -133;
	public static final int OperationStateError = -134;
	/**
	 * UnknownRegisterType has no case either and falls back to the NetworkError text.
	 */
	public static final int UnknownRegisterType = -135;
	public static final int SmsTimeout = -136;
	public static final int SystemBusy = -137;
	public static final int EmailValidateTokenTimeout = -138;
	public static final int UserDisabled = -139;
	/**
	 * Codes -140 through -145 also have no case in CodeMessage and fall back to the NetworkError
	 * text.
	 */
	public static final int NotOwnOrShareDev = -140;
	public static final int ExistedAlarmregister = -141;
	public static final int NotExistedAlarmregister = -142;
	public static final int DevidNotExist = -143;
	public static final int DevGroupNotExist = -144;
	public static final int ExistedShareDev = -145;

	public static Resources m_Res = null;

	/**
	 * ValtaBexApplication.mContext must already be set. For example, CodeMessage(-104) returns the
	 * UserPasswordError string, while CodeMessage(-17) or CodeMessage(0) returns the NetworkError
	 * string.
	 */
	public static String CodeMessage(int code)
	{
		Log.e("myu","CodeMessage code"+code);

		// Starts as the default resource id, which works as a not-found marker for the check after
		// the switch.
		int StringOfCode = R.string.ERROR_CODE_DEFAULT_ERROR_TYPE;
		// Each case only swaps in the resource id named like the code; the string lookup happens
		// once after the switch.
		switch(code)
		{
		case WrongValidateCode:
			StringOfCode = R.string.WrongValidateCode;
			break;
		case CannotGetDao:	
			StringOfCode = R.string.CannotGetDao;
			break;
		case UserNameNotExist:	
			StringOfCode = R.string.UserNameNotExist;
			break;
		case UserNameError:	
			StringOfCode = R.string.UserNameError;
			break;
		case UserPasswordError:
			StringOfCode = R.string.UserPasswordError;
			break;
		case CannotGetmUserDevManage:
		StringOfCode = R.string.CannotGetmUserDevManage;
		break;
		case  CannotGetmDevManage:
			StringOfCode = R.string.CannotGetmDevManage;
			
			break;
		case SpringDataIntegrityViolationException:
			StringOfCode = R.string.SpringDataIntegrityViolationException;
			break;
		case UnknownHibernateException:	
			StringOfCode = R.string.UnknownHibernateException;
			break;
		case UserRegistered:
			StringOfCode = R.string.UserRegistered;
			break;
		case SMSStrictException:
			StringOfCode = R.string.SMSStrictException;
			break;
		case WrongsmsValidateCode:	
			StringOfCode = R.string.WrongsmsValidateCode;
			break;
		case UpdateUserPassFailed:
			StringOfCode = R.string.UpdateUserPassFailed;
			break;
		case OldPassNotCorrect:	
			StringOfCode = R.string.OldPassNotCorrect;
			break;
		case UserNotLogin:	
			StringOfCode = R.string.UserNotLogin;
			break;
		case   SessionTimeout:		
			StringOfCode = R.string.SessionTimeout ;		
			break;
		case OwnDev:		
			StringOfCode = R.string.OwnDev ;		
			break;
		case  AddDevFailed:		
			StringOfCode = R.string.AddDevFailed ;		
			break;
		case WrongDevPass:		
			StringOfCode = R.string.WrongDevPass ;		
			break;
		case  NotOwnDev:		
			StringOfCode = R.string.NotOwnDev ;		
			break;
		case DelDevFailed:		
			StringOfCode = R.string.DelDevFailed ;		
			break;
		case NotUserShareDev:		
			StringOfCode = R.string.NotUserShareDev ;		
			break;
		case DelUserShareDevFailed:		
			StringOfCode = R.string.DelUserShareDevFailed ;		
			break;
		case DelOwnShareDevFailed:		
			StringOfCode = R.string.DelOwnShareDevFailed ;		
			break;
		case ShareDevFailed:		
			StringOfCode = R.string.ShareDevFailed ;		
			break;
		case TokenTimeout:		
			StringOfCode = R.string.TokenTimeout ;		
			break;
		case SendValidateEmailFailed:		
			StringOfCode = R.string.SendValidateEmailFailed ;		
			break;
		case DBFindNullError:		
			StringOfCode = R.string.DBFindNullError ;		
			break;
		case CharactorEncodingError:
			StringOfCode = R.string.CharactorEncodingError ;
			break;
		case NoSuchAlgorithm:
			StringOfCode = R.string.NoSuchAlgorithm ;
			break;
		case HttpError:	
			StringOfCode = R.string.HttpError ;
			break;
		case InvalidKey: 
			StringOfCode = R.string.InvalidKey ;
			break;
		case NetworkError: 
			StringOfCode = R.string.NetworkError ;
			break;
		case JsonParseError: 
			StringOfCode = R.string.JsonParseError ;
			break;
		case EncryptDecryptFailed: 
			StringOfCode = R.string.EncryptDecryptFailed ;
			break;
		case UserLogin: 
			StringOfCode = R.string.UserLogin ;
			break;

		case RuntimeException: 
			StringOfCode = R.string.RuntimeException ;
			break;
		case ServerUnknownException: 
			StringOfCode = R.string.ServerUnknownException ;
			break;
		case ParametersInvalidate: 
			StringOfCode = R.string.ParametersInvalidate ;
			break;
		case AddedDev: 
			StringOfCode = R.string.AddedDev ;
			break;
		case OperationStateError: 
			StringOfCode = R.string.OperationStateError ;
			break;
		case SmsTimeout: 
			StringOfCode = R.string.SmsTimeout ;
			break;
		case SystemBusy: 
			StringOfCode = R.string.SystemBusy ;
			break;
		case EmailValidateTokenTimeout: 
			StringOfCode = R.string.EmailValidateTokenTimeout ;
			break;
		case UserDisabled: 
			StringOfCode = R.string.UserDisabled ;
			break;

		
		// Any code without a case, including 0 and positive values, keeps the default id.
		default:
			break;

		}

		
		Log.e("myu","CodeMessage StringOfCode"+StringOfCode+" "+m_Res);

		Log.e("myu","ValtaBexApplication.mContext"+ValtaBexApplication.mContext);
		// ValtaBexApplication.mContext must be set before this is called; this log line already
		// dereferences it.
		Log.e("myu","ValtaBexApplication.mContext.getResources()"+ValtaBexApplication.mContext.getResources());

		String retString;
		// The default resource is never itself returned. An unlisted code gets the NetworkError
		// text instead, the same text code -14 gets.
		if(R.string.ERROR_CODE_DEFAULT_ERROR_TYPE == StringOfCode)
		{
			retString = ValtaBexApplication.mContext.getResources().getString(R.string.NetworkError);
		}
		else {	
			retString = ValtaBexApplication.mContext.getResources().getString(StringOfCode);
		}
		
	// The code is appended with no separator, so text "X" for code -119 becomes "X-119".
	if(ValtaBexApplication.isShowDebug == 1 )
	{
		retString += code;
	}  	
		return retString;
	}
}
