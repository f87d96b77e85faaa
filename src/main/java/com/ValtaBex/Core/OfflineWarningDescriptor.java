package com.ValtaBex.Core;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class OfflineWarningDescriptor {
	public long  NVTid=0;
	public String GroupName; 
	public String log_name;
	public int in_port=0;
	public long time=0;
	public int id=0;
	public int channel=0;
	public int echo=0;

	public static long ReadUnsignedInt(byte[] data) {
		long nValue = ((long) (data[0] & 0xff))
				| ((long) (data[1] & 0xff) << 8)
				| ((long) (data[2] & 0xff) << 16)
				| ((long) (data[3] & 0xff) << 24);
		return nValue;
	}
	
	/**
	 * Layout: 4-byte unsigned id, 32-byte group name, 32-byte log name, then in_port, unsigned
	 * time, id, channel and echo, all little-endian: 88 bytes. Returns -1 only when an int read
	 * runs past the end; fields already parsed keep their values.
	 */
	public int Parse(byte[] data){
		
		ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
		DataInputStream p = new DataInputStream(byteStream);
		byte[] uint = new byte[4];
		byte[] tmp1 = new byte[32];
		int j=0;
		try {
			j = 0;
			p.read(uint);
			this.NVTid = ReadUnsignedInt(uint);
			p.read(tmp1, 0, 32);
			for (j = 0; j < 32 && tmp1[j] != 0; j++) {
			}
			GroupName = new String(tmp1, 0, j, "utf8");
			j = 0;
			p.read(tmp1, 0, 32);
			for (j = 0; j < 32 && tmp1[j] != 0; j++) {
			}
			log_name = new String(tmp1, 0, j, "utf8"); 
			this.in_port=Integer.reverseBytes(p.readInt());
			p.read(uint);
			time = ReadUnsignedInt(uint);
			id=Integer.reverseBytes(p.readInt());
			channel=Integer.reverseBytes(p.readInt());
			echo=Integer.reverseBytes(p.readInt());
		}catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		return 0;
		}
}
