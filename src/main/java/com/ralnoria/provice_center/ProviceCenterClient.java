/*
 * Asks a ProviceCenter service for the set of server addresses a client should use, and copies the
 * JSON reply into a caller-supplied UserClientServerCollection. The constructor gets an HttpClient
 * from HttpClientHelper using the given key store. RequestAccessProviceCenter then posts
 * os_type=android to the plain-http URL from getUserSysUrl and parses the reply. It returns 0, a
 * negative ERROR_CODE, or the server's own result value. It shuts down the client's connection
 * manager at its end, so a later call runs against a client already shut down.
 */
package com.ralnoria.provice_center;

import android.util.Log;
import com.ralnoria.usersysclient.HttpClientHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProviceCenterClient {

	/**
	 * Relative path, appended after a "/" to the base URL from getUserSysUrl.
	 */
	private final String PROVICE_ACCESS_URL = "user_request_access.do";
	
	
	private final String _TAG_="UserSysClient";		
	/**
	 * Seconds; multiplied by 1000, it gives 30000 ms for both the connect timeout and the socket
	 * timeout.
	 */
	private final int HTTP_TIMEOUT=30;
	private HttpClient mHttpClient = null;
	/**
	 * Set just before execute so AbortCurrentRequest can cancel the request in flight; it is null
	 * until a request has reached that point.
	 */
	private HttpRequestBase mCurrentRequest;
	
	/**
	 * Host part only; getUserSysUrl and getUserSysUrl4Https add the scheme, port and path.
	 */
	private String mUserSysUrl = null;
	
	/**
	 * A null client from the helper raises an Exception, so mHttpClient is non-null after
	 * construction.
	 */
	public ProviceCenterClient(String url,InputStream keyStore, String keyStorePassword) throws Exception{
		mUserSysUrl = url;
		mHttpClient = HttpClientHelper.CreateHttpClient(keyStore, keyStorePassword);
		
		if(null==mHttpClient){
			throw new Exception("http object create failed.\n");
		}
	}
	
	
	/**
	 * user_op, soft_update and an alarm_push array of at least two objects are required;
	 * user_op_2, soft_update_2, turn_server and p2p_plat_entry are optional. A missing required
	 * entry throws JSONException, giving -15. Entries stored before the failure stay in the
	 * collection.
	 */
	public int RequestAccessProviceCenter(UserClientServerCollection userServerCollection){
	      
		int re = 0;		
		
		String urlstring=getUserSysUrl() + "/" + PROVICE_ACCESS_URL;		
		Log.e("myu", "RequestAccessProviceCenter urlstring " +  urlstring);
		HttpPost request = new HttpPost(urlstring);		
				
		List<BasicNameValuePair>  params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("os_type", "android"));		
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			request.setEntity(entity);
			
			//设置http的timeout
			HttpParams httpParameters=new BasicHttpParams();    
			HttpConnectionParams.setConnectionTimeout(httpParameters, HTTP_TIMEOUT*1000);			
			HttpConnectionParams.setSoTimeout(httpParameters, HTTP_TIMEOUT*1000);			
			request.setParams(httpParameters);
			mCurrentRequest=request;
			
			HttpResponse response = mHttpClient.execute(request);
			// Any status other than 200, for example 500, returns HttpError (-10) without reading
			// the body.
			if(HttpStatus.SC_OK!=response.getStatusLine().getStatusCode()){
				re = ERROR_CODE.HttpError;
				Log.i(_TAG_, "http status:"+response.getStatusLine().getStatusCode());
			}else{				
				String JsonResult = EntityUtils.toString(response.getEntity());
				Log.e("myu", "RequestAccessProviceCenter JsonResult " +  JsonResult);
				JSONObject jsonObject = new JSONObject(JsonResult.toString());
				
				// A "result" key marks an error reply, and its int is returned unchanged. A JSON
				// null there is not Java null, so getInt fails and -15 is returned.
				if(null==jsonObject.opt("result")){
					JSONObject root = jsonObject;
					//解析user sys server info
					UserSysServerInfo user_sys_info = new UserSysServerInfo();
					{
						JSONObject sub = root.getJSONObject("user_op");
						user_sys_info.setServerID(sub.getString("id"));
						user_sys_info.setServerUrl(sub.getString("url"));
						userServerCollection.setUserSysServer(user_sys_info);	
						//副user sys
						if(null!=root.opt("user_op_2"))
						{
							sub = root.getJSONObject("user_op_2");
							user_sys_info = new UserSysServerInfo();
							user_sys_info.setServerID(sub.getString("id"));
							user_sys_info.setServerUrl(sub.getString("url"));
						}
						// Without user_op_2, user_sys_info still refers to the primary entry, so
						// both slots get that same object.
						userServerCollection.setmUserSysServer2(user_sys_info);	
					}
					//解析 SoftUpdateServerInfo
					SoftUpdateServerInfo soft_update_server = new SoftUpdateServerInfo();
					{
						JSONObject sub = root.getJSONObject("soft_update");
						
						
						soft_update_server.setServerID(sub.getString("id"));
						soft_update_server.setServerUrl(sub.getString("url"));
						userServerCollection.setmSoftUpdateServer(soft_update_server);
						//副升级服务器
						if(null!=root.opt("soft_update_2")
								)
						{
							sub = root.getJSONObject("soft_update_2");
							soft_update_server = new SoftUpdateServerInfo();
							soft_update_server.setServerID(sub.getString("id"));
							soft_update_server.setServerUrl(sub.getString("url"));
						}
						// As with user_op_2, the secondary slot gets the primary object when
						// soft_update_2 is absent.
						userServerCollection.setmSoftUpdateServer2(soft_update_server);
					}
					//解析 alarm push server
					AlarmPushServerInfo push_server = new AlarmPushServerInfo();
					{
						// Index 0 is the master and index 1 the backup; an array of one element
						// throws at index 1.
						JSONArray array = root.getJSONArray("alarm_push");
						JSONObject sub = array.getJSONObject(0);
						push_server.setmMasterServerID(sub.getString("id"));
						push_server.setmMasterServerUrl(sub.getString("url"));
						sub = array.getJSONObject(1);
						push_server.setmBackupServerID(sub.getString("id"));
						push_server.setmBackupServerUrl(sub.getString("url"));
						userServerCollection.setmAlarmPushServer(push_server);
					}
					//turnserver
					if(null!=root.opt("turn_server"))
					{
						JSONArray array = root.getJSONArray("turn_server");
						// Sized from the reply, so the new array can be of any length, including
						// empty.
						String sArray[]=new String[array.length()];
						for(int i=0;i<array.length();i++)
						{
							sArray[i]=array.getString(i);
						}
						userServerCollection.setmTurnServer(sArray);
					}
					//p2p
					if(null!=root.opt("p2p_plat_entry"))
					{
						JSONArray array = root.getJSONArray("p2p_plat_entry");
						String sArray[]=new String[array.length()];
						for(int i=0;i<array.length();i++)
						{
							sArray[i]=array.getString(i);
						}
						userServerCollection.setmP2PPlatformEntry(sArray);
					}
				}else{
					re = jsonObject.getInt("result");
				}
			}						
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			re = ERROR_CODE.CharactorEncodingError;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			re = ERROR_CODE.HttpError;
		} catch (IOException e) {
			e.printStackTrace();
			re = ERROR_CODE.NetworkError;
		} catch (JSONException e) {
			e.printStackTrace();
			re = ERROR_CODE.JsonParseError;
		}
		// Runs after success and after each caught failure; any other exception leaves the method
		// before this line.
		mHttpClient.getConnectionManager().shutdown();
		return re;
	}
	
	public String getUserSysUrl()
    {
    	return "http://"+mUserSysUrl+":8080/ProviceCenter";
    }
	
	/**
	 * Same host with https on port 8443; RequestAccessProviceCenter uses only the http form.
	 */
	public String getUserSysUrl4Https()
    {
    	return "https://"+mUserSysUrl+":8443/ProviceCenter";
    }
    
    /**
     * Affects only URLs built afterwards; the existing HttpClient is kept.
     */
    public void setUserSysUrl(String mUserSysUrl) {
		this.mUserSysUrl = mUserSysUrl;
	}
	
	/**
	 * Cancels the request stored by RequestAccessProviceCenter; called before any request,
	 * mCurrentRequest is null.
	 */
	public void  AbortCurrentRequest()
    {
    	mCurrentRequest.abort();
    }
}
