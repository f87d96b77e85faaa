package com.ValtaBex.AV;

/**
 * Receives each decoded video frame from StreamPlayer.
 */
public interface VideoDataCallback {
	public int ProcessVideoData(byte[] data, int offset, int size);
}
