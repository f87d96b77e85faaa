/*
 * Decodes a little-endian 3G configuration record and passes it across Android Parcels. Parse
 * reads a 64-byte header (32-byte modem type, 8-byte mode text, an int, 16-byte network type, an
 * int), then three 208-byte blocks, each handed to one PppCtx entry. writeToParcel and CREATOR
 * must use the same field order.
 */
package com.ValtaBex.Core;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class _3G_Configure implements Parcelable {
	public String ModemType;
	public String AppMode;
	public int NetworkMode;
	
	public String NetworkType;
	public int nPppAutoConfig;

	/**
	 * Holds 32 entries made in the constructor, but Parse fills only the first three; the rest
	 * keep their default state.
	 */
	PPPContext[] PppCtx = new PPPContext[32];
	public _3G_Configure(){		
		
		for(int i=0; i< 32; i++){
			PppCtx[i] = new PPPContext();
		}
	}	
		
	
	public int Parse(byte[] _3gCfg) {
		ByteArrayInputStream bais;
		DataInputStream dis;
		if (_3gCfg != null) {			
			bais = new ByteArrayInputStream(_3gCfg);
			dis = new DataInputStream(bais);
			int i;			
			byte[] nameBuf = new byte[8];
			byte[] modemBuf = new byte[32];
			byte[] networkBuf = new byte[16];
			
			try {
				
				dis.read(modemBuf);
				
				for (i = 0; i < modemBuf.length && modemBuf[i] != 0; i++);
				
				ModemType = new String(modemBuf, 0, i, "utf8");
				
				dis.read(nameBuf);
				for (i = 0; i < nameBuf.length && nameBuf[i] != 0; i++);				
				for (i = 0; i < nameBuf.length && nameBuf[i] != 0; i++);
				AppMode = new String(nameBuf, 0, i, "utf8");
				
				// reverseBytes converts the little-endian wire int, since DataInputStream reads
				// big-endian.
				NetworkMode = Integer.reverseBytes(dis.readInt());
				
				dis.read(networkBuf);
				for (i = 0; i < networkBuf.length && networkBuf[i] != 0; i++);				
				for (i = 0; i < networkBuf.length && networkBuf[i] != 0; i++);
				NetworkType = new String(networkBuf, 0, i, "utf8");
				
				nPppAutoConfig = Integer.reverseBytes(dis.readInt());

				byte[] nPppCtxBytes = new byte[208];
				for (int j = 0; j<3; j++){
					// readFully, unlike read, throws EOFException when fewer than 208 bytes
					// remain, so a truncated block lands in the catch below.
					dis.readFully(nPppCtxBytes);
					PppCtx[j].Parse(nPppCtxBytes);
				}
				return 0;

			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
			// A record that ends before its last field returns -1, as null input does.
			return -1;
		}
		return -1;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeString(ModemType);
		dest.writeString(AppMode);
		dest.writeInt(NetworkMode);
		dest.writeString(NetworkType);
		dest.writeInt(nPppAutoConfig);
	    dest.writeParcelableArray(PppCtx, 0);
	}
	
	public static final Parcelable.Creator<_3G_Configure> CREATOR = new Parcelable.Creator<_3G_Configure>()
	{
		@Override
		public _3G_Configure createFromParcel(Parcel in1) {
			_3G_Configure Cfg = new _3G_Configure();

			Cfg.ModemType = in1.readString();
			Cfg.AppMode = in1.readString();
			Cfg.NetworkMode = in1.readInt();
			
			Cfg.NetworkType = in1.readString();
			Cfg.nPppAutoConfig = in1.readInt(); 
			
			// Entries beyond the parcelled array's length keep the constructor's objects.
			Parcelable[] t = in1.readParcelableArray(PPPContext.class.getClassLoader());
			for (int i = 0; i< t.length; i++){
				Cfg.PppCtx[i] = (PPPContext)(t[i]);
			}
			return Cfg;
		}

		@Override
		public _3G_Configure[] newArray(int arg0) {
			return new _3G_Configure[arg0];
		}
	};
}
