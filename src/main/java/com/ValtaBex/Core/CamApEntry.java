/*
 * Decodes an entry holding an SSID, a key and four integers from a 112-byte little-endian record,
 * and passes it between processes as a Parcelable. Parse reads id and AuthMode, a 32-byte Key, a
 * 64-byte SSID, then KeyID and EncryptType. The parcel methods copy the same six fields in that
 * order.
 */
package com.ValtaBex.Core;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class CamApEntry implements Parcelable {
	
	public int id;
	public int AuthMode;
	public String Key;
	public String SSID;
	public int KeyID;
	public int EncryptType;
	
	/**
	 * Empty strings rather than null, so a fresh entry parcels "" for both text fields.
	 */
	public CamApEntry() {
		id = 0;
		AuthMode = 0;
		Key = "";
		SSID = "";
		KeyID = 0;
		EncryptType = 0;
	}
	
	/**
	 * Returns -1 for null input and 0 otherwise. A caught IOException such as an early end of
	 * input leaves the fields read before it updated and the later ones at their previous values.
	 */
	public int Parse(byte[] inBuffer) {
		int IError = 0;
		do {
			if (null == inBuffer) {
				IError = -1;
				break;
			}

			ByteArrayInputStream ByteArrayStream = new ByteArrayInputStream(inBuffer);
			DataInputStream Stream = new DataInputStream(ByteArrayStream);
			byte[] TempBuffer1 = new byte[32];
			byte[] TempBuffer2 = new byte[64];
			try {
				int i = 0;
				id = Integer.reverseBytes(Stream.readInt());
				AuthMode = Integer.reverseBytes(Stream.readInt());
				// Both text fields are scanned across their full buffer length, whatever read
				// returned. Unfilled bytes stay zero from allocation, so a short record ends the
				// string at that point.
				Stream.read(TempBuffer1);
				i = 0;
				while(i < TempBuffer1.length) {
					if (TempBuffer1[i] == 0) {
						break;
					}
					i++;
				}
				
				Key = new String(TempBuffer1, 0, i, "utf8");
				Stream.read(TempBuffer2);
				i = 0;
				while (i < TempBuffer2.length) {
					if (TempBuffer2[i] == 0) {
						break;
					}
					i++;
				}
				SSID = new String(TempBuffer2, 0, i, "utf8");
				KeyID = Integer.reverseBytes(Stream.readInt());
				EncryptType = Integer.reverseBytes(Stream.readInt());
				IError = 0;
				break;
			} catch (IOException e) {
				e.printStackTrace();
			}
		} while (false);
		return IError;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(AuthMode);
		dest.writeString(Key);
		dest.writeString(SSID);
		dest.writeInt(KeyID);
		dest.writeInt(EncryptType);
	}
	public static final Parcelable.Creator<CamApEntry> CREATOR
			= new Parcelable.Creator<CamApEntry>() {
		@Override
		public CamApEntry createFromParcel(Parcel source) {
			CamApEntry info = new CamApEntry();
			info.id = source.readInt();
			info.AuthMode = source.readInt();
		    info.Key = source.readString();
		    info.SSID = source.readString();
		    info.KeyID = source.readInt();
			info.EncryptType = source.readInt();
			return info;
		}
		@Override
		public CamApEntry[] newArray(int size) {
			return new CamApEntry[size];
		}
	};
	
	/**
	 * Reads the fields in exactly the order writeToParcel writes them.
	 */
	private CamApEntry(Parcel in) {
		id = in.readInt();
		AuthMode = in.readInt();
		Key = in.readString();
		SSID = in.readString();
		KeyID = in.readInt();
		EncryptType = in.readInt();
	}
	
}
