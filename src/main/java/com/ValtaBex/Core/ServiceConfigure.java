/*
 * Decodes a device service configuration block made of fixed-width little-endian fields. In order,
 * these are a switch int, two 256-byte addresses, a 16-bit port, two 32-byte identifiers, three
 * ints, a 64-byte SSID, a 32-byte key and a final int, 694 bytes in all. Each text field is cut at
 * its first zero byte and decoded as UTF-8.
 */
package com.ValtaBex.Core;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class ServiceConfigure {
	public int nServiceSwitch;
	public String NvsAddress;
	public String NvsAddress2;
	public int nNVSPort;
	public String DeviceID;
	public String RelatedDevice;
	public int NvsRoute;
	public int UpnpSwitch;
	public int ApSwitch;
	public String SSID;
	public String Apkey;
	public int ApWanInterface;


	/**
	 * Returns -1 only for null data. On a read exception the stack trace is printed, and the
	 * fields read up to that point keep their values.
	 */
	public int Parse(byte[] data) {
		int ret = 0;
		if (null != data) {
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
					data);
			DataInputStream byteDataInputStream = new DataInputStream(
					byteArrayInputStream);
			byte[] b256 = new byte[256];
			byte[] b32 = new byte[32];
			byte[] b64 = new byte[64];
			try {
				nServiceSwitch = Integer.reverseBytes(byteDataInputStream
						.readInt());

				int i = 0;
				byteDataInputStream.read(b256);
				while (i < b256.length && 0 != b256[i])
					i++;
				NvsAddress = new String(b256, 0, i, "utf8");

				i = 0;
				byteDataInputStream.read(b256);
				while (i < b256.length && 0 != b256[i])
					i++;
				NvsAddress2 = new String(b256, 0, i, "utf8");

				// little-endian 16-bit port
				int value = (byteDataInputStream.readUnsignedByte() + (byteDataInputStream
						.readUnsignedByte() << 8));
				// The low byte comes first: bytes 0x90 0x1F give 0x1F90, which is 8080, and the
				// result always lies within 0..65535.
				nNVSPort = value;

				i = 0;
				// The same 32-byte buffer serves DeviceID, RelatedDevice and Apkey; each read
				// overwrites it before the zero-byte scan.
				byteDataInputStream.read(b32);
				while (i < b32.length && 0 != b32[i])
					i++;
				DeviceID = new String(b32, 0, i, "utf8");

				i = 0;
				byteDataInputStream.read(b32);
				while (i < b32.length && 0 != b32[i])
					i++;
				RelatedDevice = new String(b32, 0, i, "utf8");

				NvsRoute = Integer.reverseBytes(byteDataInputStream.readInt());
				UpnpSwitch = Integer.reverseBytes(byteDataInputStream.readInt());
				ApSwitch = Integer.reverseBytes(byteDataInputStream.readInt());

				i = 0;
				byteDataInputStream.read(b64);
				while (i < b64.length && 0 != b64[i])
					i++;
				SSID = new String(b64, 0, i, "utf8");

				i = 0;
				byteDataInputStream.read(b32);
				while (i < b32.length && 0 != b32[i])
					i++;
				Apkey = new String(b32, 0, i, "utf8");

				ApWanInterface = Integer.reverseBytes(byteDataInputStream.readInt());


			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			ret = -1;
		}
		return ret;
	}
}
