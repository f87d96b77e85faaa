package com.ralnoria.pushsys;

/**
 * The 8-byte head of every push message, big-endian: version (u16, 0xFEFC), command (u8),
 * seq (u16), remark (u8), body length (u16).
 */
public class MessageHead {
	public int version;
	public byte command;
	public int seq;
	public byte remark;
	public int msg_len;

	public void fromByteArray(byte[] data) throws InvalidateMessageException {
		if (data.length != 8)
			throw new InvalidateMessageException("message head length not right.");
		version = ((data[0] & 0xff) << 8) | (data[1] & 0xff);
		command = data[2];
		seq = ((data[3] & 0xff) << 8) | (data[4] & 0xff);
		remark = data[5];
		msg_len = ((data[6] & 0xff) << 8) | (data[7] & 0xff);
	}

	@Override
	public String toString() {
		return "version:" + version + " command:" + (command & 0xff) + " seq:" + seq
				+ " remark:" + remark + " msg_len:" + msg_len;
	}
}
