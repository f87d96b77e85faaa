package com.ValtaBex.AV;

/**
 * Receives decoded PCM audio (StreamPlayer) or captured audio in chunks.
 */
public interface AudioDataCallback {
	public int ProcessAudioData(byte[] pBuffer, int writeIndex, int writeSize);
	public int ProcessAudioDataStart(byte[] pBuffer, int writeIndex, int writeSize);
	public int ProcessAudioDataEnd();
}
