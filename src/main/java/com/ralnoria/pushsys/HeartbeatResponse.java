package com.ralnoria.pushsys;

public class HeartbeatResponse {
	private long timeStamp;
	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}
}
