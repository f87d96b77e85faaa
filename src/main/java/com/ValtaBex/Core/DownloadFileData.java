package com.ValtaBex.Core;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * One piece of a record file being downloaded (message 215).
 */
public class DownloadFileData {
	public int d_id = 0;
	public int trans_id = 0;
	public int offset = 0;
	public int length = 0;
	public byte end_tag = 0;									//1 on the last piece
	public byte[] data = new byte[0];

	/**
	 * Layout: d_id, trans_id, offset, length (little-endian ints), end_tag, 3 reserved bytes,
	 * then length data bytes. Returns -1 for null data, a short header, or a length that the
	 * bytes after the header do not hold; length is then 0 and data empty.
	 */
	public int Parse(byte[] buf) {
		if (null == buf) {
			return -1;
		}
		DataInputStream p = new DataInputStream(new ByteArrayInputStream(buf));
		try {
			d_id = Integer.reverseBytes(p.readInt());
			trans_id = Integer.reverseBytes(p.readInt());
			offset = Integer.reverseBytes(p.readInt());
			length = Integer.reverseBytes(p.readInt());
			end_tag = p.readByte();
			p.readFully(new byte[3]);
			if (length < 0 || length > p.available()) {
				length = 0;
				return -1;
			}
			data = new byte[length];
			p.readFully(data);
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			length = 0;
			return -1;
		}
	}
}
