/*
 * Defines integer error codes in two ranges, -500 to -524 and -10 to -16, and turns a code into
 * localized text. CodeMessage maps each known code to the string resource with the same name. It
 * falls back to a default string resource for any other value and logs what it did. It then reads
 * the text through the application context held in ValtaBexApplication.mContext. m_Res is only
 * logged and plays no part in the lookup.
 */
package com.ralnoria.pcs;

import android.content.res.Resources;
import android.util.Log;

import my.fun.cam.account_wiseye.R;
import my.fun.cam.account_wiseye.ValtaBexApplication;

public class ERROR_CODE {
	/**
	 * The -5xx codes cover -500 to -524 with no gaps, though they are declared out of numeric
	 * order; each one has its own case in CodeMessage.
	 */
	public   static final  int CannotGetDAO = -510;
	public   static final  int CannotGetDataCloudauth = -511;
	public   static final  int UsernotExist = -512;
	public   static final  int  cameranotExist= -513;
	public   static final  int  CannotopenCloudaStorage= -514;
	public   static final  int  CannotGetDateManage= -515;
	public   static final  int  CannotGetMyDevList= -516;
	public   static final  int  Serveroutofstep= -517;
	public   static final  int  SignatureErrorr= -518;
	public   static final  int  CloudDisabled = -519;
	public   static final  int  Nocloudplugin = -520;
    public   static final  int  Isnewest = -521;
	public   static final  int  FileNotFoundException= -522;
	public   static final  int  NotOwndev= -523;
	public   static final  int  Notype= -524;
	public static final  int PasswordError = -506;
	public static final  int Hasbeenopend = -507;
	public static final  int CannotfinUsUserinfoDAO = -508;        //Can't find UsUserinfoDAO	 
	public static final  int CannotfingUsUsercamerarelationshipDAO = -509; //Can't find UsUsercamerarelationshipDAO	 
	public   static final  int ParametersInvalidate = -500; // parameters invalidate.
	public   static final  int CannotfindGroup = -504;  //Can't find group.
	public   static final  int RuntimeException = -505;
	public   static final  int UsernoDev = -503;   		//	Usser have no dev.	
	public   static final  int UnknownHibernateException = -502;  //Unknown hibernate exception. 
	public   static final  int SpringDataIntegrityViolationException = -501;  //spring.dao.DataIntegrityViolationException
		
	/**
	 * A second range, -10 to -16, does not overlap the -5xx range, so one int can carry either
	 * kind and still select a single case.
	 */
	public final static int HttpError=-10;
	public final static int NoSuchAlgorithm=-11;
	public final static int CharactorEncodingError=-12;
	public final static int InvalidKey=-13;
	public final static int NetworkError=-14;
	public final static int JsonParseError=-15;
	public final static int EncryptDecryptFailed=-16;
	
	
	
	/**
	 * Public and initially null; nothing in this class assigns it, and CodeMessage only prints it.
	 */
	public static Resources m_Res = null;
	/**
	 * Returns the localized text for code. Three error-level log lines are written on every call,
	 * whether or not the code is known.
	 */
	public static String CodeMessage(int code){
		Log.e("myu","CodeMessage code"+code);
		// This is the fallback for any value without a case, such as 0, -17 or -525, and all of
		// them return the default error text.
		int StringOfCode = R.string.ERROR_CODE_DEFAULT_ERROR_TYPE;
        // Each case replaces the fallback with the resource ID of the same name and breaks, so at
        // most one case assignment happens.
        switch(code) {
        case ParametersInvalidate: StringOfCode = R.string.ParametersInvalidate; break;

        case SpringDataIntegrityViolationException:     StringOfCode = R.string.SpringDataIntegrityViolationException; break;
        case UnknownHibernateException:     StringOfCode = R.string.UnknownHibernateException; break;
        case UsernoDev: StringOfCode = R.string.UsernoDev; break;
        case CannotfindGroup: StringOfCode = R.string.CannotfindGroup; break;
        case RuntimeException: StringOfCode = R.string.RuntimeException; break;
        case PasswordError: StringOfCode = R.string.PasswordError; break;
        case Hasbeenopend: StringOfCode = R.string.Hasbeenopend; break;
        case CannotfinUsUserinfoDAO: StringOfCode = R.string.CannotfinUsUserinfoDAO; break;
        case CannotfingUsUsercamerarelationshipDAO: StringOfCode = R.string.CannotfingUsUsercamerarelationshipDAO; break;
        case CannotGetDAO: StringOfCode = R.string.CannotGetDAO; break;
        case CannotGetDataCloudauth: StringOfCode = R.string.CannotGetDataCloudauth; break;
        case UsernotExist: StringOfCode = R.string.UsernotExist; break;
        case  cameranotExist: StringOfCode = R.string.cameranotExist; break;
        case CannotopenCloudaStorage: StringOfCode = R.string.CannotopenCloudaStorage; break;
        case CannotGetDateManage: StringOfCode = R.string.CannotGetDateManage; break;
        case CannotGetMyDevList: StringOfCode = R.string.CannotGetMyDevList; break;
        case Serveroutofstep: StringOfCode = R.string.Serveroutofstep; break;
        case SignatureErrorr: StringOfCode = R.string.SignatureErrorr; break;
        case CloudDisabled: StringOfCode = R.string.CloudDisabled; break;
        case Nocloudplugin: StringOfCode = R.string.Nocloudplugin; break;
        case Isnewest: StringOfCode = R.string.Isnewest; break;
        case FileNotFoundException: StringOfCode = R.string.FileNotFoundException; break;
        case NotOwndev:  StringOfCode = R.string.NotOwndev; break;
        case Notype:  StringOfCode = R.string.Notype; break;
        
        case HttpError:  StringOfCode = R.string.HttpError; break;
        case NoSuchAlgorithm:  StringOfCode = R.string.NoSuchAlgorithm; break;
        case CharactorEncodingError:  StringOfCode = R.string.CharactorEncodingError; break;
        case InvalidKey:  StringOfCode = R.string.InvalidKey; break;
        case NetworkError:  StringOfCode = R.string.NetworkError; break;
        case JsonParseError:  StringOfCode = R.string.JsonParseError; break;
        case EncryptDecryptFailed:  StringOfCode =R.string.EncryptDecryptFailed; break;
        default: break;
        }
		Log.e("myu","CodeMessage StringOfCode" +StringOfCode +" "+m_Res);
		Log.e("myu","ValtaBexApplication.mContext"+ValtaBexApplication.mContext);
		Log.e("myu","ValtaBexApplication.mContext.getResources()"+ValtaBexApplication.mContext.getResources());
		// ValtaBexApplication.mContext must be set before this is called, or this line throws
		// NullPointerException. The lookup reads the application context's resources.
		return ValtaBexApplication.mContext.getResources().getString(StringOfCode);
	}
}
