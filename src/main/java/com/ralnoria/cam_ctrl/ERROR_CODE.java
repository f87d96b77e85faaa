/*
 * Defines the int error codes used across the client and turns a code into user-facing text.
 * Several codes from -10 to -17 match the values AdPlatformClient returns, such as -10, -14 and
 * -17, and the codes from -1111 down are server-side codes. CodeMessage picks a string resource
 * for the code and loads it through the application context held in ValtaBexApplication.mContext.
 * In debug mode it appends the number itself.
 */
package com.ralnoria.cam_ctrl;

import android.util.Log;

import my.fun.cam.account_wiseye.R;
import my.fun.cam.account_wiseye.ValtaBexApplication;

/**
 * 错误码
 * 
 *
 */
public class ERROR_CODE {

	public static final int HttpError =-10;		//http出错
	public static final int NoSuchAlgorithm=-11;//算法出错
	public static final int CharactorEncodingError=-12;//字符转码出错
	public static final int InvalidKey=-13;		//key值出现问题
	public static final int NetworkError=-14;	//网络连接失败
	public static final int JsonParseError=-15;	//Json解析错误
	public static final int EncryptDecryptFailed=-16;//加解密失败
	public static final int SoftwareException=-17;//软件错误
	public static final int ServerInternalException=-1111;//服务器内部异常
	public static final int CommunicationException = -1112;//网络请求与应答出错
	public static final int UserNotLogin = -1113;
	public static final int SessionTimeout = -1114;
	public static final int DeviceOffline = -1115;
	public static final int MSG_TIME_ERROR = -1116;
	public static final int MSG_SIGNATURE_ERROR = -1117;
	public static final int ParametersInvalidate = -1118;//参数错误
	public static final int DeviceFirmwareInfoNotExist = -1119;//无某设备类型,或某固件版本
	public static final int ServerBusy = -1120;//服务器忙
	public static final int DeviceNotOnline = -1121;//服务器找不到该设备在线
	public static final int DeviceCommunicationException = -1122;//服务器与设备通讯失败
	public static final int MessageTimeOut = -1123;//消息发送超时
	public static final int AddAlarmChannelError = -1124;//添加了两个客户端标识相同的通道
	public static final int ChannelOutOfBoundsException = -1125;//通道数超出上限
	public static final int NoAlarmChannel = -1126;//通道不存在
	public static final int ModifyAlarmChannelFailed = -1127;//修改报警通道失败
	public static final int ModifyAlarmModuleFailed = -1128;//修改报警模组失败
	/**
	 * DelAlarmChannelFailed has the same value as ModifyAlarmModuleFailed, so CodeMessage returns
	 * the modify-module text for it.
	 */
	public static final int DelAlarmChannelFailed = -1128;
	public static final int NoAlarmModule = -1129;//报警模组不存在
	public static final int NoAlarmScene = -1130;//情景模式不存在
	public static final int DelAlarmSceneFailed = -1131;//删除报警情景模式失败
	public static final int AddAlarmModuleError = -1132;//添加了两个客户端标识相同的模组
	public static final int DelAlarmModuleFailed = -1133;//删除报警模组失败
	public static final int SceneOutOfBoundsException = -1134;//情景模式数超出上限
	public static final int AddAlarmSceneError = -1135;//添加情景模式失败
	public static final int ModifyAlarmSceneFailed = -1136;//修改情景模式失败
	public static final int FileNotFoundException = -1137;//文件不存在
	public static final int IOException = -1138;//异常；
	public static final int NOModel = -1139;      //没有设备型号
	public static final int NOPhoto = -1140;      //没有imagephoto文件
	/**
	 * NoChannelIdBydev shares -1136 with ModifyAlarmSceneFailed, so it also gets the modify-scene
	 * text.
	 */
	public static final int NoChannelIdBydev = -1136;
	
	/**处理错误码
	 * @param arg1
	 * @return 错误码对应的提示文字
	 */
	public static String CodeMessage (int arg1) {
		Log.e("myu", "CodeMessage " + arg1);
		// Codes with no case below keep this default id, for example ServerInternalException,
		// CommunicationException, MSG_TIME_ERROR and ServerBusy.
		int StringOfCode =R.string.ERROR_CODE_DEFAULT_ERROR_TYPE;
		switch(arg1){
			
		case HttpError:
			StringOfCode=R.string.HttpError;
			break;
		case NoSuchAlgorithm:
			StringOfCode=R.string.NoSuchAlgorithm;
			break;
		case CharactorEncodingError:
			StringOfCode=R.string.CharactorEncodingError;
			break;
		case InvalidKey:
			StringOfCode=R.string.InvalidKey;
			break;
		case NetworkError:
			StringOfCode=R.string.NetworkError;
			break;
		case JsonParseError:
			StringOfCode=R.string.JsonParseError;
			break;
		case EncryptDecryptFailed:
			StringOfCode=R.string.EncryptDecryptFailed;
			break;
		case SessionTimeout:
			StringOfCode=R.string.SessionTimeout;
			break;
		case UserNotLogin:
			StringOfCode=R.string.UserNotLogin;
			break;
		case DeviceOffline:
			StringOfCode=R.string.DeviceOffline;
			break;
		case DeviceNotOnline:
			StringOfCode=R.string.DeviceNotOnline;
			break;
		case DeviceCommunicationException:
			StringOfCode=R.string.DeviceCommunicationException;
			break;
		case MessageTimeOut:
			StringOfCode=R.string.MessageTimeOut;
			break;
		case AddAlarmChannelError:
			StringOfCode=R.string.AddAlarmChannelError;
			break;
		case ChannelOutOfBoundsException:
			StringOfCode=R.string.ChannelOutOfBoundsException;
			break;
		case NoAlarmChannel:
			StringOfCode=R.string.NoAlarmChannel;
			break;
		case ModifyAlarmChannelFailed:
			StringOfCode=R.string.ModifyAlarmChannelFailed;
			break;
		case ModifyAlarmModuleFailed:
			StringOfCode=R.string.ModifyAlarmModuleFailed;
			break;
		case NoAlarmModule:
			StringOfCode=R.string.NoAlarmModule;
			break;
		case NoAlarmScene:
			StringOfCode=R.string.NoAlarmScene;
			break;
		case DelAlarmSceneFailed:
			StringOfCode=R.string.DelAlarmSceneFailed;
			break;
		case AddAlarmModuleError:
			StringOfCode=R.string.AddAlarmModuleError;
			break;
		case DelAlarmModuleFailed:
			StringOfCode=R.string.DelAlarmModuleFailed;
			break;
		case SceneOutOfBoundsException:
			StringOfCode=R.string.SceneOutOfBoundsException;
			break;
		case AddAlarmSceneError:
			StringOfCode=R.string.AddAlarmSceneError;
			break;
		case ModifyAlarmSceneFailed:
			StringOfCode=R.string.ModifyAlarmSceneFailed;
			break;
		case FileNotFoundException: 
			StringOfCode=R.string.FileNotFoundException;
			break;
		case IOException: 
			StringOfCode=R.string.IOException;
			break;
		case NOModel: 
			StringOfCode=R.string.NOModel;
			break;
		case NOPhoto: 
			StringOfCode=R.string.NOPhoto;
			break;
		}
		Log.e("myu", "CodeMessage StringOfCode" + StringOfCode + " ");
		Log.e("myu",  "ValtaBexApplication.mContext" + ValtaBexApplication.mContext);
		// mContext must already be set when this is called, since it is dereferenced here and in
		// the lookups below.
		Log.e("myu",  "ValtaBexApplication.mContext.getResources()" + ValtaBexApplication.mContext.getResources());
		String retString ;
        // The default resource id is never looked up itself. Unmatched codes show the NetworkError
        // text instead, so -1120 shows the same text as -14.
        if (StringOfCode == R.string.ERROR_CODE_DEFAULT_ERROR_TYPE) {
        	retString = ValtaBexApplication.mContext.getResources().getString (R.string.NetworkError);
        }
        else {
        	retString = ValtaBexApplication.mContext.getResources().getString (StringOfCode);
        }
        
		//调试模式下附加错误码
		if (1 == ValtaBexApplication.isShowDebug) {
			retString = retString + arg1;
		}
		
		return retString;
	}

}
