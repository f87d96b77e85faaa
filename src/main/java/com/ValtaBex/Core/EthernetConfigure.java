/*
 * Decodes wired network settings from a 44-byte little-endian record. The record holds nDHCP, nIP,
 * nNetMask and nGateWay as 4-byte integers, then a 24-byte zero-padded Mac string, then nDNS. nDNS
 * comes after Mac in the record even though it is declared before it.
 */
package com.ValtaBex.Core;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class EthernetConfigure {

	public int nDHCP;							//动态IP设置
	public int nIP;								//静态IP
	public int nNetMask;						//子网掩码
	public int nGateWay;						//网关
	public int nDNS;							//DNS
	public String Mac;							//Mac地址
	
	/**
	 * Returns -1 for null input and 0 otherwise. A buffer too short for every field prints the
	 * IOException and leaves the unread fields unchanged.
	 */
	public int Parse(byte[] inBuffer) {
		int IError = 0;
		do {
			
			byte[] TempBuffer;
			
			if(null == inBuffer) {
				IError = -1;
				break;
			}
			
			ByteArrayInputStream ByteArrayStream = new ByteArrayInputStream(inBuffer);
			DataInputStream Stream = new DataInputStream(ByteArrayStream);
			TempBuffer = new byte[24];
			
			try {
				int i=0;
				this.nDHCP = Integer.reverseBytes(Stream.readInt());
				this.nIP = Integer.reverseBytes(Stream.readInt());
				this.nNetMask =  Integer.reverseBytes(Stream.readInt());
				this.nGateWay =  Integer.reverseBytes(Stream.readInt());
				Stream.read(TempBuffer);
				i=0;
				while (i < TempBuffer.length) {
					if (TempBuffer[i] == 0) {
						break;
					}
					i++;
				}
				this.Mac = new String(TempBuffer, 0, i, "utf8");
				this.nDNS =  Integer.reverseBytes(Stream.readInt());
				
				IError = 0;
				break;
			}catch(IOException e) {
				e.printStackTrace();
			}
		} while (false);
	    return IError;
	}
}
