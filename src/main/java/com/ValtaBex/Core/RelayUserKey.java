package com.ValtaBex.Core;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Relay key from the NVS (message 115): where to reach the relay and the 48-byte ticket the
 * camera connection presents there. Passed to the video screen as a Parcelable.
 */
public class RelayUserKey implements Parcelable {
	public int ErrorCode = 0;
	public int Nvs_Ip = 0;
	public int Nvs_Port = 0;
	public byte[] Ticket = new byte[48];

	/**
	 * Layout: ErrorCode, Nvs_Ip (address bytes in network order, so its lowest byte is the first
	 * part), Nvs_Port, little-endian ints, then the 48-byte ticket: 60 bytes. Returns -1 for null
	 * or short data; fields read before the end keep their new values.
	 */
	public int Parse(byte[] data) {
		if (null == data) {
			return -1;
		}
		DataInputStream p = new DataInputStream(new ByteArrayInputStream(data));
		try {
			ErrorCode = Integer.reverseBytes(p.readInt());
			Nvs_Ip = Integer.reverseBytes(p.readInt());
			Nvs_Port = Integer.reverseBytes(p.readInt());
			byte[] t = new byte[48];
			p.readFully(t);
			Ticket = t;
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(ErrorCode);
		dest.writeInt(Nvs_Ip);
		dest.writeInt(Nvs_Port);
		dest.writeByteArray(Ticket);
	}

	public static final Parcelable.Creator<RelayUserKey> CREATOR
			= new Parcelable.Creator<RelayUserKey>() {
		@Override
		public RelayUserKey createFromParcel(Parcel source) {
			RelayUserKey key = new RelayUserKey();
			key.ErrorCode = source.readInt();
			key.Nvs_Ip = source.readInt();
			key.Nvs_Port = source.readInt();
			key.Ticket = source.createByteArray();
			return key;
		}
		@Override
		public RelayUserKey[] newArray(int size) {
			return new RelayUserKey[size];
		}
	};
}
