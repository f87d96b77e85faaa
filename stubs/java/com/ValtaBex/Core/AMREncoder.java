package com.ValtaBex.Core;

/**
 * Stand-in for the AMR-NB encoder of the camera talk path (part of the camera device's media
 * path). No AMR-NB codec is reachable from plain Java here, so nothing is encoded: Encode always
 * returns 0 bytes and the driver sends empty audio.
 */
public class AMREncoder {
	public int OpenEncoder() {
		return 0;
	}

	public int Encode(byte[] data, int offset, int len, byte[] out) {
		return 0;
	}

	public int CloseDecoder() {
		return 0;
	}
}
