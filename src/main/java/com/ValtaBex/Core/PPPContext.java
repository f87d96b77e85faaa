package com.ValtaBex.Core;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class PPPContext implements Parcelable {

	public String Username = "";
	public String Password = "";
	public String APN = "";
	public String DialNumber = "";

	/**
	 * Layout: user name 48, password 48, APN 64, dial number 48 bytes (208 in all), each
	 * NUL-terminated or filling its width. Null data returns -1 and leaves the fields unchanged.
	 */
	public int Parse(byte[] data) {

		if (data == null) {
			return -1;
		}
		ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
		DataInputStream p = new DataInputStream(byteStream);

		byte[] tmp1 = new byte[48];
		byte[] tmp2 = new byte[64];
		int j = 0;
		try {
			p.read(tmp1);
			for (j = 0; j < tmp1.length && tmp1[j] != 0; j++) {
			}
			Username = new String(tmp1, 0, j, "utf8");

			int n = Math.max(p.read(tmp1), 0);
			for (j = 0; j < n && tmp1[j] != 0; j++) {
			}
			Password = new String(tmp1, 0, j, "utf8");

			p.read(tmp2);
			for (j = 0; j < tmp2.length && tmp2[j] != 0; j++) {
			}
			APN = new String(tmp2, 0, j, "utf8");

			n = Math.max(p.read(tmp1), 0);
			for (j = 0; j < n && tmp1[j] != 0; j++) {
			}
			DialNumber = new String(tmp1, 0, j, "utf8");
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		return 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order must match createFromParcel, which reads the strings back in the same sequence.
		dest.writeString(Username);
		dest.writeString(Password);
		dest.writeString(APN);
		dest.writeString(DialNumber);
	}

	public static final Parcelable.Creator<PPPContext> CREATOR = new Parcelable.Creator<PPPContext>() {

		@Override
		public PPPContext createFromParcel(Parcel source) {
			PPPContext entry = new PPPContext();
			entry.Username = source.readString();
			entry.Password = source.readString();
			entry.APN = source.readString();
			entry.DialNumber = source.readString();
			return entry;
		}

		@Override
		public PPPContext[] newArray(int size) {
			return new PPPContext[size];
		}
	};
}
