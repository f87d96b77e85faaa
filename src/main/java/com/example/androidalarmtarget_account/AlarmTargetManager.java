/*
 * Registers, unregisters and checks alarm targets on a remote platform through SOAP 1.1 calls to
 * one endpoint. The endpoint is built from serverIP, which must be set before any of the three
 * public operations runs. Each operation sends the target's group, camera, device and user ids
 * with a hex-encoded password digest, then returns the server's integer reply or a local code: -4
 * if hashing failed, -3 if the call or its reply failed. A user id of exactly "admin" triggers a
 * second request whose password digest also mixes in the first reply, and a positive second reply
 * becomes -1.
 */
package com.example.androidalarmtarget_account;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class AlarmTargetManager {



	public String getServerIP() {
		return serverIP;
	}
	public void setServerIP(String serverIP) {
		this.serverIP = serverIP;
	}

	/**
	 * Lowercase hex digits indexed by nibble value 0..15, used by toHexString.
	 */
	private static final char[] hexChar = {'0', '1', '2', '3',
							        		 '4', '5', '6', '7',
							        		 '8', '9', 'a', 'b', 
							        		 'c', 'd', 'e', 'f' };

	private String serverIP;
	
    /**
     * Returns the raw digest of srcBytes under the MessageDigest algorithm named by type: 16 bytes
     * for "MD5", 20 for "SHA" (SHA-1). An unknown name throws NoSuchAlgorithmException, which the
     * callers turn into -4.
     */
    private byte[] encrypt(byte[] srcBytes,String type) throws NoSuchAlgorithmException{
    	MessageDigest md5 = MessageDigest.getInstance(type);  
        md5.update(srcBytes);  
        byte[] resultBytes = md5.digest();  
        return resultBytes;
    }  
    
    /**
     * Writes each byte as two lowercase hex characters, high nibble first, so a 16-byte MD5 digest
     * becomes 32 characters. Masking with 0xf0 before the unsigned shift keeps the index in 0..15
     * for negative bytes; for example (byte)0xA7 gives "a7".
     */
    private String toHexString(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			sb.append(hexChar[(b[i] & 0xf0) >>> 4]);
		    sb.append(hexChar[b[i] & 0x0f]);
		}
		return sb.toString();
	}
	
	/**
	 * Asks the server whether the target is registered. A non-admin caller gets the first reply
	 * unchanged. For admin, a reply of zero or below is returned as is; a positive reply leads to
	 * a second request, whose result is -4, -3, -1 or a value of zero or below.
	 */
	public int CheckAlarmTarget(AlarmTargetAndroid target,String pwd)
	{
		int retCode = 0;
		boolean isAdminFlag = false;
		// The comparison is exact and case-sensitive, and a null user id throws
		// NullPointerException before any request is made.
		if(target.getUserID().equals("admin"))
			isAdminFlag = true;
		SoapObject request = new SoapObject("http://webservice.platform.example/", "Android_IsRegister");
		request.addProperty("GroupName", target.getGroupName());
		request.addProperty("CameraID", target.getCameraID());
		request.addProperty("DeviceID", target.getDeviceID());
		request.addProperty("UserName", target.getUserID());
		// pwd.getBytes() uses the platform default charset, so non-ASCII passwords hash
		// differently depending on that charset. Admin passwords are hashed with MD5, all others
		// with SHA-1.
		try {
			if(isAdminFlag)
				request.addProperty("Password",toHexString(encrypt(pwd.getBytes(),"MD5")));
			else
				request.addProperty("Password",toHexString(encrypt(pwd.getBytes(),"SHA")));
			
		} catch (Exception e1) {
			retCode = -4;
		}
		
		// Skips the network step when hashing failed, so -4 survives to the return.
		if(retCode == 0)
		{
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			HttpTransportSE ht = new HttpTransportSE("http://"+serverIP+":8080/PlatformWebService/AlarmPlatformRegister?wsdl");
			// Preset so that a transport failure, a null response or a non-numeric reply leaves
			// -3, because the catch block below does not set a code.
			retCode = -3;
			try {
				
				ht.call(null, envelope);
				Object Response = envelope.getResponse();
				retCode = Integer.parseInt(Response.toString());
			} catch (Exception e) {
				
			} 
		}
		
		
		// For a non-admin user this block is skipped entirely, so one request is the whole
		// exchange.
		if(isAdminFlag)
    	{
			// the positive code from the first call is mixed into the admin password hash
			if(retCode > 0)
			{
				SoapObject request2 = new SoapObject("http://webservice.platform.example/", "Android_IsRegister");
				request2.addProperty("GroupName", target.getGroupName());
				request2.addProperty("CameraID", target.getCameraID());
				request2.addProperty("DeviceID", target.getDeviceID());
				request2.addProperty("UserName", target.getUserID());
				try {
					System.out.println("retCode: "+retCode);
					byte pwdByte[] = pwd.getBytes();
					byte retCodeByte[] = Integer.valueOf(retCode).toString().getBytes();
					// 32-byte buffer: slots 0..15 hold the decimal digits of retCode and slots
					// 16..31 hold the password bytes, each zero-padded and cut at 16 bytes. For
					// example, retCode 57 and password "secret" give '5','7' in slots 0-1 and
					// "secret" in slots 16-21, with zeros elsewhere.
					byte totalByte[] = new byte[32];
					int index;
					
					for(index = 0;index < 32;index++)
						totalByte[index] = 0;
					
					for(index = 0;index < retCodeByte.length && index < 16;index++)
						totalByte[index] = retCodeByte[index];
					
					for(index = 0;index < pwdByte.length && index < 16;index++)
						totalByte[index+16] = pwdByte[index];
					
					// The MD5 of the whole 32-byte buffer replaces the plain password digest in
					// this second request.
					request2.addProperty("Password",toHexString(encrypt(totalByte,"MD5")));
					
				} catch (Exception e1) {
					retCode = -4;
				}
				
				// retCode is still the positive first reply unless hashing the buffer set it to
				// -4.
				if(retCode > 0)
				{
					SoapSerializationEnvelope envelope2 = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope2.bodyOut = request2;
					HttpTransportSE ht2 = new HttpTransportSE("http://"+serverIP+":8080/PlatformWebService/AlarmPlatformRegister?wsdl");
					retCode = -3;
					try {
						ht2.call(null, envelope2);
						Object Response = envelope2.getResponse();
						retCode = Integer.parseInt(Response.toString());
						 
						// A positive second reply is folded into -1, so admin callers never
						// receive a positive code.
						if(retCode > 0)
						retCode = -1;
					} catch (Exception e) { }
				}
			}
    	}
		
		return retCode;
	}
	/**
	 * Same two-step flow and return codes as CheckAlarmTarget, but it calls the Android_UnRegister
	 * operation on the same endpoint.
	 */
	public int RemoveAlarmTarget(AlarmTargetAndroid target,String pwd)
	{
		int retCode = 0;
		boolean isAdminFlag = false;
		if(target.getUserID().equals("admin"))
			isAdminFlag = true;
		SoapObject request = new SoapObject("http://webservice.platform.example/", "Android_UnRegister");
		request.addProperty("GroupName", target.getGroupName());
		request.addProperty("CameraID", target.getCameraID());
		request.addProperty("DeviceID", target.getDeviceID());
		request.addProperty("UserName", target.getUserID());
		try {
			if(isAdminFlag)
				request.addProperty("Password",toHexString(encrypt(pwd.getBytes(),"MD5")));
			else
				request.addProperty("Password",toHexString(encrypt(pwd.getBytes(),"SHA")));
			
		} catch (Exception e1) {
			retCode = -4;
		}
		
		if(retCode == 0)
		{
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			HttpTransportSE ht = new HttpTransportSE("http://"+serverIP+":8080/PlatformWebService/AlarmPlatformRegister?wsdl");
			retCode = -3;
			try {
				
				ht.call(null, envelope);
				Object Response = envelope.getResponse();
				retCode = Integer.parseInt(Response.toString());
			} catch (Exception e) {
				
			} 
		}
		
		
		if(isAdminFlag)
    	{
			// The second request runs only when the first unregister reply is positive.
			if(retCode > 0)
			{
				SoapObject request2 = new SoapObject("http://webservice.platform.example/", "Android_UnRegister");
				request2.addProperty("GroupName", target.getGroupName());
				request2.addProperty("CameraID", target.getCameraID());
				request2.addProperty("DeviceID", target.getDeviceID());
				request2.addProperty("UserName", target.getUserID());
				try {
					System.out.println("retCode: "+retCode);
					byte pwdByte[] = pwd.getBytes();
					byte retCodeByte[] = Integer.valueOf(retCode).toString().getBytes();
					byte totalByte[] = new byte[32];
					int index;
					
					for(index = 0;index < 32;index++)
						totalByte[index] = 0;
					
					for(index = 0;index < retCodeByte.length && index < 16;index++)
						totalByte[index] = retCodeByte[index];
					
					for(index = 0;index < pwdByte.length && index < 16;index++)
						totalByte[index+16] = pwdByte[index];
					
					request2.addProperty("Password",toHexString(encrypt(totalByte,"MD5")));
					
				} catch (Exception e1) {
					retCode = -4;
				}
				
				if(retCode > 0)
				{
					SoapSerializationEnvelope envelope2 = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope2.bodyOut = request2;
					HttpTransportSE ht2 = new HttpTransportSE("http://"+serverIP+":8080/PlatformWebService/AlarmPlatformRegister?wsdl");
					retCode = -3;
					try {
						ht2.call(null, envelope2);
						Object Response = envelope2.getResponse();
						retCode = Integer.parseInt(Response.toString());
						
						if(retCode > 0)
							retCode = -1;
					} catch (Exception e) { }
				}
			}
    	}
		
		return retCode;
	}
	/**
	 * Same two-step flow and return codes as CheckAlarmTarget, but it calls the Android_Register
	 * operation on the same endpoint.
	 */
	public int AddAlarmTarget(AlarmTargetAndroid target,String pwd)
	{
		int retCode = 0;
		boolean isAdminFlag = false;
		if(target.getUserID().equals("admin"))
			isAdminFlag = true;
		SoapObject request = new SoapObject("http://webservice.platform.example/", "Android_Register");
		request.addProperty("GroupName", target.getGroupName());
		request.addProperty("CameraID", target.getCameraID());
		request.addProperty("DeviceID", target.getDeviceID());
		request.addProperty("UserName", target.getUserID());
		try {
			if(isAdminFlag)
				request.addProperty("Password",toHexString(encrypt(pwd.getBytes(),"MD5")));
			else
				request.addProperty("Password",toHexString(encrypt(pwd.getBytes(),"SHA")));
			
		} catch (Exception e1) {
			retCode = -4;
		}
		
		if(retCode == 0)
		{
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			HttpTransportSE ht = new HttpTransportSE("http://"+serverIP+":8080/PlatformWebService/AlarmPlatformRegister?wsdl");
			retCode = -3;
			try {
				
				ht.call(null, envelope);
				Object Response = envelope.getResponse();
				retCode = Integer.parseInt(Response.toString());
			} catch (Exception e) {
				
			} 
		}
		
		
		if(isAdminFlag)
    	{
			// The second request runs only when the first register reply is positive.
			if(retCode > 0)
			{
				SoapObject request2 = new SoapObject("http://webservice.platform.example/", "Android_Register");
				request2.addProperty("GroupName", target.getGroupName());
				request2.addProperty("CameraID", target.getCameraID());
				request2.addProperty("DeviceID", target.getDeviceID());
				request2.addProperty("UserName", target.getUserID());
				try {
					System.out.println("retCode: "+retCode);
					byte pwdByte[] = pwd.getBytes();
					byte retCodeByte[] = Integer.valueOf(retCode).toString().getBytes();
					byte totalByte[] = new byte[32];
					int index;
					
					for(index = 0;index < 32;index++)
						totalByte[index] = 0;
					
					for(index = 0;index < retCodeByte.length && index < 16;index++)
						totalByte[index] = retCodeByte[index];
					
					for(index = 0;index < pwdByte.length && index < 16;index++)
						totalByte[index+16] = pwdByte[index];
					
					request2.addProperty("Password",toHexString(encrypt(totalByte,"MD5")));
					
				} catch (Exception e1) {
					retCode = -4;
				}
				
				if(retCode > 0)
				{
					SoapSerializationEnvelope envelope2 = new SoapSerializationEnvelope(SoapEnvelope.VER11);
					envelope2.bodyOut = request2;
					HttpTransportSE ht2 = new HttpTransportSE("http://"+serverIP+":8080/PlatformWebService/AlarmPlatformRegister?wsdl");
					retCode = -3;
					try {
						ht2.call(null, envelope2);
						Object Response = envelope2.getResponse();
						retCode = Integer.parseInt(Response.toString());
						
						if(retCode > 0)
							retCode = -1;
					} catch (Exception e) { }
				}
			}
    	}
		
		return retCode;
	}
}
