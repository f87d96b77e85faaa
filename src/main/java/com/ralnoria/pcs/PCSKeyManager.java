/*
 * Talks to a cloud-storage key service over a shared Apache HttpClient. It posts form-encoded
 * requests to URLs the caller supplies and turns the JSON replies into string maps or integer
 * result codes. Redirect following is switched off in the constructor, so a 302 reaches
 * RequestOpenCloudDisk as a response. GetCamPCSKey signs its request with an HMAC; a 401 reply
 * stores a new nonce and key material for the next call, so a failed first call is followed by a
 * second. Cookies captured by RequestGetSystemCloudDiskList supply the JSESSIONID used by
 * RequestOpenCloudUrl, and each request is kept in mCurrentRequest so AbortCurrentRequest can
 * cancel it.
 */
package com.ralnoria.pcs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import com.ralnoria.usersysclient.HttpClientHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PCSKeyManager {
    /**
     * Last request started by any method, set before execute. AbortCurrentRequest is not
     * synchronized, so it can read this field while a synchronized call is blocked in execute.
     */
    private HttpRequestBase mCurrentRequest;
    /**
     * Raw body of the last response read by CheckCameraPCSStatus or getInputStream. GetCamPCSKey
     * parses it after getInputStream returns.
     */
    private String mJsonResult = null;
	/**
	 * Sent as rnonce and appended to the HMAC message; a 401 reply in GetCamPCSKey replaces it
	 * with tNonce.
	 */
	private	String mNonce = "XXXXX";
	/**
	 * Fills the first 16 key bytes in ComputeHMACKey for the admin user; a 401 reply replaces it
	 * with tUserpasskey.
	 */
	private	String mAdminPasswdKey = "1111111";
	/**
	 * Seconds timestamp written by ComputeHMAC and read by getInputStream right after, so the
	 * rtimestamp sent equals the one signed.
	 */
	private long mHmacTs = 0;
	private HttpClient client = null;
    private final String _TAG_ = "PCSKeyManager";
    /**
     * Seconds; the methods that use it multiply by 1000 because HttpConnectionParams takes
     * milliseconds.
     */
    private final int HTTP_TIMEOUT = 60;
    /**
     * Cookie name to value, filled by ProcessCookie; a later header with the same name overwrites
     * the earlier value.
     */
    private HashMap<String,String> CookieContiner = new HashMap<String,String>();
    
	public PCSKeyManager () {
		// The cast below throws ClassCastException unless the helper returns a DefaultHttpClient.
		client = HttpClientHelper.getHttpClient ();
		DefaultHttpClient httpClient = (DefaultHttpClient) client;
		// With this handler the client never follows a redirect, so RequestOpenCloudDisk can read
		// the 302 Location itself.
		httpClient.setRedirectHandler(new _custom_redirecthandler());
	}
	
	/*******************
	 * @param urlstring --- url链接
	 * @param ctx --- 客户端认证
	 * @return   返回pcs状态信息，HTTP 状态非 200 时返回 null
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws JSONException
	 */
	public synchronized Map<String,String> CheckCameraPCSStatus (String urlstring, ClientAuthCtx ctx)
		throws ClientProtocolException, IOException, JSONException{
		
		// Posts only cameraid and returns the four status fields, renamed to the map keys below.
		Log.e("myu", "urlstring"+urlstring);
		HttpPost request = new HttpPost (urlstring);
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();   
        params.add(new BasicNameValuePair("cameraid",ctx.getCamID()));  
        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,HTTP.UTF_8);   
        request.setEntity(entity);  
        
        // Timeouts are set per request: 30 s to connect and 30 s waiting for data.
        HttpParams httpParameters = new BasicHttpParams();
        // 设置连接超时和 Socket 超时
        HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
        HttpConnectionParams.setSoTimeout(httpParameters, 30000);
        request.setParams(httpParameters);
        // Stored before execute so AbortCurrentRequest can cancel a call that is still connecting
        // or reading.
        mCurrentRequest = request;
		HttpResponse response = client.execute(request);

		HttpEntity e = response.getEntity ();
		// The body is read before the status check, so mJsonResult also holds error bodies.
		mJsonResult = EntityUtils.toString (e);
		Log.e("myu", "CheckCameraPCSStatus mJsonResult "+mJsonResult);
		// A non-200 status gives null. On a 200 reply, any missing JSON key makes getString throw
		// JSONException.
		if (200 != response.getStatusLine().getStatusCode())
			return null;

		JSONObject jsonObject = new JSONObject (mJsonResult);

		Map<String,String> m = new HashMap<String,String>();

		m.put("error_code", jsonObject.getString("tCode_mReturn"));
		m.put("pcs_type", jsonObject.getString("auth_cloudStorageFlag"));
		m.put("pcs_disable", jsonObject.getString("auth_keyDisableFlag"));
		m.put("pcs_register", jsonObject.getString("auth_authStatu"));

		return m;
	}
	
	/**
	 * Sends the signed key request and returns the HTTP status without checking it; the body is
	 * left in mJsonResult for GetCamPCSKey.
	 */
	private int getInputStream (String urlstring, ClientAuthCtx ctx)
			throws ClientProtocolException, IOException, InvalidKeyException, NoSuchAlgorithmException  {

		HttpPost request = new HttpPost (urlstring);
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();   
        params.add(new BasicNameValuePair("groupID",ctx.getGroupID()));  
        params.add(new BasicNameValuePair("cameraID",ctx.getCamID()));  
        params.add(new BasicNameValuePair("Username",ctx.getUserName()));  
        params.add(new BasicNameValuePair("rnonce",mNonce));  
        // ComputeHMAC must run before mHmacTs is read, because it is what sets the timestamp.
        String hmac = ComputeHMAC(ctx);
        long ts = mHmacTs;
        params.add(new BasicNameValuePair("rtimestamp",Long.toString(ts)));          
        String signature = hmac;
        params.add(new BasicNameValuePair("rhmac",signature));          
        
        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,HTTP.UTF_8);   
        request.setEntity(entity);  
        
        HttpParams httpParameters = new BasicHttpParams();
        // 设置连接超时和 Socket 超时
        HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
        HttpConnectionParams.setSoTimeout(httpParameters, 30000);
        request.setParams(httpParameters);
        mCurrentRequest = request;
		HttpResponse response = client.execute(request);

		HttpEntity e = response.getEntity ();
		mJsonResult = EntityUtils.toString (e);
		return response.getStatusLine ().getStatusCode();

	}
	
	/**
	 * Both strings are turned into bytes with the platform default charset, not an explicit UTF-8.
	 */
	private byte[] hash_hmac (String algorithm, String message, String key) 
			throws NoSuchAlgorithmException, InvalidKeyException {
		       Mac mac = Mac.getInstance(algorithm);
		       SecretKeySpec secret = new SecretKeySpec(key.getBytes(), algorithm);
		       mac.init(secret);
		       byte[] digest = mac.doFinal(message.getBytes());
		       return digest;
	}
	
	/**
	 * Signs groupID+camID+userName+nonce+seconds, joined with no separators. For example, group
	 * "g", camera "c", user "u", nonce "n" and ts 1234 give the message "gcun1234". The key is a
	 * hex digest from ComputeHMACKey, type 0 for the user "admin" and type 1 for everyone else.
	 */
	public String ComputeHMAC(ClientAuthCtx ctx) throws InvalidKeyException, NoSuchAlgorithmException, UnsupportedEncodingException {

		Date d  = new Date ();
        // Milliseconds divided by 1000 give whole seconds, e.g. 1234567 ms becomes 1234.
        long ts	= d.getTime()/1000;
        mHmacTs = ts;
        String value = ctx.getGroupID();
        value += ctx.getCamID();
        value += ctx.getUserName();
        value += mNonce;
        value += ts; 
        String key;
    	// Exact, case-sensitive match: "Admin" takes the type 1 path.
    	if (ctx.getUserName().equals("admin")) {
    		key = ComputeHMACKey(ctx.getPass() ,mAdminPasswdKey ,0);
    	}
    	else {
    		key = ComputeHMACKey (ctx.getPass(),mAdminPasswdKey ,1);
    	}
        String tmpHMAC = value;
    	Log.e("myu", "tmpHMAC value"+ tmpHMAC);
    	
		byte[] buf = hash_hmac ("HmacSHA1", value, key);  

		// Base64.DEFAULT ends the output with a newline, which the substring drops. A 20-byte
		// SHA-1 MAC gives 28 characters plus the newline; the substring keeps the 28.
		String encodeStr = Base64.encodeToString(buf, Base64.DEFAULT);

		// 去掉 Base64 末尾的换行符
		return encodeStr.substring(0, encodeStr.length()-1);
	}
	/**
	 * Returns a lowercase hex digest, 32 characters for MD5 (type 0) or 40 for SHA-1 (type 1).
	 * This hex text, not the raw digest, becomes the HMAC key.
	 */
	private String ComputeHMACKey (String pass,String adminPasswdKey,int nType) throws UnsupportedEncodingException  {
		
		MessageDigest md = null ;
			if (nType == 0){
					// 前 16 字节为管理员密钥，后 16 字节为密码
					byte[] key = new byte[32];
					Arrays.fill(key, (byte)0);
					byte[] tmp = pass.getBytes("utf-8");
					byte[] adminKey = adminPasswdKey.getBytes("utf-8");
	
			        // The bounds use the string's character count and 16, so at most 16 bytes are
			        // copied from each source.
			        for(int i=0;i<16 && i < adminPasswdKey.length(); i++) {
			        	key[i] = adminKey[i];
			        }
					
			        for(int i=16;i<32&&i<pass.length()+16; i++) {
			        	key[i] = tmp[i-16];
			        }
					      
			        try {
			            md = MessageDigest.getInstance("MD5");
			        } 
			        catch (NoSuchAlgorithmException e) {
			        	e.printStackTrace();
			        }
					// All 32 bytes are hashed, zero padding included, so the MD5 input length does
					// not change with the password length.
					md.update(key);
			    	
					byte[] digest = md.digest();
					StringBuffer sb = new StringBuffer("");
					int i;
					
					// Turns each signed byte into two hex digits. Byte -1 becomes 255 and then
					// "ff"; byte 10 becomes "a", which the padding step makes "0a".
					for (int offset = 0; offset < digest.length; offset++) {
						i = digest[offset];
						if (i < 0)
							i += 256;
						if (i < 16)
							sb.append("0");
						sb.append(Integer.toHexString(i));
					}
					return sb.toString();
			}
			else {
					
					// Type 1 ignores adminPasswdKey and hashes only the UTF-8 password.
					try {
						md = MessageDigest.getInstance("SHA-1");
					} 	catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
					}
					
					md.update(pass.getBytes("utf-8"));
					byte[] digest = md.digest();
			        StringBuffer sb = new StringBuffer ("");
			        int i;
			        for (int offset = 0; offset < digest.length; offset++) {
			            i = digest[offset];
			            if (i < 0)
			                i += 256;
			            if (i < 16)
			                sb.append("0");
			            sb.append(Integer.toHexString(i));
			        }
			        return sb.toString();
			}
	}

	
	/**
	 * Returns a map that always holds http-res. On 200 it adds the key fields; on any other status
	 * it adds error_code and the error text. Any missing JSON key throws JSONException.
	 */
	public synchronized  Map<String,String> GetCamPCSKey (String urlstring, ClientAuthCtx ctx)
		throws IOException, JSONException, InvalidKeyException, NoSuchAlgorithmException{
		
		int http_res = getInputStream (urlstring, ctx);
		
		// Without a stored body there is nothing to parse, so the caller gets null instead of a
		// map.
		if (mJsonResult == null)
			return null;

		JSONObject jsonObject = new JSONObject (mJsonResult);
		
		Map<String,String> m = new HashMap<String,String>();

		m.put ("http-res", Integer.toString (http_res));
		if(http_res == 200){
				m.put("pcs_type", jsonObject.getString("tCloudStorageFlag"));
				m.put("key1", jsonObject.getString("tKey1"));
				m.put("key2", jsonObject.getString("tKey2"));
				m.put("expire_time", jsonObject.getString("tExpiryTime"));
				m.put("ts", jsonObject.getString("tTimestamp"));	
		}
		else {
				m.put("error_code", jsonObject.getString("error_code"));
				// The server field error_describe is stored under the key "error_discription", the
				// same key GetCamPCSKey2 uses.
				m.put("error_discription", jsonObject.getString("error_describe"));
		}
		// A 401 carries fresh nonce and key material. The next GetCamPCSKey call signs with them,
		// so a 401 followed by a retry is the expected sequence.
		if(http_res == 401){  //---获取 nonce 和 HMAC 密钥
				mNonce 			= jsonObject.getString("tNonce");
				mAdminPasswdKey = jsonObject.getString("tUserpasskey");
		}
		return  m;
	}
	
	/**
	 * Asks for the key without an HMAC: the password goes as a Base64 SHA-1 digest. Every checked
	 * exception is caught and printed, so the map returned may be empty or partly filled.
	 */
	public synchronized Map<String,String> GetCamPCSKey2 (String urlstring, ClientAuthCtx ctx)  {
		int re = 0;
		Map<String,String> m = new HashMap<String,String>();

		HttpPost request = new HttpPost (urlstring);
		try{
	        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();   
	        params.add(new BasicNameValuePair("cameraID",ctx.getCamID()));  
	        params.add(new BasicNameValuePair("user_id",ctx.getUserName()));  
	        String str = compute_pass_secret (ctx.getPass());
	        params.add(new BasicNameValuePair("pass",str));  
	        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,HTTP.UTF_8);   
	        request.setEntity(entity);  
	        HttpParams httpParameters = new BasicHttpParams();
	        // 设置连接超时和 Socket 超时
	        HttpConnectionParams.setConnectionTimeout (httpParameters, HTTP_TIMEOUT*1000);
	        HttpConnectionParams.setSoTimeout (httpParameters, HTTP_TIMEOUT*1000);
	        request.setParams (httpParameters);
	        mCurrentRequest = request;
			HttpResponse response = client.execute (request);
			int http_res = response.getStatusLine().getStatusCode();
			// On a non-200 status the map holds only http-res; the entity is consumed so the
			// shared connection can be reused.
			if (200 != http_res){
		        m.put ("http-res", Integer.toString (http_res));
				Log.i(_TAG_, "http status:"+response.getStatusLine().getStatusCode());
				releaseEntity(response);
				return m;
			}

			HttpEntity http_entity = response.getEntity ();
			String JsonResult = EntityUtils.toString (http_entity);
			JSONObject jsonObject = new JSONObject (JsonResult);
			m.put ("http-res", Integer.toString (http_res));
			// opt returns null when error_code is absent, and that case counts as success, with
			// error_code reported as "0". Otherwise only the server's error_code is stored and the
			// key fields are missing. error_discription is always empty here.
			if(jsonObject.opt("error_code") == null){
				m.put("pcs_type", jsonObject.getString("tCloudStorageFlag"));
				m.put("key1", jsonObject.getString("tKey1"));
				m.put("key2", jsonObject.getString("tKey2"));
				m.put("expire_time", jsonObject.getString("tExpiryTime"));
				m.put("ts", jsonObject.getString("tTimestamp"));
			}else{
				re =jsonObject.getInt("error_code"); 
			}
			m.put("error_code", Integer.toString (re));
			m.put("error_discription", "");
		
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return m;
	}
	
	/**
	 * Base64 flag 0 is DEFAULT, so the result keeps its trailing newline (28 characters plus
	 * newline for SHA-1), unlike ComputeHMAC.
	 */
	private synchronized String compute_pass_secret (String pass) throws NoSuchAlgorithmException, UnsupportedEncodingException
	{
		MessageDigest md = MessageDigest.getInstance("SHA-1"); 
		md.update(pass.getBytes("utf-8"));
		byte[] tmp = md.digest();
		return new String (Base64.encode(tmp, 0));
	}
	
	/**
	 * Returns 0 on success and appends the disks to the caller's list. Local failures give -10
	 * (non-200 or protocol), -12 (encoding), -14 (I/O) or -15 (JSON); otherwise it returns the
	 * server's result value.
	 */
	public synchronized int RequestGetSystemCloudDiskList(String urlstring, String cam_id, List<CloudDiskType> disk_list)
	{
		int re = 0;
		HttpPost request = new HttpPost (urlstring);
		try{
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();  
            params.add(new BasicNameValuePair("dev_id",cam_id));  
            params.add(new BasicNameValuePair("terminal_type","android")); 
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,HTTP.UTF_8);   
            request.setEntity(entity);  
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout (httpParameters, HTTP_TIMEOUT*1000);
            HttpConnectionParams.setSoTimeout (httpParameters, HTTP_TIMEOUT*1000);
            request.setParams (httpParameters);
            mCurrentRequest = request;
			HttpResponse response = client.execute (request);
			int http_res = response.getStatusLine().getStatusCode();
			if (200 != http_res){
				re = -10;
				Log.i(_TAG_, "http status:"+response.getStatusLine().getStatusCode());
				// Reading the error body both logs it and consumes the entity.
				String str = EntityUtils.toString (response.getEntity());
				Log.e(_TAG_, "" + str);
			}else{
			
				String JsonResult = EntityUtils.toString (response.getEntity());
				JSONObject jsonObject = new JSONObject (JsonResult);
				// A missing result field means success. Disks are appended in array order; if
				// parsing fails partway, earlier entries stay in disk_list and the call returns
				// -15.
				if(jsonObject.opt("result") == null){
					JSONArray list = jsonObject.getJSONArray ("cloud_disk");
						for(int i = 0 ; i < list.length(); i ++){
							JSONObject obj = list.getJSONObject (i);
							CloudDiskType m = new CloudDiskType ();
							m.setTypeDiscriptor (obj.getString("type_discription"));
		                    m.setTypeID(obj.getInt("type_id"));
		                    m.setTypeName(obj.getString("type_name"));
		                    m.setTypeLogo(obj.getString("type_logo"));
		                    disk_list.add(m);
						}
				}else{
					re = jsonObject.getInt("result");
				}
				
				//处理cookie
				ProcessCookie(response);
				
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
		
		return re;
	}
	
	/**
	 * Splits each Set-Cookie on ';' and each part on '=', so attributes are stored as names too.
	 * "JSESSIONID=abc; Path=/" stores JSESSIONID→abc and Path→/. "a=b=c" keeps only "b", and
	 * "HttpOnly" maps to an empty value.
	 */
	private void ProcessCookie( HttpResponse response)
	{
        // 采集cookie
        Header[] headers = response.getHeaders("Set-Cookie");
        for (int i=0;i<headers.length;i++)
        {
            String[] cookievalues = headers[i].getValue().split(";");
            for(int j=0;j<cookievalues.length;j++)
            {
                String[] keypair = cookievalues[j].split("=");
                String key = keypair[0].trim();
                String value = "";
                if(keypair.length>1)
                    value = keypair[1].trim();
                CookieContiner.put(key, value);
            }
        }
	}
	
	/**
	 * The password is sent exactly as given. A 302 appends its Location to redirect_url and leaves
	 * the return value 0, so callers tell a redirect from a 200 by whether the list grew.
	 */
	public synchronized int RequestOpenCloudDisk(String urlstring, String user_id, String pass, int type_id, List<String> redirect_url)
	{
		int re = 0;
        HttpPost request = new HttpPost (urlstring);
        try{
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();  
            params.add(new BasicNameValuePair("user_id",user_id));  
            params.add(new BasicNameValuePair("pass",pass));
            params.add(new BasicNameValuePair("type",Integer.toString (type_id)));
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,HTTP.UTF_8);   
            request.setEntity(entity);  
            HttpParams httpParameters = new BasicHttpParams();
            // 设置连接超时和 Socket 超时
            HttpConnectionParams.setConnectionTimeout (httpParameters, HTTP_TIMEOUT*1000);
            HttpConnectionParams.setSoTimeout (httpParameters, HTTP_TIMEOUT*1000);
            request.setParams (httpParameters);
            mCurrentRequest = request;
            HttpResponse response = client.execute (request);
            int http_res = response.getStatusLine().getStatusCode();
            if (200 != http_res){
                if(http_res == 302)
                {
                    Header location = response.getFirstHeader("location");
                    redirect_url.add (location.getValue());
                    releaseEntity(response);
                }
                else
                {
                    re = -10;
                    Log.i(_TAG_, "http status:"+response.getStatusLine().getStatusCode());
                    String str = EntityUtils.toString (response.getEntity());
                    Log.e(_TAG_, "" + str);
                }
            }else{

                HttpEntity http_entity = response.getEntity ();
                String JsonResult = EntityUtils.toString (http_entity);
                JSONObject jsonObject = new JSONObject (JsonResult);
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
		return re;
	}
	
	/**
	 * Plain GET with no per-request timeouts, so the client's defaults apply. Returns null on a
	 * non-200 status, on an I/O error, or when the stream cannot be decoded.
	 */
	public synchronized  Bitmap RequestCloudDiskLogo (String urlstring)
	{
		Bitmap re = null;
		HttpGet request = new HttpGet (urlstring);
        try {
            mCurrentRequest = request;
            HttpResponse response = client.execute (request);
            if (200 != response.getStatusLine().getStatusCode()){
                Log.i(_TAG_, "http status:"+response.getStatusLine().getStatusCode());
                releaseEntity(response);
            }else{

                HttpEntity http_entity = response.getEntity ();
                InputStream is = http_entity.getContent();
                try {
                    re = BitmapFactory.decodeStream(is);
                } finally {
                    releaseEntity(response);
                    is.close();
                }
            }
        }catch ( ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
		return re;
		
	}

    /**
     * Returns null when ProcessCookie has not stored that name.
     */
    public String GetCookieKey(String key)
    {
        String re = CookieContiner.get(key);
        return re;
    }
    
    /**
     * Unlike the other request methods, this one is not synchronized. Its Signature is HMAC-SHA1
     * over user_id+dev_id+timestamp, keyed with compute_pass_secret(pass), trailing newline
     * included. Besides the shared codes, it adds -13 for InvalidKeyException and -11 for
     * NoSuchAlgorithmException.
     */
    public int RequestCancelCloudDisk(String url, String user_id, String pass, String dev_id)
    {
    	String s = url + "/CloudAlarmCenter/user_request_cancel_cloud.action";
    	Log.e("myu", "RequestCancelCloudDisk "+s);
    	HttpPost request = new HttpPost (s);
    	int re ;
    	try{
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();  
            params.add(new BasicNameValuePair("user_id",user_id));  
            params.add(new BasicNameValuePair("dev_id",dev_id));  
            // The same seconds value goes into both the Timestamp field and the signed string.
            long ts = new Date().getTime() / 1000;
            params.add(new BasicNameValuePair("Timestamp",Long.toString(ts)));  
            params.add(new BasicNameValuePair("Signature",_compute_signature(user_id+dev_id+Long.toString(ts), compute_pass_secret(pass))));
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,HTTP.UTF_8);   
            request.setEntity(entity);  
            HttpParams httpParameters = new BasicHttpParams();
            // 设置连接超时和 Socket 超时
            HttpConnectionParams.setConnectionTimeout (httpParameters, HTTP_TIMEOUT*1000);
            HttpConnectionParams.setSoTimeout (httpParameters, HTTP_TIMEOUT*1000);
            request.setParams (httpParameters);
            mCurrentRequest = request;
			HttpResponse response = client.execute (request);
			int http_res = response.getStatusLine().getStatusCode();
			if (200 != http_res){
				re = -10;
				Log.i(_TAG_, "http status:"+response.getStatusLine().getStatusCode());
				String str = EntityUtils.toString (response.getEntity());
				Log.e(_TAG_, "" + str);
			}else{

				HttpEntity http_entity = response.getEntity ();
				String JsonResult = EntityUtils.toString (http_entity);
				Log.e("myu", "JsonResult "+JsonResult);
				JSONObject jsonObject = new JSONObject (JsonResult);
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
    	return re;
    }
    
    /**
     * Unlike the other int-returning methods, this one returns the JSON error_code field instead
     * of result.
     */
    public int RequestCheckAuthorize(String url, String dev_id)
    {
    	String s = url + "/CloudAlarmCenter/ReportCheckAuthorize.action";
    	HttpPost request = new HttpPost (s);
    	int re ;
    	try{
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();  
            params.add(new BasicNameValuePair("dev_id",dev_id));  
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,HTTP.UTF_8);   
            request.setEntity(entity);  
            HttpParams httpParameters = new BasicHttpParams();
            // 设置连接超时和 Socket 超时
            HttpConnectionParams.setConnectionTimeout (httpParameters, HTTP_TIMEOUT*1000);
            HttpConnectionParams.setSoTimeout (httpParameters, HTTP_TIMEOUT*1000);
            request.setParams (httpParameters);
            mCurrentRequest = request;
			HttpResponse response = client.execute (request);
			int http_res = response.getStatusLine().getStatusCode();
			if (200 != http_res){
				re = -10;
				Log.i(_TAG_, "http status:"+response.getStatusLine().getStatusCode());
				String str = EntityUtils.toString (response.getEntity());
				Log.e(_TAG_, "" + str);
			}else{

				HttpEntity http_entity = response.getEntity ();
				String JsonResult = EntityUtils.toString (http_entity);
				JSONObject jsonObject = new JSONObject (JsonResult);
				re = jsonObject.getInt("error_code");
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
    	return re;
    }
    
    /**
     * Flag 0 keeps the Base64 trailing newline in the signature, unlike the trimmed ComputeHMAC
     * output.
     */
    private String _compute_signature(String str, String key) throws NoSuchAlgorithmException, InvalidKeyException
    {			
       Mac mac = Mac.getInstance("HmacSHA1");
       SecretKeySpec secret = new SecretKeySpec(key.getBytes(), "HmacSHA1");
       mac.init(secret);
       byte[] digest = mac.doFinal (str.getBytes());
		return new String (Base64.encode (digest, 0));
    }
    
    /**
     * Only builds the URL and sends nothing. The session id goes into the ;jsessionid path
     * parameter taken from stored cookies, and user_id and pass are URL-encoded with spaces as
     * %20.
     */
    public String RequestOpenCloudUrl (String root_url, int type, String user_id, String pass)
    {
    	String url = root_url + "/CloudAlarmCenter/user_request_open_cloud2.action;" +
    			"jsessionid=" + GetCookieKey("JSESSIONID") + "?" + 
    			"type=" + type + "&" + "user_id=" + _url_encode(user_id) + "&" +
    			"Pass=" + _url_encode(pass);
    	return url;
    }
    
    public void AbortCurrentRequest()
    {
    	// Copying the field to a local variable keeps the null check and abort on the same request
    	// if another thread replaces it. Aborting makes the blocked execute in the other thread
    	// throw an IOException.
    	HttpRequestBase r = mCurrentRequest;
    	if (r != null)
    		r.abort ();
	}

    private void releaseEntity(HttpResponse response)
    {
        // consumeContent reads what is left of the body so the connection can be reused; an I/O
        // failure here is only printed.
        HttpEntity e = response.getEntity();
        if (e == null)
            return;
        try {
            e.consumeContent();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    private String _url_encode(String s)
    {
        if (s == null)
            return s;
        try {
            // URLEncoder writes a space as '+'. A literal '+' is already encoded as %2B, so the
            // replace touches only spaces: "a b+c" becomes "a%20b%2Bc".
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
    
    // 禁止自动重定向，由调用方处理 302
    private class _custom_redirecthandler implements RedirectHandler
    {

		/**
		 * A null location combined with isRedirectRequested returning false means a 3xx response
		 * is handed back to the caller unchanged.
		 */
		@Override
		public URI getLocationURI (HttpResponse response, HttpContext context) 	throws ProtocolException {
			return null;
		}

		@Override
		public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
			return false;
		}
		
	}
}
