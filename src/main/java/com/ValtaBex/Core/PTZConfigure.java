/*
 * Holds a camera pan-tilt configuration that Parse fills from a little-endian byte block and that
 * Android components pass around as a Parcelable. Parse reads seven 32-bit fields, then hands each
 * 12-byte preset record to the nested PTZ_PRESET_POINT.Parse and keeps only records with a
 * non-zero index. writeToParcel and CREATOR must write and read the fields in the same order, and
 * the preset array always comes last.
 */
package com.ValtaBex.Core;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class PTZConfigure implements Parcelable {

	/**
	 * One preset position: three little-endian ints (index, then two offsets), 12 bytes on the
	 * wire and three ints in a parcel.
	 */
	static public class PTZ_PRESET_POINT implements Parcelable {
		public int nIndex;
		public int x_off;
		public int y_off;

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(this.nIndex);
			dest.writeInt(this.x_off);
			dest.writeInt(this.y_off);
		}

		public static final Parcelable.Creator<PTZ_PRESET_POINT> CREATOR = new Parcelable.Creator<PTZ_PRESET_POINT>() {
			@Override
			public PTZ_PRESET_POINT createFromParcel(Parcel source) {
				PTZ_PRESET_POINT point = new PTZ_PRESET_POINT();
				point.nIndex = source.readInt();
				point.x_off = source.readInt();
				point.y_off = source.readInt();
				return point;
			}

			@Override
			public PTZ_PRESET_POINT[] newArray(int size) {
				return new PTZ_PRESET_POINT[size];
			}
		};


		public void Parse(byte[] data) throws IOException {
			if (null == data) return;
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
					data);
			DataInputStream byteDataInputStream = new DataInputStream(
					byteArrayInputStream);
			// DataInputStream reads big-endian, so reversing the bytes gives the little-endian
			// value: bytes 01 00 00 00 read as 0x01000000 and become 1.
			nIndex = Integer.reverseBytes(byteDataInputStream.readInt());
			x_off = Integer.reverseBytes(byteDataInputStream.readInt());
			y_off = Integer.reverseBytes(byteDataInputStream.readInt());
		}
	}

	public int nPTZLock;
	public int nLR;
	public int nUD;
	public int nRotateSpeed;
	public int nChangeSelection;
	public int nDefaultLocation;
	/**
	 * This is the count as sent in the data, and it can differ from PreSetPoint.length, because
	 * Parse clamps the array size to 0..5.
	 */
	public int PrepointCount;
	public PTZ_PRESET_POINT[] PreSetPoint;

	public static final Parcelable.Creator<PTZConfigure> CREATOR = new Parcelable.Creator<PTZConfigure>() {
		@Override
		public PTZConfigure createFromParcel(Parcel source) {
			PTZConfigure PTZconfigure = new PTZConfigure();
			PTZconfigure.nPTZLock = source.readInt();
			PTZconfigure.nLR = source.readInt();
			PTZconfigure.nUD = source.readInt();
			PTZconfigure.nRotateSpeed = source.readInt();
			PTZconfigure.nChangeSelection = source.readInt();
			PTZconfigure.nDefaultLocation = source.readInt();
			PTZconfigure.PrepointCount = source.readInt();
			// The class loader lets the parcel rebuild PTZ_PRESET_POINT elements; a null array
			// leaves PreSetPoint null.
			Parcelable[] points = source.readParcelableArray(PTZ_PRESET_POINT.class.getClassLoader());
			if (points != null) {
				PTZconfigure.PreSetPoint = new PTZ_PRESET_POINT[points.length];
				for (int i = 0; i < points.length; i++) {
					PTZconfigure.PreSetPoint[i] = (PTZ_PRESET_POINT) points[i];
				}
			}
			return PTZconfigure;
		}

		@Override
		public PTZConfigure[] newArray(int size) {
			return new PTZConfigure[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.nPTZLock);
		dest.writeInt(this.nLR);
		dest.writeInt(this.nUD);
		dest.writeInt(this.nRotateSpeed);
		dest.writeInt(this.nChangeSelection);
		dest.writeInt(this.nDefaultLocation);
		dest.writeInt(this.PrepointCount);
		// Must stay after PrepointCount to match the read order in CREATOR.
		dest.writeParcelableArray(this.PreSetPoint, 0);

	}


	/**
	 * Returns 0 once every field is read. Returns -1 for null data, or when the stream ends before
	 * the seven leading ints are read; in that case the fields read before the failure keep their
	 * new values.
	 */
	public int Parse(byte[] data) {
		int ret = -1;
		if (null != data) {
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
					data);
			DataInputStream byteDataInputStream = new DataInputStream(
					byteArrayInputStream);
			try {
				nPTZLock = Integer.reverseBytes(byteDataInputStream.readInt());
				nLR = Integer.reverseBytes(byteDataInputStream.readInt());
				nUD = Integer.reverseBytes(byteDataInputStream.readInt());
				nRotateSpeed = Integer.reverseBytes(byteDataInputStream
						.readInt());
				nChangeSelection = Integer.reverseBytes(byteDataInputStream
						.readInt());
				nDefaultLocation = Integer.reverseBytes(byteDataInputStream
						.readInt());
				PrepointCount = Integer.reverseBytes(byteDataInputStream
						.readInt());

				byte[] bx = new byte[12];
				// A negative count gives zero slots and a count above 5 gives five, so a
				// PrepointCount of 8 allocates 5 entries.
				int slots = Math.max(0, Math.min(PrepointCount, 5));
				PreSetPoint = new PTZ_PRESET_POINT[slots];
				// at most 5 slots are read; empty slots (index 0) are skipped
				for (int i = 0, m = 0; i < slots && m < 5; ) {
					byteDataInputStream.read(bx);
					PTZ_PRESET_POINT point = new PTZ_PRESET_POINT();
					point.Parse(bx);
					// Example with 3 slots and record indices 0, 2, 0, 5, 7: the second, fourth
					// and fifth records fill slots 0, 1 and 2. Any slot with no non-zero record
					// among the five stays null.
					if (point.nIndex != 0) {
						PreSetPoint[i] = point;
						i++;
					}
					m++;
				}

				ret = 0;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
}
