/*
 * Client for a camera control proxy reached over HTTPS. Each Request method builds a URL from one
 * of two configured hosts and sends either a GET or a form-encoded POST through one shared
 * CloseableHttpClient. It then parses the JSON reply and returns the server's result field or a
 * negative local error code. A login stores a session secret; later write calls use it as the
 * HMAC-SHA1 key for a signature over their parameters and a millisecond timestamp, so those calls
 * depend on an earlier successful login. After every network round trip, _ProcessResult switches
 * to the other host when the call ended with -14, and close releases the connection on every path.
 */
package com.ralnoria.cam_ctrl;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import com.ralnoria.usersysclient.HttpClientHelper;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import my.fun.cam.account_wiseye.ValtaBexApplication;
import my.fun.cam.account_wiseye.dbHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local error codes shared by the methods: -10 means a non-200 status or a
 * ClientProtocolException, -11 a missing digest or MAC algorithm, -12 an unsupported encoding, -13
 * a rejected HMAC key, -14 any other I/O failure, -15 a reply without the expected JSON keys or
 * types, and -17 an ID list that could not be built. Any other value is the server's own result
 * field, where 0 means success. Only RequestLogin is synchronized; the other methods read
 * mSecretKey and mUserUrlIndex and, for -14, write mUserUrlIndex without a lock.
 */
public class CameraCtrlClient {

	private final int HTTP_TIMEOUT = 30;
	private final int _HTTP_CONNECT_TIMEOUT = 10;
	/**
	 * Tag used by part of the Log calls in this class; several other calls pass a different
	 * literal tag instead.
	 */
	private final String _TAG_ = "CameraCtrlClient";

	/**
	 * Shared by every request. The constructor builds it from the key stream and password through
	 * HttpClientHelper, and setHttpClient can replace it. Every method returns its connection
	 * through close() so later requests can lease one.
	 */
	private CloseableHttpClient mHttpClient = null;
	/**
	 * Holds exactly two host names. getUserSysUrl4Https picks the one at mUserUrlIndex and wraps
	 * it in the https scheme, port 6443 and the CameraControlProxy path.
	 */
	private String[] mUserSysUrl = new String[2];
	/**
	 * Session key from a successful login reply. Its bytes are the HMAC key for every signed
	 * request except RequestEnableDeviceChannelModule called with a user id. It stays null until
	 * RequestLogin or RequestLoginSSO receives result 0.
	 */
	private String mSecretKey;
	/**
	 * Assigned only when a login reply carries result 0. RequestLogin takes it from the caller;
	 * RequestLoginSSO takes it from the reply.
	 */
	private String mUserID = null;
	private String mUserPass = null;
	/**
	 * Always 0 or 1, selecting an entry of mUserSysUrl. _ProcessResult flips it after an I/O
	 * failure, so the next call of any method goes to the other host.
	 */
	private int mUserUrlIndex = 0;

	/**
	 * Path segments appended after the base URL. Device calls add them after
	 * /camera_control/<cam_id>, scene calls after /camera_control/user_context.
	 */
	private static final String USER_LOGIN = "login";
	private static final String USER_LOGINOUT = "logout";
	private static final String USER_LOGINSSO = "loginSSO";
	/**
	 * Reading and writing media params use the same segment, and so do the two alarm switch
	 * constants. The HTTP method tells the operations apart: GET reads and POST writes.
	 */
	private static final String USER_GET_MEDIA_PARAMS = "media_params";
	private static final String USER_SET_MEDIA_PARAMS = "media_params";
	private static final String USER_SET_DEVICE_RESTART = "restart";
	private static final String USER_GET_FIRMWARE_VERSION = "firmware_version";
	private static final String USER_SET_DEVICE_UPGRADE = "update";
	private static final String USER_GET_DEVICE_ALARM_SWITCH = "alarm_switch";
	private static final String USER_SET_DEVICE_ALARM_SWITCH = "alarm_switch";
	private static final String USER_REQUEST_WLAN_SCAN = "scan_wlan";
	private static final String USER_REQUEST_RF_SCAN = "rf_module_scan";
	private static final String USER_REQUEST_RF_LIST = "rf_module_list";
	private static final String USER_REQUEST_RF_ADD = "rf_module_add";
	private static final String USER_REQUEST_RF_DEL = "rf_module_del";
	private static final String USER_REQUEST_RF_CTRL = "rf_module_ctrl";
	private static final String USER_REQUEST_GET_ALARM_CONFIG = "get_alarm_module_config";
	private static final String USER_REQUEST_SET_ALARM_CONFIG = "set_alarm_module_config";
	private static final String USER_REQUEST_ADD_ALARM_CHANNEL = "add_alarm_channel";
	private static final String USER_REQUEST_MODIFY_ALARM_CHANNEL = "modify_alarm_channel";
	private static final String USER_REQUEST_DEL_ALARM_CHANNEL = "del_alarm_channel";
	private static final String USER_REQUEST_GET_ALARM_CHANNEL = "get_alarm_channel";
	private static final String USER_REQUEST_GET_RFMODULE_INFO = "get_rf_module_list";
	private static final String USER_REQUEST_UPDATE_RFMODULE_INFO = "update_rf_module_info";
	private static final String USER_REQUEST_ADD_ALARM_SCENE = "add_alarm_scene";
	private static final String USER_REQUEST_UPDATE_ALARM_SCENE = "update_alarm_scene";
	private static final String USER_REQUEST_DEL_ALARM_SCENE = "del_alarm_scene";
	private static final String USER_REQUEST_GET_ALARM_SCENE = "get_alarm_scene";
	private static final String USER_REQUEST_GET_RFMODULE_PHOTO = "get_rf_module_photo";
	private static final String USER_REQUEST_GET_DEVICE_ABILITY = "dev_ability";
	private static final String USER_REQUEST_ENABLE_DEVICE_MODULE_BY_CHANNEL = "enable_channel_all_module";

	public String getmUserID() {
		return mUserID;
	}

	/**
	 * url and url2 are host names only; the scheme, port and path are added per request. The key
	 * stream and pass go straight to HttpClientHelper.CreateHttpClient. A null client makes the
	 * constructor throw, so a newly built object always holds a client.
	 */
	public CameraCtrlClient(String url, String url2, InputStream key,
			String pass) throws Exception {
		mUserSysUrl[0] = url;
		mUserSysUrl[1] = url2;

		mHttpClient = HttpClientHelper.CreateHttpClient(key, pass);

		if (mHttpClient == null)
			throw new Exception("http object create failed.\n");

		mUserID = null;
	}

	/**
	 * True once RequestLogin or RequestLoginSSO has received result 0. No method of this class
	 * sets mUserID back to null after construction, RequestLogout included.
	 */
	public boolean IsAuthencated() {
		return mUserID != null;
	}

	public CloseableHttpClient getHttpClient() {
		return mHttpClient;
	}

	public void setHttpClient(CloseableHttpClient mHttpClient) {
		this.mHttpClient = mHttpClient;
	}

	/**
	 * Posts user_id and a password digest to /login, never the raw password. The digest from
	 * compute_pass_secret is the Base64 text of SHA-1 over the UTF-8 password. On HTTP 200 with
	 * result 0, secret_key and the caller's user id are stored, which enables signed calls. The
	 * method is synchronized, so two logins on the same object cannot interleave their writes of
	 * mSecretKey and mUserID.
	 */
	public synchronized int RequestLogin(String user_id, String pass) {
		String urlstring = getUserSysUrl4Https() + "/" + USER_LOGIN;
		Log.e("myu","urlstring "+urlstring);
		HttpPost request = new HttpPost(urlstring);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id", user_id));
		String _new;
		try {
			// A digest failure returns -11 or -12 before anything is sent. Because of that,
			// _ProcessResult does not run and the host index stays as it was.
			_new = compute_pass_secret(pass);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
			return -11;
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return -12;
		}
		params.add(new BasicNameValuePair("password", _new));

		int re;
		CloseableHttpResponse response = null;
		HttpEntity http_entity = null;
		// Stored before the request goes out. It therefore holds the last password attempted,
		// whether or not the login succeeds.
		mUserPass = pass;
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
					"UTF-8");
			request.setEntity(entity);

			// Values are in milliseconds: 30 s to wait for data on the socket, 5 s to connect, and
			// 30 s to lease a connection from the client's pool. Several later methods raise the
			// connect time to 10 s.
			RequestConfig requestConfig = RequestConfig.custom()
					.setSocketTimeout(30000).setConnectTimeout(5000)
					.setConnectionRequestTimeout(30000).build();
			request.setConfig(requestConfig);

			response = mHttpClient.execute(request);
			if (200 == response.getStatusLine().getStatusCode()) {
				http_entity = response.getEntity();
				// EntityUtils.toString reads the whole body. It uses the charset named in the
				// response headers, or ISO-8859-1 when none is given.
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonObject = new JSONObject(JsonResult);
				re = jsonObject.getInt("result");
				// Only result 0 stores a session. Any other server code is returned unchanged, and
				// mSecretKey and mUserID from an earlier login stay as they were.
				if (re == 0) {
					mSecretKey = jsonObject.getString("secret_key");
					mUserID = user_id;
				}

			} else {
				re = -10;
				http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				Log.d(_TAG_, JsonResult);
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
		} finally {
			// Runs on every path, including exceptions. http_entity is still null when the failure
			// came before the body was fetched.
			close(http_entity, request, response);
		}
		// Only -14 has an effect here: the next request of any method uses the other host.
		_ProcessResult(re);
		return re;
	}

	/**
	 * Exchanges a service ticket for a session. It follows the same flow as RequestLogin but
	 * computes no password digest, takes the user id from the reply instead of from the caller,
	 * and is not synchronized.
	 */
	public int RequestLoginSSO(String ticket) {
		String urlstring = getUserSysUrl4Https() + "/" + USER_LOGINSSO;
		HttpPost request = new HttpPost(urlstring);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("service_ticket", ticket));

		int re;
		CloseableHttpResponse response = null;
		HttpEntity http_entity = null;
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
					"UTF-8");
			request.setEntity(entity);

			RequestConfig requestConfig = RequestConfig.custom()
					.setSocketTimeout(30000).setConnectTimeout(5000)
					.setConnectionRequestTimeout(30000).build();
			request.setConfig(requestConfig);

			response = mHttpClient.execute(request);
			if (200 == response.getStatusLine().getStatusCode()) {
				http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonObject = new JSONObject(JsonResult);
				re = jsonObject.getInt("result");
				if (re == 0) {
					mSecretKey = jsonObject.getString("secret_key");
					// secret_key is stored before user_id is read. If user_id is missing, the
					// JSONException gives -15 with mSecretKey already replaced and mUserID
					// unchanged.
					mUserID = jsonObject.getString("user_id");
				}
			} else {
				re = -10;
				http_entity = response.getEntity();
				Log.e(_TAG_,
						"status:" + response.getStatusLine().getStatusCode()
								+ EntityUtils.toString(http_entity));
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
		} finally {
			close(http_entity, request, response);
		}

		_ProcessResult(re);
		return re;
	}

	/**
	 * Signs only the timestamp, using the session key. mSecretKey must already be set: before any
	 * login it is null, and the getBytes call throws a NullPointerException that this method does
	 * not catch. The server's result is returned, and no session field is cleared.
	 */
	public int RequestLogout() {
		String urlstring = getUserSysUrl() + "/" + USER_LOGINOUT;
		HttpPost request = new HttpPost(urlstring);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// The millisecond value is sent as the timestamp field and is also the whole signed
		// message. For example, a timestamp of 1234 produces the HMAC of the text "1234".
		Date d = new Date();
		long __t = d.getTime();
		params.add(new BasicNameValuePair("timestamp", Long.toString(__t)));
		String sig;
		try {
			sig = this._compute_signature(Long.toString(__t),
					mSecretKey.getBytes());
		} catch (InvalidKeyException e) {
			return -13;
		} catch (NoSuchAlgorithmException e) {
			return -11;
		}
		params.add(new BasicNameValuePair("signature", sig));

		int re;
		CloseableHttpResponse response = null;
		HttpEntity http_entity = null;
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
					"UTF-8");
			request.setEntity(entity);

			RequestConfig requestConfig = RequestConfig.custom()
					.setSocketTimeout(30000).setConnectTimeout(5000)
					.setConnectionRequestTimeout(30000).build();
			request.setConfig(requestConfig);

			response = mHttpClient.execute(request);
			if (200 == response.getStatusLine().getStatusCode()) {
				http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonObject = new JSONObject(JsonResult);
				re = jsonObject.getInt("result");
			} else {
				re = -10;
				http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				Log.e(_TAG_, JsonResult);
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
		} finally {
			close(http_entity, request, response);
		}
		_ProcessResult(re);
		return re;
	}

	/**
	 * Reads one stream's encoder settings with an unsigned GET that carries channel and
	 * stream_type in the query. For example, cam_id c1, channel 0 and stream_type 1 request
	 * .../camera_control/c1/media_params?channel=0&stream_type=1. The returned object always
	 * receives the result code, but its other fields are filled only when that code is 0.
	 */
	public MediaParamResult RequestGetCameraMedisParam(String cam_id, int channel,
			int stream_type) {
		MediaParamResult result = new MediaParamResult();

		String urlstring = getUserSysUrl() + "/camera_control" + "/" + cam_id
				+ "/" + USER_GET_MEDIA_PARAMS;
		urlstring += "?" + "channel=" + String.valueOf(channel);
		urlstring += "&" + "stream_type=" + String.valueOf(stream_type);
		HttpGet request = new HttpGet(urlstring);

		int re;
		CloseableHttpResponse response = null;
		HttpEntity http_entity = null;
		try {
			RequestConfig requestConfig = RequestConfig.custom()
					.setSocketTimeout(30000).setConnectTimeout(5000)
					.setConnectionRequestTimeout(30000).build();
			request.setConfig(requestConfig);

			response = mHttpClient.execute(request);
			if (200 == response.getStatusLine().getStatusCode()) {
				http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonObject = new JSONObject(JsonResult);

				re = jsonObject.getInt("result");
				if (re == 0) {
					result.setAudio_input(jsonObject.getInt("audio_input"));
					result.setBitrate(jsonObject.getInt("bitrate"));
					// device_id is read as a long and the other fields as ints. A missing key or a
					// value of the wrong type anywhere in this block ends the parse with -15.
					result.setDevice_id(jsonObject.getLong("device_id"));
					result.setFrame_rate(jsonObject.getInt("frame_rate"));
					result.setFrame_size(jsonObject.getInt("frame_size"));
					result.setRate_type(jsonObject.getInt("rate_type"));
				}

			} else {
				re = -10;
				http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				Log.e(_TAG_, "status:" + response.getStatusLine().getStatusCode());
				Log.e(_TAG_, "result:" + JsonResult);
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
		} finally {
			close(http_entity, request, response);
		}

		// Runs after close, and the code is stored in the result only after the host switch
		// decision, so callers see the same value either way.
		_ProcessResult(re);

		result.setResult(re);

		return result;
	}

	/**
	 * Posts all six media fields. The signed message concatenates cam_id, timestamp, channel,
	 * stream_type, frame_size, frame_rate, rate_type, bitrate and audio_input in that order, with
	 * no separators. The server has to rebuild the same text, so this order must stay fixed even
	 * though the form lists the fields differently. Example: c1, 1234, 0, 1, 2, 25, 0, 512 and 1
	 * give c112340122505121.
	 */
	public int RequestSetCameraMedisParam(String cam_id, MediaParamResult param,
			int channel, int stream_type) {
		String urlstring = getUserSysUrl() + "/camera_control" + "/" + cam_id
				+ "/" + USER_SET_MEDIA_PARAMS;
		HttpPost request = new HttpPost(urlstring);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		// The Date is read once, so the timestamp in the form and the timestamp in the signature
		// are the same value. Reading the clock twice could make them differ and break the
		// signature check.
		Date d = new Date();
		params.add(new BasicNameValuePair("timestamp", Long.toString(d
				.getTime())));
		params.add(new BasicNameValuePair("channel", String.valueOf(channel)));
		params.add(new BasicNameValuePair("stream_type",
				String.valueOf(stream_type)));
		params.add(new BasicNameValuePair("frame_size", String.valueOf(param
				.getFrame_size())));
		params.add(new BasicNameValuePair("frame_rate", String.valueOf(param
				.getFrame_rate())));
		params.add(new BasicNameValuePair("rate_type", String.valueOf(param
				.getRate_type())));
		params.add(new BasicNameValuePair("bitrate", String.valueOf(param
				.getBitrate())));
		params.add(new BasicNameValuePair("audio_input", String.valueOf(param
				.getAudio_input())));

		String msg = cam_id
				+ Long.toString(d.getTime())
				+ String.valueOf(channel)
				+ String.valueOf(stream_type)
				+ String.valueOf(param.getFrame_size())
				+ String.valueOf(param.getFrame_rate())
				+ String.valueOf(param.getRate_type())
				+ String.valueOf(param.getBitrate())
				+ String.valueOf(param.getAudio_input());
		String sig;
		try {
			// mSecretKey.getBytes() is evaluated before the HMAC. Calling this method before a
			// successful login throws a NullPointerException here, which is not turned into an
			// error code.
			sig = _compute_signature(msg, mSecretKey.getBytes());
		} catch (InvalidKeyException e) {
			return -13;
		} catch (NoSuchAlgorithmException e) {
			return -11;
		}
		params.add(new BasicNameValuePair("signature", sig));

		int re;
		CloseableHttpResponse response = null;
		HttpEntity http_entity = null;
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
					"UTF-8");
			request.setEntity(entity);

			RequestConfig requestConfig = RequestConfig.custom()
					.setSocketTimeout(30000).setConnectTimeout(5000)
					.setConnectionRequestTimeout(30000).build();
			request.setConfig(requestConfig);

			response = mHttpClient.execute(request);
			if (200 == response.getStatusLine().getStatusCode()) {
				http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonObject = new JSONObject(JsonResult);
				re = jsonObject.getInt("result");
			} else {
				// A non-200 status returns -10 without reading the body. close still releases the
				// connection because request and response are set.
				re = -10;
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
		} finally {
			close(http_entity, request, response);
		}

		_ProcessResult(re);
		
		return re;
	}

	/**
	 * Asks the camera to restart. The signed text is cam_id followed by the timestamp: for
	 * example, c1 and 1234 give c11234. No other fields are sent or signed.
	 */
	public int RequestSetCameraRestart(String cam_id) {
		String urlstring = getUserSysUrl() + "/camera_control" + "/" + cam_id
				+ "/" + USER_SET_DEVICE_RESTART;
		HttpPost request = new HttpPost(urlstring);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		Date d = new Date();
		params.add(new BasicNameValuePair("timestamp", Long.toString(d
				.getTime())));

		String msg = cam_id + Long.toString(d.getTime());
		String sig;
		try {
			sig = _compute_signature(msg, mSecretKey.getBytes());
		} catch (InvalidKeyException e) {
			return -13;
		} catch (NoSuchAlgorithmException e) {
			return -11;
		}
		params.add(new BasicNameValuePair("signature", sig));

		int re;
		CloseableHttpResponse response = null;
		HttpEntity http_entity = null;
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
					"UTF-8");
			request.setEntity(entity);

			RequestConfig requestConfig = RequestConfig.custom()
					.setSocketTimeout(30000).setConnectTimeout(5000)
					.setConnectionRequestTimeout(30000).build();
			request.setConfig(requestConfig);

			response = mHttpClient.execute(request);
			if (200 == response.getStatusLine().getStatusCode()) {
				http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonObject = new JSONObject(JsonResult);
				re = jsonObject.getInt("result");
			} else {
				re = -10;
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
		} finally {
			close(http_entity, request, response);
		}
		
		_ProcessResult(re);
		return re;
	}

	/**
	 * Unsigned GET for the current and available firmware versions. cur_ver and new_ver are read
	 * whatever the result is. A reply with a nonzero result that lacks these keys therefore ends
	 * as -15 instead of the server's code.
	 */
	public FirmwareVersionResult RequestQueryCameraFirmware(String cam_id) {
		FirmwareVersionResult result = new FirmwareVersionResult();
		String urlstring = getUserSysUrl() + "/camera_control" + "/" + cam_id
				+ "/" + USER_GET_FIRMWARE_VERSION;
		HttpGet request = new HttpGet(urlstring);

		int re;
		CloseableHttpResponse response = null;
		HttpEntity http_entity = null;
		try {
			RequestConfig requestConfig = RequestConfig.custom()
					.setSocketTimeout(30000).setConnectTimeout(5000)
					.setConnectionRequestTimeout(30000).build();
			request.setConfig(requestConfig);

			response = mHttpClient.execute(request);
			if (200 == response.getStatusLine().getStatusCode()) {
				http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonObject = new JSONObject(JsonResult);

				re = jsonObject.getInt("result");
				result.setCur_ver(jsonObject.getString("cur_ver"));
				result.setNew_ver(jsonObject.getString("new_ver"));

			} else {
				re = -10;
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
		} finally {
			close(http_entity, request, response);
		}
		
		_ProcessResult(re);

		result.setResult(re);

		return result;
	}

	/**
	 * Starts a firmware update on the camera. It is signed exactly like RequestSetCameraRestart:
	 * cam_id, then timestamp. On a non-200 status the body is logged before -10 is returned.
	 */
	public int RequestUpgradeCameraFirmware(String cam_id) {
		String urlstring = getUserSysUrl() + "/camera_control" + "/" + cam_id
				+ "/" + USER_SET_DEVICE_UPGRADE;
		HttpPost request = new HttpPost(urlstring);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		Date d = new Date();
		params.add(new BasicNameValuePair("timestamp", Long.toString(d
				.getTime())));

		String msg = cam_id + Long.toString(d.getTime());
		String sig;
		try {
			sig = _compute_signature(msg, mSecretKey.getBytes());
		} catch (InvalidKeyException e) {
			return -13;
		} catch (NoSuchAlgorithmException e) {
			return -11;
		}
		params.add(new BasicNameValuePair("signature", sig));

		int re;
		CloseableHttpResponse response = null;
		HttpEntity http_entity = null;
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
					"UTF-8");
			request.setEntity(entity);

			RequestConfig requestConfig = RequestConfig.custom()
					.setSocketTimeout(30000).setConnectTimeout(5000)
					.setConnectionRequestTimeout(30000).build();
			request.setConfig(requestConfig);

			response = mHttpClient.execute(request);
			if (200 == response.getStatusLine().getStatusCode()) {
				http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonObject = new JSONObject(JsonResult);
				re = jsonObject.getInt("result");
			} else {
				re = -10;
				http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				Log.d(_TAG_, JsonResult);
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
		} finally {
			close(http_entity, request, response);
		}
		
		_ProcessResult(re);
		return re;
	}

	/**
	 * Unsigned GET with channel, alarm_type and dido_number in the query. As in the firmware
	 * query, alarm_flag is read whatever the result is. A missing alarm_flag turns any reply into
	 * -15.
	 */
	public AlarmSwitchResult RequestQueryAlarmSwitch(String cam_id, int channel,
			int alarm_type, int dido_number) {
		AlarmSwitchResult result = new AlarmSwitchResult();

		String urlstring = getUserSysUrl() + "/camera_control" + "/" + cam_id
				+ "/" + USER_GET_DEVICE_ALARM_SWITCH;
		urlstring += "?" + "channel=" + String.valueOf(channel);
		urlstring += "&" + "alarm_type=" + String.valueOf(alarm_type);
		urlstring += "&" + "dido_number=" + String.valueOf(dido_number);
		HttpGet request = new HttpGet(urlstring);

		int re;
		CloseableHttpResponse response = null;
		HttpEntity http_entity = null;
		try {
			RequestConfig requestConfig = RequestConfig.custom()
					.setSocketTimeout(30000).setConnectTimeout(5000)
					.setConnectionRequestTimeout(30000).build();
			request.setConfig(requestConfig);

			response = mHttpClient.execute(request);
			if (200 == response.getStatusLine().getStatusCode()) {
				http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonObject = new JSONObject(JsonResult);

				re = jsonObject.getInt("result");
				result.setAlarm_flag(jsonObject.getInt("alarm_flag"));

			} else {
				re = -10;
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
		} finally {
			close(http_entity, request, response);
		}
		
		_ProcessResult(re);

		result.setResult(re);

		return result;
	}

	/**
	 * Here the timestamp comes last in the signed text, after cam_id, channel, alarm_type,
	 * dido_number and alarm_flag, unlike the media param signature where it follows cam_id.
	 * Example: c1, 0, 1, 2, 1 and 1234 give c101211234.
	 */
	public int RequestSetAlarmSwitch(String cam_id, int channel, int alarm_type,
			int dido_number, int alarm_flag) {
		String urlstring = getUserSysUrl() + "/camera_control" + "/" + cam_id
				+ "/" + USER_SET_DEVICE_ALARM_SWITCH;
		HttpPost request = new HttpPost(urlstring);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		Date d = new Date();
		params.add(new BasicNameValuePair("timestamp", Long.toString(d
				.getTime())));
		params.add(new BasicNameValuePair("channel", Integer.toString(channel)));
		params.add(new BasicNameValuePair("alarm_type", Integer
				.toString(alarm_type)));
		params.add(new BasicNameValuePair("dido_number", Integer
				.toString(dido_number)));
		params.add(new BasicNameValuePair("alarm_flag", Integer
				.toString(alarm_flag)));

		String msg = cam_id + Integer.toString(channel)
				+ Integer.toString(alarm_type) + Integer.toString(dido_number)
				+ Integer.toString(alarm_flag) + Long.toString(d.getTime());
		String sig;
		try {
			sig = _compute_signature(msg, mSecretKey.getBytes());
		} catch (InvalidKeyException e) {
			return -13;
		} catch (NoSuchAlgorithmException e) {
			return -11;
		}
		params.add(new BasicNameValuePair("signature", sig));

		int re;
		CloseableHttpResponse response = null;
		HttpEntity http_entity = null;
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
					"UTF-8");
			request.setEntity(entity);

			RequestConfig requestConfig = RequestConfig.custom()
					.setSocketTimeout(30000).setConnectTimeout(5000)
					.setConnectionRequestTimeout(30000).build();
			request.setConfig(requestConfig);

			response = mHttpClient.execute(request);
			if (200 == response.getStatusLine().getStatusCode()) {
				http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonObject = new JSONObject(JsonResult);
				re = jsonObject.getInt("result");
			} else {
				re = -10;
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
		} finally {
			close(http_entity, request, response);
		}
		
		_ProcessResult(re);
		
		return re;
	}

	/**
	 * Asks the camera for a Wi-Fi scan, signed over cam_id and timestamp. Networks are appended to
	 * the caller's list, which is not cleared first. If one array entry fails to parse, the
	 * entries added before it stay in the list while the method returns -15.
	 */
	public int RequestScanWlan(String cam_id, List<WifiDescriptor> list) {
		String urlstring = getUserSysUrl() + "/camera_control" + "/" + cam_id
				+ "/" + USER_REQUEST_WLAN_SCAN;
		HttpPost request = new HttpPost(urlstring);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		Date d = new Date();
		params.add(new BasicNameValuePair("timestamp", Long.toString(d
				.getTime())));

		String msg = cam_id + Long.toString(d.getTime());
		String sig;
		try {
			sig = _compute_signature(msg, mSecretKey.getBytes());
		} catch (InvalidKeyException e) {
			return -13;
		} catch (NoSuchAlgorithmException e) {
			return -11;
		}
		params.add(new BasicNameValuePair("signature", sig));

		int re;
		CloseableHttpResponse response = null;
		HttpEntity http_entity = null;
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
					"UTF-8");
			request.setEntity(entity);

			// The connect timeout is 10 s here, twice the 5 s used by the login and media calls.
			RequestConfig requestConfig = RequestConfig.custom()
					.setSocketTimeout(30000).setConnectTimeout(10 * 1000)
					.setConnectionRequestTimeout(30000).build();
			request.setConfig(requestConfig);

			response = mHttpClient.execute(request);
			if (200 == response.getStatusLine().getStatusCode()) {
				http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonObject = new JSONObject(JsonResult);
				re = jsonObject.getInt("result");
				if (re == 0) {
					JSONArray arr = jsonObject.getJSONArray("wifi_list");
					for (int i = 0; i < arr.length(); i++) {
						JSONObject tmp = arr.getJSONObject(i);
						WifiDescriptor dis = new WifiDescriptor();
						dis.setSsid(tmp.getString("ssid"));
						dis.setBssid(tmp.getString("bssid"));
						dis.setSignal(tmp.getInt("signal"));
						// The reply key inuse is copied into setIn_user.
						dis.setIn_user(tmp.getInt("inuse"));
						dis.setSecurity(tmp.getInt("security"));
						list.add(dis);
					}
				}
			} else {
				re = -10;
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
		} finally {
			close(http_entity, request, response);
		}
		
		_ProcessResult(re);
		
		return re;
	}

	/**
	 * Posts only the switch value, with no timestamp or signature. Unlike the other POST methods,
	 * it never reads mSecretKey, so it works without a prior login.
	 */
	public int RequestScanRFModule(String cam_id, int _switch) {
		String urlstring = getUserSysUrl() + "/camera_control" + "/" + cam_id
				+ "/" + USER_REQUEST_RF_SCAN;
		HttpPost request = new HttpPost(urlstring);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		params.add(new BasicNameValuePair("switch", Integer.toString(_switch)));

		int re;
		CloseableHttpResponse response = null;
		HttpEntity http_entity = null;
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
					"UTF-8");
			request.setEntity(entity);

			RequestConfig requestConfig = RequestConfig.custom()
					.setSocketTimeout(30000).setConnectTimeout(10 * 1000)
					.setConnectionRequestTimeout(30000).build();
			request.setConfig(requestConfig);

			response = mHttpClient.execute(request);
			if (200 == response.getStatusLine().getStatusCode()) {
				http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonObject = new JSONObject(JsonResult);
				re = jsonObject.getInt("result");
			} else {
				re = -10;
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
		} finally {
			close(http_entity, request, response);
		}
		
		_ProcessResult(re);
		
		return re;
	}

	/**
	 * Unsigned GET for the camera's RF modules. new_scan selects new=1 or new=0 in the query. The
	 * URL is logged before the query is appended, so the logged text does not include it. Modules
	 * are appended to the caller's list, which is not cleared first.
	 */
	public int RequestGetRFModuleList(String cam_id,
			List<RFModuleInfo> list, boolean new_scan) {
		String urlstring = getUserSysUrl() + "/camera_control" + "/" + cam_id
				+ "/" + USER_REQUEST_RF_LIST;
		Log.e("myu","RequestGetRFModuleList "+urlstring);
		if (new_scan) {
			urlstring += "?new=1";
		} else {
			urlstring += "?new=0";
		}
		HttpGet request = new HttpGet(urlstring);

		int re;
		CloseableHttpResponse response = null;
		HttpEntity http_entity = null;
		try {
			RequestConfig requestConfig = RequestConfig.custom()
					.setSocketTimeout(30000).setConnectTimeout(5000)
					.setConnectionRequestTimeout(30000).build();
			request.setConfig(requestConfig);

			response = mHttpClient.execute(request);
			Log.e("myu","response.getStatusLine().getStatusCode() "+response.getStatusLine().getStatusCode());
			if (200 == response.getStatusLine().getStatusCode()) {
				http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				
				JSONObject jsonObject = new JSONObject(JsonResult);

				re = jsonObject.getInt("result");
	             
				Log.i(_TAG_, "json:" + JsonResult);
				if (re == 0 ) {
					JSONArray l = jsonObject.getJSONArray("module_list");
					for (int i = 0; i < l.length(); i++) {
						JSONObject tmp = l.getJSONObject(i);
						RFModuleInfo info = new RFModuleInfo();
						info.setAlarmVoice(tmp.getInt("alarmVoice"));
						info.setChannel(tmp.getInt("channel"));
						info.setEmail(tmp.getInt("email"));
						info.setEnable(tmp.getInt("enable"));
						info.setID(tmp.getInt("id"));
						info.setOnOff(tmp.getInt("onOff"));
						info.setRecord(tmp.getInt("record"));
						// The reply key type is stored as the module's category.
						info.setCategory(tmp.getInt("type"));
						info.setModel(tmp.getString("model"));

						// opt returns null when ptztrack is absent, and such modules keep no PTZ
						// track. An explicit JSON null comes back as JSONObject.NULL, passes this
						// check, and then makes getJSONObject fail with -15.
						if (tmp.opt("ptztrack") != null) {
							RFModuleInfo.PTZTrack ptztrack = new RFModuleInfo.PTZTrack();
							ptztrack.setEnable(tmp.getJSONObject("ptztrack")
									.getInt("enable"));
							ptztrack.setX(tmp.getJSONObject("ptztrack").getInt(
									"x"));
							ptztrack.setY(tmp.getJSONObject("ptztrack").getInt(
									"y"));
							info.setPtztrack(ptztrack);
						}

						list.add(info);
					}
				}
			} else {
				re = -10;
				http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				Log.e("myu", "JsonResult"+ JsonResult);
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
		} finally {
			close(http_entity, request, response);
		}
		
		_ProcessResult(re);
		
		return re;
	}

	/**
	 * Adds one RF module. The signed text is cam_id, ID, Category, Channel, Enable, Record,
	 * AlarmVoice, Email, the PTZ JSON and the timestamp. Model is sent in the form but is not part
	 * of the signature.
	 */
	public int RequestAddRFModule(String cam_id,
			RFModuleInfo m) {
		String urlstring = getUserSysUrl() + "/camera_control" + "/" + cam_id
				+ "/" + USER_REQUEST_RF_ADD;
		HttpPost request = new HttpPost(urlstring);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		Date d = new Date();
		params.add(new BasicNameValuePair("timestamp", Long.toString(d
				.getTime())));
		params.add(new BasicNameValuePair("ID", Long.toString(m.getID())));
		params.add(new BasicNameValuePair("Category", Integer.toString(m
				.getCategory())));
		params.add(new BasicNameValuePair("Channel", Integer.toString(m
				.getChannel())));
		params.add(new BasicNameValuePair("Enable", Integer.toString(m
				.getEnable())));
		params.add(new BasicNameValuePair("Record", Integer.toString(m
				.getRecord())));
		params.add(new BasicNameValuePair("AlarmVoice", Integer.toString(m
				.getAlarmVoice())));
		params.add(new BasicNameValuePair("Email", Integer.toString(m
				.getEmail())));
		params.add(new BasicNameValuePair("Model", m.getModel()));

		// Without a PTZ track, no PtzTrack field is sent. ptz stays null, however, and string
		// concatenation puts the text null into the signed message at that position, which the
		// server has to reproduce.
		String ptz=null;
		if (m.getPtztrack() != null) {
			ptz = m.getPtztrack().toJson();
			params.add(new BasicNameValuePair("PtzTrack", ptz));
		}

		String msg = cam_id + Long.toString(m.getID())
				+ Integer.toString(m.getCategory())
				+ Integer.toString(m.getChannel())
				+ Integer.toString(m.getEnable())
				+ Integer.toString(m.getRecord())
				+ Integer.toString(m.getAlarmVoice())
				+ Integer.toString(m.getEmail())
				+ ptz + Long.toString(d.getTime());
		Log.e("myu","RequestAddRFModule msg "+msg);
		String sig;
		try {
			sig = _compute_signature(msg, mSecretKey.getBytes());
		} catch (InvalidKeyException e) {
			return -13;
		} catch (NoSuchAlgorithmException e) {
			return -11;
		}
		params.add(new BasicNameValuePair("signature", sig));

		int re;
		CloseableHttpResponse response = null;
		HttpEntity http_entity = null;
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
					"UTF-8");
			request.setEntity(entity);

			RequestConfig requestConfig = RequestConfig.custom()
					.setSocketTimeout(30000).setConnectTimeout(10 * 1000)
					.setConnectionRequestTimeout(30000).build();
			request.setConfig(requestConfig);

			response = mHttpClient.execute(request);
			if (200 == response.getStatusLine().getStatusCode()) {
				http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonObject = new JSONObject(JsonResult);
				re = jsonObject.getInt("result");
			} else {
				re = -10;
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
		} finally {
			close(http_entity, request, response);
		}
		
		_ProcessResult(re);
		
		return re;
	}

	/**
	 * The ids are wrapped as {"id":[...]}, and that exact JSON text is both sent as IDs and
	 * signed, so the signature matches the serialized form the server receives. Example: ids a and
	 * b with cam c1 and timestamp 1234 sign c1{"id":["a","b"]}1234. A JSONException while building
	 * returns -17 before anything is sent.
	 */
	public int RequestDelRFModule(String cam_id,
			List<String> ids) {
		String urlstring = getUserSysUrl() + "/camera_control" + "/" + cam_id
				+ "/" + USER_REQUEST_RF_DEL;
		HttpPost request = new HttpPost(urlstring);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		Date d = new Date();
		params.add(new BasicNameValuePair("timestamp", Long.toString(d
				.getTime())));

		JSONObject jsonObject = new JSONObject();
		JSONArray id_list = new JSONArray();
		try {
			for (int i = 0; i < ids.size(); i++) {
				// put(i, value) fills positions 0 to size-1 in order, so the array keeps the
				// caller's list order and gains no gaps.
				id_list.put(i, ids.get(i));
			}
			jsonObject.put("id", id_list);
		} catch (JSONException e) {
			return -17;
		}
		String _json_id = jsonObject.toString();
		params.add(new BasicNameValuePair("IDs", _json_id));

		String msg = cam_id + _json_id
				+ Long.toString(d.getTime());
		String sig;
		try {
			sig = _compute_signature(msg, mSecretKey.getBytes());
		} catch (InvalidKeyException e) {
			return -13;
		} catch (NoSuchAlgorithmException e) {
			return -11;
		}
		params.add(new BasicNameValuePair("signature", sig));

		int re;
		CloseableHttpResponse response = null;
		HttpEntity http_entity = null;
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
					"UTF-8");
			request.setEntity(entity);

			RequestConfig requestConfig = RequestConfig.custom()
					.setSocketTimeout(30000).setConnectTimeout(10 * 1000)
					.setConnectionRequestTimeout(30000).build();
			request.setConfig(requestConfig);

			response = mHttpClient.execute(request);
			if (200 == response.getStatusLine().getStatusCode()) {
				http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonO = new JSONObject(JsonResult);
				re = jsonO.getInt("result");
			} else {
				re = -10;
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
		} finally {
			close(http_entity, request, response);
		}
		
		_ProcessResult(re);
		
		return re;
	}

	/**
	 * Sets Enable and On_Off for the listed modules. The ids use the same JSON wrapping as
	 * RequestDelRFModule. The signed order is cam_id, the ids JSON, Enable, OnOff and timestamp,
	 * while the form names the second flag On_Off.
	 */
	public int RequestCtrlRFModule(String cam_id,
			List<String> ids, int Enable, int OnOff) {
		String urlstring = getUserSysUrl() + "/camera_control" + "/" + cam_id
				+ "/" + USER_REQUEST_RF_CTRL;
		HttpPost request = new HttpPost(urlstring);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		Date d = new Date();
		params.add(new BasicNameValuePair("timestamp", Long.toString(d
				.getTime())));

		JSONObject jsonObject = new JSONObject();
		JSONArray id_list = new JSONArray();
		try {
			for (int i = 0; i < ids.size(); i++) {
				id_list.put(i, ids.get(i));
			}
			jsonObject.put("id", id_list);
		} catch (JSONException e) {
			return -17;
		}
		String _json_id = jsonObject.toString();
		params.add(new BasicNameValuePair("IDs", _json_id));
		params.add(new BasicNameValuePair("Enable", String.valueOf(Enable)));
		params.add(new BasicNameValuePair("On_Off", String.valueOf(OnOff)));

		String msg = cam_id + _json_id + String.valueOf(Enable)
				+ String.valueOf(OnOff) + Long.toString(d.getTime());
		String sig;
		try {
			sig = _compute_signature(msg, mSecretKey.getBytes());
		} catch (InvalidKeyException e) {
			return -13;
		} catch (NoSuchAlgorithmException e) {
			return -11;
		}
		params.add(new BasicNameValuePair("signature", sig));

		int re;
		CloseableHttpResponse response = null;
		HttpEntity http_entity = null;
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
					"UTF-8");
			request.setEntity(entity);

			RequestConfig requestConfig = RequestConfig.custom()
					.setSocketTimeout(30000).setConnectTimeout(10 * 1000)
					.setConnectionRequestTimeout(30000).build();
			request.setConfig(requestConfig);

			response = mHttpClient.execute(request);
			if (200 == response.getStatusLine().getStatusCode()) {
				http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonO = new JSONObject(JsonResult);
				re = jsonO.getInt("result");
			} else {
				re = -10;
				http_entity = response.getEntity();
				Log.e(_TAG_, "http error:" + EntityUtils.toString(http_entity));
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
		} finally {
			close(http_entity, request, response);
		}
		
		_ProcessResult(re);
		
		return re;
	}

	/**
	 * Unsigned GET of the global alarm settings nested under alarmcfg. The result code is always
	 * stored. setAlarmcfg is called only after every nested key has been read, so a reply missing
	 * one of them leaves alarmcfg unset and returns -15.
	 */
	public AlarmGlobalConfigureResult RequestGetAlarmConfigure(String cam_id) {
		AlarmGlobalConfigureResult result = new AlarmGlobalConfigureResult();

		String urlstring = getUserSysUrl() + "/camera_control" + "/" + cam_id
				+ "/" + USER_REQUEST_GET_ALARM_CONFIG;
		Log.e("myu","RequestGetAlarmConfigure "+urlstring);
		HttpGet request = new HttpGet(urlstring);

		int re;
		CloseableHttpResponse response = null;
		HttpEntity http_entity = null;
		try {
			RequestConfig requestConfig = RequestConfig.custom()
					.setSocketTimeout(30000).setConnectTimeout(5000)
					.setConnectionRequestTimeout(30000).build();
			request.setConfig(requestConfig);

			response = mHttpClient.execute(request);
			if (200 == response.getStatusLine().getStatusCode()) {
				http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonObject = new JSONObject(JsonResult);
				Log.i(_TAG_,"" + JsonResult);
				re = jsonObject.getInt("result");
				if (re == 0) {
					JSONObject tmp = jsonObject.getJSONObject("alarmcfg");
					AlarmGlobalConfigureResult.AlarmGlobalConfigure alarmcfg = new AlarmGlobalConfigureResult.AlarmGlobalConfigure();
					alarmcfg.setAlarmDelay(tmp.getInt("alarmDelay"));
					alarmcfg.setMotionDetectEnable(tmp
							.getInt("motionDetectEnable"));
					alarmcfg.setAlarmEmail(tmp.getString("alarmEmail"));
					// The reply uses rfmoduleEnable in lower case, while the setter and the
					// RequestSetAlarmConfigure form field use RFModuleEnable.
					alarmcfg.setRFModuleEnable(tmp.getInt("rfmoduleEnable"));
					alarmcfg.setAssistAlarmEnable(tmp
							.getInt("assistAlarmEnable"));
					result.setAlarmcfg(alarmcfg);
				}

			} else {
				re = -10;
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
		} finally {
			close(http_entity, request, response);
		}

		_ProcessResult(re);

		result.setResult(re);

		return result;
	}

	/**
	 * Form field names are capitalized, unlike the reply keys of RequestGetAlarmConfigure. The
	 * signed order is cam_id, RFModuleEnable, MotionDetectEnable, AlarmDelay, AlarmEmail,
	 * AssistAlarmEnable and timestamp, which differs from the form order only by the timestamp
	 * position.
	 */
	public int RequestSetAlarmConfigure(String cam_id,
			AlarmGlobalConfigureResult.AlarmGlobalConfigure cfg) {
		String urlstring = getUserSysUrl() + "/camera_control" + "/" + cam_id
				+ "/" + USER_REQUEST_SET_ALARM_CONFIG;
		HttpPost request = new HttpPost(urlstring);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		Date d = new Date();
		params.add(new BasicNameValuePair("timestamp", Long.toString(d
				.getTime())));
		params.add(new BasicNameValuePair("RFModuleEnable", String.valueOf(cfg
				.getRFModuleEnable())));
		params.add(new BasicNameValuePair("MotionDetectEnable", String
				.valueOf(cfg.getMotionDetectEnable())));
		params.add(new BasicNameValuePair("AlarmDelay", String.valueOf(cfg
				.getAlarmDelay())));
		params.add(new BasicNameValuePair("AlarmEmail", cfg.getAlarmEmail()));
		params.add(new BasicNameValuePair("AssistAlarmEnable", String
				.valueOf(cfg.getAssistAlarmEnable())));

		String msg = cam_id + String.valueOf(cfg.getRFModuleEnable())
				+ String.valueOf(cfg.getMotionDetectEnable())
				+ String.valueOf(cfg.getAlarmDelay()) + cfg.getAlarmEmail()
				+ String.valueOf(cfg.getAssistAlarmEnable())
				+ Long.toString(d.getTime());
		String sig;
		try {
			sig = _compute_signature(msg, mSecretKey.getBytes());
		} catch (InvalidKeyException e) {
			return -13;
		} catch (NoSuchAlgorithmException e) {
			return -11;
		}
		params.add(new BasicNameValuePair("signature", sig));

		int re;
		CloseableHttpResponse response = null;
		HttpEntity http_entity = null;
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
					"UTF-8");
			request.setEntity(entity);

			RequestConfig requestConfig = RequestConfig.custom()
					.setSocketTimeout(30000).setConnectTimeout(10 * 1000)
					.setConnectionRequestTimeout(30000).build();
			request.setConfig(requestConfig);

			response = mHttpClient.execute(request);
			if (200 == response.getStatusLine().getStatusCode()) {
				http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonO = new JSONObject(JsonResult);
				re = jsonO.getInt("result");
			} else {
				re = -10;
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
		} finally {
			close(http_entity, request, response);
		}
		
		_ProcessResult(re);
		
		return re;
	}

	/**
	 * Creates an alarm channel with a title and a description, signed as cam_id, title, desc and
	 * timestamp. On success the return value is the channel_id from the reply instead of 0. Every
	 * other path returns the server's nonzero result or a negative local code.
	 */
	public int RequestAddAlarmChannel(String cam_id,
			AlarmChannelInfo channel) {
		String urlstring = getUserSysUrl() + "/camera_control" + "/" + cam_id
				+ "/" + USER_REQUEST_ADD_ALARM_CHANNEL;
		HttpPost request = new HttpPost(urlstring);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		Date d = new Date();
		params.add(new BasicNameValuePair("timestamp", Long.toString(d
				.getTime())));
		params.add(new BasicNameValuePair("channel_title", channel
				.getChannel_title()));
		params.add(new BasicNameValuePair("channel_desc", channel
				.getChannel_desc()));

		String msg = cam_id + channel.getChannel_title()
				+ channel.getChannel_desc() + Long.toString(d.getTime());
		Log.e("myu","RequestAddRFChannel msg "+msg);
		String sig;
		try {
			sig = _compute_signature(msg, mSecretKey.getBytes());
			Log.e("myu","RequestAddRFChannel sig "+sig);
		} catch (InvalidKeyException e) {
			return -13;
		} catch (NoSuchAlgorithmException e) {
			return -11;
		}
		params.add(new BasicNameValuePair("signature", sig));

		int re;
		CloseableHttpResponse response = null;
		HttpEntity http_entity = null;
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
					"UTF-8");
			request.setEntity(entity);

			RequestConfig requestConfig = RequestConfig.custom()
					.setSocketTimeout(30000).setConnectTimeout(10 * 1000)
					.setConnectionRequestTimeout(30000).build();
			request.setConfig(requestConfig);

			response = mHttpClient.execute(request);
			if (200 == response.getStatusLine().getStatusCode()) {
				http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonO = new JSONObject(JsonResult);
				re = jsonO.getInt("result");
				if (re == 0) {
					// Replaces the 0 result with the new id. A reply with result 0 but no
					// channel_id still ends as -15.
					re = jsonO.getInt("channel_id");
				}
			} else {
				re = -10;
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
		} finally {
			close(http_entity, request, response);
		}

		_ProcessResult(re);
		return re;
	}
	

	/**
	 * Title and description are optional. A null one is left out of the form, but string
	 * concatenation still puts the text null into the signed message at that position. Example:
	 * cam c1, id 3, title T, no desc and timestamp 1234 sign c13Tnull1234.
	 */
	public int RequestModifyAlarmChannel(String cam_id,
			AlarmChannelInfo channel) {
		String urlstring = getUserSysUrl() + "/camera_control" + "/" + cam_id
				+ "/" + USER_REQUEST_MODIFY_ALARM_CHANNEL;
		HttpPost request = new HttpPost(urlstring);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		Date d = new Date();
		params.add(new BasicNameValuePair("timestamp", Long.toString(d
				.getTime())));
		params.add(new BasicNameValuePair("channel_id", String.valueOf(channel
				.getChannel_id())));
		if (channel.getChannel_title() != null)
			params.add(new BasicNameValuePair("channel_title", channel
					.getChannel_title()));
		if (channel.getChannel_desc() != null)
			params.add(new BasicNameValuePair("channel_desc", channel
					.getChannel_desc()));

		String msg = cam_id + String.valueOf(channel.getChannel_id())
				+ channel.getChannel_title() + channel.getChannel_desc()
				+ Long.toString(d.getTime());
		String sig;
		try {
			sig = _compute_signature(msg, mSecretKey.getBytes());
		} catch (InvalidKeyException e) {
			return -13;
		} catch (NoSuchAlgorithmException e) {
			return -11;
		}
		params.add(new BasicNameValuePair("signature", sig));

		int re;
		CloseableHttpResponse response = null;
		HttpEntity http_entity = null;
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
					"UTF-8");
			request.setEntity(entity);

			RequestConfig requestConfig = RequestConfig.custom()
					.setSocketTimeout(30000).setConnectTimeout(10 * 1000)
					.setConnectionRequestTimeout(30000).build();
			request.setConfig(requestConfig);

			response = mHttpClient.execute(request);
			if (200 == response.getStatusLine().getStatusCode()) {
				http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonO = new JSONObject(JsonResult);
				re = jsonO.getInt("result");
			} else {
				re = -10;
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
		} finally {
			close(http_entity, request, response);
		}

		_ProcessResult(re);

		return re;
	}
	
	
	/**
	 * Deletes one alarm channel by id. The signed text is cam_id, channel_id and timestamp, so c1,
	 * 5 and 1234 give c151234.
	 */
	public int RequestDelAlarmChannel(String cam_id, int channel_id) {
		String urlstring = getUserSysUrl() + "/camera_control" + "/" + cam_id
				+ "/" + USER_REQUEST_DEL_ALARM_CHANNEL;
		HttpPost request = new HttpPost(urlstring);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		Date d = new Date();
		params.add(new BasicNameValuePair("timestamp", Long.toString(d
				.getTime())));
		params.add(new BasicNameValuePair("channel_id", String
				.valueOf(channel_id)));

		String msg = cam_id + String.valueOf(channel_id)
				+ Long.toString(d.getTime());
		String sig;
		try {
			sig = _compute_signature(msg, mSecretKey.getBytes());
		} catch (InvalidKeyException e) {
			return -13;
		} catch (NoSuchAlgorithmException e) {
			return -11;
		}
		params.add(new BasicNameValuePair("signature", sig));

		int re;
		CloseableHttpResponse response = null;
		HttpEntity http_entity = null;
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
					"UTF-8");
			request.setEntity(entity);

			RequestConfig requestConfig = RequestConfig.custom()
					.setSocketTimeout(30000).setConnectTimeout(10 * 1000)
					.setConnectionRequestTimeout(30000).build();
			request.setConfig(requestConfig);

			response = mHttpClient.execute(request);
			if (200 == response.getStatusLine().getStatusCode()) {
				http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonO = new JSONObject(JsonResult);
				re = jsonO.getInt("result");
			} else {
				re = -10;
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
		} finally {
			close(http_entity, request, response);
		}

		_ProcessResult(re);

		return re;
	}

	/**
	 * Unsigned GET of the camera's alarm channels, appended to the caller's list without clearing
	 * it. Each entry must carry channel_id, channel_title and channel_desc, otherwise the parse
	 * stops with -15 and the earlier entries stay in the list.
	 */
	public int RequestGetAlarmChannelList(String cam_id,
			List<AlarmChannelInfo> channel_list) {
		String urlstring = getUserSysUrl() + "/camera_control" + "/" + cam_id
				+ "/" + USER_REQUEST_GET_ALARM_CHANNEL;
		HttpGet request = new HttpGet(urlstring);

		int re;
		CloseableHttpResponse response = null;
		HttpEntity http_entity = null;
		try {
			RequestConfig requestConfig = RequestConfig.custom()
					.setSocketTimeout(30000).setConnectTimeout(10 * 1000)
					.setConnectionRequestTimeout(30000).build();
			request.setConfig(requestConfig);

			response = mHttpClient.execute(request);
			if (200 == response.getStatusLine().getStatusCode()) {
				http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				Log.e("myu","JsonResult "+JsonResult);
				JSONObject jsonObject = new JSONObject(JsonResult);

				re = jsonObject.getInt("result");
				if (re == 0) {
					JSONArray tmp = jsonObject.getJSONArray("channel_list");
					for (int i = 0; i < tmp.length(); i++) {
						AlarmChannelInfo info = new AlarmChannelInfo();
						info.setChannel_id(tmp.getJSONObject(i).getInt(
								"channel_id"));
						info.setChannel_title(tmp.getJSONObject(i).getString(
								"channel_title"));
						info.setChannel_desc(tmp.getJSONObject(i).getString(
								"channel_desc"));
						channel_list.add(info);
					}
				}

			} else {
				re = -10;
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
		} finally {
			close(http_entity, request, response);
		}
		
		_ProcessResult(re);
		
		return re;
	}

	/**
	 * Unsigned GET of per-module settings. A null module_id asks for all modules, while a value
	 * adds ?ID=<id>. Each parsed module is appended to the list, and its channel title is also
	 * written to a local SQLite database before the next entry is read. Writes for earlier modules
	 * therefore remain even if a later entry fails with -15.
	 */
	public int RequestGetRFModuleCustomInfo(String cam_id,
			Long module_id, List<RFModuleCustomInfo> list) {
		String urlstring = getUserSysUrl() + "/camera_control" + "/" + cam_id
				+ "/" + USER_REQUEST_GET_RFMODULE_INFO;
		Log.e("myu","RequestGetRFModuleCustomInfo "+urlstring);
		if (module_id != null)
			urlstring += "?" + "ID=" + String.valueOf(module_id);
		HttpGet request = new HttpGet(urlstring);

		int re;
		CloseableHttpResponse response = null;
		HttpEntity http_entity = null;
		try {
			RequestConfig requestConfig = RequestConfig.custom()
					.setSocketTimeout(30000).setConnectTimeout(10 * 1000)
					.setConnectionRequestTimeout(30000).build();
			request.setConfig(requestConfig);

			response = mHttpClient.execute(request);
			if (200 == response.getStatusLine().getStatusCode()) {
				http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				Log.e("myu","JsonResult "+JsonResult);
				JSONObject jsonObject = new JSONObject(JsonResult);
				re = jsonObject.getInt("result");

				if (re == 0) {
					JSONArray l = jsonObject.getJSONArray("module_list");
					for (int i = 0; i < l.length(); i++) {
						JSONObject tmp = l.getJSONObject(i);
						RFModuleCustomInfo info = new RFModuleCustomInfo();
						info.setID(tmp.getInt("id"));
						info.setModule_alias(tmp.getString("module_alias"));
						info.setModule_desc(tmp.getString("module_desc"));
						info.setCategory(tmp.getInt("category"));
						info.setModel(tmp.getString("model"));
						info.setChannel_id(tmp.getInt("channel_id"));
						info.setChannel_title(tmp.getString("channel_title"));
						info.setAlarm_method(tmp.getInt("alarm_method"));
						list.add(info);
						
						// A new helper and a writable database are opened for every module, and
						// db.close at the end of each pass releases them.
						dbHelper SQLHelper = new dbHelper(
								ValtaBexApplication.mContext, "db", null, 13);
						SQLiteDatabase db = SQLHelper.getWritableDatabase();
						
						// The same channel title is passed twice: once with the module's
						// channel_id and once with the module ID.
						SQLHelper.WriteChannelName(db, cam_id, info.getChannel_id(),info.getChannel_title());
						SQLHelper.WriteChannelName2(db, cam_id, info.getID(),info.getChannel_title());
						db.close();
				
					}
				}

			} else {
				http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				Log.e("myu","JsonResult "+JsonResult);
				re = -10;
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
		} finally {
			close(http_entity, request, response);
		}
		
		_ProcessResult(re);
		
		return re;
	}

	/**
	 * A negative channel_id is left out of the form, and so is a null alias or description. In the
	 * signed text each of these becomes the word null, through the ternary or through
	 * concatenation. ID and alarm_method are always sent. Example: c1, ID 7, channel -1, alias A,
	 * no desc, method 2 and timestamp 1234 sign c17nullAnull21234.
	 */
	public int RequestModifyRFModuleCustomInfo(String cam_id,
			RFModuleCustomInfo info) {
		String urlstring = getUserSysUrl() + "/camera_control" + "/" + cam_id
				+ "/" + USER_REQUEST_UPDATE_RFMODULE_INFO;
		Log.e("myu","RequestModifyRFModuleCustomInfo "+urlstring+ " info alarm_method"+info.getAlarm_method());
		HttpPost request = new HttpPost(urlstring);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		Date d = new Date();
		params.add(new BasicNameValuePair("timestamp", Long.toString(d
				.getTime())));
		params.add(new BasicNameValuePair("ID", String.valueOf(info.getID())));
		if (info.getChannel_id() >= 0)
			params.add(new BasicNameValuePair("channel_id", String
					.valueOf(info.getChannel_id())));
		if (info.getModule_alias() != null)
			params.add(new BasicNameValuePair("module_alias", info
					.getModule_alias()));
		if (info.getModule_desc() != null)
			params.add(new BasicNameValuePair("module_desc", info
					.getModule_desc()));
		params.add(new BasicNameValuePair("alarm_method", String.valueOf(info
				.getAlarm_method())));

		String msg = cam_id
				+ String.valueOf(info.getID())
				+ (info.getChannel_id() >= 0 ? String.valueOf(info
						.getChannel_id()) : null) + info.getModule_alias()
				+ info.getModule_desc()
				+ String.valueOf(info.getAlarm_method())
				+ Long.toString(d.getTime());
		String sig;
		try {
			sig = _compute_signature(msg, mSecretKey.getBytes());
		} catch (InvalidKeyException e) {
			return -13;
		} catch (NoSuchAlgorithmException e) {
			return -11;
		}
		params.add(new BasicNameValuePair("signature", sig));

		int re;
		CloseableHttpResponse response = null;
		HttpEntity http_entity = null;
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
					"UTF-8");
			request.setEntity(entity);

			RequestConfig requestConfig = RequestConfig.custom()
					.setSocketTimeout(30000).setConnectTimeout(10 * 1000)
					.setConnectionRequestTimeout(30000).build();
			request.setConfig(requestConfig);

			response = mHttpClient.execute(request);
			if (200 == response.getStatusLine().getStatusCode()) {
				http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonO = new JSONObject(JsonResult);
				re = jsonO.getInt("result");
			} else {
				re = -10;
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
		} finally {
			close(http_entity, request, response);
		}
		
		_ProcessResult(re);
		
		return re;
	}

	/**
	 * Scenes sit under /camera_control/user_context rather than under a camera. No cam_id appears
	 * in the URL or in the signed text, which is scene_id then timestamp: for example, 4 and 1234
	 * give 41234.
	 */
	public int RequestDelAlarmScene(int scene_id) {
		String urlstring = getUserSysUrl() + "/camera_control/user_context"
				+ "/" + USER_REQUEST_DEL_ALARM_SCENE;
		HttpPost request = new HttpPost(urlstring);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		Date d = new Date();
		params.add(new BasicNameValuePair("timestamp", Long.toString(d
				.getTime())));
		params.add(new BasicNameValuePair("scene_id", String
				.valueOf(scene_id)));

		String msg = String.valueOf(scene_id)
				+ Long.toString(d.getTime());
		String sig;
		try {
			sig = _compute_signature(msg, mSecretKey.getBytes());
		} catch (InvalidKeyException e) {
			return -13;
		} catch (NoSuchAlgorithmException e) {
			return -11;
		}
		params.add(new BasicNameValuePair("signature", sig));

		int re;
		CloseableHttpResponse response = null;
		HttpEntity http_entity = null;
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
					"UTF-8");
			request.setEntity(entity);

			RequestConfig requestConfig = RequestConfig.custom()
					.setSocketTimeout(30000).setConnectTimeout(10 * 1000)
					.setConnectionRequestTimeout(30000).build();
			request.setConfig(requestConfig);

			response = mHttpClient.execute(request);
			if (200 == response.getStatusLine().getStatusCode()) {
				http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonO = new JSONObject(JsonResult);
				re = jsonO.getInt("result");
			} else {
				re = -10;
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
		} finally {
			close(http_entity, request, response);
		}
		
		_ProcessResult(re);
		
		return re;
	}

	/**
	 * Creates a scene. scene_alias, scene_desc and module_status are sent and signed in that
	 * order, followed by the timestamp. module_status is passed through as a string without being
	 * parsed here.
	 */
	public int RequestAddAlarmScene(AlarmSceneInfo info) {
		String urlstring = getUserSysUrl() + "/camera_control/user_context"
				+ "/" + USER_REQUEST_ADD_ALARM_SCENE;
		HttpPost request = new HttpPost(urlstring);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		Date d = new Date();
		params.add(new BasicNameValuePair("timestamp", Long.toString(d
				.getTime())));
		params.add(new BasicNameValuePair("scene_alias", info.getScene_alias()));
		params.add(new BasicNameValuePair("scene_desc", info.getScene_desc()));
		params.add(new BasicNameValuePair("module_status", info
				.getModule_status()));

		String msg = info.getScene_alias() + info.getScene_desc()
				+ info.getModule_status() + Long.toString(d.getTime());
		String sig;
		try {
			sig = _compute_signature(msg, mSecretKey.getBytes());
		} catch (InvalidKeyException e) {
			return -13;
		} catch (NoSuchAlgorithmException e) {
			return -11;
		}
		params.add(new BasicNameValuePair("signature", sig));

		int re;
		CloseableHttpResponse response = null;
		HttpEntity http_entity = null;
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
					"UTF-8");
			request.setEntity(entity);

			RequestConfig requestConfig = RequestConfig.custom()
					.setSocketTimeout(30000).setConnectTimeout(10 * 1000)
					.setConnectionRequestTimeout(30000).build();
			request.setConfig(requestConfig);

			response = mHttpClient.execute(request);
			if (200 == response.getStatusLine().getStatusCode()) {
				http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonO = new JSONObject(JsonResult);
				re = jsonO.getInt("result");
			} else {
				re = -10;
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
		} finally {
			close(http_entity, request, response);
		}
		
		_ProcessResult(re);
		
		return re;
	}

	/**
	 * Updates a scene by scene_id. Null alias, description or module status are omitted from the
	 * form, but each still appears as null in the signed text, in the order scene_id, alias, desc,
	 * status, timestamp.
	 */
	public int RequestUpdateAlarmScene(AlarmSceneInfo info) {
		String urlstring = getUserSysUrl() + "/camera_control/user_context"
				+ "/" + USER_REQUEST_UPDATE_ALARM_SCENE;
		HttpPost request = new HttpPost(urlstring);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		Date d = new Date();
		params.add(new BasicNameValuePair("timestamp", Long.toString(d
				.getTime())));
		params.add(new BasicNameValuePair("scene_id", String.valueOf(info
				.getScene_id())));

		if (info.getScene_alias() != null)
			params.add(new BasicNameValuePair("scene_alias", info
					.getScene_alias()));
		if (info.getScene_desc() != null)
			params.add(new BasicNameValuePair("scene_desc", info
					.getScene_desc()));
		if (info.getModule_status() != null)
			params.add(new BasicNameValuePair("module_status", info
					.getModule_status()));

		String msg = String.valueOf(info.getScene_id()) + info.getScene_alias()
				+ info.getScene_desc() + info.getModule_status()
				+ Long.toString(d.getTime());
		String sig;
		try {
			sig = _compute_signature(msg, mSecretKey.getBytes());
		} catch (InvalidKeyException e) {
			return -13;
		} catch (NoSuchAlgorithmException e) {
			return -11;
		}
		params.add(new BasicNameValuePair("signature", sig));

		int re;
		CloseableHttpResponse response = null;
		HttpEntity http_entity = null;
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
					"UTF-8");
			request.setEntity(entity);

			RequestConfig requestConfig = RequestConfig.custom()
					.setSocketTimeout(30000).setConnectTimeout(10 * 1000)
					.setConnectionRequestTimeout(30000).build();
			request.setConfig(requestConfig);

			response = mHttpClient.execute(request);
			if (200 == response.getStatusLine().getStatusCode()) {
				http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonO = new JSONObject(JsonResult);
				re = jsonO.getInt("result");
			} else {
				re = -10;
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
		} finally {
			close(http_entity, request, response);
		}
		
		_ProcessResult(re);
		
		return re;
	}

	/**
	 * Unsigned GET of the user's scenes, appended to the caller's list without clearing it. All
	 * four keys must be present in each entry for parsing to continue.
	 */
	public int RequestGetAlarmSceneList(
			List<AlarmSceneInfo> list) {
		String urlstring = getUserSysUrl() + "/camera_control/user_context"
				+ "/" + USER_REQUEST_GET_ALARM_SCENE;
		HttpGet request = new HttpGet(urlstring);

		int re;
		CloseableHttpResponse response = null;
		HttpEntity http_entity = null;
		try {
			RequestConfig requestConfig = RequestConfig.custom()
					.setSocketTimeout(30000).setConnectTimeout(10 * 1000)
					.setConnectionRequestTimeout(30000).build();
			request.setConfig(requestConfig);

			response = mHttpClient.execute(request);
			if (200 == response.getStatusLine().getStatusCode()) {
				http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonO = new JSONObject(JsonResult);
				re = jsonO.getInt("result");
				if (re == 0) {
					JSONArray arr = jsonO.getJSONArray("scene_list");
					for (int i = 0; i < arr.length(); i++) {
						JSONObject tmp = arr.getJSONObject(i);
						AlarmSceneInfo info = new AlarmSceneInfo();
						info.setScene_id(tmp.getInt("scene_id"));
						info.setScene_alias(tmp.getString("scene_alias"));
						info.setScene_desc(tmp.getString("scene_desc"));
						info.setModule_status(tmp.getString("module_status"));
						list.add(info);
					}
				}
			} else {
				re = -10;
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
		} finally {
			close(http_entity, request, response);
		}
		
		_ProcessResult(re);
		
		return re;
	}

	/**
	 * Fetches an image for a module model. The body is decoded directly into a Bitmap rather than
	 * parsed as JSON, so there is no -15 path, and re starts at 0 to mean success.
	 * BitmapFactory.decodeStream returns null for data it cannot decode, and that null is still
	 * added to the list.
	 */
	public int RequestRFModulePhoto(String model, List<Bitmap> list) {
		int re=0;

		String urlstring = getUserSysUrl() + "/camera_control/"
				+ USER_REQUEST_GET_RFMODULE_PHOTO;
		// Uri.encode percent-encodes the model, so spaces, ampersands and other reserved
		// characters cannot break the query string.
		urlstring += "?model=" + Uri.encode(model);
		HttpGet request = new HttpGet(urlstring);

		CloseableHttpResponse response = null;
		HttpEntity http_entity = null;
		try {
			RequestConfig requestConfig = RequestConfig.custom()
					.setSocketTimeout(30000).setConnectTimeout(10 * 1000)
					.setConnectionRequestTimeout(30000).build();
			request.setConfig(requestConfig);

			response = mHttpClient.execute(request);
			if (200 == response.getStatusLine().getStatusCode()) {
				http_entity = response.getEntity();
				// The stream belongs to the entity; close() shuts it after decoding.
				InputStream is = http_entity.getContent();
				Bitmap tmp = BitmapFactory.decodeStream(is);
				list.add(tmp);
			} else {
				re = -10;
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
		} finally {
			close(http_entity, request, response);
		}
		
		_ProcessResult(re);
		
		return re;
	}
	
	/**
	 * Unsigned GET of the camera's capability flags. ptzflag, moduleFlag and localStoreFlag are
	 * read whatever the result is. A reply lacking any of them becomes -15, and the flags already
	 * set stay in the returned object.
	 */
	public DeviceAbilityResult RequestDeviceAbility(String camId) {
		DeviceAbilityResult result = new DeviceAbilityResult();
		String urlstring = getUserSysUrl() + "/camera_control" + "/" + camId
				+ "/" + USER_REQUEST_GET_DEVICE_ABILITY;
		Log.e("myu","RequestDeviceAbility "+urlstring);
		HttpGet request = new HttpGet(urlstring);

		int re;
		CloseableHttpResponse response = null;
		HttpEntity http_entity = null;
		try {
			RequestConfig requestConfig = RequestConfig.custom()
					.setSocketTimeout(30000).setConnectTimeout(10*1000)
					.setConnectionRequestTimeout(30000).build();
			request.setConfig(requestConfig);

			response = mHttpClient.execute(request);
			if (200 == response.getStatusLine().getStatusCode()) {
				http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				Log.e("myu","JsonResult "+JsonResult);
				JSONObject jsonO = new JSONObject(JsonResult);
				re = jsonO.getInt("result");
				result.setPTZFlag(jsonO.getInt("ptzflag"));
				result.setModuleFlag(jsonO.getInt("moduleFlag"));
				result.setLocalStoreFlag(jsonO.getInt("localStoreFlag"));

			} else {
				re = -10;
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
		} finally {
			close(http_entity, request, response);
		}
		
		_ProcessResult(re);

		result.setResult(re);
		
		return result;
	}
	
	/**
	 * With a uid, user_id is sent and the HMAC key is derived from pass, so this call does not
	 * need mSecretKey. Without a uid, mSecretKey is used and must already be set. The signed order
	 * is cam_id, enable as 1 or 0, channel and timestamp, which differs from the form order.
	 * Example: c1, true, channel 2 and timestamp 1234 sign c1121234.
	 */
	public int RequestEnableDeviceChannelModule(String cam_id,int channel,boolean enable,String uid,String pass) {
		Log.e("myu","RequestEnableDeviceChannelModule "+cam_id+" "+channel);
		String urlstring = getUserSysUrl() + "/camera_control"+"/"+ cam_id
				+ "/" + USER_REQUEST_ENABLE_DEVICE_MODULE_BY_CHANNEL;
		Log.e("myu","RequestEnableDeviceChannelModule urlstring "+urlstring);
		HttpPost request = new HttpPost(urlstring);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		Date d = new Date();
		params.add(new BasicNameValuePair("timestamp", Long.toString(d
				.getTime())));
		params.add(new BasicNameValuePair("channel", String.valueOf(channel)));
		// enable is encoded as 1 or 0, and the same mapping is used in the signed text below so
		// the two match.
		BasicNameValuePair pair = new BasicNameValuePair("enable", enable?"1":"0");
		params.add(pair);
		if (uid != null)
			params.add(new BasicNameValuePair("user_id", uid));

		String sig;
		try {
			String msg = cam_id + (enable?"1":"0")
					+ String.valueOf(channel) + Long.toString(d.getTime());
			// with a user id the key is derived from the given password, otherwise the session key is used
			String k;
			if (uid != null) {
				k = compute_pass_secret(pass);
			} else {
				k = mSecretKey;
			}
			// The key is the Base64 text itself used as bytes, not the decoded digest. When it
			// comes from compute_pass_secret, it includes the trailing newline that Base64.DEFAULT
			// adds.
			sig = _compute_signature(msg, k.getBytes());
			
		} catch (InvalidKeyException e) {
			return -13;
		} catch (NoSuchAlgorithmException e) {
			return -11;
		} catch (UnsupportedEncodingException e) {
			return -12;
		}
		params.add(new BasicNameValuePair("signature", sig));
		
		int re;
		CloseableHttpResponse response = null;
		HttpEntity http_entity = null;
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
					"UTF-8");
			request.setEntity(entity);

			RequestConfig requestConfig = RequestConfig.custom()
					.setSocketTimeout(30000).setConnectTimeout(10 * 1000)
					.setConnectionRequestTimeout(30000).build();
			request.setConfig(requestConfig);

			response = mHttpClient.execute(request);
			if (200 == response.getStatusLine().getStatusCode()) {
				http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				JSONObject jsonO = new JSONObject(JsonResult);
				re = jsonO.getInt("result");
			} else {
				re = -10;
				http_entity = response.getEntity();
				String JsonResult = EntityUtils.toString(http_entity);
				Log.e("myu","JsonResult "+JsonResult);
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
		} finally {
			close(http_entity, request, response);
		}
		// _ProcessResult runs before the final log, so a -14 here has already switched the host
		// when the line is written.
		_ProcessResult(re);
		Log.e("myu","RequestEnableDeviceChannelModule ret "+cam_id+" "+channel+" "+re);
		return re;
	}
	
	/**
	 * Delegates to the HTTPS builder, so both getters always return the same https URL for the
	 * current host.
	 */
	public String getUserSysUrl() {
		return getUserSysUrl4Https();
	}
	
	public String getUserSysUrl4Https() {
		return "https://" + mUserSysUrl[mUserUrlIndex] + ":6443/CameraControlProxy";
	}
	
	/**
	 * Any code other than -14 leaves the index as it is, including -10 and all server results. Two
	 * -14 results in a row return to the first host: 0 becomes 1, then 1 becomes 0.
	 */
	private void _ProcessResult(int re) {
		if(re == -14) {
			// on an IO error, switch to the other server url
			mUserUrlIndex = mUserUrlIndex == 0 ? 1 : 0;
		}
	}

	/**
	 * HMAC-SHA1 yields 20 bytes. Base64 with NO_WRAP turns them into 28 characters with no line
	 * terminator, so the text can be placed directly in a form field.
	 */
	private String _compute_signature(String msg, byte[] key)
			throws InvalidKeyException, NoSuchAlgorithmException {
		byte[] md = hash_hmac("HmacSHA1", msg, key);
		return new String(Base64.encode(md, Base64.NO_WRAP));
	}

	/**
	 * value.getBytes() uses the platform default charset, which is UTF-8 on Android, matching the
	 * UTF-8 form encoding. mac.init raises InvalidKeyException for a key the algorithm rejects,
	 * and callers map that to -13.
	 */
	private byte[] hash_hmac(String type, String value, byte[] key)
			throws NoSuchAlgorithmException, InvalidKeyException {
		Mac mac = Mac.getInstance(type);
		SecretKeySpec secret = new SecretKeySpec(key, type);
		mac.init(secret);
		byte[] digest = mac.doFinal(value.getBytes());
		return digest;
	}

	/**
	 * SHA-1 of the UTF-8 password gives 20 bytes. Base64.DEFAULT encodes them as 28 characters
	 * followed by a newline, and that newline stays in the returned string. The same string is
	 * sent as the login password and used as a key in RequestEnableDeviceChannelModule.
	 */
	private String compute_pass_secret(String pass)
			throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		md.update(pass.getBytes("utf-8"));
		byte[] tmp = md.digest();
		return new String(Base64.encode(tmp, Base64.DEFAULT));
	}

	/**
	 * Releases the request's connection first, then closes the content stream if an entity was
	 * read, then closes the response. Each step catches its own exceptions, so a failure in one
	 * does not skip the others, and null arguments are skipped.
	 */
	private void close(HttpEntity entity, HttpRequestBase request,
			CloseableHttpResponse response) {
		if (request != null) {
			request.releaseConnection();
		}
		if (entity != null) {
			try {
				// getContent can throw IllegalStateException when the content cannot be obtained
				// again, which is why that exception is caught alongside IOException.
				entity.getContent().close();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (response != null) {
			try {
				response.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
