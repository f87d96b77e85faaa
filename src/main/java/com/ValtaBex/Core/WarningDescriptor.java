/*
 * Decodes one 52-byte warning entry: a 32-byte name cut at its first zero byte and read as UTF-8,
 * a little-endian port, an unsigned 4-byte time, then id, channel and echo as little-endian ints.
 * Parse returns 0 on success and -1 when a read throws.
 */
package com.ValtaBex.Core;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class WarningDescriptor {
	public	String	log_name;
	public	int		in_port = 0;
	public	long	time = 0;
	public	int		id = 0;
	public	int		channel = 0;
	public	int		echo = 0;
	
	/**
	 * Builds the value the same way as RecordDescriptor.ReadUnsignedInt, giving a result from 0 to
	 * 4294967295.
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
			int w = 0;
			while( w < b.length && 0 != b[w])
				w++;
			
			log_name = new String(b,0,w,"utf8");
			in_port = Integer.reverseBytes(byteDataInputStream.readInt());
			
			byteDataInputStream.read(longbuff);
			// The time is read as unsigned, so a value with the top bit set stays positive instead
			// of turning negative as it would through reverseBytes.
			time = ReadUnsignedInt(longbuff);
			
			id = Integer.reverseBytes(byteDataInputStream.readInt());
			channel = Integer.reverseBytes(byteDataInputStream.readInt());
			echo = Integer.reverseBytes(byteDataInputStream.readInt());
			
			return 0;
			
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		
	}
}
