/*
 * Wraps a native H.264 decoder from the AVCodec_jni library. OpenDecoder comes before Decode, and
 * CloseDecoder ends use. Decode hands the data and an output buffer to native code and recovers
 * once when the decoder reports that it must be recreated.
 */
package com.ValtaBex.Core;

import android.util.Log;

public class H264Decoder {
	private int mContext;
	private int mHeight = -1;
	private int mWidth = -1;
	
	static {
		// Runs once at class load. System.loadLibrary throws UnsatisfiedLinkError if the library
		// cannot be found.
		System.loadLibrary("AVCodec_jni");
	}
	  
	private native int native_H264Decoder_Open();
	private native int native_H264Decoder_Close();
	
	private native int native_H264Decoder_CheckResolution(byte[]data);
	private native int native_H264Decoder_Decode(byte[]data, byte[]buffer);

	public int OpenDecoder(){

		return H264Decoder.this.native_H264Decoder_Open();
	}
	
	public int CloseDecoder(){
		
		return H264Decoder.this.native_H264Decoder_Close();
	}
	
	/**
	 * The native result is passed through unchanged. The retry runs at most once, so a second 999
	 * also reaches the caller.
	 */
	public int Decode(byte[] data, byte[] buffer){
		
			int value = H264Decoder.this.native_H264Decoder_Decode(data, buffer);
			// 999 from the native decoder means it must be recreated before retrying
			if (value == 999)
			{
				Log.d("H264Decoder", "Reset Decoder.");				
				H264Decoder.this.CloseDecoder();
				Log.d("H264Decoder", "Closed Decoder.");		
				H264Decoder.this.OpenDecoder();
				Log.d("H264Decoder", "New Decoder.");				
				value = H264Decoder.this.native_H264Decoder_Decode(data, buffer);						
			}
			return value;
	}
	 
}
