/*
 * Decodes a 140-byte little-endian modem status record: a 16-byte modem type, two ints, a 16-byte
 * network type, three ints, a 64-byte location and three longs. Parse returns 0 when all are read,
 * and -1 on null input or a short read, leaving fields set before the failure changed.
 */
package com.ValtaBex.Core;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class _3GStatus {

	public String ModemType = "";
	public int nSimState = 0;
	public int n3GPhoneState = 0;
	public String NetworkType = "";
	public int nSignalState = 0;
	public int nSignalValue = 0;
	public int n3GnetState = 0;
	public String Location = "";
	public long n3GFlowCount = 0;
	public long n3GFlowCount_Day = 0;
	public long n3GFlowCount_Month = 0;	
		
	
	public int Parse(byte[] wifiCfg) {
		ByteArrayInputStream bais;
		DataInputStream dis;
		if (wifiCfg != null) {			
			bais = new ByteArrayInputStream(wifiCfg);
			dis = new DataInputStream(bais);
			int i;			
			byte[] nameBuf = new byte[16];
			byte[] nameBuf64 = new byte[64];

			try {
				
				// The same 16-byte buffer serves both short text fields; each field ends at its
				// first zero byte.
				dis.read(nameBuf);
				for (i = 0; i < nameBuf.length && nameBuf[i] != 0; i++);
				
				ModemType = new String(nameBuf, 0, i, "utf8");
				
				nSimState = Integer.reverseBytes(dis.readInt());
				n3GPhoneState = Integer.reverseBytes(dis.readInt());
				
				dis.read(nameBuf);
				for (i = 0; i < nameBuf.length && nameBuf[i] != 0; i++);
				
				NetworkType = new String(nameBuf, 0, i, "utf8");
				
				nSignalState = Integer.reverseBytes(dis.readInt());
				nSignalValue = Integer.reverseBytes(dis.readInt());
				n3GnetState = Integer.reverseBytes(dis.readInt());
				
				dis.read(nameBuf64);
				for (i = 0; i < nameBuf64.length && nameBuf64[i] != 0; i++);
				
				Location = new String(nameBuf64, 0, i, "utf8");
				
				// Longs are swapped like the ints, from little-endian to Java order.
				n3GFlowCount = Long.reverseBytes(dis.readLong());
				n3GFlowCount_Day = Long.reverseBytes(dis.readLong());
				n3GFlowCount_Month = Long.reverseBytes(dis.readLong());
				
				return 0;

			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		return -1;
	}

}
