package com.ValtaBex.Core;

/**
 * Parameters of a remote record playback request. Callers pass -1 for a value they leave as it
 * is, and new RecordPlayCtrlParam(-1) leaves all of them.
 */
public class RecordPlayCtrlParam {
	public int Offset;											//percent of the file
	public int FilterRate;
	public int Speed;
	public int PlayMode;

	public RecordPlayCtrlParam() {
	}

	public RecordPlayCtrlParam(int value) {
		Offset = value;
		FilterRate = value;
		Speed = value;
		PlayMode = value;
	}
}
