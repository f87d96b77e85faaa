/*
 * Integer status codes returned in place of exceptions; every code is negative, so 0 stays free
 * for success, and ProviceCenterClient returns HttpError, CharactorEncodingError, NetworkError and
 * JsonParseError from its request.
 */
package com.ralnoria.provice_center;

public class ERROR_CODE {
	
	
	  /**
	   * Codes -10 to -16 cover transport, encoding, crypto and parsing failures on the client
	   * side.
	   */
	  public static final int CharactorEncodingError = -12;//字符编码错误
	  public static final int NoSuchAlgorithm = -11;		//加密算法错误
	  public static final int HttpError = -10;			//服务器响应错误
	  
	  public static final int InvalidKey = -13;			//无效的http ssl key
	  public static final int NetworkError = -14;		//网络错误
	  public static final int JsonParseError = -15;		//json解析异常
	  public static final int EncryptDecryptFailed = -16;//加解密失败
	  
      
      //切换dao
      public static final int CannotGetmUserDevManage = -201;
      //操作dao
      public static final int CannotGetDao = -202;	
      //dao操作报错
      public static final int SpringDataIntegrityViolationException=-203;
      public static final int UnknownHibernateException=-204;
      public static final int RuntimeException=-205;
      public static final int ServerUnknownException=-206;
      public static final int ParametersInvalidate=-207;
}
