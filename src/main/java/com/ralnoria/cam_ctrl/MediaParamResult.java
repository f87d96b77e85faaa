package com.ralnoria.cam_ctrl;

public class MediaParamResult {
	private int result;
	private long device_id;
	private int frame_size;
	private int frame_rate;
	private int rate_type;
	private int bitrate;
	private int audio_input;
	public void setResult(int result) {
		this.result = result;
	}
	public void setDevice_id(long device_id) {
		this.device_id = device_id;
	}
	public int getFrame_size() {
		return frame_size;
	}
	public void setFrame_size(int frame_size) {
		this.frame_size = frame_size;
	}
	public int getFrame_rate() {
		return frame_rate;
	}
	public void setFrame_rate(int frame_rate) {
		this.frame_rate = frame_rate;
	}
	public int getRate_type() {
		return rate_type;
	}
	public void setRate_type(int rate_type) {
		this.rate_type = rate_type;
	}
	public int getBitrate() {
		return bitrate;
	}
	public void setBitrate(int bitrate) {
		this.bitrate = bitrate;
	}
	public int getAudio_input() {
		return audio_input;
	}
	public void setAudio_input(int audio_input) {
		this.audio_input = audio_input;
	}
}
