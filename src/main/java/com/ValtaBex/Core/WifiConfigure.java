/*
 * Decodes a little-endian binary Wi-Fi configuration record into public fields and carries the
 * result across Android Parcels. Parse reads a 92-byte header (four ints, a 32-byte token, five
 * ints, a 24-byte MAC field), then ApCount blocks of 112 bytes, each handed to the matching ApList
 * entry. writeToParcel and CREATOR must keep the same field order, since a Parcel holds no field
 * names.
 */
package com.ValtaBex.Core;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class WifiConfigure implements Parcelable {
	public int WifiSwitch;//0 ,wifi关 1,wifi开
	public int ApCount;
	public int ApSelectID;	
	public int wifi_encoding_type;
	public String wifi_encoding_token;
	public int nDHCP;
	public int nIP;
	public int nNetMask;
	public int nGateWay;
	public int nDNS;
	public String Mac;	
	/**
	 * Fixed at 64 entries, all made in the constructor, so Parse and CREATOR write into existing
	 * slots; an ApCount above 64 makes Parse return -1.
	 */
	public CamApEntry[] ApList = new CamApEntry[64];
	public WifiConfigure(){		
		for(int i=0; i< 64; i++){
			ApList[i] = new CamApEntry();
		}
	}
	
	
	public int Parse(byte[] wifiCfg) {
		ByteArrayInputStream bais;
		DataInputStream dis;
		if (wifiCfg != null) {			
			bais = new ByteArrayInputStream(wifiCfg);
			dis = new DataInputStream(bais);
			int i;			
			byte[] nameBuf = new byte[32];
			byte[] macBuf = new byte[24];
			try {
				
				// DataInputStream reads big-endian, so reverseBytes turns the little-endian wire
				// value around: bytes 01 00 00 00 give readInt 0x01000000, reversed to 1.
				WifiSwitch = Integer.reverseBytes(dis.readInt());				
				ApCount = Integer.reverseBytes(dis.readInt());
				ApSelectID = Integer.reverseBytes(dis.readInt());				
				wifi_encoding_type = Integer.reverseBytes(dis.readInt());
				

				dis.read(nameBuf);
				// Stops at the first zero byte, or takes all 32 bytes when none is found, giving
				// the text length i.
				for (i = 0; i < nameBuf.length && nameBuf[i] != 0; i++);
				
				wifi_encoding_token = new String(nameBuf, 0, i, "utf8");
				
				nDHCP = Integer.reverseBytes(dis.readInt());
				nIP = Integer.reverseBytes(dis.readInt());
				nNetMask = Integer.reverseBytes(dis.readInt());
				nGateWay = Integer.reverseBytes(dis.readInt());
				nDNS = Integer.reverseBytes(dis.readInt());
				

				dis.read(macBuf);
				for (i = 0; i < macBuf.length && macBuf[i] != 0; i++);
				
				Mac = new String(macBuf, 0, i, "utf8");
				

				if (ApCount > ApList.length)
					return -1;
				byte[] nApCfgBytes = new byte[112];
				for (int j = 0; j<ApCount; j++){
					dis.read(nApCfgBytes);
					// A nonzero result from any entry ends parsing with -1; entries parsed before
					// it keep their new values.
					if(0 != ApList[j].Parse(nApCfgBytes))
						return -1;	
				}
					
				return 0;

			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		return -1;
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeInt(WifiSwitch);
		dest.writeInt(ApCount);
	    dest.writeInt(ApSelectID);
	    dest.writeInt(wifi_encoding_type);
	    dest.writeString(wifi_encoding_token);	
	    
	    dest.writeInt(nDHCP);
	    dest.writeInt(nIP);
	    dest.writeInt(nNetMask);
	    dest.writeInt(nGateWay);
	    dest.writeInt(nDNS);
	    dest.writeString(Mac);	   
	    dest.writeParcelableArray(ApList, 0);
	}
	
	public static final Parcelable.Creator<WifiConfigure> CREATOR = new Parcelable.Creator<WifiConfigure>()
	{
		@Override
		public WifiConfigure createFromParcel(Parcel in1) {
			WifiConfigure wifi = new WifiConfigure();

			wifi.WifiSwitch = in1.readInt();
			wifi.ApCount = in1.readInt();
			wifi.ApSelectID = in1.readInt();
			wifi.wifi_encoding_type = in1.readInt();
			wifi.wifi_encoding_token = in1.readString();
			wifi.nDHCP = in1.readInt();			
			wifi.nIP = in1.readInt();
			wifi.nNetMask = in1.readInt();
			wifi.nGateWay = in1.readInt();
			wifi.nDNS = in1.readInt();
			wifi.Mac = in1.readString();
			// Slots past the parcelled array's length keep the entries the constructor made.
			Parcelable[] t = in1.readParcelableArray(CamApEntry.class.getClassLoader());
			for (int i = 0; i< t.length; i++){
				wifi.ApList[i] = (CamApEntry)(t[i]);
			}
			
			return wifi;
		}

		@Override
		public WifiConfigure[] newArray(int arg0) {
			return new WifiConfigure[arg0];
		}
	};
};
