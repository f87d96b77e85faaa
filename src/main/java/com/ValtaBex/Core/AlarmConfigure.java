/*
 * Holds alarm settings decoded from a little-endian binary record and carries them between
 * processes as a Parcelable. Parse reads eight 4-byte integers, then six 24-byte callback numbers
 * and three 24-byte SMS numbers, 248 bytes in all. writeToParcel and CREATOR copy the same fields
 * in the same order.
 */
package com.ValtaBex.Core;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class AlarmConfigure implements Parcelable {
	
	public int ExternalAlarmEnable;							//外部报警使能
	public int MotionDetectEnable;							//移动检测使能
	public int MotionDetectLevel;							//移动检测敏感度等级
	public int AlarmFilter;									//报警滤波
	public int SoundAlarmEnable;							//声音报警使能
	public int AutoRecordEnable;							//自动录像使能
	public int RecordType;									//录像类型
	public int AlarmFirewallEnable;							//警报拦截使能
	public String CallbackNumber[];							//报警回拨电话号码
	public String SmsNumber[];								//报警短信电话号码
	
	public AlarmConfigure(){
		ExternalAlarmEnable = 0;
		MotionDetectEnable = 0;
		MotionDetectLevel = 0;
		AlarmFilter = 0;
		SoundAlarmEnable = 0;
		AutoRecordEnable = 0;
		RecordType = 0;		
		AlarmFirewallEnable = 0;
		// Parse fills slots 0 to 5 and 0 to 2 of these arrays in place, and createFromParcel reads
		// into them, so both depend on these two sizes.
		CallbackNumber = new String[6];
		SmsNumber = new String[3];
	}
	
	/**
	 * Returns -1 for null input and 0 otherwise. That includes a caught IOException, for example a
	 * buffer shorter than the eight integers, which leaves every field read before it updated and
	 * the rest unchanged.
	 */
	public int Parse(byte[] inBuffer) {
		int IError = 0;
		do {
			byte[] TempBuffer;
			
			if (null == inBuffer) {
				IError = -1;
				break;
			}
			ByteArrayInputStream ByteArrayStream = new ByteArrayInputStream(inBuffer);
			DataInputStream Stream = new DataInputStream(ByteArrayStream);
			TempBuffer = new byte[0x18];
			try{
				// DataInputStream reads big-endian, so reverseBytes yields the little-endian
				// value. For example, bytes 01 00 00 00 are read as 0x01000000 and become 1.
				ExternalAlarmEnable = Integer.reverseBytes(Stream.readInt());
				MotionDetectEnable = Integer.reverseBytes(Stream.readInt());
				MotionDetectLevel = Integer.reverseBytes(Stream.readInt());
				AlarmFilter = Integer.reverseBytes(Stream.readInt());
				SoundAlarmEnable = Integer.reverseBytes(Stream.readInt());
				AutoRecordEnable = Integer.reverseBytes(Stream.readInt());
				RecordType = Integer.reverseBytes(Stream.readInt());				
				AlarmFirewallEnable = Integer.reverseBytes(Stream.readInt());
				// Each number ends at its first zero byte, or takes all bytes read (up to 24) if there is none.
				for (int i=0; i<6; i++) {
					int j = 0;
					// Once the buffer is used up, read returns -1, so the scan is skipped and the
					// number becomes an empty string rather than raising an error.
					int n = Stream.read(TempBuffer);
					while (j < n) {
						if (TempBuffer[j] == 0) {
							break;
						}
						j++;
					}
					CallbackNumber[i] = new String(TempBuffer, 0, j, "utf8");
				}
				for (int i=0; i<3; i++) {
					int j = 0;
					int n = Stream.read(TempBuffer);
					while(j < n) {
						if (TempBuffer[j] == 0) {
							break;
						}
						j++;
					}
					SmsNumber[i] = new String(TempBuffer, 0, j, "utf8");
				}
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
		dest.writeInt(ExternalAlarmEnable);
		dest.writeInt(MotionDetectEnable);
		dest.writeInt(MotionDetectLevel);
		dest.writeInt(AlarmFilter);
		dest.writeInt(SoundAlarmEnable);
		dest.writeInt(AutoRecordEnable);
		dest.writeInt(RecordType);
		dest.writeInt(AlarmFirewallEnable);
		dest.writeStringArray(CallbackNumber);
		dest.writeStringArray(SmsNumber);
	}

	public static final Parcelable.Creator<AlarmConfigure> CREATOR
			= new Parcelable.Creator<AlarmConfigure>() {
		@Override
		public AlarmConfigure createFromParcel(Parcel source) {
			AlarmConfigure info = new AlarmConfigure();
			info.ExternalAlarmEnable = source.readInt();
			info.MotionDetectEnable = source.readInt();
		    info.MotionDetectLevel = source.readInt();
		    info.AlarmFilter = source.readInt();
		    info.SoundAlarmEnable = source.readInt();
			info.AutoRecordEnable = source.readInt();
			info.RecordType = source.readInt();
			info.AlarmFirewallEnable = source.readInt();
			// readStringArray fills the arrays the constructor allocated. The parcel must
			// therefore hold arrays of the same lengths, 6 and 3, which writeToParcel writes from
			// these fields.
			source.readStringArray(info.CallbackNumber);
			source.readStringArray(info.SmsNumber);
			return info;
		}
		@Override
		public AlarmConfigure[] newArray(int size) {
			return new AlarmConfigure[size];
		}
	};
}
