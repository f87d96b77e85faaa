package com.ValtaBex.Core;

/**
 * Stand-in for the AMR-NB decoder of the camera listen path (part of the camera device's media
 * path). No AMR-NB codec is reachable from plain Java here, so nothing is decoded: OpenDecoder
 * succeeds and Decode always returns 0 bytes, so no camera audio is played.
 */
public class AMRDecoder {
	public int OpenDecoder() {
		return 0;
	}

	public int Decode(byte[] data, int offset, int len, byte[] out) {
		return 0;
	}

	public int CloseDecoder() {
		return 0;
	}
}
