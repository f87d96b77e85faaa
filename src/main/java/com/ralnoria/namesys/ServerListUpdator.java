/*
 * Keeps a process-wide table of service server addresses, refreshed from a name server over HTTP
 * and read back per camera. UpdateServiceConfigure sends a form POST signed with an HMAC of vendor
 * and timestamp, parses the XML reply into a local ServerConfigure, and on success copies it into
 * the shared static configuration and caches the raw XML on the SD card. InitServerList holds the
 * same parse-and-publish steps behind the same status guard. One mutex guards both the shared
 * configuration and the status flag, and the flag makes an overlapping refresh return at once.
 * GetServerList appends the stored addresses into caller lists, taking NVS addresses from the
 * cluster whose camera-ID range covers the given ID.
 */
package com.ralnoria.namesys;

import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import my.fun.cam.account_wiseye.SystemParameterUtil;
import my.fun.cam.account_wiseye.ValtaBexApplication;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ServerListUpdator {

	/**
	 * Refresh state: -1 until a refresh has run, 1 while one is running, 0 once one has finished,
	 * whether or not it produced a configuration. Read and written only while holding mutex.
	 */
	private static int statusUpdateServerList = -1;
	/**
	 * Published configuration read by GetServerList. It is replaced by a fresh object, under
	 * mutex, only at the end of a refresh that produced a configuration.
	 */
	private static ServerConfigure serverConfigure = new ServerConfigure();
	private static Object					mutex = new Object();
	
	/**
	 * Copies the flag under the lock, so a caller sees the value as of one moment, never a
	 * half-finished update.
	 */
	public static int GetStatusUpdateServerList()
	{
		synchronized (mutex) 
		{
			int retValue = statusUpdateServerList;
			return retValue;
		}
	}
	
	/**
	 * Appends into the caller's lists rather than clearing them, so entries already in a list are
	 * kept and calling twice with the same lists duplicates addresses. All reads happen under
	 * mutex, so a refresh that is publishing cannot be seen half-copied.
	 */
	public static int GetServerList(long camID, List<String> listSoftUpdateServer, List<String> listNVS, 
			List<String> listAlarmRegisterServer, List<String> listAlarmPushServer, List<String> listTransactionServer)
	{
		Log.e("myu", "GetServerList: "+camID);
		synchronized (mutex) 
		{
			if(serverConfigure != null)
			{
				if(serverConfigure.mSoftUpdateServerList != null)
					listSoftUpdateServer.addAll(serverConfigure.mSoftUpdateServerList);
				
				if(serverConfigure.mClusterList!=null && serverConfigure.mClusterList.size()>0)
				{
					boolean isMatch = false;
					for(int i=0; i<serverConfigure.mClusterList.size(); i++)
					{
						if(serverConfigure.mClusterList.get(i).mCamIDSliceList.size()>0)
						{
							for(int j=0; j<serverConfigure.mClusterList.get(i).mCamIDSliceList.size(); j++)
							{
								// Both ends are inclusive: with a slice 1000-1999, IDs 1000 and
								// 1999 match, while 2000 does not.
								if(camID>=serverConfigure.mClusterList.get(i).mCamIDSliceList.get(j).nFrom 
									&& camID<=serverConfigure.mClusterList.get(i).mCamIDSliceList.get(j).nTo)
								{
									listNVS.addAll(serverConfigure.mClusterList.get(i).mNvsAddressList);
									isMatch=true;
									break;
								}
							}
							// Stops the cluster scan at the first match, so only one cluster's NVS
							// addresses are added even when slices of two clusters overlap; an ID
							// covered by no slice leaves listNVS unchanged.
							if(isMatch)
							{
								break;
							}
						}
					}
				}
				
				// Each section is checked for null before use, so a configuration missing a
				// section simply adds nothing to the matching list.
				if(serverConfigure.getmDataServiceConfig()!=null && serverConfigure.getmDataServiceConfig().mDataTransServerList!=null)
				{
					listTransactionServer.addAll(serverConfigure.getmDataServiceConfig().mDataTransServerList);
				}
				
				if(serverConfigure.getmAlarmServiceConfigure()!=null)
				{
					if(serverConfigure.getmAlarmServiceConfigure().mAlarmRegisterServerList!=null)
						listAlarmRegisterServer.addAll(serverConfigure.getmAlarmServiceConfigure().mAlarmRegisterServerList);
					if(serverConfigure.getmAlarmServiceConfigure().mPushAccessServerList!=null)
						listAlarmPushServer.addAll(serverConfigure.getmAlarmServiceConfigure().mPushAccessServerList);
				}
			}
		}
		
		
		// The result is 0 on every path; callers learn what was found only from the lists.
		return 0;
	}
	
	/**
	 * Stores the raw server-list XML so the last reply survives restarts; IOException is printed
	 * and swallowed, leaving the caller unaware of a failed write.
	 */
	private static void WriteServerList(String string)
	{
	     String SDPath=ValtaBexApplication.getSDcardPath();
	     String AutoPath = SDPath + "/" + "account_wiseye_" + "/LastServerList.txt";
	     try 
	     {
		      File LastLoginInfoFile = new File(AutoPath);
		      // An existing file is deleted and recreated, so the file holds only the newest reply
		      // instead of growing.
		      if(!LastLoginInfoFile.exists())
		          LastLoginInfoFile.createNewFile();
		      else
		      {
		    	  	LastLoginInfoFile.delete();
		    	  	LastLoginInfoFile.createNewFile();
		      }
		      RandomAccessFile tmpFile = new RandomAccessFile(LastLoginInfoFile,"rw");
		      // After recreation the length is 0, so this seek places the write at the start of
		      // the empty file.
		      tmpFile.seek(tmpFile.length());
		      // RandomAccessFile.writeBytes writes each char as its low-order byte only.
		      tmpFile.writeBytes(string);
		      if(tmpFile != null)
				tmpFile.close();
	
	     } 
	     catch(IOException e) 
	     {
			e.printStackTrace();
	     }
    }
	
	public static void InitServerList()
	{
		// Claims the refresh under the lock: if another refresh already holds status 1 this call
		// leaves at once, and the finally block then skips the status reset so the running refresh
		// keeps its claim.
		boolean isNeedReturn = false;
		synchronized (mutex) 
		{
			if(statusUpdateServerList == 1) 
			{
				isNeedReturn = true;
			}
			else 
			{
				statusUpdateServerList = 1;
			}
		}
		ServerConfigure configure = null;
		int fileFlag = 0;
		String result = null;
		try {
			// the finally block below still runs when skipping
			if(isNeedReturn)
			{
				return;
			}

			 String SDPath=ValtaBexApplication.getSDcardPath();
		     // Same cache path that WriteServerList writes.
		     String AutoPath = SDPath + "/" + "account_wiseye_" + "/LastServerList.txt";
		               
		     File LastLoginInfoFile = new File(AutoPath);
		     LastLoginInfoFile.exists();
			Log.e("myu", "init xmlResult: "+result);
			if(fileFlag==0)
			{
				return;
			}
			configure = new ServerConfigure();
			DocumentBuilderFactory factory= DocumentBuilderFactory.newInstance();
			DocumentBuilder db = factory.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(result));
			Document XmlDocument = db.parse(is);
			
			// ClusterNum gives how many Cluster_N elements to read; a missing element aborts
			// parsing through MessageException.
			Element el = (Element)XmlDocument.getElementsByTagName("ClusterNum").item(0);
			if (el == null) {
				throw new MessageException("no ClusterNum");
			}
			int nClusterCount = Integer.parseInt(el.getFirstChild().getNodeValue());
			for(int i=0; i<nClusterCount; i++) {
				ServerConfigure.ClusterConfig cluster = new ServerConfigure.ClusterConfig();
						
				// Cluster elements are numbered from 1, so a count of 2 reads Cluster_1 and
				// Cluster_2.
				String clusterTag = "Cluster_" + (i + 1);
				Element clusterEl = (Element)XmlDocument.getElementsByTagName(clusterTag).item(0);
				// Within a cluster, ID comes first and is followed by one CAM_ID_SLICE_ element
				// per camera-ID range.
				el = (Element)clusterEl.getElementsByTagName("ID").item(0);
				cluster.setmClusterID(Long.parseLong(el.getFirstChild().getNodeValue()));
				el = (Element)el.getNextSibling();
				while(el != null && el.getTagName().contains("CAM_ID_SLICE_")) {
					ServerConfigure.CamIDSlice slice = new ServerConfigure.CamIDSlice();
					// Each slice text is "from-to": "100-199" splits into nFrom 100 and nTo 199.
					String chars[] = el.getFirstChild().getNodeValue().split("-");
					slice.nFrom = Long.parseLong(chars[0]);
					slice.nTo = Long.parseLong(chars[1]);
					cluster.AddCamIDSlice(slice);
					el = (Element)el.getNextSibling();
				}
				// A cluster must have some element after its slices; reaching the end of the
				// siblings counts as a malformed reply.
				if (el == null) {
					throw new MessageException("xml result error.");
				}
				// NVS1 and NVS2 are looked up anywhere inside the cluster element and added in
				// that order, so the first NVS address of a cluster is NVS1.
				Element nvs1El = (Element)clusterEl.getElementsByTagName("NVS1").item(0);
				if (nvs1El == null) {
					throw new MessageException("no nvs1.");
				}
				cluster.AddServerAddress(nvs1El.getFirstChild().getNodeValue());
				Element nvs2El = (Element)clusterEl.getElementsByTagName("NVS2").item(0);
				if (nvs2El == null) {
					throw new MessageException("no nvs2.");
				}
				cluster.AddServerAddress(nvs2El.getFirstChild().getNodeValue());
				
				configure.AddCluster(cluster);
			}
			
			ServerConfigure.AlarmServiceConfig al_cfg = new ServerConfigure.AlarmServiceConfig();
			// Only the first RegisterServer, PushServer, TransactionServer and soft-update-server
			// in the whole document are used, each taken from its first child's text.
			el = (Element)XmlDocument.getElementsByTagName("RegisterServer").item(0);
			if (el == null) {
				throw new MessageException("no Register Server");
			}
			al_cfg.AddRegisterServer(el.getFirstChild().getNodeValue());
			
			el = (Element)XmlDocument.getElementsByTagName("PushServer").item(0);
			if (el == null) {
				throw new MessageException("no PushServer");
			}
			al_cfg.AddPushServer(el.getFirstChild().getNodeValue());
			
			configure.setmAlarmServiceConfigure(al_cfg);
			
			ServerConfigure.DataServiceConfig d_cfg = new ServerConfigure.DataServiceConfig();
			el = (Element)XmlDocument.getElementsByTagName("TransactionServer").item(0);
			if (el == null) {
				throw new MessageException("no TransactionServer");
			}
			d_cfg.AddPushServer(el.getFirstChild().getNodeValue());
			configure.setmDataServiceConfig(d_cfg);
			
			el = (Element)XmlDocument.getElementsByTagName("soft-update-server").item(0);
			if (el == null) {
				throw new MessageException("no update server.");
			}
			configure.AddUpdateServiceList(el.getFirstChild().getNodeValue());
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (MessageException e) {
			e.printStackTrace();
		}finally{
			// Only the call that claimed the refresh resets the status to 0 and publishes, and it
			// does so in the same locked block, so readers never see status 0 with the old
			// configuration half-replaced.
			if(!isNeedReturn) synchronized (mutex) {
				statusUpdateServerList = 0;
				if(configure != null)
				{
					// A fresh object is built instead of clearing the old one; appending into the
					// old lists would keep stale addresses.
					serverConfigure = new ServerConfigure();
					if(configure.mClusterList!=null && configure.mClusterList.size()>0){
						for(int i=0; i<configure.mClusterList.size(); i++){
							// Each cluster is rebuilt as a new ClusterConfig with its lists
							// appended, so the published configuration does not share cluster
							// objects with the local parse result.
							ServerConfigure.ClusterConfig tmpConfig = new ServerConfigure.ClusterConfig();
							tmpConfig.mClusterID = configure.mClusterList.get(i).mClusterID;
							tmpConfig.mCamIDSliceList.addAll(configure.mClusterList.get(i).mCamIDSliceList);
							tmpConfig.mNvsAddressList.addAll(configure.mClusterList.get(i).mNvsAddressList);
							serverConfigure.mClusterList.add(tmpConfig);
						}
					}
					if(configure.mSoftUpdateServerList != null)
						serverConfigure.mSoftUpdateServerList.addAll(configure.mSoftUpdateServerList);
					
					if(configure.getmDataServiceConfig() != null && configure.getmDataServiceConfig().mDataTransServerList != null)
						serverConfigure.getmDataServiceConfig().mDataTransServerList.addAll(configure.getmDataServiceConfig().mDataTransServerList);
					if(configure.getmAlarmServiceConfigure() != null)
					{
						if(configure.getmAlarmServiceConfigure().mAlarmRegisterServerList!=null)
						{
							serverConfigure.getmAlarmServiceConfigure().mAlarmRegisterServerList.addAll(configure.getmAlarmServiceConfigure().mAlarmRegisterServerList);
						}
						if(configure.getmAlarmServiceConfigure().mPushAccessServerList!=null)
						{
							serverConfigure.getmAlarmServiceConfigure().mPushAccessServerList.addAll(configure.getmAlarmServiceConfigure().mPushAccessServerList);
						}
					}
				}
			}
			
			
		}
		
	}
	public static void UpdateServiceConfigure(String nameserver, String vendor)
	{
		// A default vendor string is used unless the configured name-server address contains one
		// of three substrings, checked in order, and the first match picks the vendor. The
		// nameserver argument decides only the host that is contacted.
		String strVendor = "Cable-TV-GuangDong";
		String nameServerAddr = SystemParameterUtil.getNameServerAddress(ValtaBexApplication.mContext);
		if(nameServerAddr.contains("myfuncam"))
		{
			strVendor = "MLT";
		}
		else if(nameServerAddr.contains("ralnoria"))
		{
			strVendor = "RALNORIA";
		}
		else if(nameServerAddr.contains("alarmsecur"))
		{
			strVendor = "ALARM-SECUR";
		}
		
		// Same claim-or-skip guard as InitServerList, sharing the one status flag, so the two
		// refresh paths never run at once.
		boolean isNeedReturn = false;
		synchronized (mutex) 
		{
			if(statusUpdateServerList == 1) 
			{
				isNeedReturn = true;
			}
			else 
			{
				statusUpdateServerList = 1;
			}
		}
		ServerConfigure configure = null;
		String xmlResult = null;
		ClientConnectionManager conManager = null;
		try {
			// the finally block below still runs when skipping
			if(isNeedReturn)
			{
				return;
			}
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
			HttpProtocolParams.setUseExpectContinue(params, true);
			// Waits up to 10 s for a pooled connection and allows 15 s for connecting and for each
			// socket read at client level.
			ConnManagerParams.setTimeout(params,10000);
			HttpConnectionParams.setConnectionTimeout(params, 15000);
			HttpConnectionParams.setSoTimeout(params, 15000);
			SchemeRegistry schReg = new SchemeRegistry();
			// Plain http with 8080 as its default port, matching the port written into the URL
			// below.
			schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 8080));
			conManager =new ThreadSafeClientConnManager(params,schReg);
			DefaultHttpClient http = new DefaultHttpClient(conManager, params);
			String urlstring="http://"+nameserver+":8080/Name-Sys/client_server_list.action";
			Log.e("myu", "urlstring: "+urlstring);
			HttpPost request = new HttpPost(urlstring);
			List<BasicNameValuePair> params2 = new ArrayList<BasicNameValuePair>();
			// Timestamp in whole seconds since the epoch; the same decimal string is sent and
			// signed, so both sides can recompute the HMAC.
			long nTimeStamp = (new Date()).getTime() / 1000;	
			params2.add(new BasicNameValuePair("nvtvendor", strVendor));
			params2.add(new BasicNameValuePair("rtimestamp", Long.toString(nTimeStamp)));
			// Signs vendor and timestamp joined with no separator, so vendor "V" with timestamp 42
			// signs "V42".
			String HMACstring = ComputeHMAC(strVendor, Long.toString(nTimeStamp));
			params2.add(new BasicNameValuePair("rhmac", HMACstring));
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params2,"UTF-8");
			request.setEntity(entity);
			// Request-level parameters take precedence over the client's, so this call uses 5 s
			// connect and read timeouts instead of 15 s.
			HttpParams http_params=new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(http_params, 5000);
			HttpConnectionParams.setSoTimeout(http_params, 5000);
			request.setParams(http_params);
			HttpResponse httpResponse = http.execute(request);
			// The whole response body is read into a string so it can be parsed and later written
			// to the cache file unchanged.
			xmlResult = EntityUtils.toString(httpResponse.getEntity());
			Log.e("myu", "xmlResult: "+xmlResult);
			DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xmlResult));
			Document XmlDocument = db.parse(is);
			// The configuration object is created only after the body parsed as XML, so a network
			// or parse failure leaves it null and nothing is published.
			configure = new ServerConfigure();
			
			Element el = (Element)XmlDocument.getElementsByTagName("ClusterNum").item(0);
			if (el == null) {
				throw new MessageException("no ClusterNum");
			}
			int nClusterCount = Integer.parseInt(el.getFirstChild().getNodeValue());
			for(int i=0; i<nClusterCount; i++) {
				ServerConfigure.ClusterConfig cluster = new ServerConfigure.ClusterConfig();
						
				String clusterTag = "Cluster_" + (i + 1);
				Element clusterEl = (Element)XmlDocument.getElementsByTagName(clusterTag).item(0);
				el = (Element)clusterEl.getElementsByTagName("ID").item(0);
				cluster.setmClusterID(Long.parseLong(el.getFirstChild().getNodeValue()));
				// nextElement skips the text nodes between tags, so slices are found even when the
				// reply is indented or spread over several lines.
				el = nextElement(el);
				while(el != null && el.getTagName().contains("CAM_ID_SLICE_")) {
					ServerConfigure.CamIDSlice slice = new ServerConfigure.CamIDSlice();
					String chars[] = el.getFirstChild().getNodeValue().split("-");
					slice.nFrom = Long.parseLong(chars[0]);
					slice.nTo = Long.parseLong(chars[1]);
					cluster.AddCamIDSlice(slice);
					el = nextElement(el);
				}
				if (el == null) {
					throw new MessageException("xml result error.");
				}
				Element nvs1El = (Element)clusterEl.getElementsByTagName("NVS1").item(0);
				if (nvs1El == null) {
					throw new MessageException("no nvs1.");
				}
				cluster.AddServerAddress(nvs1El.getFirstChild().getNodeValue());
				Element nvs2El = (Element)clusterEl.getElementsByTagName("NVS2").item(0);
				if (nvs2El == null) {
					throw new MessageException("no nvs2.");
				}
				cluster.AddServerAddress(nvs2El.getFirstChild().getNodeValue());
				
				configure.AddCluster(cluster);
			}
			
			ServerConfigure.AlarmServiceConfig al_cfg = new ServerConfigure.AlarmServiceConfig();
			el = (Element)XmlDocument.getElementsByTagName("RegisterServer").item(0);
			if (el == null) {
				throw new MessageException("no Register Server");
			}
			al_cfg.AddRegisterServer(el.getFirstChild().getNodeValue());
			
			el = (Element)XmlDocument.getElementsByTagName("PushServer").item(0);
			if (el == null) {
				throw new MessageException("no PushServer");
			}
			al_cfg.AddPushServer(el.getFirstChild().getNodeValue());
			
			configure.setmAlarmServiceConfigure(al_cfg);
			
			ServerConfigure.DataServiceConfig d_cfg = new ServerConfigure.DataServiceConfig();
			el = (Element)XmlDocument.getElementsByTagName("TransactionServer").item(0);
			if (el == null) {
				throw new MessageException("no TransactionServer");
			}
			d_cfg.AddPushServer(el.getFirstChild().getNodeValue());
			configure.setmDataServiceConfig(d_cfg);
			
			el = (Element)XmlDocument.getElementsByTagName("soft-update-server").item(0);
			if (el == null) {
				throw new MessageException("no update server.");
			}
			configure.AddUpdateServiceList(el.getFirstChild().getNodeValue());			
						
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (MessageException e) {
			e.printStackTrace();
			// A reply missing a required element publishes nothing: the previous configuration and
			// the cached file are left as they were.
			configure = null;
		} finally{
			// Shutting down the connection manager releases the pooled connections on every exit
			// path, including the early return.
			if(conManager != null)
				conManager.shutdown();
			// Under the lock the status goes back to 0; the cached file is rewritten and the
			// shared configuration replaced only when a configuration was built.
			if(!isNeedReturn) synchronized (mutex) {
				statusUpdateServerList = 0;
				if(configure != null)
				{
					serverConfigure = new ServerConfigure();
					// The XML is written to the cache while the lock is held, so two refreshes
					// cannot interleave their file writes.
					if(xmlResult != null)
					{
						WriteServerList(xmlResult);
					}
					// Copies each cluster into a new ClusterConfig, as in InitServerList, so the
					// published configuration shares no cluster objects with this call's local
					// result.
					if(configure.mClusterList!=null && configure.mClusterList.size()>0){
						for(int i=0; i<configure.mClusterList.size(); i++){
							ServerConfigure.ClusterConfig tmpConfig = new ServerConfigure.ClusterConfig();
							tmpConfig.mClusterID = configure.mClusterList.get(i).mClusterID;
							tmpConfig.mCamIDSliceList.addAll(configure.mClusterList.get(i).mCamIDSliceList);
							tmpConfig.mNvsAddressList.addAll(configure.mClusterList.get(i).mNvsAddressList);
							serverConfigure.mClusterList.add(tmpConfig);
						}
					}
					if(configure.mSoftUpdateServerList != null)
						serverConfigure.mSoftUpdateServerList.addAll(configure.mSoftUpdateServerList);
					
					if(configure.getmDataServiceConfig() != null && configure.getmDataServiceConfig().mDataTransServerList != null)
						serverConfigure.getmDataServiceConfig().mDataTransServerList.addAll(configure.getmDataServiceConfig().mDataTransServerList);
					if(configure.getmAlarmServiceConfigure() != null)
					{
						if(configure.getmAlarmServiceConfigure().mAlarmRegisterServerList!=null)
						{
							serverConfigure.getmAlarmServiceConfigure().mAlarmRegisterServerList.addAll(configure.getmAlarmServiceConfigure().mAlarmRegisterServerList);
						}
						if(configure.getmAlarmServiceConfigure().mPushAccessServerList!=null)
						{
							serverConfigure.getmAlarmServiceConfigure().mPushAccessServerList.addAll(configure.getmAlarmServiceConfigure().mPushAccessServerList);
						}
					}
				}
			}
			
			
			
		}
		
	}
	// The element after n, past any text (such as line breaks) between the two.
	private static Element nextElement(Node n)
	{
		do {
			n = n.getNextSibling();
		} while (n != null && n.getNodeType() != Node.ELEMENT_NODE);
		// Returns null when no element follows n; both slice loops stop there.
		return (Element)n;
	}
	/**
	 * Returns the Base64 form of the HMAC-SHA1 of vendor followed by timestamp, sent as the rhmac
	 * form field.
	 */
	private static String ComputeHMAC(String strVendor, String strTimeStamp) throws InvalidKeyException, NoSuchAlgorithmException
	{
		final String privateKey = "HMAC_KEY_PLACEHOLDER";
		String buf = strVendor + strTimeStamp;
		byte[] digest = hash_hmac("HmacSHA1", buf, privateKey);
		// A SHA-1 digest is 20 bytes, which Base64 encodes as 28 characters; Base64.DEFAULT adds
		// one newline, making 29, and the substring below keeps the 28.
		String strBase64 = Base64.encodeToString(digest, Base64.DEFAULT);
		// drop the trailing newline added by Base64.DEFAULT
		return strBase64.substring(0, strBase64.length() - 1);
	}
	/**
	 * Computes a MAC with the algorithm name given by the caller; the key and the data are turned
	 * to bytes with the platform's default charset.
	 */
	private static byte[] hash_hmac(String algorithm, String data, String key) throws NoSuchAlgorithmException, InvalidKeyException
	{
		Mac sha256_HMAC = Mac.getInstance(algorithm);
		SecretKeySpec secret_key = new SecretKeySpec(key.getBytes(), algorithm);
		sha256_HMAC.init(secret_key);
		return sha256_HMAC.doFinal(data.getBytes());
	}
}
