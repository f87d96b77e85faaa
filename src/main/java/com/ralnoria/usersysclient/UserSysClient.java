/*
 * Wraps a user-account web service for an Android client. Each public Request method builds a
 * form-encoded or multipart POST against one of two configured hosts, runs it on one shared
 * HttpClient with 30-second timeouts, and turns the JSON reply into an int code or a small result
 * object. Negative codes are produced on the client side: -10 for a non-200 status or a protocol
 * error, -11 for a missing digest, -12 for an encoding error, -13 for a bad key, -14 for I/O, -15
 * for JSON and -17 for an unreadable snapshot file; any other value is the server's "result"
 * field. An I/O failure during a request reaches _ProcessResult, which flips mUserUrlIndex so that
 * the next call goes to the other host. A login method has to run first, because it stores the
 * user id and password that later signed calls and RequestGetDevList hash into keys.
 */
package com.ralnoria.usersysclient;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state of one signed-in session: the two host names, the host index that I/O failures
 * toggle, the last started request, the credentials given at login and the cached device and
 * shared-user lists. The methods up to RequestDeviceSharedUserList are synchronized on the
 * instance, so those calls run one at a time; the methods declared after it are not synchronized.
 */
public class UserSysClient {
	/**
	 * Device-group endpoint paths. Every group method appends one of them to the plain-HTTP base
	 * that getUserSysUrl returns, never to the HTTPS base.
	 */
	private static final String USER_CREATE_DEV_GROUP = "request_create_dev_group.do";
	private static final String USER_DEL_DEV_GROUP = "request_del_dev_group.do";
	private static final String USER_GET_DEV_GROUP_LIST = "request_dev_group_list.do";
	private static final String USER_MODIFY_DEV_GROUPID = "request_modify_dev_group.do";
	private static final String USER_UPDATE_DEV_GROUP_INFO = "request_update_dev_group.do";

	/**
	 * Account endpoints. The SMS request, the validation picture, the signature-based login on
	 * user_login.do and the first password-reset step go to the plain-HTTP base. Registration, the
	 * login on user_login_ssl.do, which sends the password hash itself, the signed-in password
	 * change and the second reset step go to the HTTPS base.
	 */
	private final String SMS_REGISTER_URL = "request_sms.do";
	private final String VALIDATE_PIC_URL = "get_validate_code.do";
	private final String REGISTER_PHONENUMBER_URL = "register_phone.do";
	private final String REGISTER_EMAIL_URL = "register_mailbox.do";
	private final String USER_LOGIN_URL = "user_login.do";
	private final String USER_LOGIN_URL2 = "user_login_ssl.do";

	private final String USER_CHANGE_PASSWD_URL = "user_pass_modify.do";
	private final String USER_FINDPWD_URL = "findpwd.do";
	private final String USER_FINDPWD2_URL = "findpwd2.do";
	/**
	 * Device, sharing, alarm and profile endpoints. Of these, only add_dev.do, del_device.do and
	 * dev_detail_update.do are sent to the HTTPS base; every other path in this block is joined to
	 * the plain-HTTP base by its request method.
	 */
	private final String USER_GET_DEV_URL = "get_dev_list.do";
	private final String USER_ADD_DEV_URL = "add_dev.do";
	private final String USER_DEL_DEV_URL = "del_device.do";
	private final String USER_SHARE_DEV_URL = "dev_share.do";
	private final String USER_UNSHARE_DEV_URL = "dev_share_del.do";
	private final String USER_UNSHARE_OTHERS_DEV_URL = "del_share_dev.do";
	private final String USER_SHARE_USERLIST_URL = "dev_share_list.do"; 
	private final String USER_QUERY_DETAIL = "user_detail.do";
	private final String USER_DETAIL_UPDATE = "user_detail_update.do";
	private final String USER_REGISTER_ALARM = "request_alarm_register.do";
	private final String USER_REGISTER_ALARM_LIST = "request_alarm_register_list.do";
	private final String USER_DEL_ALARM_TARGET = "request_del_alarm_register.do";
	private final String USER_ALARM_RECORD_LIST = "request_alarm_record_list.do";
	private final String USER_ALARM_RECORD_PUSH_LIST = "request_alarm_push_list.do";
	private final String USER_UPDATE_DEV_EXINFO_URL =  "dev_detail_update.do";
	private final String USER_QUERY_DEV_EXINFO_URL =  "dev_detail.do";
	private final String USER_LOGOUT = "user_logout.do";

	/**
	 * Live-share endpoints. The device key change, cancelling, adding, deleting, updating and
	 * marking a share go over HTTPS. Publishing, the joined-share list, snapshot upload and
	 * download, and the query of the user's own published shares go over plain HTTP.
	 */
	private final String USER_MODIFY_DEV_KEY = "update_dev_secret.do";
	private final String USER_PUBLISH_LIVE_SHARE = "request_live_share.do";
	private final String USER_CANCEL_LIVE_SHARE = "request_live_unshare.do";
	private final String USER_ADD_LIVE_SHARE = "request_add_live_share.do";
	private final String USER_DEL_LIVE_SHARE = "request_del_live_share.do";
	private final String USER_REQUEST_SHARE_LIST = "request_live_share_list.do";
	private final String USER_UPLOAD_SNAPSHOT = "request_live_share_upload_shot.do";
	private final String USER_DOWNLOAD_SNAPSHOT = "request_live_share_download_shot.do";
	private final String USER_QUERY_OWN_LIVE_SHARE = "request_query_share_published.do";
	private final String USER_UPDATE_LIVE_SHARE = "request_update_share_published.do";
	private final String USER_MARK_LIVE_SHARE = "request_mark_live_share.do";
	private final String USER_COMMENT_LIVE_SHARE = "request_comment_live_share.do";
	
	/**
	 * Comment endpoints. All three are requested through getUserSysUrl4Https, as are the reply
	 * list, IP location, device status, push cancel and ticket paths that follow.
	 */
	private final String USER_MARK_SHARE_COMMENT = "request_mark_comment.do";
	private final String USER_QUERY_SHARE_COMMENT_LIST = "request_query_share_comment_list.do";
	private final String USER_QUERY_SHARE_MARKS = "request_query_share_mark.do";
	
	private final String USER_QUERY_COMMENT_REPLY_LIST = "request_query_comment_reply_list.do";
	private final String USER_QUERY_IP_LOCATION = "request_ip_location.do";
	private final String USER_QUERY_DEV_STATUS = "get_device_online_status.do";
	private final String USER_CANCEL_PHONE_PUSHALARM = "request_cancel_pushalarm.do";
	private final String USER_GET_SSO_TICKET = "request_other_system_ticket.do";
	
	/**
	 * These two are requested over plain HTTP by Request_update_bind_terminal and
	 * Request_query_system_notification.
	 */
	private final String USER_BIND_NEW_TERMINAL = "user_bind_terminal.do";
	private final String USER_QUERY_SYSTEM_NOTIFICATION = "user_system_msg_query.do";
	
	
	/**
	 * Timeout in seconds. Every request multiplies it by 1000, so both the connect timeout and the
	 * socket read timeout are set to 30000 ms on each request's own parameters.
	 */
	private final int HTTP_TIMEOUT = 30;
	private final String _TAG_ = "UserSysClient";
	/**
	 * Client created in the constructor and shared by every request method. setHttpClient can
	 * replace it, and the replacement is used from the next call on.
	 */
	private HttpClient mHttpClient = null;
	/**
	 * Host names only, without scheme, port or path: index 0 comes from the constructor's url and
	 * index 1 from url2. getUserSysUrl and getUserSysUrl4Https add the rest around the entry that
	 * mUserUrlIndex selects.
	 */
	private String[] mUserSysUrl = new String[2];
	/**
	 * The request most recently passed to execute. Each method overwrites it just before
	 * executing, so AbortCurrentRequest always targets the latest call, even after that call has
	 * already finished.
	 */
	private HttpRequestBase mCurrentRequest; 
	/**
	 * Cache refilled by RequestGetDevList and handed out as is by GetDevList.
	 */
	private List<DeviceDiscriptor> m_DevList = null;
	/**
	 * Cache refilled by RequestDeviceSharedUserList and handed out as is by GetSharedUserList.
	 */
	private List<UserDetail> m_SharedUserList = null;
	/**
	 * Set by both login methods at the start of the call, before the server answers, so a failed
	 * login still replaces them. Later signatures and the admin-password decryption hash mUserPass
	 * through compute_pass_secret, which dereferences it, so a login call must come first.
	 */
	private String mUserID = null;
	private String mUserPass = null;
	/**
	 * Either 0 or 1. It starts at host 0 and only _ProcessResult changes it.
	 */
	private int mUserUrlIndex = 0;
	
	public HttpClient getHttpClient() {
		return mHttpClient;
	}

	/**
	 * Stores both hosts and builds the client from the key stream and its passphrase through
	 * HttpClientHelper. It turns a null client into an exception, so a constructed instance always
	 * starts with a non-null mHttpClient.
	 */
	public UserSysClient (String url, String url2, InputStream key, String pass) throws Exception {
		mUserSysUrl[0]  = url;
		mUserSysUrl[1]  = url2;
	    mHttpClient = HttpClientHelper.CreateHttpClient(key, pass);
		if (mHttpClient == null) {
			throw new Exception("http object create failed.\n");
		}
		// Each cache is wrapped with Collections.synchronizedList, so single add and clear calls
		// are atomic. Callers that iterate over the lists returned by the getters still have to
		// synchronize on the list itself.
		m_DevList = Collections.synchronizedList(new ArrayList<DeviceDiscriptor>());
		m_SharedUserList = Collections.synchronizedList(new ArrayList<UserDetail>());
	}

	/**
	 * Replaces the shared client. The URLs, the host index and the cached lists stay as they are.
	 */
	public void setHttpClient(HttpClient mHttpClient) {
		this.mHttpClient = mHttpClient;
	}
	
	/**
	 * Asks the server to send an SMS code to phone_number, gated by the validation-picture code.
	 * Its body is the pattern most methods repeat: build the form pairs, set the UTF-8 form entity
	 * and the 30-second timeouts, record the request, execute it, map a non-200 status to -10,
	 * otherwise read "result" from the JSON reply, then let _ProcessResult react to the code
	 * before returning it.
	 */
	public synchronized int RequestSms4Register(String phone_number, String validate_code){
		String urlstring = getUserSysUrl() + "/" + SMS_REGISTER_URL;
    	HttpPost request = new HttpPost(urlstring);
    	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("phone_number", phone_number));
        params.add(new BasicNameValuePair("validate_code", validate_code));
        int re;
        try {
        	// Form encoding with UTF-8 percent-encodes any non-ASCII characters in the values, so
        	// a phone number or code containing them still reaches the server intact.
        	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			request.setEntity(entity);
			HttpParams http_params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(http_params, HTTP_TIMEOUT * 1000);
			HttpConnectionParams.setSoTimeout(http_params, HTTP_TIMEOUT * 1000);
			request.setParams(http_params);
			// The request is recorded before execute blocks, so that another thread can still
			// reach it through AbortCurrentRequest during the call.
			mCurrentRequest = request;
			HttpResponse response = mHttpClient.execute(request);
			// A non-200 status is reported as -10 and only the status code is logged. The response
			// body is not read on this path.
			if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
				re = -10; Log.i(_TAG_, "http status:"+response.getStatusLine().getStatusCode());
			} else {
				HttpEntity http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonObject = new JSONObject(JsonResult); 
				// The reply must contain a numeric "result". If the key is missing or the body is
				// not a JSON object, a JSONException is thrown and the method returns -15.
				re = jsonObject.getInt("result");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			re = -12;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			re = -10;
		} catch (IOException e) {
			e.printStackTrace();
			re = -14;
		} catch (JSONException e) {
			e.printStackTrace();
			re = -15;
		}
        // Runs for every outcome. Only -14 changes state, by moving the next request to the other
        // host.
        _ProcessResult(re);
        return re;
	}
	
	/**
	 * Each of the three public wrappers passes a fixed op_type: 1 here, 2 for login and 3 for
	 * password recovery. The server uses the value to choose which validation picture to issue.
	 */
	public Bitmap RequestValidatePic4Register(){
		return RequestValidatePic(1);
	}
	
	public Bitmap RequestValidatePic4Login(){
		return RequestValidatePic(2);
	}
	public Bitmap RequestValidatePic4GetPassback(){
		return RequestValidatePic(3);
	}
	
	/**
	 * Fetches a validation picture and decodes the response stream into a Bitmap. It returns null
	 * when the status is not 200, when the request fails, or when BitmapFactory cannot decode the
	 * body. No result code is returned, so a caller cannot tell these cases apart.
	 */
	private synchronized Bitmap RequestValidatePic(int op_type){
		Bitmap re = null;
		String urlstring = getUserSysUrl() + "/" + VALIDATE_PIC_URL;
    	HttpPost request = new HttpPost(urlstring);
    	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("op_type", Integer.toString(op_type, 10)));
        try {
        	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			request.setEntity(entity);
			HttpParams http_params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(http_params, HTTP_TIMEOUT * 1000);
			HttpConnectionParams.setSoTimeout(http_params, HTTP_TIMEOUT * 1000);
			request.setParams(http_params);
			mCurrentRequest = request;
			HttpResponse response = mHttpClient.execute(request);
			// The empty branch leaves re null, so a non-200 status is returned as a missing
			// picture rather than as a code.
			if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
			} else {
				HttpEntity http_entity = response.getEntity();
				InputStream is = http_entity.getContent();
				re = BitmapFactory.decodeStream(is);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// Of the three failures, only an IOException reaches _ProcessResult and switches
			// hosts. Encoding and protocol errors just log and return null.
			e.printStackTrace();
			_ProcessResult(-14);
		}
        return re;
	}
	
	
	/**
	 * Registers an account by phone number with the SMS code. The password is sent as
	 * compute_pass_secret's Base64 SHA-1 digest, never as given, and the request goes to the HTTPS
	 * base.
	 */
	public synchronized int RequestRegister4PhoneNumber(UserRegisterInfo info){
		String urlstring = getUserSysUrl4Https() + "/" +REGISTER_PHONENUMBER_URL;
    	HttpPost request = new HttpPost(urlstring);
    	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("phone_number", info.getUserID()));
        params.add(new BasicNameValuePair("sms_code", info.getSmsValidateCode()));
        String _p;
		// The digest is computed before any network work. If it fails, the method returns -11 or
		// -12 at once, without calling _ProcessResult, so the host index cannot change.
		try {
			_p = compute_pass_secret(info.getUserPasswd());
		} catch (NoSuchAlgorithmException e2) {
			e2.printStackTrace();
			return -11;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return -12;
		}
		params.add(new BasicNameValuePair("pass", _p));
        int re;
        try {
        	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			request.setEntity(entity);
			HttpParams http_params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(http_params, HTTP_TIMEOUT * 1000);
			HttpConnectionParams.setSoTimeout(http_params, HTTP_TIMEOUT * 1000);
			request.setParams(http_params);
			mCurrentRequest = request;
			HttpResponse response = mHttpClient.execute(request);
			if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
				re = -10;
			} else {
				HttpEntity http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonObject = new JSONObject(JsonResult); 
				re = jsonObject.getInt("result");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			re = -12;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			re = -10;
		} catch (IOException e) {
			e.printStackTrace();
			re = -14;
		} catch (JSONException e) {
			e.printStackTrace();
			re = -15;
		}
        _ProcessResult(re);
        return re;
	}
	
	/**
	 * Same flow as phone registration, with the mailbox as the user id and the e-mail validation
	 * code in validate_code.
	 */
	public synchronized int RequestRegister4Email(UserRegisterInfo info){
		String urlstring = getUserSysUrl4Https() + "/" + REGISTER_EMAIL_URL;
    	HttpPost request = new HttpPost(urlstring);
    	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("mail_box", info.getUserID()));
        params.add(new BasicNameValuePair("validate_code", info.getValidateCode4Email()));
        String _p;
		try {
			_p = compute_pass_secret(info.getUserPasswd());
		} catch (NoSuchAlgorithmException e2) {
			e2.printStackTrace();
			return -11;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return -12;
		}
		params.add(new BasicNameValuePair("pass", _p));
        int re;
        try {
        	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			request.setEntity(entity);
			HttpParams http_params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(http_params, HTTP_TIMEOUT * 1000);
			HttpConnectionParams.setSoTimeout(http_params, HTTP_TIMEOUT * 1000);
			request.setParams(http_params);
			mCurrentRequest = request;
			HttpResponse response = mHttpClient.execute(request);
			if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
				re = -10;
				// On a non-200 status the body is read for the log. If that read throws, the
				// IOException clause overrides the -10 with -14, which also switches hosts.
				Log.e(_TAG_, "http error:"+response.getStatusLine().getStatusCode()+EntityUtils.toString(response.getEntity()));
			} else {
				HttpEntity http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonObject = new JSONObject(JsonResult); 
				re = jsonObject.getInt("result");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			re = -12;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			re = -10;
		} catch (IOException e) {
			e.printStackTrace();
			re = -14;
		} catch (JSONException e) {
			e.printStackTrace();
			re = -15;
		}
        _ProcessResult(re);
        return re;
	}
	
	/**
	 * Logs in over HTTPS by sending the user id, os_type "android", the password digest and
	 * phone_key. The LoginResult always carries a result code, and it carries the abnormal-login
	 * value only when the reply includes "normal_dev".
	 */
	public synchronized LoginResult RequestUserLogin2(String user_id, String pass, String phone_key){
		// The credentials are stored before hashing or sending, so they replace any earlier
		// session's values even when this login then fails.
		mUserID = user_id;
		mUserPass = pass;
		LoginResult _result = new LoginResult();
		String urlstring = getUserSysUrl4Https() + "/" + USER_LOGIN_URL2;
    	HttpPost request = new HttpPost(urlstring);
    	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("userid", user_id));
        params.add(new BasicNameValuePair("os_type","android"));
        String _new;
        try {
			 _new = compute_pass_secret(pass);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			_result.setResult(-11);
			return _result;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			_result.setResult(-12);
			return _result;
		}
		params.add(new BasicNameValuePair("pass", _new));
        params.add(new BasicNameValuePair("phone_key", phone_key));
        int re;
        try {
        	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			request.setEntity(entity);
			HttpParams http_params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(http_params, HTTP_TIMEOUT * 1000);
			HttpConnectionParams.setSoTimeout(http_params, HTTP_TIMEOUT * 1000);
			request.setParams(http_params);
			mCurrentRequest = request;
			HttpResponse response = mHttpClient.execute(request);
			if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
				re = -10;
			} else {
				// The raw reply is written to the log before it is parsed.
				String JsonResult = EntityUtils.toString(response.getEntity());
				Log.e("UserSysTrace", "JsonResult " + JsonResult);
				JSONObject jsonObject = new JSONObject(JsonResult); 
				re = jsonObject.getInt("result");
				// opt returns null only when "normal_dev" is absent, so the field is optional. If
				// it is present but not an integer, getInt throws and the whole login returns -15,
				// even when "result" was already read as 0.
				if (!(jsonObject.opt("normal_dev")==null)) {
					int abnormal = jsonObject.getInt("normal_dev");
					_result.setAbnormalLogin(abnormal);
				}
				
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			re = -12;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			re = -10;
		} catch (IOException e) {
			e.printStackTrace();
			re = -14;
		} catch (JSONException e) {
			e.printStackTrace();
			re = -15;
		}
        _ProcessResult(re);
        // The code is put into the result object after _ProcessResult, so a host switch caused by
        // this call has already happened when the caller inspects it.
        _result.setResult(re);
        return  _result;
	}
	
	/**
	 * Logs in over plain HTTP without sending the password or its digest. Instead it sends an HMAC
	 * signature that proves knowledge of the password over the user id and the validation-picture
	 * code, plus phone_key and os_type.
	 */
	public synchronized LoginResult RequestUserLogin(String user_id, String pass, String validate_code, String phone_key){
		mUserID = user_id;
		mUserPass = pass;
		LoginResult _result = new LoginResult();
		String urlstring = getUserSysUrl() + "/" + USER_LOGIN_URL;
    	HttpPost request = new HttpPost(urlstring);
    	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("userid", user_id));
        params.add(new BasicNameValuePair("validate_code", validate_code));
        params.add(new BasicNameValuePair("phone_key", phone_key));
        params.add(new BasicNameValuePair("os_type", "android"));
        byte []tmp;
        try {
	        // The HMAC key is Base64 of SHA-1(pass) in DEFAULT mode, which is 28 characters plus a
	        // trailing newline, so 29 key bytes. For user_id "u1" and validate_code "7k" the
	        // signed message is "u17k", and the 20-byte HmacSHA1 output becomes the signature. The
	        // key matches compute_pass_secret's output byte for byte, newline included.
	        MessageDigest md =MessageDigest.getInstance("SHA-1");
	    	md.update(pass.getBytes("utf-8"));
	    	byte []key = md.digest();
	    	byte[] k = Base64.encode(key, Base64.DEFAULT);
	    	tmp =  hash_hmac("HmacSHA1", user_id + validate_code, k);
    	} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			_result.setResult(-11);
			return _result;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			_result.setResult(-12);
			return _result;
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			_result.setResult(-13);
			return _result;
		}
    	// DEFAULT mode again appends a newline, so the signature field is 28 characters followed
    	// by a line break. The form entity sends that break as %0A.
    	String _p = Base64.encodeToString(tmp, Base64.DEFAULT);
        params.add(new BasicNameValuePair("signature", _p));
        int re;
        
        try {
        	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			request.setEntity(entity);
			HttpParams http_params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(http_params, HTTP_TIMEOUT * 1000);
			HttpConnectionParams.setSoTimeout(http_params, HTTP_TIMEOUT * 1000);
			request.setParams(http_params);
			mCurrentRequest = request;
			HttpResponse response = mHttpClient.execute(request);
			if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
				re = -10;
			} else {
				String JsonResult = EntityUtils.toString(response.getEntity());
				Log.e("UserSysTrace", "JsonResult " + JsonResult);
				JSONObject jsonObject = new JSONObject(JsonResult); 
				re = jsonObject.getInt("result");
				if (!(jsonObject.opt("normal_dev")==null)) {
					int abnormal = jsonObject.getInt("normal_dev");
					_result.setAbnormalLogin(abnormal);
				}
				
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			re = -12;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			re = -10;
		} catch (IOException e) {
			e.printStackTrace();
			re = -14;
		} catch (JSONException e) {
			e.printStackTrace();
			re = -15;
		}
        _ProcessResult(re);
        _result.setResult(re);
        return  _result;
	}


	/**
	 * Derives the password form the server and the signing code use: SHA-1 over the UTF-8 bytes,
	 * Base64-encoded in DEFAULT mode. A 20-byte digest yields 28 characters plus a trailing
	 * newline, so 29 characters in all. Form fields send it with the newline. RequestGetDevList
	 * strips it before decrypting, while the signature methods turn all 29 characters into the
	 * HMAC key with getBytes.
	 */
	private String compute_pass_secret(String pass) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest md =MessageDigest.getInstance("SHA-1");
    	md.update(pass.getBytes("utf-8"));
    	byte []tmp = md.digest();
    	
    	return new String(Base64.encode(tmp, Base64.DEFAULT));
	}
	
	
	/**
	 * Changes the password over HTTPS, sending both the old and the new password as
	 * compute_pass_secret digests. mUserPass is not updated here, so signatures that hash it keep
	 * using the password given at login until the next login call.
	 */
	public synchronized int RequestModifyPassword(String old_pass, String new_pass){
		String urlstring = getUserSysUrl4Https() + "/" + USER_CHANGE_PASSWD_URL;
    	HttpPost request = new HttpPost(urlstring);
    	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        String _old;
        String _new;
		try {
			_old = compute_pass_secret(old_pass);
			_new = compute_pass_secret(new_pass);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return -11;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return -12;
		}
		params.add(new BasicNameValuePair("old_pass", _old));
		params.add(new BasicNameValuePair("new_pass", _new));
        int re;
        try {
        	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			request.setEntity(entity);
			HttpParams http_params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(http_params, HTTP_TIMEOUT * 1000);
			HttpConnectionParams.setSoTimeout(http_params, HTTP_TIMEOUT * 1000);
			request.setParams(http_params);
			mCurrentRequest = request;
			HttpResponse response = mHttpClient.execute(request);
			if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
				re = -10;
				Log.e(_TAG_, "http failed." + response.getStatusLine().getStatusCode());
			} else {
				String JsonResult = EntityUtils.toString(response.getEntity());
				JSONObject jsonObject = new JSONObject(JsonResult); 
				re = jsonObject.getInt("result");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			re = -12;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			re = -10;
		} catch (IOException e) {
			e.printStackTrace();
			re = -14;
		} catch (JSONException e) {
			e.printStackTrace();
			re = -15;
		}
        _ProcessResult(re);
        return re;
	}
	
	/**
	 * First step of password recovery: sends the user id and the validation-picture code over
	 * plain HTTP. The server's result code is the only output.
	 */
	public synchronized int RequestUserValidateCode4GetPassBack(String userid, String validate_pic_code){
		String urlstring = getUserSysUrl() + "/" + USER_FINDPWD_URL;
    	HttpPost request = new HttpPost(urlstring);
    	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("userid", userid));
        params.add(new BasicNameValuePair("validate_code", validate_pic_code));
        
        int re;
        try {
        	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			request.setEntity(entity);
			HttpParams http_params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(http_params, HTTP_TIMEOUT * 1000);
			HttpConnectionParams.setSoTimeout(http_params, HTTP_TIMEOUT * 1000);
			request.setParams(http_params);
			mCurrentRequest = request;
			HttpResponse response = mHttpClient.execute(request);
			if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
				re = -10;
			} else {
				HttpEntity http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonObject = new JSONObject(JsonResult); 
				re = jsonObject.getInt("result");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			re = -12;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			re = -10;
		} catch (IOException e) {
			e.printStackTrace();
			re = -14;
		} catch (JSONException e) {
			e.printStackTrace();
			re = -15;
		}
        _ProcessResult(re);
        return re;
	}
	
	/**
	 * Second step of password recovery over HTTPS. The code the server issued in step one goes in
	 * validate_code2, and the new password is sent as its compute_pass_secret digest.
	 */
	public synchronized int RequestSetNewPassword(String userid, String validate_code, String pass){
		String urlstring = getUserSysUrl4Https() + "/" + USER_FINDPWD2_URL;
    	HttpPost request = new HttpPost(urlstring);
    	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("userid", userid));
        params.add(new BasicNameValuePair("validate_code2", validate_code));
        String _new;
        try {
			 _new = compute_pass_secret(pass);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return -11;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return -12;
		}
		params.add(new BasicNameValuePair("new_pass", _new));
        int re;
        try {
        	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			request.setEntity(entity);
			HttpParams http_params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(http_params, HTTP_TIMEOUT * 1000);
			HttpConnectionParams.setSoTimeout(http_params, HTTP_TIMEOUT * 1000);
			request.setParams(http_params);
			mCurrentRequest = request;
			HttpResponse response = mHttpClient.execute(request);
			if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
				re = -10;
			} else {
				HttpEntity http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonObject = new JSONObject(JsonResult); 
				re = jsonObject.getInt("result");
				
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			re = -12;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			re = -10;
		} catch (IOException e) {
			e.printStackTrace();
			re = -14;
		} catch (JSONException e) {
			e.printStackTrace();
			re = -15;
		}
        _ProcessResult(re);
        return re;	
	}
	
	
	/**
	 * Fetches the devices of group_id and rebuilds m_DevList from "dev_list". Success returns 0
	 * from the initializer, because a 200 reply is never checked for a "result" field; a reply
	 * without "dev_list" therefore returns -15.
	 */
	public synchronized int RequestGetDevList(int group_id){
		int re = 0;
		String urlstring = getUserSysUrl() + "/" + USER_GET_DEV_URL;
		HttpPost request = new HttpPost(urlstring);
	    List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
	    params.add(new BasicNameValuePair("group_id", String.valueOf(group_id)));
	    try {
	    	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			request.setEntity(entity);
			HttpParams http_params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(http_params, HTTP_TIMEOUT * 1000);
			HttpConnectionParams.setSoTimeout(http_params, HTTP_TIMEOUT * 1000);
			request.setParams(http_params);
			mCurrentRequest = request;
			HttpResponse response = mHttpClient.execute(request);
			if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
				Log.e(_TAG_, "get dev list failed."+response.getStatusLine().getStatusCode());
				// Non-200 statuses are given their own codes here instead of the usual -10: 401
				// becomes -113, 411 becomes -114, and 500 or any other status becomes -131. For
				// 500 the body is also logged.
				int code = response.getStatusLine().getStatusCode();
				if (code == 500) {
					re = -131;
					Log.e(_TAG_, EntityUtils.toString(response.getEntity()));
				} else if (code == 401) {
					re = -113;
				} else if (code == 411) {
					re = -114;
				} else {
					re = -131;
				}
			} else {
				String JsonResult = EntityUtils.toString(response.getEntity());
				JSONObject jsonObject = new JSONObject(JsonResult); 
				// org.json's getJSONArray throws JSONException when the key is missing or is not
				// an array. A reply without "dev_list" therefore ends in the -15 catch, before the
				// cache is touched.
				JSONArray _list = jsonObject.getJSONArray("dev_list");

				if(_list != null){
					// The cache is cleared only after the array has been found. An exception while
					// parsing an entry leaves it holding the devices added so far, while the
					// method returns -15 or -11.
					m_DevList.clear();
					for(int n=0; n<_list.length();n++){
						JSONObject obj = _list.getJSONObject(n);
						DeviceDiscriptor dev = new DeviceDiscriptor();
						dev.setDeviceId(obj.getString("dev_id"));
						dev.setDeviceName(obj.getString("dev_name"));
						// The integer flags are turned into booleans by comparing with 1. Any
						// other value, including 2, counts as false.
						dev.setDeviceEnable(obj.getInt("dev_enable")==1);
						dev.setDeviceNVSId(obj.getString("dev_nvs"));
						dev.setDeviceNVSAddr(obj.getString("dev_login_addr"));
						dev.setDeviceOnline(obj.getInt("dev_online")==1);
						dev.setDeviceSn(obj.getString("dev_sn"));
						dev.setOp_type(obj.getInt("op_type"));
						// lastmonitorTime is stored as received. RequestDeviceSharedUserList, by
						// contrast, multiplies the same field by 1000.
						dev.setOwnerLastAccessTime(obj.getLong("lastmonitorTime"));
						// For op_type 1 the entry must also contain a src_user object, whose id
						// and name become the share source user. If it is missing, getJSONObject
						// throws and the whole call returns -15.
						if(dev.getOp_type()==1){
							JSONObject src_user = obj.getJSONObject("src_user");
							UserDetail d = new UserDetail();
							d.setUser_id(src_user.getString("userId"));
							d.setUser_name(src_user.getString("userName"));
							dev.setShareSourceUser(d);
						}
						// The literal text "null", compared without regard to case, marks an entry
						// with no admin password. That text is stored unchanged, and only other
						// values are decrypted.
						String _tmp_pass = obj.getString("admin_pass");
						if (!_tmp_pass.equalsIgnoreCase("null")) {
							// the admin password is encrypted with the user's password hash
							String _re = compute_pass_secret(mUserPass);
							// Removes the newline that compute_pass_secret appends, so the
							// decryption key is the bare 28-character Base64 digest, which the
							// debug log then reports as length 28.
							if (_re.endsWith("\n")) {
								_re = _re.substring(0, _re.length()-1);
								Log.d(_TAG_, "omitt");
							}
							Log.d(_TAG_, "decrypt key len:"+_re.length());
							// Any exception listed below leaves result empty, so a value that
							// cannot be decrypted is stored as an empty admin password while the
							// device is still listed and the call still returns 0.
							String result = "";
							try {
								result = AESPlus.decrypt(_re, _tmp_pass);
							} catch (InvalidKeyException e) {
								e.printStackTrace();
							} catch (NoSuchPaddingException e) {
								e.printStackTrace();
							} catch (InvalidAlgorithmParameterException e) {
								e.printStackTrace();
							} catch (IllegalBlockSizeException e) {
								e.printStackTrace();
							} catch (BadPaddingException e) {
								e.printStackTrace();
							}
							
							Log.d(_TAG_, "decrypt key done");
							dev.setDeviceAdminPass(result);
						} else {
							dev.setDeviceAdminPass(_tmp_pass);
						}
						// Both fields are optional. opt returns null when a key is absent, and the
						// device then keeps its default direct-connect key and local IP.
						if (obj.opt("userDirectConnectkey") != null) {
							dev.setDirectConnectKey(obj.getString("userDirectConnectkey"));
						}
						if (obj.opt("localip") != null) {
							dev.setLocalip(obj.getString("localip"));
						}
						m_DevList.add(dev);
					}
				} else {
					Log.e(_TAG_, "json error. in get dev list.");
					re = -15;
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			re = -12;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			re = -10;
		} catch (IOException e) {
			e.printStackTrace();
			re = -14;
		} catch (JSONException e) {
			e.printStackTrace();
			re = -15;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			re = -11;
		}   
	    _ProcessResult(re);
	    return re;
	}
	
	/**
	 * Returns the cache object itself, not a copy, so it reflects the latest RequestGetDevList and
	 * changes under the caller when another refresh runs.
	 */
	public List<DeviceDiscriptor> GetDevList(){
		return m_DevList;
	}
	
	/**
	 * Binds a device to the account over HTTPS using its id, display name and key. force is sent
	 * as its decimal text; the server decides what each value means.
	 */
	public synchronized int RequestAddDevice(String dev_id, String dev_name, String dev_key, int force){
		String urlstring = getUserSysUrl4Https() + "/" + USER_ADD_DEV_URL;
    	HttpPost request = new HttpPost(urlstring);
    	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("dev_id", dev_id));
        params.add(new BasicNameValuePair("dev_name", dev_name));
        params.add(new BasicNameValuePair("dev_key", dev_key));
        params.add(new BasicNameValuePair("force", String.valueOf(force)));
        int re;
        try {
        	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			request.setEntity(entity);
			HttpParams http_params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(http_params, HTTP_TIMEOUT * 1000);
			HttpConnectionParams.setSoTimeout(http_params, HTTP_TIMEOUT * 1000);
			request.setParams(http_params);
			mCurrentRequest = request;
			HttpResponse response = mHttpClient.execute(request);
			if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
				re = -10;
			} else {
				HttpEntity http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonObject = new JSONObject(JsonResult); 
				re = jsonObject.getInt("result");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			re = -12;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			re = -10;
		} catch (IOException e) {
			e.printStackTrace();
			re = -14;
		} catch (JSONException e) {
			e.printStackTrace();
			re = -15;
		}
        _ProcessResult(re);
        return re;
	}
	
	/**
	 * Fills d in place from the reply's "detail" object. A reply carrying "result" is treated as
	 * an error and its code returned; otherwise the method returns 0.
	 */
	public synchronized int RequestDeviceDetail(String dev_id, DeviceDetail d){
		int re = 0;
		String urlstring = getUserSysUrl() + "/" + USER_QUERY_DEV_EXINFO_URL;
		HttpPost request = new HttpPost(urlstring);
	    List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
	    params.add(new BasicNameValuePair("dev_id", dev_id));
	    try {
	    	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			request.setEntity(entity);
			HttpParams http_params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(http_params, HTTP_TIMEOUT * 1000);
			HttpConnectionParams.setSoTimeout(http_params, HTTP_TIMEOUT * 1000);
			request.setParams(http_params);
			mCurrentRequest = request;
			HttpResponse response = mHttpClient.execute(request);
			if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
				re = -10;
			} else {
				HttpEntity http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonObject = new JSONObject(JsonResult);
				// Success is recognised by the absence of "result", not by its value. Any detail
				// field that is missing or of the wrong type turns the call into -15, after the
				// earlier setters have already changed d.
				if (jsonObject.opt("result") == null) {
					jsonObject = jsonObject.getJSONObject("detail");
					d.setDevDiscriptor(jsonObject.getString("dev_discriptor"));
					d.setDevEnable(jsonObject.getInt("dev_enable")==1);
					d.setDevLocation(jsonObject.getString("dev_address"));
					d.setExternalIP(jsonObject.getString("external_ip"));
					d.setFirmvareVersion(jsonObject.getString("soft_version"));
					d.setLoginTime(jsonObject.getLong("login_time"));
					d.setOfflineAlarm(jsonObject.getInt("offline_alarm")==1);
					d.setVendor(jsonObject.getString("vendor"));
				} else  {
					re = jsonObject.getInt("result");
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			re = -12;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			re = -10;
		} catch (IOException e) {
			e.printStackTrace();
			re = -14;
		} catch (JSONException e) {
			e.printStackTrace();
			re = -15;
		}
	    _ProcessResult(re);
	    return re;
	}
	
	/**
	 * Updates a device's name, address and description over HTTPS. The three values are packed
	 * into one JSON string sent as dev_ex_info.
	 */
	public synchronized int RequestUpdateDeviceExInfo(String dev_id, String dev_name, String dev_addr, String dev_backup){
		String urlstring = getUserSysUrl4Https() + "/" + USER_UPDATE_DEV_EXINFO_URL;
    	HttpPost request = new HttpPost(urlstring);
    	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
    	params.add(new BasicNameValuePair("dev_id", dev_id));
    	JSONObject json = new JSONObject();
    	try {
    		// Null arguments are left out of the JSON, so only the fields given are sent. With all
    		// three null the server receives "{}".
    		if (dev_name != null) {
    			json.put("dev_name", dev_name);
    		}
			if (dev_addr != null) {
				json.put("dev_address", dev_addr);
			}
			if (dev_backup != null) {
				json.put("dev_discriptor", dev_backup);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return -15;
		}
		String dev_ex_info = json.toString();
		params.add(new BasicNameValuePair("dev_ex_info", dev_ex_info));
		int re;
        try {
        	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			request.setEntity(entity);
			HttpParams http_params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(http_params, HTTP_TIMEOUT * 1000);
			HttpConnectionParams.setSoTimeout(http_params, HTTP_TIMEOUT * 1000);
			request.setParams(http_params);
			mCurrentRequest = request;
			HttpResponse response = mHttpClient.execute(request);
			if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
				re = -10;
			} else {
				HttpEntity http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonObject = new JSONObject(JsonResult); 
				re = jsonObject.getInt("result");
				
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			re = -12;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			re = -10;
		} catch (IOException e) {
			e.printStackTrace();
			re = -14;
		} catch (JSONException e) {
			e.printStackTrace();
			re = -15;
		}
        _ProcessResult(re);
        return re;
	}
	
	/**
	 * Unbinds a device over HTTPS. The device key is sent alongside the id in plain form fields.
	 */
	public synchronized int RequestDelDevice(String dev_id, String dev_key){
		String urlstring = getUserSysUrl4Https() + "/" + USER_DEL_DEV_URL;
    	HttpPost request = new HttpPost(urlstring);
    	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("dev_id", dev_id));
        params.add(new BasicNameValuePair("dev_key", dev_key));
        int re;
        try {
        	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			request.setEntity(entity);
			HttpParams http_params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(http_params, HTTP_TIMEOUT * 1000);
			HttpConnectionParams.setSoTimeout(http_params, HTTP_TIMEOUT * 1000);
			request.setParams(http_params);
			mCurrentRequest = request;
			HttpResponse response = mHttpClient.execute(request);
			if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
				re = -10;
			} else {
				HttpEntity http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonObject = new JSONObject(JsonResult); 
				re = jsonObject.getInt("result");
				
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			re = -12;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			re = -10;
		} catch (IOException e) {
			e.printStackTrace();
			re = -14;
		} catch (JSONException e) {
			e.printStackTrace();
			re = -15;
		}
        _ProcessResult(re);
        return re;
	}
	
	/**
	 * Shares dev_id with the account user_id over plain HTTP and returns the server's code.
	 */
	public synchronized int RequestShareDeviceToOther(String dev_id, String user_id){
		String urlstring = getUserSysUrl() + "/" + USER_SHARE_DEV_URL;
    	HttpPost request = new HttpPost(urlstring);
    	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("dev_id", dev_id));
        params.add(new BasicNameValuePair("user_id", user_id));
        int re;
        try {
        	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			request.setEntity(entity);
			HttpParams http_params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(http_params, HTTP_TIMEOUT * 1000);
			HttpConnectionParams.setSoTimeout(http_params, HTTP_TIMEOUT * 1000);
			request.setParams(http_params);
			mCurrentRequest = request;
			HttpResponse response = mHttpClient.execute(request);
			if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
				re = -10;
			} else {
				HttpEntity http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonObject = new JSONObject(JsonResult); 
				re = jsonObject.getInt("result");
				
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			re = -12;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			re = -10;
		} catch (IOException e) {
			e.printStackTrace();
			re = -14;
		} catch (JSONException e) {
			e.printStackTrace();
			re = -15;
		}
        _ProcessResult(re);
        return re;
	}
	
	/**
	 * Withdraws a share this user gave to user_id, using the same two fields as the share request.
	 */
	public synchronized int RequestUnShareDeviceToOther(String dev_id, String user_id){
		String urlstring = getUserSysUrl() + "/" + USER_UNSHARE_DEV_URL;
    	HttpPost request = new HttpPost(urlstring);
    	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("dev_id", dev_id));
        params.add(new BasicNameValuePair("user_id", user_id));
        int re;
        try {
        	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			request.setEntity(entity);
			HttpParams http_params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(http_params, HTTP_TIMEOUT * 1000);
			HttpConnectionParams.setSoTimeout(http_params, HTTP_TIMEOUT * 1000);
			request.setParams(http_params);
			mCurrentRequest = request;
			HttpResponse response = mHttpClient.execute(request);
			if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
				re = -10;
			} else {
				HttpEntity http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonObject = new JSONObject(JsonResult); 
				re = jsonObject.getInt("result");
				
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			re = -12;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			re = -10;
		} catch (IOException e) {
			e.printStackTrace();
			re = -14;
		} catch (JSONException e) {
			e.printStackTrace();
			re = -15;
		}
        _ProcessResult(re);
        return re;
	}
	
	/**
	 * Removes a device that another user shared with this account. Only dev_id is sent, so the
	 * server has to work out the sharing party from the session.
	 */
	public synchronized int RequestUnShareDeviceFromOther(String dev_id){
		String urlstring = getUserSysUrl() + "/" + USER_UNSHARE_OTHERS_DEV_URL;
    	HttpPost request = new HttpPost(urlstring);
    	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("dev_id", dev_id));
        int re;
        try {
        	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			request.setEntity(entity);
			HttpParams http_params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(http_params, HTTP_TIMEOUT * 1000);
			HttpConnectionParams.setSoTimeout(http_params, HTTP_TIMEOUT * 1000);
			request.setParams(http_params);
			mCurrentRequest = request;
			HttpResponse response = mHttpClient.execute(request);
			if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
				re = -10;
			} else {
				HttpEntity http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonObject = new JSONObject(JsonResult); 
				re = jsonObject.getInt("result");
				
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			re = -12;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			re = -10;
		} catch (IOException e) {
			e.printStackTrace();
			re = -14;
		} catch (JSONException e) {
			e.printStackTrace();
			re = -15;
		}
        _ProcessResult(re);
        return re;
	}
	
	/**
	 * Rebuilds m_SharedUserList with the users dev_id is shared with. As in RequestGetDevList,
	 * success returns the initial 0 and a reply without "user_list" returns -15.
	 */
	public synchronized int RequestDeviceSharedUserList(String dev_id){
		int re = 0;
		String urlstring = getUserSysUrl() + "/" + USER_SHARE_USERLIST_URL;
		HttpPost request = new HttpPost(urlstring);
	    List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
	    params.add(new BasicNameValuePair("dev_id", dev_id));
	    try {
	    	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			request.setEntity(entity);
			HttpParams http_params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(http_params, HTTP_TIMEOUT * 1000);
			HttpConnectionParams.setSoTimeout(http_params, HTTP_TIMEOUT * 1000);
			request.setParams(http_params);
			mCurrentRequest = request;
			HttpResponse response = mHttpClient.execute(request);
			if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
				// Besides the 401, 411 and 500 mappings used by RequestGetDevList, status 412 here
				// yields -132.
				int code = response.getStatusLine().getStatusCode();
				if (code == 500) {
					re = -131;
				} else if (code == 401) {
					re = -113;
				} else if (code == 411) {
					re = -114;
				} else if (code == 412) {
					re = -132;
				} else {
					re = -131;
				}
			} else {
				String JsonResult = EntityUtils.toString(response.getEntity());
				JSONObject jsonObject = new JSONObject(JsonResult); 
				JSONArray _list = jsonObject.getJSONArray("user_list");

				if(_list != null){
					m_SharedUserList.clear();
					for(int n=0; n<_list.length();n++){
						JSONObject obj = _list.getJSONObject(n);
						UserDetail u = new UserDetail();
						u.setUser_id(obj.getString("userId"));
						u.setUser_name(obj.getString("userName"));
						// lastmonitorTime is taken as seconds and scaled to milliseconds, so 100
						// becomes 100000.
						u.setUser_access_time(obj.getLong("lastmonitorTime")*1000);
						m_SharedUserList.add(u);
					}
				} else {
					Log.e(_TAG_, "json error. in get dev list.");
					re = -15;
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			re = -12;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			re = -10;
		} catch (IOException e) {
			e.printStackTrace();
			re = -14;
		} catch (JSONException e) {
			e.printStackTrace();
			re = -15;
		}   
	    _ProcessResult(re);
	    return re;
	}

	
	/**
	 * Returns the live cache filled by RequestDeviceSharedUserList, not a snapshot.
	 */
	public List<UserDetail> GetSharedUserList () {
		return m_SharedUserList;
	}
	
	/**
	 * Registers an alarm notification target for a device. The type goes out as decimal text, and
	 * the target description comes from the context as a string. Unlike the methods above it is
	 * not synchronized.
	 */
	public int RequestAlarmRegister(AlarmRegisterContext ctx){
		String urlstring = getUserSysUrl() + "/" + USER_REGISTER_ALARM;
    	HttpPost request = new HttpPost(urlstring);
    	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("notify_type", Integer.toString(ctx.getRegisterType(), 10)));
        params.add(new BasicNameValuePair("dev_id", ctx.getDeviceID()));
        try {
			// Building the description can throw JSONException. In that case the method returns
			// -15 before any request is made and without calling _ProcessResult.
			params.add(new BasicNameValuePair("detail", ctx.GetTargetDiscriptor()));
		} catch (JSONException e1) {
			e1.printStackTrace();
			return -15;
		}
        int re;
        try {
        	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			request.setEntity(entity);
			HttpParams http_params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(http_params, HTTP_TIMEOUT * 1000);
			HttpConnectionParams.setSoTimeout(http_params, HTTP_TIMEOUT * 1000);
			request.setParams(http_params);
			mCurrentRequest = request;
			HttpResponse response = mHttpClient.execute(request);
			if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
				re = -10;
			} else {
				HttpEntity http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonObject = new JSONObject(JsonResult); 
				re = jsonObject.getInt("result");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			re = -12;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			re = -10;
		} catch (IOException e) {
			e.printStackTrace();
			re = -14;
		} catch (JSONException e) {
			e.printStackTrace();
			re = -15;
		}
        _ProcessResult(re);
        return re;
	}

	/**
	 * Lists alarm registrations of device_id into _l. A type of 0 and a null target are left out
	 * of the request, so they act as "no filter" for that field.
	 */
	public int RequestQueryAlarmRegister(String device_id, String target, int type, List<AlarmRegisterContext> _l) {
		int re = 0;
		
		String urlstring = getUserSysUrl() + "/" + USER_REGISTER_ALARM_LIST;
    	HttpPost request = new HttpPost(urlstring);
	    List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
	    params.add(new BasicNameValuePair("dev_id", device_id));
	    if (type != 0) {
	    	params.add(new BasicNameValuePair("notify_type", String.valueOf(type)));
	    }
	    if (target != null) {
	    	params.add(new BasicNameValuePair("target", target));
	    }
	    try {
	    	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			request.setEntity(entity);
			HttpParams http_params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(http_params, HTTP_TIMEOUT * 1000);
			HttpConnectionParams.setSoTimeout(http_params, HTTP_TIMEOUT * 1000);
			request.setParams(http_params);
			mCurrentRequest = request;
			HttpResponse response = mHttpClient.execute(request);
			if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
				re = -10;
			} else {
				String JsonResult = EntityUtils.toString(response.getEntity());
				JSONObject jsonObject = new JSONObject(JsonResult); 
				if (jsonObject.opt("result") == null) {
					JSONArray _list = jsonObject.getJSONArray("register_list");
					
					if(_list != null){
						// The caller's list is cleared only once the reply is known to carry
						// "register_list", so an error reply leaves it unchanged.
						_l.clear();
						for(int n=0; n<_list.length();n++){
							JSONObject obj = _list.getJSONObject(n);
							AlarmRegisterContext u = new AlarmRegisterContext();
							// The id arrives as a string and is parsed in base 10. A non-numeric
							// id throws NumberFormatException, which none of the catch clauses
							// here handle.
							u.setAlarmRegisterID(Long.parseLong(obj.getString("id"), 10));
							u.setDeviceID(device_id);
							u.setRegisterType(obj.getInt("type"));
							u.setUserID(obj.getString("user_id"));
							// The target comes from a different field for each type: device_key
							// for types 1 and 2, sms for 3 and email for 4. Any other type is
							// added with no target set.
							if (u.getRegisterType() == 1 || u.getRegisterType() == 2) {
								u.setTarget(obj.getString("device_key"));
							} else if (u.getRegisterType() == 3) {
								u.setTarget(obj.getString("sms"));
							} else if (u.getRegisterType() == 4) {
								u.setTarget(obj.getString("email"));
							}
							_l.add(u);
						}
					} else {
						Log.e(_TAG_, "json error. in get dev list.");
						re = -15;
					}
				} else  {
					re = jsonObject.getInt("result");
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			re = -12;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			re = -10;
		} catch (IOException e) {
			e.printStackTrace();
			re = -14;
		} catch (JSONException e) {
			e.printStackTrace();
			re = -15;
		}
	    _ProcessResult(re);
	    return re;
	}

	/**
	 * Deletes one alarm registration by its numeric id. The notify type is sent with the id, in
	 * decimal.
	 */
	public int RequestCancelAlarmRegister(long id, int alarm_type) {
		String urlstring = getUserSysUrl() + "/" + USER_DEL_ALARM_TARGET;
    	HttpPost request = new HttpPost(urlstring);
    	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("alarm_register_id", Long.toString(id, 10)));
        params.add(new BasicNameValuePair("notify_type", Integer.toString(alarm_type, 10)));
        int re;
        try {
        	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			request.setEntity(entity);
			HttpParams http_params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(http_params, HTTP_TIMEOUT * 1000);
			HttpConnectionParams.setSoTimeout(http_params, HTTP_TIMEOUT * 1000);
			request.setParams(http_params);
			mCurrentRequest = request;
			HttpResponse response = mHttpClient.execute(request);
			if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
				re = -10;
			} else {
				HttpEntity http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonObject = new JSONObject(JsonResult); 
				re = jsonObject.getInt("result");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			re = -12;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			re = -10;
		} catch (IOException e) {
			e.printStackTrace();
			re = -14;
		} catch (JSONException e) {
			e.printStackTrace();
			re = -15;
		}
        _ProcessResult(re);
        return re;
	}

	/**
	 * Lists alarm records of device_id between from and to into _l. Both dates are sent as whole
	 * seconds by integer division, so 1999 ms becomes 1 and the sub-second part is dropped.
	 */
	public int RequestQueryAlarmRecord(String device_id, Date from, Date to,
			List<AlarmRecord> _l) {
		int re = 0;
		
		String urlstring = getUserSysUrl() + "/" + USER_ALARM_RECORD_LIST;
    	HttpPost request = new HttpPost(urlstring);
	    List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
	    params.add(new BasicNameValuePair("dev_id", device_id));
	    params.add(new BasicNameValuePair("time_from", Long.toString(from.getTime()/1000, 10)));
	    params.add(new BasicNameValuePair("time_to", Long.toString(to.getTime()/1000, 10)));
	    try {
	    	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			request.setEntity(entity);
			HttpParams http_params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(http_params, HTTP_TIMEOUT * 1000);
			HttpConnectionParams.setSoTimeout(http_params, HTTP_TIMEOUT * 1000);
			request.setParams(http_params);
			mCurrentRequest = request;
			HttpResponse response = mHttpClient.execute(request);
			if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
				re = -10;
			} else {
				HttpEntity http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonObject = new JSONObject(JsonResult); 
				if (jsonObject.opt("result") == null) {
					JSONArray _list = jsonObject.getJSONArray("alarm_list");
					
					if(_list != null){
						_l.clear();
						for(int n=0; n<_list.length();n++){
							JSONObject obj = _list.getJSONObject(n);
							AlarmRecord u = new AlarmRecord();
							u.setAlarm_id(Long.parseLong(obj.getString("alarm_id"), 10));
							u.setDeviceId(device_id);
							u.setAlarm_source(obj.getInt("alarm_source"));
							// alarm_time is stored exactly as the server sends it, with no
							// conversion.
							u.setAlarm_time(obj.getLong("alarm_time"));
							_l.add(u);
						}
					} else {
						Log.e(_TAG_, "json error. in get dev list.");
						re = -15;
					}
				} else  {
					re = jsonObject.getInt("result");
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			re = -12;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			re = -10;
		} catch (IOException e) {
			e.printStackTrace();
			re = -14;
		} catch (JSONException e) {
			e.printStackTrace();
			re = -15;
		}
	    _ProcessResult(re);
	    return re;
	}

	/**
	 * Lists the push notifications sent for one alarm into _l, clearing the list only when
	 * "push_list" is present.
	 */
	public int RequestQueryPushRecord(long alarm_id, List<PushRecord> _l) {
		int re = 0;
		
		String urlstring = getUserSysUrl() + "/" + USER_ALARM_RECORD_PUSH_LIST;
    	HttpPost request = new HttpPost(urlstring);
	    List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
	    params.add(new BasicNameValuePair("alarm_id", String.valueOf(alarm_id)));
	    try {
	    	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			request.setEntity(entity);
			HttpParams http_params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(http_params, HTTP_TIMEOUT * 1000);
			HttpConnectionParams.setSoTimeout(http_params, HTTP_TIMEOUT * 1000);
			request.setParams(http_params);
			mCurrentRequest = request;
			HttpResponse response = mHttpClient.execute(request);
			if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
				re = -10;
			} else {
				HttpEntity http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonObject = new JSONObject(JsonResult); 
				if (jsonObject.opt("result") == null) {
					JSONArray _list = jsonObject.getJSONArray("push_list");
					
					if(_list != null){
						_l.clear();
						for(int n=0; n<_list.length();n++){
							JSONObject obj = _list.getJSONObject(n);
							PushRecord u = new PushRecord();
							u.setPushAlarmID(obj.getLong("id"));
							u.setPushTarget(obj.getString("target"));
							u.setPushType(obj.getInt("type"));
							u.setUserID(obj.getString("user_id"));
							u.setPushTime(obj.getLong("push_time"));
							_l.add(u);
						}
					} else {
						Log.e(_TAG_, "json error. in get dev list.");
						re = -15;
					}
				} else  {
					re = jsonObject.getInt("result");
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			re = -12;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			re = -10;
		} catch (IOException e) {
			e.printStackTrace();
			re = -14;
		} catch (JSONException e) {
			e.printStackTrace();
			re = -15;
		}
	    _ProcessResult(re);
	    return re;
	}

	/**
	 * Sends the non-null fields of d as one JSON string in user_detail. Null fields are simply
	 * left out, so they don't overwrite anything on the server.
	 */
	public int RequestUpdateUserDetail(UserDetail d) {
		String urlstring = getUserSysUrl() + "/" + USER_DETAIL_UPDATE;
    	HttpPost request = new HttpPost(urlstring);
    	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
    	JSONObject json = new JSONObject();
    	String detail;
    	try {
    		if (d.getUser_id() != null) {
    			json.put("user_id", d.getUser_id());
    		}
    		if (d.getUser_name() != null) {
	    		json.put("user_name", d.getUser_name());
    		}
    		if (d.getUser_phone() != null) {
	    		json.put("phone", d.getUser_phone());
    		}
    		if (d.getUser_email() != null) {
	    		json.put("email", d.getUser_email());
    		}
    		if (d.getDescriptor() != null) {
	    		json.put("descriptor", d.getDescriptor());
    		}
			detail = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return -15;
		}
    	params.add(new BasicNameValuePair("user_detail", detail));
        int re;
        try {
        	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			request.setEntity(entity);
			HttpParams http_params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(http_params, HTTP_TIMEOUT * 1000);
			HttpConnectionParams.setSoTimeout(http_params, HTTP_TIMEOUT * 1000);
			request.setParams(http_params);
			mCurrentRequest = request;
			HttpResponse response = mHttpClient.execute(request);
			if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
				re = -10;
			} else {
				HttpEntity http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonObject = new JSONObject(JsonResult); 
				re = jsonObject.getInt("result");
				
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			re = -12;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			re = -10;
		} catch (IOException e) {
			e.printStackTrace();
			re = -14;
		} catch (JSONException e) {
			e.printStackTrace();
			re = -15;
		}
        _ProcessResult(re);
        return re;
	}

	/**
	 * Reads the signed-in user's profile into d. The request has no body fields, so the server has
	 * to identify the user from the session the shared client carries.
	 */
	public int RequestUserDetail(UserDetail d) {
		int re = 0;
		String urlstring = getUserSysUrl() + "/" + USER_QUERY_DETAIL;
		HttpPost request = new HttpPost(urlstring);
	    try {
			HttpParams http_params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(http_params, HTTP_TIMEOUT * 1000);
			HttpConnectionParams.setSoTimeout(http_params, HTTP_TIMEOUT * 1000);
			request.setParams(http_params);
			mCurrentRequest = request;
			HttpResponse response = mHttpClient.execute(request);
			if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
				re = -10;
			} else {
				HttpEntity http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonObject = new JSONObject(JsonResult);
				if (jsonObject.opt("result") == null) {
					jsonObject = jsonObject.getJSONObject("detail");
					
					d.setUser_id(jsonObject.getString("user_id"));
					d.setUser_name(jsonObject.getString("user_name"));
					d.setUser_email(jsonObject.getString("user_email"));
					d.setUser_phone(jsonObject.getString("user_phone"));
					d.setDescriptor(jsonObject.getString("descriptor"));
				} else  {
					re = jsonObject.getInt("result");
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			re = -12;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			re = -10;
		} catch (IOException e) {
			e.printStackTrace();
			re = -14;
		} catch (JSONException e) {
			e.printStackTrace();
			re = -15;
		}
	    _ProcessResult(re);
	    return re;
	}
	
	
	/**
	 * Ends the session on the server. No fields are sent, and the cached lists and credentials in
	 * this object stay as they are.
	 */
	public int RequestLogout() {
		String urlstring = getUserSysUrl() + "/" + USER_LOGOUT;
		HttpPost request = new HttpPost(urlstring);
	    int re;
		try {
			HttpParams http_params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(http_params, HTTP_TIMEOUT * 1000);
			HttpConnectionParams.setSoTimeout(http_params, HTTP_TIMEOUT * 1000);
			request.setParams(http_params);
			mCurrentRequest = request;
			HttpResponse response = mHttpClient.execute(request);
			if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
				re = -10;
			} else {
				HttpEntity http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonObject = new JSONObject(JsonResult); 
				re = jsonObject.getInt("result");
				
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			re = -12;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			re = -10;
		} catch (IOException e) {
			e.printStackTrace();
			re = -14;
		} catch (JSONException e) {
			e.printStackTrace();
			re = -15;
		}
	    _ProcessResult(re);
	    return re;
	}

	/**
	 * Changes a device's key over HTTPS, sending the new key unchanged in dev_key.
	 */
	public int RequestModifyDevPass(String dev_id, String new_pass) {
		String urlstring = getUserSysUrl4Https() + "/" + USER_MODIFY_DEV_KEY;
    	HttpPost request = new HttpPost(urlstring);
    	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("dev_id", dev_id));
        params.add(new BasicNameValuePair("dev_key", new_pass));
        int re;
        try {
        	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			request.setEntity(entity);
			HttpParams http_params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(http_params, HTTP_TIMEOUT * 1000);
			HttpConnectionParams.setSoTimeout(http_params, HTTP_TIMEOUT * 1000);
			request.setParams(http_params);
			mCurrentRequest = request;
			HttpResponse response = mHttpClient.execute(request);
			if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
				re = -10;
			} else {
				HttpEntity http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonObject = new JSONObject(JsonResult); 
				re = jsonObject.getInt("result");
				
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			re = -12;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			re = -10;
		} catch (IOException e) {
			e.printStackTrace();
			re = -14;
		} catch (JSONException e) {
			e.printStackTrace();
			re = -15;
		}
        _ProcessResult(re);
        return re;
	}

	/**
	 * Publishes a live share as a multipart POST and returns the new share id, plus a token for
	 * share type 0. All failures are reported through the result object's code, never by throwing.
	 */
	public SharePublishResult RequestPublishShare(SharePublishContext ctx) {
		String urlstring = getUserSysUrl() + "/" + USER_PUBLISH_LIVE_SHARE;
    	HttpPost request = new HttpPost(urlstring);
    	MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
    	SharePublishResult result = new SharePublishResult();
        int re;
        try {
        	// The descriptor, title and permissions parts are given an explicit UTF-8 charset. The
        	// other text parts use StringBody's default charset, so they should stay plain ASCII
        	// such as digits and ids.
        	entity.addPart("dev_id", new StringBody(ctx.getDeviceID()));
        	entity.addPart("descriptor", new StringBody(ctx.getDescriptor(), Charset.forName("utf-8")));
        	entity.addPart("share_tye", new StringBody(Integer.toString(ctx.getShareType())));
        	// For share type 0 the validation question id is always sent, and the answer part only
        	// when that id is not 1.
        	if (ctx.getShareType() == 0) {
        		entity.addPart("validate_question", new StringBody(Integer.toString(ctx.getValidateQuestionId())));
        		if (ctx.getValidateQuestionId() != 1) {
        			entity.addPart("v_question_answer", new StringBody(ctx.getValidateQuestionAnswer_MD()));
        		}
        	}
        	entity.addPart("category", new StringBody(Integer.toString(ctx.getCategoryId())));
        	entity.addPart("duration", new StringBody(Integer.toString(ctx.getDuration())));
        	entity.addPart("start_time", new StringBody(Long.toString(ctx.getStartTime())));
        	entity.addPart("share_title", new StringBody(ctx.getShareTitle(), Charset.forName("utf-8")));
        	entity.addPart("permissions_desc", new StringBody(ctx.getPermissionsDesc(), Charset.forName("utf-8")));
        	// The context computes the signature, keyed with compute_pass_secret of the login
        	// password, trailing newline included. It therefore needs mUserPass to be set.
        	entity.addPart("signature", new StringBody(ctx.ComputeSignature(compute_pass_secret(mUserPass))));
        	entity.addPart("timestamp", new StringBody(ctx.getTimeStamp()));
        	// The snapshot file is optional. When present it is attached as a file part.
        	File snap = ctx.getSnapShot();
        	if (snap != null) {
        		entity.addPart("snap_shot", new FileBody(ctx.getSnapShot()));
        	}
			request.setEntity(entity);
			HttpParams http_params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(http_params, HTTP_TIMEOUT * 1000);
			HttpConnectionParams.setSoTimeout(http_params, HTTP_TIMEOUT * 1000);
			// The charset is set both as a request parameter and as a header named "charset".
			// Neither changes the per-part charsets chosen above.
			http_params.setParameter("charset", HTTP.UTF_8);
			request.setParams(http_params);
			request.addHeader("charset", HTTP.UTF_8);
			mCurrentRequest = request;
			HttpResponse response = mHttpClient.execute(request);
			if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
				re = -10; 
				Log.e("UserSysClient", EntityUtils.toString(response.getEntity()));
			} else {
				HttpEntity http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonObject = new JSONObject(JsonResult); 
				re = jsonObject.getInt("result");
				// share_id is read only when result is 0, and token only for type 0. A failed
				// publish leaves both at their defaults in the returned object.
				if (re == 0) {
					result.setShare_id(jsonObject.getInt("share_id"));
					if (ctx.getShareType() == 0) {
						result.setToken(jsonObject.getString("token"));
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			re = -12;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			re = -10;
		} catch (IOException e) {
			e.printStackTrace();
			re = -14;
		} catch (JSONException e) {
			e.printStackTrace();
			re = -15;
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			re = -13;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			re = -11;
		}
        // The code is stored even on the early exception paths, so the caller always finds an
        // outcome in the result.
        result.setResult(re);
        _ProcessResult(re);
        return result;
	}

	/**
	 * Cancels one of the user's published shares over HTTPS. The signature is HMAC-SHA1 over the
	 * share id followed by dev_id, so share 5 on device "100" signs "5100".
	 */
	public int RequestCancelPublishedShare(int share_id, String dev_id) {
		String urlstring = getUserSysUrl4Https() + "/" + USER_CANCEL_LIVE_SHARE;
    	HttpPost request = new HttpPost(urlstring);
    	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("dev_id", dev_id));
        params.add(new BasicNameValuePair("share_id", Integer.toString(share_id)));
        try {
			// The key is all 29 bytes of compute_pass_secret's output, trailing newline included,
			// and the same key serves every _compute_signature caller.
			params.add(new BasicNameValuePair("signature", _compute_signature(Integer.toString(share_id)+dev_id, compute_pass_secret(mUserPass).getBytes())));
		} catch (InvalidKeyException e1) {
			e1.printStackTrace();
			return -13;
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
			return -11;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return -12;
		}
        int re;
        try {
        	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			request.setEntity(entity);
			HttpParams http_params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(http_params, HTTP_TIMEOUT * 1000);
			HttpConnectionParams.setSoTimeout(http_params, HTTP_TIMEOUT * 1000);
			request.setParams(http_params);
			mCurrentRequest = request;
			HttpResponse response = mHttpClient.execute(request);
			if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
				re = -10;
			} else {
				HttpEntity http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonObject = new JSONObject(JsonResult); 
				re = jsonObject.getInt("result");
				
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			re = -12;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			re = -10;
		} catch (IOException e) {
			e.printStackTrace();
			re = -14;
		} catch (JSONException e) {
			e.printStackTrace();
			re = -15;
		}
        _ProcessResult(re);
        return re;
	}

	/**
	 * HMAC-SHA1 of msg under key, Base64-encoded with NO_WRAP. A 20-byte MAC always gives exactly
	 * 28 characters with no line break, unlike the login signature.
	 */
	private String _compute_signature(String msg, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException {
		byte []md = hash_hmac("HmacSHA1", msg, key);
		return new String(Base64.encode(md, Base64.NO_WRAP));
	}

	/**
	 * Fills list with the live shares the user has joined, filtered by type. If the reply has
	 * "live_list" it is replaced, and otherwise the server's result code is returned.
	 */
	public int RequestUserAddedShareList(List<PublishShareDevice> list, int type) {
		int re = 0;
		String urlstring = getUserSysUrl() + "/" + USER_REQUEST_SHARE_LIST;
    	HttpPost request = new HttpPost(urlstring);
	    List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
	    params.add(new BasicNameValuePair("share_type", Integer.toString(type)));
	    try {
	    	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			request.setEntity(entity);
			HttpParams http_params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(http_params, HTTP_TIMEOUT * 1000);
			HttpConnectionParams.setSoTimeout(http_params, HTTP_TIMEOUT * 1000);
			request.setParams(http_params);
			mCurrentRequest = request;
			HttpResponse response = mHttpClient.execute(request);
			if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
				re = -10;
			} else {
				HttpEntity http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonObject = new JSONObject(JsonResult);
				if (jsonObject.opt("result") == null) {
					JSONArray _l = jsonObject.getJSONArray("live_list");
					
					if(_l != null){
						list.clear();
						for(int n=0; n<_l.length();n++){
							JSONObject obj = _l.getJSONObject(n);
							PublishShareDevice n_ = new PublishShareDevice();
							n_.setCategory(obj.getInt("category"));
							n_.setDev_id(obj.getString("dev_id"));
							n_.setDev_name(obj.getString("dev_name"));
							// The server's timestamps have a T between date and time. Replacing it
							// with a space gives the form Timestamp.valueOf accepts, read in the
							// device's local time zone, and getTime gives milliseconds. Text of
							// any other form throws IllegalArgumentException, which no catch
							// clause here handles.
							n_.setAdd_time(Timestamp.valueOf(obj.getString("join_ts").replace('T', ' ')).getTime());
							n_.setShare_from(Timestamp.valueOf(obj.getString("from_ts").replace('T', ' ')).getTime());
							n_.setShare_id(obj.getInt("share_id"));
							n_.setShare_type(obj.getInt("share_type"));
							n_.setShare_to(Timestamp.valueOf(obj.getString("to_ts").replace('T', ' ')).getTime());
							n_.setUser_id(obj.getString("user_id"));
							n_.setUser_name(obj.getString("user_name"));
							n_.setShare_title(obj.getString("share_title"));
							n_.setToken(obj.getString("token"));
							n_.setValidate_question(obj.getInt("validate_question"));
							// Each entry carries a nested dev_status object. Its four fields go
							// into a fresh DeviceDiscriptor, and the other descriptor fields stay
							// at their defaults.
							DeviceDiscriptor deviceStatus = new DeviceDiscriptor();
							JSONObject s = obj.getJSONObject("dev_status");
							deviceStatus.setDeviceEnable(s.getInt("dev_enable")==1);
							deviceStatus.setDeviceNVSAddr(s.getString("dev_login_addr"));
							deviceStatus.setDeviceNVSId(s.getString("dev_nvs"));
							deviceStatus.setDeviceOnline(s.getInt("dev_online")==1);
							n_.setDeviceStatus(deviceStatus);
							list.add(n_);
						}
					}
				} else  {
					re = jsonObject.getInt("result");
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			re = -12;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			re = -10;
		} catch (IOException e) {
			e.printStackTrace();
			re = -14;
		} catch (JSONException e) {
			e.printStackTrace();
			re = -15;
		}
	    _ProcessResult(re);
	    return re;
	}

	/**
	 * Joins someone else's published share over HTTPS. The signature message is the share id, the
	 * token and the Base64 MD5 of the answer, joined in that order.
	 */
	public int RequestAddPublishedShare(int share_id, String token, String validate_answer) {
		String urlstring = getUserSysUrl4Https() + "/" + USER_ADD_LIVE_SHARE;
    	HttpPost request = new HttpPost(urlstring);
    	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
    	if (token != null) {
    		params.add(new BasicNameValuePair("token", token));
    	}
        params.add(new BasicNameValuePair("share_id", Integer.toString(share_id)));
        try {
        	// Java string concatenation turns a null token into the text "null", so share 5 with
        	// no token signs "5null" plus the answer digest, even though no token field is sent.
        	// The answer must be non-null, because _compute_string_md5 calls getBytes on it.
        	String msg = Integer.toString(share_id) + token + _compute_string_md5(validate_answer);
			params.add(new BasicNameValuePair("signature", _compute_signature(msg, compute_pass_secret(mUserPass).getBytes())));
			Log.d("UserSysClient", "msg:"+msg);
		} catch (InvalidKeyException e1) {
			e1.printStackTrace();
			return -13;
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
			return -11;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return -12;
		}
        int re;
        try {
        	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			request.setEntity(entity);
			HttpParams http_params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(http_params, HTTP_TIMEOUT * 1000);
			HttpConnectionParams.setSoTimeout(http_params, HTTP_TIMEOUT * 1000);
			request.setParams(http_params);
			mCurrentRequest = request;
			HttpResponse response = mHttpClient.execute(request);
			if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
				Log.e("UserSysClient", "http error:"+response.getStatusLine().getStatusCode());
				re = -10;	
				Log.e(_TAG_, EntityUtils.toString(response.getEntity()));
			} else {
				HttpEntity http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonObject = new JSONObject(JsonResult); 
				re = jsonObject.getInt("result");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			re = -12;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			re = -10;
		} catch (IOException e) {
			e.printStackTrace();
			re = -14;
		} catch (JSONException e) {
			e.printStackTrace();
			re = -15;
		}
        _ProcessResult(re);
        return re;
	}

	/**
	 * Leaves a joined share. The signature covers the share id followed by the login user id, so
	 * share 5 for user "u1" signs "5u1".
	 */
	public int RequestDelAddedShare(int share_id) {
		String urlstring = getUserSysUrl4Https() + "/" + USER_DEL_LIVE_SHARE;
    	HttpPost request = new HttpPost(urlstring);
    	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("share_id", Integer.toString(share_id)));
        try {
			params.add(new BasicNameValuePair("signature", _compute_signature(Integer.toString(share_id)+mUserID, compute_pass_secret(mUserPass).getBytes())));
		} catch (InvalidKeyException e1) {
			e1.printStackTrace();
			return -13;
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
			return -11;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return -12;
		}
        int re;
        try {
        	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			request.setEntity(entity);
			HttpParams http_params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(http_params, HTTP_TIMEOUT * 1000);
			HttpConnectionParams.setSoTimeout(http_params, HTTP_TIMEOUT * 1000);
			request.setParams(http_params);
			mCurrentRequest = request;
			HttpResponse response = mHttpClient.execute(request);
			if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
				re = -10;
			} else {
				HttpEntity http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonObject = new JSONObject(JsonResult); 
				re = jsonObject.getInt("result");
				
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			re = -12;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			re = -10;
		} catch (IOException e) {
			e.printStackTrace();
			re = -14;
		} catch (JSONException e) {
			e.printStackTrace();
			re = -15;
		}
        _ProcessResult(re);
        return re;
	}

	/**
	 * Uploads a new snapshot for a share as multipart. The signature covers the share id followed
	 * by the Base64 MD5 of the file, which ties the upload to that exact file content.
	 */
	public int RequestUploadShareSnapshot(int share_id, File f) {
		String urlstring = getUserSysUrl() + "/" + USER_UPLOAD_SNAPSHOT;
    	HttpPost request = new HttpPost(urlstring);
    	MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        int re;
        try {
    		entity.addPart("share_id", new StringBody(Integer.toString(share_id)));
    		String m = _compute_file_md5(f);
    		// If the file cannot be read or hashed, the method returns -17 before any request and
    		// without reaching _ProcessResult, so a local file error never switches hosts.
    		if (m == null) {
    			return -17;
    		}
    		entity.addPart("signature", new StringBody(_compute_signature(Integer.toString(share_id)+m, compute_pass_secret(mUserPass).getBytes())));
    		entity.addPart("snap_shot", new FileBody(f));
        	request.setEntity(entity);
			HttpParams http_params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(http_params, HTTP_TIMEOUT*1000);
			HttpConnectionParams.setSoTimeout(http_params, HTTP_TIMEOUT*1000);
			request.setParams(http_params);
			mCurrentRequest = request;
			HttpResponse response = mHttpClient.execute(request);
			if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
				Log.e("UserSysClient", ""+response.getStatusLine().getStatusCode());
				re = -10;
			} else {
				HttpEntity http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonObject = new JSONObject(JsonResult); 
				re = jsonObject.getInt("result");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			re = -12;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			re = -10;
		} catch (IOException e) {
			e.printStackTrace();
			re = -14;
		} catch (JSONException e) {
			e.printStackTrace();
			re = -15;
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			re = -13;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			re = -11;
		}
        _ProcessResult(re);
        return re;
	}

	/**
	 * Streams the file through MD5 in 2048-byte chunks and returns the digest as 24 Base64
	 * characters without a line break. It returns null if MD5 is unavailable or reading fails.
	 */
	private String _compute_file_md5(File f) {
		String re = null;
		FileInputStream fis = null;
    	byte []buffer = new byte[2048];
    	MessageDigest messageDigest = null;
    	 boolean err = false;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			fis = new FileInputStream(f);
	    	int length = -1;
			while ((length = fis.read(buffer)) != -1) {
				messageDigest.update(buffer, 0, length);
			}
			
		}catch (NoSuchAlgorithmException e) {
			Log.e(_TAG_, "NoSuchAlgorithmException");
			err = true;
		}catch (IOException e1) {
				e1.printStackTrace();
				err = true;
		} finally {
			// The stream is closed in finally, so it is released on both the success and the
			// failure paths. A failure to close is only logged and does not set err.
			if (fis != null) {
				try {
					fis.close();
				} catch(IOException e3) {
					Log.e(_TAG_, "can not close file.");
				}
			}
		}
		// digest is taken only when nothing failed, because after an error messageDigest may be
		// null or may hold a partial file.
		if (!err) {
			re = new String(Base64.encode(messageDigest.digest(), Base64.NO_WRAP));
		}
    	return re;
	}
	
	/**
	 * Downloads snapshot number index of a share as a Bitmap. As with the validation picture, it
	 * returns null on a non-200 status, on failure or on undecodable data, and only an IOException
	 * switches hosts.
	 */
	public Bitmap RequestDownloadShareSnapshot(int share_id, int index) {
		Bitmap re = null;
		
		String urlstring = getUserSysUrl() + "/" + USER_DOWNLOAD_SNAPSHOT;
    	HttpPost request = new HttpPost(urlstring);
	    List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
	    params.add(new BasicNameValuePair("share_id", Integer.toString(share_id, 10)));
	    params.add(new BasicNameValuePair("num", Integer.toString(index, 10)));
	    
	    try {
	    	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			request.setEntity(entity);
			HttpParams http_params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(http_params, HTTP_TIMEOUT * 1000);
			HttpConnectionParams.setSoTimeout(http_params, HTTP_TIMEOUT * 1000);
			request.setParams(http_params);
			mCurrentRequest = request;
			HttpResponse response = mHttpClient.execute(request);
			if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
				re = null;
			} else {
				HttpEntity http_entity = response.getEntity();
				InputStream is = http_entity.getContent();
				re = BitmapFactory.decodeStream(is);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			_ProcessResult(-14);
		}
	    return re;
	}

	
	/**
	 * Fills list with the shares the user has published, filtered by share type and by the overdue
	 * flag, which is sent in the field "type".
	 */
	@SuppressLint("SimpleDateFormat")
	public int Request_query_user_published_share(int share_type, int overdue, List<PublishShareDevice> list) {
		int re = 0;
		String urlstring = getUserSysUrl() + "/" + USER_QUERY_OWN_LIVE_SHARE;
    	HttpPost request = new HttpPost(urlstring);
	    List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
	    params.add(new BasicNameValuePair("share_type", Integer.toString(share_type)));
	    params.add(new BasicNameValuePair("type", Integer.toString(overdue)));
	    try {
	    	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			request.setEntity(entity);
			HttpParams http_params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(http_params, HTTP_TIMEOUT * 1000);
			HttpConnectionParams.setSoTimeout(http_params, HTTP_TIMEOUT * 1000);
			request.setParams(http_params);
			mCurrentRequest = request;
			HttpResponse response = mHttpClient.execute(request);
			if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
				re = -10;
			} else {
				HttpEntity http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonObject = new JSONObject(JsonResult);
				if (jsonObject.opt("result") == null) {
					JSONArray _l = jsonObject.getJSONArray("share_list");
					
					if(_l != null){
						list.clear();
						for(int n=0; n<_l.length();n++){
							JSONObject obj = _l.getJSONObject(n);
							PublishShareDevice n_ = new PublishShareDevice();
							n_.setCategory(obj.getInt("category"));
							n_.setDev_id(obj.getString("dev_id"));
							n_.setDev_name(obj.getString("dev_name"));
							
							Timestamp date = Timestamp.valueOf(obj.getString("from_ts").replace('T', ' '));
							// Unlike RequestUserAddedShareList, which keeps milliseconds, this
							// method stores share_from and share_to in seconds by dividing by
							// 1000.
							n_.setShare_from(date.getTime()/1000);
							
							n_.setShare_to(Timestamp.valueOf(obj.getString("to_ts").replace('T', ' ')).getTime()/1000);
							n_.setShare_id(obj.getInt("share_id"));
							n_.setShare_type(obj.getInt("share_type"));
							n_.setShare_title(obj.getString("share_title"));
							n_.setToken(obj.getString("token"));
							n_.setValidate_question(obj.getInt("validate_question"));
							n_.setShare_discription(obj.getString("descriptor"));
							list.add(n_);
						}
					}
				} else  {
					re = jsonObject.getInt("result");
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			re = -12;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			re = -10;
		} catch (IOException e) {
			e.printStackTrace();
			re = -14;
		} catch (JSONException e) {
			e.printStackTrace();
			re = -15;
		}
	    _ProcessResult(re);
	    return re;
	}
	
	
	/**
	 * Updates a published share over HTTPS. The duration is derived from the share's stored times,
	 * so it is in the same unit the caller filled them in, which is seconds when they come from
	 * Request_query_user_published_share.
	 */
	public int Request_update_user_published_share(PublishShareDevice share) {
		String urlstring = getUserSysUrl4Https() + "/" + USER_UPDATE_LIVE_SHARE;
    	HttpPost request = new HttpPost(urlstring);
    	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("share_id", Integer.toString(share.getShare_id())));
        params.add(new BasicNameValuePair("category", Integer.toString(share.getCategory())));
        // For share_from 1000 and share_to 4600 the duration sent is "3600".
        params.add(new BasicNameValuePair("duration", Long.toString(share.getShare_to()-share.getShare_from())));
        params.add(new BasicNameValuePair("descriptor", share.getShare_discription()));
        params.add(new BasicNameValuePair("share_title", share.getShare_title()));
        try {
        	// The signed message joins id, category, duration, description and title with no
        	// separators. Share 12, category 3, duration 3600, description "d" and title "t" give
        	// "1233600dt".
        	String str = Integer.toString(share.getShare_id())+Integer.toString(share.getCategory())+Long.toString(share.getShare_to()-share.getShare_from())+share.getShare_discription()+share.getShare_title();
			params.add(new BasicNameValuePair("signature", _compute_signature(str
					, compute_pass_secret(mUserPass).getBytes())));
			Log.i("UserSysClient", "update msg:"+str);
		} catch (InvalidKeyException e1) {
			e1.printStackTrace();
			return -13;
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
			return -11;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return -12;
		}
        int re;
        try {
        	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			request.setEntity(entity);
			HttpParams http_params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(http_params, HTTP_TIMEOUT * 1000);
			HttpConnectionParams.setSoTimeout(http_params, HTTP_TIMEOUT * 1000);
			request.setParams(http_params);
			mCurrentRequest = request;
			HttpResponse response = mHttpClient.execute(request);
			if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
				re = -10;
			} else {
				HttpEntity http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonObject = new JSONObject(JsonResult); 
				re = jsonObject.getInt("result");
				
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			re = -12;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			re = -10;
		} catch (IOException e) {
			e.printStackTrace();
			re = -14;
		} catch (JSONException e) {
			e.printStackTrace();
			re = -15;
		}
        _ProcessResult(re);
        return re;
	}
	
	/**
	 * Sets the user's mark for a share over HTTPS. On a non-200 status the body is read for the
	 * log, so a failure to read it yields -14 instead of -10.
	 */
	public int Request_mark_live_share(int share_id, int mark) {
		String urlstring = getUserSysUrl4Https() + "/" + USER_MARK_LIVE_SHARE;
    	HttpPost request = new HttpPost(urlstring);
    	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("share_id", Integer.toString(share_id)));
        params.add(new BasicNameValuePair("mark", Integer.toString(mark)));
        int re;
        try {
        	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			request.setEntity(entity);
			HttpParams http_params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(http_params, HTTP_TIMEOUT * 1000);
			HttpConnectionParams.setSoTimeout(http_params, HTTP_TIMEOUT * 1000);
			request.setParams(http_params);
			mCurrentRequest = request;
			HttpResponse response = mHttpClient.execute(request);
			if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
				Log.e("UserSysClient", ""+EntityUtils.toString(response.getEntity()));
				re = -10;
			} else {
				HttpEntity http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonObject = new JSONObject(JsonResult); 
				re = jsonObject.getInt("result");
				
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			re = -12;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			re = -10;
		} catch (IOException e) {
			e.printStackTrace();
			re = -14;
		} catch (JSONException e) {
			e.printStackTrace();
			re = -15;
		}
        _ProcessResult(re);
        return re;
	}

	
	/**
	 * Comments on a share. -1 is passed as the comment id, which the shared helper treats as "no
	 * comment id".
	 */
	public int Request_comment_live_share(int share_id, String content) {
		return _requset_pub_liveshare_or_comment(share_id, -1, content);
	}

	
	/**
	 * Replies to a comment. -1 is passed as the share id, so only comment_id is sent.
	 */
	public int Request_reply_share_comment(int comment_id, String content) {
		return _requset_pub_liveshare_or_comment(-1, comment_id, content);
	}
	
	/**
	 * Posts a comment or reply over HTTPS with a timestamped signature. A side whose id is -1 is
	 * left out of the fields, and "0" takes its place in the signed message.
	 */
	private int _requset_pub_liveshare_or_comment(int share_id, int comment_id, String content) {
		String urlstring = getUserSysUrl4Https() + "/" + USER_COMMENT_LIVE_SHARE;
    	HttpPost request = new HttpPost(urlstring);
    	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
    	String msg = "";
    	// The signed message always starts with two id parts. Share 7 without a comment id gives
    	// "70", and a reply to comment 9 gives "09".
    	if (share_id != -1) {
    		params.add(new BasicNameValuePair("share_id", Integer.toString(share_id)));
        	msg += Integer.toString(share_id);
    	} else {
    		msg += "0";
    	}
    	if (comment_id != -1) {
    		params.add(new BasicNameValuePair("comment_id", Integer.toString(comment_id)));
        	msg += Integer.toString(comment_id);
    	} else {
    		msg += "0";
    	}
    	msg += content;
    	// The current time in whole seconds is both sent as a field and appended to the message.
    	// Share 7, content "hi" and time T therefore sign "70hi" followed by T.
    	Date d = new Date();
    	String ts = Long.toString(d.getTime()/1000);
    	msg += ts;
    	params.add(new BasicNameValuePair("timestamp", ts));
        params.add(new BasicNameValuePair("comment", content));
        try {
			params.add(new BasicNameValuePair("signature", _compute_signature(msg, compute_pass_secret(mUserPass).getBytes())));
			Log.i("UserSysClient", "pub comment msg:"+msg);
		} catch (InvalidKeyException e1) {
			e1.printStackTrace();
			return -13;
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
			return -11;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return -12;
		}
        int re;
        try {
        	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			request.setEntity(entity);
			HttpParams http_params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(http_params, HTTP_TIMEOUT * 1000);
			HttpConnectionParams.setSoTimeout(http_params, HTTP_TIMEOUT * 1000);
			request.setParams(http_params);
			mCurrentRequest = request;
			HttpResponse response = mHttpClient.execute(request);
			if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
				re = -10;
			} else {
				HttpEntity http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonObject = new JSONObject(JsonResult); 
				re = jsonObject.getInt("result");
				
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			re = -12;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			re = -10;
		} catch (IOException e) {
			e.printStackTrace();
			re = -14;
		} catch (JSONException e) {
			e.printStackTrace();
			re = -15;
		}
        _ProcessResult(re);
        return re;
	}
	
	
	/**
	 * Gives a mark to one comment over HTTPS, identified only by comment_id.
	 */
	public int Request_mark_comment(int comment_id) {
		String urlstring = getUserSysUrl4Https() + "/" + USER_MARK_SHARE_COMMENT;
    	HttpPost request = new HttpPost(urlstring);
    	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("comment_id", Integer.toString(comment_id)));
        int re;
        try {
        	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			request.setEntity(entity);
			HttpParams http_params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(http_params, HTTP_TIMEOUT * 1000);
			HttpConnectionParams.setSoTimeout(http_params, HTTP_TIMEOUT * 1000);
			request.setParams(http_params);
			mCurrentRequest = request;
			HttpResponse response = mHttpClient.execute(request);
			if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
				Log.e("UserSysClient", ""+response.getStatusLine().getStatusCode());
				re = -10;
			} else {
				HttpEntity http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonObject = new JSONObject(JsonResult); 
				re = jsonObject.getInt("result");
				
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			re = -12;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			re = -10;
		} catch (IOException e) {
			e.printStackTrace();
			re = -14;
		} catch (JSONException e) {
			e.printStackTrace();
			re = -15;
		}
        _ProcessResult(re);
        return re;
	}

	/**
	 * Reads the user's mark and the total mark count for a share. The code is always set on the
	 * returned object, 0 when the reply has no "result".
	 */
	public ShareMark Request_query_share_mark(int share_id) {
		ShareMark result = new ShareMark();
		int re = 0;
		String urlstring = getUserSysUrl4Https() + "/" + USER_QUERY_SHARE_MARKS;
    	HttpPost request = new HttpPost(urlstring);
	    List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
	    params.add(new BasicNameValuePair("share_id", Integer.toString(share_id)));
	    try {
	    	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			request.setEntity(entity);
			HttpParams http_params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(http_params, HTTP_TIMEOUT * 1000);
			HttpConnectionParams.setSoTimeout(http_params, HTTP_TIMEOUT * 1000);
			request.setParams(http_params);
			mCurrentRequest = request;
			HttpResponse response = mHttpClient.execute(request);
			if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
				Log.e("UserSysClient", ""+response.getStatusLine().getStatusCode());
				re = -10;
			} else {
				HttpEntity http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonObject = new JSONObject(JsonResult);
				if (jsonObject.opt("result") == null) {
					result.setMark(jsonObject.getInt("mark"));
					result.setMark_count(jsonObject.getInt("mark_count"));
				} else  {
					re = jsonObject.getInt("result");
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			re = -12;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			re = -10;
		} catch (IOException e) {
			e.printStackTrace();
			re = -14;
		} catch (JSONException e) {
			e.printStackTrace();
			re = -15;
		}
	    result.setResult(re);
	    _ProcessResult(re);
	    return result;
	}

	

	/**
	 * Reads one page of a share's comments into a new ShareComments. Each r_time is in seconds and
	 * is turned into a Date by multiplying by 1000.
	 */
	public ShareComments Request_query_share_comment_list(int share_id, int page_num, int page_size) {
		ShareComments result = new ShareComments();
		int re = 0;
		String urlstring = getUserSysUrl4Https() + "/" + USER_QUERY_SHARE_COMMENT_LIST;
    	HttpPost request = new HttpPost(urlstring);
	    List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
	    params.add(new BasicNameValuePair("share_id", Integer.toString(share_id)));
	    params.add(new BasicNameValuePair("page_num", Integer.toString(page_num)));
	    params.add(new BasicNameValuePair("page_size", Integer.toString(page_size)));

	    try {
	    	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			request.setEntity(entity);
			HttpParams http_params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(http_params, HTTP_TIMEOUT * 1000);
			HttpConnectionParams.setSoTimeout(http_params, HTTP_TIMEOUT * 1000);
			request.setParams(http_params);
			mCurrentRequest = request;
			HttpResponse response = mHttpClient.execute(request);
			if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
				Log.e("UserSysClient", ""+response.getStatusLine().getStatusCode());
				re = -10;
			} else {
				HttpEntity http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonObject = new JSONObject(JsonResult);
				if (jsonObject.opt("result") == null) {
					result.setShare_id(jsonObject.getInt("share_id"));
					JSONArray array = jsonObject.getJSONArray("share_comment_list");
					for (int i =0; i < array.length(); i++) {
						Comment c = new Comment();
						c.setAgreement(array.getJSONObject(i).getInt("support"));
						c.setComment_id(array.getJSONObject(i).getInt("comment_id"));
						c.setContent(array.getJSONObject(i).getString("content"));
						c.setUser_id(array.getJSONObject(i).getString("user_id"));
						c.setUser_name(array.getJSONObject(i).getString("user_name"));
						Date d = new Date();
						d.setTime(array.getJSONObject(i).getLong("r_time")*1000);
						c.setPublish_time(d);
						result.AddComment(c);
					}
				} else  {
					re = jsonObject.getInt("result");
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			re = -12;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			re = -10;
		} catch (IOException e) {
			e.printStackTrace();
			re = -14;
		} catch (JSONException e) {
			e.printStackTrace();
			re = -15;
		}
	    result.setResult(re);
	    _ProcessResult(re);
	    return result;
	}
	/**
	 * Same parsing as the comment list, but the comment id is sent and read back under the key
	 * "comment", and the items come from "reply_comment_list".
	 */
	public CommentReplys Request_query_comment_reply_list(int comment_id, int page_num, int page_size) {
		CommentReplys result = new CommentReplys();
		int re = 0;
		String urlstring = getUserSysUrl4Https() + "/" + USER_QUERY_COMMENT_REPLY_LIST;
    	HttpPost request = new HttpPost(urlstring);
	    List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
	    params.add(new BasicNameValuePair("comment", Integer.toString(comment_id)));
	    params.add(new BasicNameValuePair("page_num", Integer.toString(page_num)));
	    params.add(new BasicNameValuePair("page_size", Integer.toString(page_size)));

	    try {
	    	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			request.setEntity(entity);
			HttpParams http_params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(http_params, HTTP_TIMEOUT * 1000);
			HttpConnectionParams.setSoTimeout(http_params, HTTP_TIMEOUT * 1000);
			request.setParams(http_params);
			mCurrentRequest = request;
			HttpResponse response = mHttpClient.execute(request);
			if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
				Log.e("UserSysClient", ""+response.getStatusLine().getStatusCode());
				re = -10;
			} else {
				HttpEntity http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonObject = new JSONObject(JsonResult);
				if (jsonObject.opt("result") == null) {
					result.setComment_id(jsonObject.getInt("comment"));
					JSONArray array = jsonObject.getJSONArray("reply_comment_list");
					for (int i =0; i < array.length(); i++) {
						Comment c = new Comment();
						c.setAgreement(array.getJSONObject(i).getInt("support"));
						c.setComment_id(array.getJSONObject(i).getInt("comment_id"));
						c.setContent(array.getJSONObject(i).getString("content"));
						c.setUser_id(array.getJSONObject(i).getString("user_id"));
						c.setUser_name(array.getJSONObject(i).getString("user_name"));
						Date d = new Date();
						d.setTime(array.getJSONObject(i).getLong("r_time")*1000);
						c.setPublish_time(d);
						result.AddComment(c);
					}
				} else  {
					re = jsonObject.getInt("result");
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			re = -12;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			re = -10;
		} catch (IOException e) {
			e.printStackTrace();
			re = -14;
		} catch (JSONException e) {
			e.printStackTrace();
			re = -15;
		}
	    result.setResult(re);
	    _ProcessResult(re);
	    return result;
	}

	/**
	 * Asks the server to resolve an IP address into country, province, city and ISP.
	 */
	public IPLocation Request_query_IPlocation(String ip) {
		IPLocation result = new IPLocation();
		int re = 0;
		String urlstring = getUserSysUrl4Https() + "/" + USER_QUERY_IP_LOCATION;
    	HttpPost request = new HttpPost(urlstring);
	    List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
	    params.add(new BasicNameValuePair("ip_address", ip));
	    try {
	    	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			request.setEntity(entity);
			HttpParams http_params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(http_params, HTTP_TIMEOUT * 1000);
			HttpConnectionParams.setSoTimeout(http_params, HTTP_TIMEOUT * 1000);
			request.setParams(http_params);
			mCurrentRequest = request;
			HttpResponse response = mHttpClient.execute(request);
			if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
				Log.e("UserSysClient", ""+response.getStatusLine().getStatusCode());
				re = -10;
			} else {
				HttpEntity http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonObject = new JSONObject(JsonResult);
				if (jsonObject.opt("result") == null) {
					result.setCity(jsonObject.getString("city"));
					result.setCountry(jsonObject.getString("country"));
					result.setIsp(jsonObject.getString("isp"));
					result.setProvince(jsonObject.getString("province"));
				} else  {
					re = jsonObject.getInt("result");
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			re = -12;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			re = -10;
		} catch (IOException e) {
			e.printStackTrace();
			re = -14;
		} catch (JSONException e) {
			e.printStackTrace();
			re = -15;
		}
	    result.setResult(re);
	    _ProcessResult(re);
	    return result;
	}

	/**
	 * Reads a device's online status from the nested "status" object. last_login_ts is stored
	 * unscaled, and nvs_id and online are stored as integers.
	 */
	public DeviceOnlineStatus RequestGetDeviceOnlineStatus(String dev_id) {
		DeviceOnlineStatus result = new DeviceOnlineStatus();
		int re = 0;
		String urlstring = getUserSysUrl4Https() + "/" + USER_QUERY_DEV_STATUS;
    	HttpPost request = new HttpPost(urlstring);
	    List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
	    params.add(new BasicNameValuePair("dev_id", dev_id));
	    try {
	    	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			request.setEntity(entity);
			HttpParams http_params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(http_params, HTTP_TIMEOUT * 1000);
			HttpConnectionParams.setSoTimeout(http_params, HTTP_TIMEOUT * 1000);
			request.setParams(http_params);
			mCurrentRequest = request;
			HttpResponse response = mHttpClient.execute(request);
			if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
				Log.e("UserSysClient", ""+response.getStatusLine().getStatusCode());
				re = -10;
			} else {
				HttpEntity http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonObject = new JSONObject(JsonResult);
				if (jsonObject.opt("result") == null) {
					jsonObject = jsonObject.getJSONObject("status");
					result.setExternal_ip(jsonObject.getString("external_ip"));
					result.setLast_login_ts(jsonObject.getLong("last_login_ts"));
					result.setNvs_id(jsonObject.getInt("nvs_id"));
					result.setOnline(jsonObject.getInt("online"));
				} else  {
					re = jsonObject.getInt("result");
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			re = -12;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			re = -10;
		} catch (IOException e) {
			e.printStackTrace();
			re = -14;
		} catch (JSONException e) {
			e.printStackTrace();
			re = -15;
		}
	    result.setResult(re);
	    _ProcessResult(re);
	    return result;
	}
	
	/**
	 * Returns the id stored by the last login call, which is null before any login.
	 */
	public String getmUserID(){
		return mUserID;
	}
	/**
	 * Obtains a ticket for another service. The signature covers the service name, the timestamp
	 * in seconds and the login user id, in that order.
	 */
	public SSOTicket RequestSSOTicket(String service_name) {
		SSOTicket result = new SSOTicket();
		String urlstring = getUserSysUrl4Https() + "/" + USER_GET_SSO_TICKET;
    	HttpPost request = new HttpPost(urlstring);
	    List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
	    params.add(new BasicNameValuePair("service_name", service_name));
	    Date d = new Date();
	    // Both the field and the signature take the timestamp from the same Date, so they always
	    // agree.
	    params.add(new BasicNameValuePair("timestamp", Long.toString(d.getTime()/1000)));
	    try {
			params.add(new BasicNameValuePair("signature", _compute_signature(service_name+Long.toString(d.getTime()/1000)+mUserID, compute_pass_secret(mUserPass).getBytes())));
		} catch (InvalidKeyException e1) {
			e1.printStackTrace();
			result.setResult(-13);
			return result;
		} catch (NoSuchAlgorithmException e1) {
			// A missing algorithm is reported as -13 here, where the other signed methods use -11.
			e1.printStackTrace();
			result.setResult(-13);
			return result;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			result.setResult(-12);
			return result;
		}
	    int re;
	    try {
	    	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			request.setEntity(entity);
			HttpParams http_params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(http_params, HTTP_TIMEOUT * 1000);
			HttpConnectionParams.setSoTimeout(http_params, HTTP_TIMEOUT * 1000);
			request.setParams(http_params);
			mCurrentRequest = request;
			HttpResponse response = mHttpClient.execute(request);
			if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
				Log.e("UserSysClient", ""+response.getStatusLine().getStatusCode());
				re = -10;
			} else {
				HttpEntity http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonObject = new JSONObject(JsonResult);
				// ticket is read before result, so a reply without a ticket gives -15 even when it
				// carries a valid error code.
				result.setTicket(jsonObject.getString("ticket"));
				re = jsonObject.getInt("result");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			re = -12;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			re = -10;
		} catch (IOException e) {
			e.printStackTrace();
			re = -14;
		} catch (JSONException e) {
			e.printStackTrace();
			re = -15;
		}
	    result.setResult(re);
	    _ProcessResult(re);
	    return result;
	}

	/**
	 * Stops alarm pushes of one type from a device to the phone identified by phone_id, sent as
	 * target_id.
	 */
	public int Request_cancel_pushalarm_for_phone(String phone_id, String dev_id, int type) {
		String urlstring = getUserSysUrl4Https() + "/" + USER_CANCEL_PHONE_PUSHALARM;
    	HttpPost request = new HttpPost(urlstring);
    	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("dev_id", dev_id));
        params.add(new BasicNameValuePair("target_id", phone_id));
        params.add(new BasicNameValuePair("notify_type", String.valueOf(type)));
        int re;
        try {
        	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			request.setEntity(entity);
			HttpParams http_params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(http_params, HTTP_TIMEOUT * 1000);
			HttpConnectionParams.setSoTimeout(http_params, HTTP_TIMEOUT * 1000);
			request.setParams(http_params);
			mCurrentRequest = request;
			HttpResponse response = mHttpClient.execute(request);
			if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
				Log.e("UserSysClient", ""+response.getStatusLine().getStatusCode());
				re = -10;
			} else {
				HttpEntity http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonObject = new JSONObject(JsonResult); 
				re = jsonObject.getInt("result");
				
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			re = -12;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			re = -10;
		} catch (IOException e) {
			e.printStackTrace();
			re = -14;
		} catch (JSONException e) {
			e.printStackTrace();
			re = -15;
		}
        _ProcessResult(re);	
        return re;
	}

	/**
	 * Creates a device group with a name and description and returns only the server's code.
	 */
	public int Request_create_device_group(String group_name, String group_desc) {
		String urlstring = getUserSysUrl() + "/" + USER_CREATE_DEV_GROUP;
    	HttpPost request = new HttpPost(urlstring);
    	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("group_name", group_name));
        params.add(new BasicNameValuePair("group_desc", group_desc));
        int re;
        try {
        	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			request.setEntity(entity);
			HttpParams http_params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(http_params, HTTP_TIMEOUT * 1000);
			HttpConnectionParams.setSoTimeout(http_params, HTTP_TIMEOUT * 1000);
			request.setParams(http_params);
			mCurrentRequest = request;
			HttpResponse response = mHttpClient.execute(request);
			if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
				Log.e("UserSysClient", ""+response.getStatusLine().getStatusCode());
				re = -10;
			} else {
				HttpEntity http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonObject = new JSONObject(JsonResult); 
				re = jsonObject.getInt("result");
				
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			re = -12;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			re = -10;
		} catch (IOException e) {
			e.printStackTrace();
			re = -14;
		} catch (JSONException e) {
			e.printStackTrace();
			re = -15;
		}
        _ProcessResult(re);	
        return re;
	}
	
	/**
	 * Appends the user's device groups to l. The list is not cleared first, so calling this twice
	 * with the same list repeats every group.
	 */
	public int Request_device_group_list(List<DevGroup> l) {
		int re = 0;
		String urlstring = getUserSysUrl() + "/" + USER_GET_DEV_GROUP_LIST;
		HttpPost request = new HttpPost(urlstring);
	    try {
			HttpParams http_params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(http_params, HTTP_TIMEOUT * 1000);
			HttpConnectionParams.setSoTimeout(http_params, HTTP_TIMEOUT * 1000);
			request.setParams(http_params);
			mCurrentRequest = request;
			HttpResponse response = mHttpClient.execute(request);
			if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
				Log.e("UserSysClient", ""+response.getStatusLine().getStatusCode());
				re = -10;
			} else {
				HttpEntity http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonObject = new JSONObject(JsonResult);
				if (jsonObject.opt("result") == null) {
					JSONArray array = jsonObject.getJSONArray("group_list");
					for (int i=0; i<array.length(); i++) {
						DevGroup g = new DevGroup();
						g.setGroupCreateTime(array.getJSONObject(i).getLong("group_create_ts"));
						g.setGroupDesc(array.getJSONObject(i).getString("group_desc"));
						g.setGroupName(array.getJSONObject(i).getString("group_name"));
						g.setGroupID(array.getJSONObject(i).getInt("group_id"));
						g.setFlag(array.getJSONObject(i).getInt("flag"));
						l.add(g);
					}
				} else  {
					re = jsonObject.getInt("result");
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			re = -12;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			re = -10;
		} catch (IOException e) {
			e.printStackTrace();
			re = -14;
		} catch (JSONException e) {
			e.printStackTrace();
			re = -15;
		}
	    _ProcessResult(re);
	    return re;
	}
	
	/**
	 * Deletes a group by its id, sent as decimal text.
	 */
	public int Request_del_device_group(long group_id) {
		String urlstring = getUserSysUrl() + "/" + USER_DEL_DEV_GROUP;
    	HttpPost request = new HttpPost(urlstring);
    	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("group_id", String.valueOf(group_id)));
        int re;
        try {
        	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			request.setEntity(entity);
			HttpParams http_params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(http_params, HTTP_TIMEOUT * 1000);
			HttpConnectionParams.setSoTimeout(http_params, HTTP_TIMEOUT * 1000);
			request.setParams(http_params);
			mCurrentRequest = request;
			HttpResponse response = mHttpClient.execute(request);
			if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
				Log.e("UserSysClient", ""+response.getStatusLine().getStatusCode());
				re = -10;
			} else {
				HttpEntity http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonObject = new JSONObject(JsonResult); 
				re = jsonObject.getInt("result");
				
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			re = -12;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			re = -10;
		} catch (IOException e) {
			e.printStackTrace();
			re = -14;
		} catch (JSONException e) {
			e.printStackTrace();
			re = -15;
		}
        _ProcessResult(re);	
        return re;
	}

	/**
	 * Moves dev_id into group_id. The group id is sent first, then the device id.
	 */
	public int Request_modify_device_group(String dev_id, long group_id) {
		String urlstring = getUserSysUrl() + "/" + USER_MODIFY_DEV_GROUPID;
    	HttpPost request = new HttpPost(urlstring);
    	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("group_id", String.valueOf(group_id)));
        params.add(new BasicNameValuePair("dev_id", dev_id));
        int re;
        try {
        	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			request.setEntity(entity);
			HttpParams http_params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(http_params, HTTP_TIMEOUT * 1000);
			HttpConnectionParams.setSoTimeout(http_params, HTTP_TIMEOUT * 1000);
			request.setParams(http_params);
			mCurrentRequest = request;
			HttpResponse response = mHttpClient.execute(request);
			if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
				Log.e("UserSysClient", ""+response.getStatusLine().getStatusCode());
				re = -10;
			} else {
				HttpEntity http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonObject = new JSONObject(JsonResult); 
				re = jsonObject.getInt("result");
				
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			re = -12;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			re = -10;
		} catch (IOException e) {
			e.printStackTrace();
			re = -14;
		} catch (JSONException e) {
			e.printStackTrace();
			re = -15;
		}
        _ProcessResult(re);	
        return re;
	}

	/**
	 * Renames a group and replaces its description, taking both from group_info and the target id
	 * from group_id.
	 */
	public int Request_update_device_group_info(long group_id, DevGroup group_info) {
		String urlstring = getUserSysUrl() + "/" + USER_UPDATE_DEV_GROUP_INFO;
    	HttpPost request = new HttpPost(urlstring);
    	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("group_id", String.valueOf(group_id)));
        params.add(new BasicNameValuePair("group_name", group_info.getGroupName()));
        params.add(new BasicNameValuePair("group_desc", group_info.getGroupDesc()));
        int re;
        try {
        	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			request.setEntity(entity);
			HttpParams http_params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(http_params, HTTP_TIMEOUT * 1000);
			HttpConnectionParams.setSoTimeout(http_params, HTTP_TIMEOUT * 1000);
			request.setParams(http_params);
			mCurrentRequest = request;
			HttpResponse response = mHttpClient.execute(request);
			if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
				Log.e("UserSysClient", ""+response.getStatusLine().getStatusCode());
				re = -10;
			} else {
				HttpEntity http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonObject = new JSONObject(JsonResult); 
				re = jsonObject.getInt("result");
				
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			re = -12;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			re = -10;
		} catch (IOException e) {
			e.printStackTrace();
			re = -14;
		} catch (JSONException e) {
			e.printStackTrace();
			re = -15;
		}
        _ProcessResult(re);	
        return re;
	}
	
	
	// ticket layout: device id, timestamp (both little endian), serial padded to 32 bytes, "NVS2.0" padded to 8 bytes
	public byte[] RequestDevAccessTicket(String dev_id, String dev_sn) throws Exception {
		// The key is compute_pass_secret's output used as is, trailing newline included, while
		// RequestGetDevList strips that newline before its decryption.
		String key = compute_pass_secret(mUserPass);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		// dev_id is parsed as a long and cast to int, which keeps only its low 32 bits, so
		// "4294967297" becomes 1. Non-numeric text throws NumberFormatException to the caller.
		int id = (int)Long.parseLong(dev_id);
		// DataOutputStream writes big-endian, so reversing the bytes first puts the value on the
		// wire in little-endian order.
		d.writeInt(Integer.reverseBytes(id));
		long ts = (new Date()).getTime()/1000;
		// Seconds since the epoch, truncated to 32 bits and byte-reversed like the id.
		d.writeInt(Integer.reverseBytes((int)ts));
		// writeBytes keeps only the low byte of each character, so the serial is meant to be
		// ASCII.
		d.writeBytes(dev_sn);
		int i=dev_sn.length();
		// Zero bytes fill the serial up to 32. A 12-character serial gets 20 zeros, and one with
		// 32 or more characters is written whole with no padding.
		for (; i < 0x20; i++) {
			d.writeByte(0);
		}
		String temp = "NVS2.0";
		d.writeBytes(temp);
		// The 6-character marker is padded with 2 zero bytes to 8, so a ticket with a serial of at
		// most 32 characters is 4 + 4 + 32 + 8 = 48 bytes before encryption.
		for (i=temp.length(); i < 0x8; i++) {
			d.writeByte(0);
		}
		return AESPlus.encrypt(key, b.toByteArray());
	}
	
	/**
	 * Registers phone_key as the current terminal for os_type "android" and returns the server's
	 * code. It logs the key and both the success and the error bodies.
	 */
	public int Request_update_bind_terminal(String phone_key) {
		Log.e("UserSysTrace", "Request_update_bind_terminal"+ phone_key);
		String urlstring = getUserSysUrl() + "/" + USER_BIND_NEW_TERMINAL;
    	HttpPost request = new HttpPost(urlstring);
    	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("phone_key", phone_key));
        params.add(new BasicNameValuePair("os_type", "android"));
        int re;
        try {
        	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			request.setEntity(entity);
			HttpParams http_params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(http_params, HTTP_TIMEOUT * 1000);
			HttpConnectionParams.setSoTimeout(http_params, HTTP_TIMEOUT * 1000);
			request.setParams(http_params);
			mCurrentRequest = request;
			HttpResponse response = mHttpClient.execute(request);
			if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
				// The error body is read before logging. If that read fails, the IOException
				// clause returns -14 and switches hosts instead of returning -10.
				HttpEntity http_entity_new = response.getEntity();
				String JsonResultNew = EntityUtils.toString(http_entity_new);
				Log.e("UserSysTrace", "Request_update_bind_terminal JsonResultNew " + JsonResultNew);
				Log.e("UserSysClient", ""+response.getStatusLine().getStatusCode());
				re = -10;
			} else {
				HttpEntity http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				Log.e("UserSysTrace", "Request_update_bind_terminal JsonResult" + phone_key+" "+ JsonResult);
				JSONObject jsonObject = new JSONObject(JsonResult); 
				re = jsonObject.getInt("result");
				
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			re = -12;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			re = -10;
		} catch (IOException e) {
			e.printStackTrace();
			re = -14;
		} catch (JSONException e) {
			e.printStackTrace();
			re = -15;
		}
        _ProcessResult(re);	
        return re;
	}
	
	/**
	 * Appends system messages to l, requested by offset, count and flag. As with the group list, l
	 * is never cleared, and each message time is scaled from seconds to milliseconds.
	 */
	public int Request_query_system_notification(int offset, int count, int flag, List<SystemMessage> l) {
		int re = 0;
		String urlstring = getUserSysUrl() + "/" + USER_QUERY_SYSTEM_NOTIFICATION;
		Log.e("UserSysTrace", "NList Request_query_system_notification "+urlstring+" "+offset+" "+count+" "+flag);
		HttpPost request = new HttpPost(urlstring);
    	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("offset", String.valueOf(offset)));
        params.add(new BasicNameValuePair("count", String.valueOf(count)));
        params.add(new BasicNameValuePair("flag", String.valueOf(flag)));
        try {
        	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
			request.setEntity(entity);
			HttpParams http_params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(http_params, HTTP_TIMEOUT * 1000);
			HttpConnectionParams.setSoTimeout(http_params, HTTP_TIMEOUT * 1000);
			request.setParams(http_params);
			mCurrentRequest = request;
			HttpResponse response = mHttpClient.execute(request);
			if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
				Log.e("UserSysClient", ""+response.getStatusLine().getStatusCode());
				re = -10;
			} else {
				HttpEntity http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				Log.e("UserSysTrace", "NList Request_query_system_notification JsonResult"+JsonResult);
				JSONObject jsonObject = new JSONObject(JsonResult); 
				if (jsonObject.opt("result") == null) {
					JSONArray array = jsonObject.getJSONArray("msg_list");
					for (int i=0; i<array.length(); i++) {
						SystemMessage g = new SystemMessage();
						g.setUser_id(array.getJSONObject(i).getString("userid"));
						Date d = new Date();
						d.setTime(array.getJSONObject(i).getLong("time")*1000);
						g.setMsg_time(d);
						g.setTerminal_key(array.getJSONObject(i).getString("terminal"));
						g.setMsg_content(array.getJSONObject(i).getString("msg"));
						l.add(g);
					}
				} else  {
					re = jsonObject.getInt("result");
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			re = -12;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			re = -10;
		} catch (IOException e) {
			e.printStackTrace();
			re = -14;
		} catch (JSONException e) {
			e.printStackTrace();
			re = -15;
		}
        _ProcessResult(re);	
        return re;
	}
	
	
	/**
	 * MD5 of the answer's bytes in the platform default charset, as 24 Base64 characters with
	 * NO_WRAP. It returns null if MD5 is unavailable, and a null answer throws
	 * NullPointerException.
	 */
	private String _compute_string_md5(String validate_answer) {
		String re = null;
		MessageDigest messageDigest;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(validate_answer.getBytes());
			re = new String(Base64.encode(messageDigest.digest(), Base64.NO_WRAP));
		} catch (NoSuchAlgorithmException e) {
		}
		
    	return re;
	}

	
	
	// on a network failure switch to the other server address
	private void _ProcessResult(int re) {
		// -14 is the code every request method uses for an IOException. Starting at 0, one I/O
		// failure moves later calls to host 1, and a second moves them back to 0.
		if(re == -14) {
			mUserUrlIndex = mUserUrlIndex == 0 ? 1 : 0;
		}
	}

	/**
	 * Builds the plain-HTTP base from the selected host: http scheme, port 6080 and path User-Sys.
	 * Endpoint names are then appended after a slash.
	 */
	public String getUserSysUrl() {
		return "http://" + mUserSysUrl[mUserUrlIndex] + ":6080/" + "User-Sys";
	}
	/**
	 * Same host as getUserSysUrl, but with the https scheme and port 6443.
	 */
	public String getUserSysUrl4Https() {
		return "https://" + mUserSysUrl[mUserUrlIndex] + ":6443/" + "User-Sys";
	}
	/**
	 * Replaces the host array without resetting mUserUrlIndex. The array needs at least two
	 * entries, because the index toggles between 0 and 1.
	 */
	public void setUserSysUrl(String[] userSysUrl) {
		mUserSysUrl = userSysUrl;
	}
	
	/**
	 * Not synchronized, so another thread can call it while a synchronized request method holds
	 * the lock and is blocked in execute. It aborts the most recently recorded request.
	 */
	public void AbortCurrentRequest() {
		if (mCurrentRequest != null) {
			mCurrentRequest.abort();
		}
	}
	
	/**
	 * Returns the raw MAC of value under key for the named algorithm. value is converted with the
	 * platform default charset, and the key spec takes its algorithm name from the same type
	 * argument.
	 */
	private byte[] hash_hmac(String type, String value, byte[] key) throws NoSuchAlgorithmException, InvalidKeyException {
		Mac mac = Mac.getInstance(type);
		SecretKeySpec secret = new SecretKeySpec(key, type);
		mac.init(secret);
		byte[] digest = mac.doFinal(value.getBytes());
		return digest;
	}
}
