/*
 * Talks to an ad service over HTTP POST. RequestAdvertisement asks for an ad ID and appends it to
 * the caller's list, and RequestAdContent downloads that ad's files as a zip and unpacks them
 * under a local directory. Both build their URL through gethttpUrl from one of two server hosts,
 * chosen by mUrlIndex. Both send form fields encoded as UTF-8 with 30-second timeouts and turn
 * failures into negative int codes. Both pass their code to _ProcessResult, which switches to the
 * other host after a network failure, so the next request of either kind goes to the other server.
 */
package com.ralnoria.ad;

import android.util.Log;
import com.ralnoria.usersysclient.HttpClientHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告接口
 * 
 */
public class AdPlatformClient {

	/**
	 * log 
	 */
	private final String _TAG_ = "AdPlatformClient";
	
	//action
	private static final String _URI_REQUEST_AD_ID 					= "request_ad_id.action";
	/**
	 * Action paths are appended to gethttpUrl() after a slash; the ID action is used by
	 * RequestAdvertisement and this one by RequestAdContent.
	 */
	private static final String _URI_REQUEST_AD_CONTENT 			= "request_ad_content.action";
	
	 /**
	 * HTTP通信 
	 */
	private HttpClient mHttpClient = null;
			
	/**
	 * 超时时间
	 */
	private final int HTTP_TIMEOUT = 30;
	
	
	/**
	 * 系统服务器地址
	 */
	private String[] mUserSysUrl = new String[2];

	/**
	 * 索引
	 */
	private int mUrlIndex = 0;
	
	/**
	 * new广告系统
	 * 
	 * @param main_url 主服务器地址
	 * @param backup_url 备用服务器地址
	 * @throws Exception http对象创建失败
	 */
	public AdPlatformClient (String main_url, String backup_url) throws Exception{
		
		// Index 0 is the main host and index 1 the backup, and mUrlIndex starts at 0, so the first
		// request goes to main_url. These are bare hosts, since gethttpUrl adds the scheme, port
		// and path.
		mUserSysUrl[0] = main_url;
		mUserSysUrl[1] = backup_url;
		
		//2)初始化client
		mHttpClient = HttpClientHelper.CreateHttpClient(null, null);
		// A null client would make every later execute call fail, so construction is refused
		// instead and no instance exists.
		if (mHttpClient == null) {
			throw new Exception("http object create failed.\n");
		}
	}

	/**
	 * 请求广告信息
	 * 
	 * @param user_id 用户ID
	 * @param soft_id 用户的softid信息
	 * @param ad[out] 广告信息
	 * @param loc 语言
	 * @return 0:成功
	 *  -1--没有服务器地址
	 *  -10--http错误
	 *  -12--字符转码不对
	 *  -14--网络连接失败
	 *  -15--json解析错误
	 *  其他--服务器返回的错误码
	 */
	public synchronized int RequestAdvertisement (String user_id, String soft_id, List<Advertisement> ad, String loc) {
		
		List<BasicNameValuePair> params = null;
		HttpResponse response 			= null;
		HttpEntity http_entity 			= null;
		String JsonResult 				= null;
		JSONObject jsonObject 			= null;
		int re 							= 0;
		
		//1)判断是否有服务器地址
		Log.e("myu",  "RequestAdvertisement " + mUserSysUrl[0] + " " + mUserSysUrl[1]); 
		// Returns -1 only when both hosts are empty strings. In that case no request is made and
		// _ProcessResult is not called, so the server index stays as it was.
		if (mUserSysUrl[0].length() == 0 && mUserSysUrl[1].length() == 0) {
			re = -1;
		}
		else {
			//2)请求广告id
			params = new ArrayList<BasicNameValuePair>(); 
			String urlstring = gethttpUrl() + "/" + _URI_REQUEST_AD_ID;
			Log.e("myu", "urlstring " + urlstring); 
			HttpPost request = new HttpPost(urlstring);
			params.add(new BasicNameValuePair("user_id",  user_id));
			params.add(new BasicNameValuePair("soft_id", soft_id));  
			params.add(new BasicNameValuePair("lang",    loc));  
	        try {  
	            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,"UTF-8");   
	            request.setEntity(entity);  
	            
	            // 设置连接和请求超时时间  
	            HttpParams http_params = new BasicHttpParams();  
	            // The connect and read timeouts are both HTTP_TIMEOUT seconds converted to
	            // milliseconds: 30 * 1000 = 30000 ms.
	            HttpConnectionParams.setConnectionTimeout(http_params, HTTP_TIMEOUT*1000);  
	            HttpConnectionParams.setSoTimeout(http_params, HTTP_TIMEOUT*1000);
	    		request.setParams(http_params);
	            
	            //执行请求
	    		response = mHttpClient.execute(request);
	            // 服务器未返回200
	            if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
	            	// Any non-200 status gives -10 without reading the body.
	            	re = -10;
	    			Log.i(_TAG_, "http status:" + response.getStatusLine().getStatusCode());
	            }
	            else {
                	 http_entity = response.getEntity();
                	 JsonResult = EntityUtils.toString(http_entity);
             		 // The body must be a JSON object. When it has no result key, its ad_id is
             		 // wrapped in a new Advertisement and appended to the caller's list, and re
             		 // stays 0. When result is present, its value is returned and nothing is
             		 // added, so a result of 0 reports success without adding an ad.
             		 jsonObject = new JSONObject(JsonResult);
             		 //广告
             		 if (jsonObject.opt("result") == null) {
             			 Advertisement a = new Advertisement ();
             			 // getString throws JSONException if ad_id is missing; the catch below
             			 // then gives -15 and the list is left unchanged.
             			 a.setAdID(jsonObject.getString("ad_id"));
             			 ad.add(a);
             		 }
             		 //错误码
             		 else {
             			 re = jsonObject.getInt("result");
             		 }
	            } // response
	        } catch (UnsupportedEncodingException e) {  
	            e.printStackTrace();
	            re = -12;
	        } catch (ClientProtocolException e) {  
	            e.printStackTrace();
	            re = -10;
	        } catch (IOException e) {  
	            e.printStackTrace();
	            // Connection and read failures give -14, the only code that makes _ProcessResult
	            // switch servers.
	            re = -14;
	        } catch (JSONException e) {
	        	e.printStackTrace();
	        	re = -15;
			}
	        // This runs inside the else branch, so only after a request was attempted.
	        _ProcessResult(re);
	        
	        
		}
        
        return re;
	}
	
	/**
	 * 结果处理
	 * 
	 * @param re
	 */
	private void _ProcessResult (int re) {
		//连接错误时切换服务器
        if (re == -14) {
        	// Toggles between hosts 0 and 1. For example, a network failure on the main host
        	// (index 0) sets index 1, and a second failure sets it back to 0. Any other code keeps
        	// the current host.
        	mUrlIndex = (mUrlIndex == 0 ? 1 : 0);
        }
	}
	
	/**
	 * 请求广告文件
	 * 
	 * @param id 广告id
	 * @param store_directory 下载广告后文件存放路径
	 * @param loc 语言  
	 * @return 0:成功或无需更新, -17:解压失败, 其他为错误码
	 */
	public int RequestAdContent (String id, String store_directory, String loc) {
		
		List<BasicNameValuePair> params = null;
		
		HttpResponse response = null;
		int re = 0;
		
		//1)请求广告内容
		params = new ArrayList<BasicNameValuePair>(); 
		String urlstring = gethttpUrl() + "/" + _URI_REQUEST_AD_CONTENT;
		Log.e("myu", "urlstring " + urlstring); 
		HttpPost request = new HttpPost(urlstring);
		params.add(new BasicNameValuePair("ad_id",  id));
		params.add(new BasicNameValuePair("lang",   loc));  
		// When a checksum file exists for this ad, its first line is sent as md, so the server can
		// answer 201 if the local copy is current. Without the file, the field is left out.
		String md = read_ad_md(id, store_directory);
		if (md != null) {
			params.add(new BasicNameValuePair("md",   md));  
		}
        try {  
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,"UTF-8");   
            request.setEntity(entity);  
            
            // 设置连接和请求超时时间  
            HttpParams http_params = new BasicHttpParams();  
            HttpConnectionParams.setConnectionTimeout(http_params, HTTP_TIMEOUT*1000);  
            HttpConnectionParams.setSoTimeout(http_params, HTTP_TIMEOUT*1000);
    		request.setParams(http_params);
            
            //执行请求
    		response = mHttpClient.execute(request);
    		// The status decides the outcome. 200 unzips the body into store_directory; 201 leaves
    		// re at 0 and changes nothing; 405 reads the server's error code from a JSON body; any
    		// other status gives -10.
    		int code = response.getStatusLine().getStatusCode();
    		// 更新广告
            if (HttpStatus.SC_OK == code) {
            	HttpEntity http_entity = response.getEntity();
            	InputStream is = http_entity.getContent();
            	//解压
            	if (0 != _unzip_ad (is, store_directory+File.separator)) {
					re = -17;
            	}
            }
              
            //不需要更新
            else if (HttpStatus.SC_CREATED == code) {
            	Log.i(_TAG_, "ad is newest nothing to do."); 
            }
            //广告更新失败
            else if (405 == code) {
            	HttpEntity http_entity = response.getEntity();
            	String JsonResult = EntityUtils.toString(http_entity);
            	Log.e("myu", "JsonResult"+ JsonResult); 
       		 	JSONObject jsonObject = new JSONObject(JsonResult);
       		 	// getInt throws if result is missing, which gives -15 through the catch below.
       		 	re = jsonObject.getInt("result");
            }
            else {
            	re = -10;
    			Log.i(_TAG_, "http status:" + response.getStatusLine().getStatusCode());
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
        // Unlike RequestAdvertisement, this runs on every call, because this method has no
        // empty-host check.
        _ProcessResult(re);
        
        
		return re;
	}
	
	/**
	 * 读取id下面的广告MD5码
	 * 
	 * @param ad_id
	 * @param store_directory
	 * @return MD5码, 读取失败时为null
	 */
	private String read_ad_md (String ad_id, String store_directory) {
		
		FileInputStream in;
		String md = null;
		
		try {
			in = new FileInputStream(new File(store_directory + File.separator + ad_id + File.separator + "_ad_md.md5"));
			InputStreamReader read = new InputStreamReader(in);
			BufferedReader   bufferedReader = new BufferedReader(read);
			md = bufferedReader.readLine();
			read.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return md;
	}

	/**
	 * Streams the zip entries from is into files under store_directory, which callers pass ending
	 * in a separator. Returns 0 on success and -1 on any IOException. Entries whose canonical path
	 * falls outside the canonical base directory are skipped, and asterisks in the joined path are
	 * turned into '/'.
	 */
	private static int _unzip_ad (InputStream is, String store_directory) {
		
		int re = 0;
		ZipEntry entry;
        ZipInputStream Zin = new ZipInputStream(is);
        BufferedInputStream Bin = new BufferedInputStream(Zin);
        try {
			// Each entry's canonical path must start with this prefix. The trailing separator
			// keeps a sibling such as dirX from matching dir.
			String baseDir = new File(store_directory).getCanonicalPath() + File.separator;
			while((entry = Zin.getNextEntry()) != null){
				String zipEntryName = entry.getName();  
				String outPath =  (store_directory+zipEntryName).replaceAll("\\*", "/");;
				// 跳过解压到存放目录之外的条目
				if (!new File(outPath).getCanonicalPath().startsWith(baseDir)) {
					continue;
				}
				// The parent directory is everything before the last '/', and it is created, with
				// any missing ancestors, before the file is opened.
				File file = new File(outPath.substring(0,outPath.lastIndexOf('/')));   
				if(!file.exists()){   
				   file.mkdirs(); 
				}  
				// A directory entry's name ends in '/', so the mkdirs above has already created it
				// and it is skipped here. Only file entries reach the copy loop.
				if(!new File(outPath).isDirectory()){
				   FileOutputStream out = new FileOutputStream(outPath);
				   BufferedOutputStream Bout = new BufferedOutputStream(out);
				   try {
				   byte[] buf1 = new byte[1024];
				   int len;
				   // Reading through Bin stops at -1 at the end of the current entry, because
				   // ZipInputStream ends each entry's data there; the next getNextEntry then moves
				   // on to the following entry.
				   while((len=Bin.read(buf1))!=-1){
					   Bout.write(buf1,0,len);
				   }
				   } finally {
				   try {
				   Bout.close();
				   } finally {
				   out.close();
				   }
				   }
				}
				 
		    }
			Bin.close();
			Zin.close();
			
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		} finally {
			try {
				Bin.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return re;
    }
	
	
	/**
	 * 当前服务器的广告服务地址
	 */
	private String gethttpUrl () {
		
		// The chosen host is placed between the http scheme and port 5080, followed by the
		// /AdService path. Callers then add a slash and the action name.
		return "http://" + mUserSysUrl[mUrlIndex] + ":5080/AdService";
	}
}
