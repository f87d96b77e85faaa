/*
 * Decodes one 48-byte recording entry, in this order: a 32-byte UTF-8 name cut at its first zero
 * byte, then a little-endian mark, unsigned length and unsigned time, two single bytes and two
 * reserved bytes. Parse returns 0 on success and -1 when a read throws.
 */
package com.ValtaBex.Core;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class RecordDescriptor {
	public String	Filename = "";
	public int		mark = 0;
	public long		len = 0;
	public long		time = 0;
	public byte		creater = 0;
	public byte		video_pt = 0;
	public byte[]	resv = new byte[2];
	
	/**
	 * Builds a long from four bytes, low byte first, so values above Integer.MAX_VALUE stay
	 * positive: FF FF FF FF gives 4294967295, not -1. The array must hold at least four bytes.
	 */
	public static long ReadUnsignedInt(byte[] value) {
		return (long) (0xFF & value[0]) |
				      ((long) (0xFF & value[1]) << 8) |
					  ((long) (0xFF & value[2]) << 16 )|
					  ((long) (0xFF & value[3]) << 24);
	}
	
	public int Parse(byte[] data){
		byte[] b = new byte[32];
		byte[] longbuff = new byte[4]; 
		
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
		DataInputStream byteDataInputStream = new DataInputStream(byteArrayInputStream);
		
		try {
			byteDataInputStream.read(b,0,32);
			// The name ends at the first zero byte, or uses all 32 bytes if there is none.
			int w = 0;
			while( w < b.length && 0 != b[w])
				w++;
			
			Filename = new String(b,0,w,"utf8");
			mark = Integer.reverseBytes(byteDataInputStream.readInt());
			
			byteDataInputStream.read(longbuff);
			len = ReadUnsignedInt(longbuff);
			
			byteDataInputStream.read(longbuff);
			time = ReadUnsignedInt(longbuff);
			
			creater = byteDataInputStream.readByte();
			video_pt = byteDataInputStream.readByte();
			byteDataInputStream.read(resv);
			return 0;
			
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		
	}
	
}
