/*
 * Holds the settings of one live share and signs them. ComputeSignature joins the fields into one
 * string with no separators, then returns the Base64 HMAC-SHA1 of that string keyed with the
 * caller's password. The joined fields include a Base64 MD5 of the answer, a Base64 MD5 of the
 * snapshot file and the current Unix time in seconds. StartTime and PermissionsDesc are not part
 * of the signed text. Every setter that feeds the signature must run before ComputeSignature,
 * because each getter is read at that moment.
 */
package com.ralnoria.usersysclient;

import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/*
 * 描述直播信息的数据片
 */
public class SharePublishContext {
	//Signature=Base64(HMAC-SHA1(((DeviceId＋ShareType＋ValidateQuestionId＋CategoryId＋Duration＋ValidateQuestionAnswer＋ Descriptor＋ SnapMd5＋TimeStamp＋ShareTitle)), SecretKey))

	private static final String _TAG_ = "SharePublishContext";

	//内部会自动生成时间戳信息
	private String DeviceID; //设备id
	private String ShareTitle; //直播标题
	private int ShareType; //分享类型
	private int ValidateQuestionId; 
	private String ValidateQuestionAnswer;//用户设置的密码
	private int CategoryId; //视频语言类型
	private long StartTime;//直播开始时间，精确到秒
	private int Duration;  //直播时长 秒为单位
	private String Descriptor;
	private String PermissionsDesc; //权限信息
	/**
	 * When left null, getSnapMd5 returns null, and the signed text holds the literal word null in
	 * its place.
	 */
	private File SnapShot = null; //可以为null
	
	public String getDeviceID() {
		return DeviceID;
	}
	public void setDeviceID(String deviceID) {
		DeviceID = deviceID;
	}
	public int getShareType() {
		return ShareType;
	}
	public String getShareTitle(){
		return ShareTitle;
	}
	public void setShareTitle(String ShareTitle){
		this.ShareTitle = ShareTitle;
	}
	public void setShareType(int shareType) {
		ShareType = shareType;
	}
	public int getValidateQuestionId() {
		return ValidateQuestionId;
	}
	public void setValidateQuestionId(int validateQuestionId) {
		ValidateQuestionId = validateQuestionId;
	}
	public String getValidateQuestionAnswer() {
		return ValidateQuestionAnswer;
	}
	public void setValidateQuestionAnswer(String validateQuestionAnswer) {
		ValidateQuestionAnswer = validateQuestionAnswer;
	}
	public int getCategoryId() {
		return CategoryId;
	}
	public void setCategoryId(int categoryId) {
		CategoryId = categoryId;
	}
	public long getStartTime() {
		return StartTime;
	}
	public void setStartTime(long startTime) {
		StartTime = startTime;
	}
	public int getDuration() {
		return Duration;
	}
	public void setDuration(int duration) {
		Duration = duration;
	}
	public String getDescriptor() {
		return Descriptor;
	}
	public void setDescriptor(String descriptor) {
		Descriptor = descriptor;
	}
	public String getPermissionsDesc() {
		return PermissionsDesc;
	}
	public void setPermissionsDesc(String permissionsDesc) {
		PermissionsDesc = permissionsDesc;
	}
	public File getSnapShot() {
		return SnapShot;
	}
	public void setSnapShot(File snapShot) {
		SnapShot = snapShot;
	}
	public String getSnapMd5(){
		return _compute_file_md5(getSnapShot());
	}
	
	/**
	 * Numbers join as decimal with no separators, so DeviceID "d1", ShareType 2,
	 * ValidateQuestionId 0, CategoryId 5 and Duration 60 start the text as "d120560". The
	 * timestamp is read during this call, so calls made in different seconds give different
	 * signatures.
	 */
	public String ComputeSignature(String user_pass) throws InvalidKeyException, NoSuchAlgorithmException{
		//DeviceId＋ShareType＋ValidateQuestionId＋CategoryId＋Duration＋ValidateQuestionAnswer＋Descriptor＋SnapMd5＋TimeStamp＋ShareTitle
		String msg = getDeviceID()+""+getShareType()+getValidateQuestionId()+
						getCategoryId()+getDuration()+getValidateQuestionAnswer_MD()+
						getDescriptor()+getSnapMd5()+getTimeStamp()+getShareTitle();
		String signature = _compute_signature(msg,user_pass.getBytes());
		Log.d(_TAG_,"msg:"+msg+"signature:"+signature);
		return signature;
	}

	/**
	 * Returns the MD5 of the answer's bytes as 24 Base64 characters with no line break. A null
	 * answer throws NullPointerException, and the result is null only when MD5 is unavailable.
	 */
	public String getValidateQuestionAnswer_MD(){
		String re = null;
		try{
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			byte[] answerBytes = getValidateQuestionAnswer().getBytes();
			messageDigest.update(answerBytes, 0, answerBytes.length);
			re = new String(Base64.encode(messageDigest.digest(), Base64.NO_WRAP));
		}
		catch(NoSuchAlgorithmException e){

		}


		return re;
	}
	
	/**
	 * HMAC-SHA1 yields 20 bytes, which encode to 28 Base64 characters on one line.
	 */
	private String _compute_signature(String msg,byte[] key) throws InvalidKeyException, NoSuchAlgorithmException{
	    byte[] md = hash_hmac("HmacSHA1",msg,key);
	    return new String(Base64.encode(md,Base64.NO_WRAP));
	}

	private byte[] hash_hmac(String type,String value,byte[] key) throws NoSuchAlgorithmException, InvalidKeyException {
	    Mac mac = Mac.getInstance(type);
	    SecretKeySpec secret = new SecretKeySpec(key, type);
	    mac.init(secret);
	    // The message is encoded with the platform default charset, so non-ASCII text in it signs
	    // differently under a different default charset.
	    byte[] digest = mac.doFinal(value.getBytes());
	    return digest;
	}
	
	/**
	 * Feeds the file into MD5 in 2048-byte chunks and returns the digest as Base64. A null file, a
	 * read failure or missing MD5 gives null, and the stream is closed on every path that opened
	 * it.
	 */
	private String _compute_file_md5(File file){

		FileInputStream inputStream = null;
		MessageDigest messageDigest = null;
		boolean err = false;
		String re = null;
		
		if(null != file){
			try {
				messageDigest = MessageDigest.getInstance("MD5");
				inputStream = new FileInputStream(file);
				byte[] buffer = new byte[2048];
				int length;

				while (true) {
					length = inputStream.read(buffer);
					if (length == -1) {
						break;
					}
					messageDigest.update(buffer, 0, length);
				}
			} catch (NoSuchAlgorithmException e) {
				Log.e(_TAG_, "NoSuchAlgorithmException");
				err = true;
			} catch (IOException e) {
				e.printStackTrace();
				err = true;
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						Log.e(_TAG_, "can not close file.");
					}
				}
			}
			
			// A digest is taken only after every chunk was read, because on failure messageDigest
			// may be null or hold a partial file.
			if(!err){
				re =  new String(Base64.encode(messageDigest.digest(), Base64.NO_WRAP));
			}
		}
		return re;
	}
	
	/**
	 * The division truncates milliseconds to whole seconds, so 5999 ms gives "5".
	 */
	public String getTimeStamp(){
		Date d = new Date();
		return Long.toString(d.getTime() / 1000);
	}


}
