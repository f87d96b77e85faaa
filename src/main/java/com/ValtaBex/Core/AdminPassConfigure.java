/*
 * Fills an admin account record from a binary buffer and carries it between Android processes as a
 * Parcelable. Parse reads a 32-byte zero-padded user name, then up to 32 more bytes for the
 * password, and decodes each as UTF-8 up to its first zero byte.
 */
package com.ValtaBex.Core;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class AdminPassConfigure implements Parcelable {
	
	public String UserName;									//管理员用户名
	public String Password;									//管理员密码
	
	public AdminPassConfigure(){}
	
	/**
	 * Returns -1 for a null buffer and 0 otherwise. A caught IOException is only printed, so the
	 * result is still 0, and any field set before it keeps its new value.
	 */
	public int Parse(byte[] inBuffer) {
		int IError = 0;
		do{
			byte[] TempBuffer;
			
			if (null == inBuffer) {
				IError = -1;
				break;
			}
			ByteArrayInputStream ByteArrayStream = new ByteArrayInputStream(inBuffer);
			DataInputStream Stream = new DataInputStream(ByteArrayStream);
			TempBuffer = new byte[32];

			try {
				// The scan below covers all 32 bytes even if fewer arrived. Bytes that were not
				// filled are still zero from allocation, so a short record ends the name there.
				Stream.read(TempBuffer);
				int i = 0;
				while ( i < TempBuffer.length) {
					if (TempBuffer[i] == 0) {
						break;
					}
					i++;
				}
				UserName = new String(TempBuffer, 0, i, "utf8");

				// At end of stream read returns -1, and clamping it to 0 gives an empty password.
				// Bounding the scan by Count also keeps user-name bytes left in the reused buffer
				// out of the password.
				int Count = Math.max(Stream.read(TempBuffer), 0);
				i = 0;
				while( i < Count) {
					if (TempBuffer[i] == 0) {
						break;
					}
					i++;
				}
				Password = new String(TempBuffer, 0, i, "utf8");
				IError = 0;
				break;
			} catch(IOException e) {
				e.printStackTrace();
			}
			
		}while(false);
		return IError;
	}
	

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// createFromParcel reads the two strings back in this same order, so the two must change
		// together.
		dest.writeString(UserName);
		dest.writeString(Password);
	}
	
	public static final Parcelable.Creator<AdminPassConfigure> CREATOR
			= new Parcelable.Creator<AdminPassConfigure>() {
		@Override
		public AdminPassConfigure createFromParcel(Parcel source) {
			AdminPassConfigure info = new AdminPassConfigure();
			info.UserName = source.readString();
			info.Password = source.readString();
			return info;
		}
		@Override
		public AdminPassConfigure[] newArray(int size) {
			return new AdminPassConfigure[size];
		}
	};
}
