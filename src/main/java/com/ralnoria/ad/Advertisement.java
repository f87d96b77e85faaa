package com.ralnoria.ad;

public class Advertisement {
	private String adID;
	public String getAdID() {
		return adID;
	}
	public void setAdID(String adID) {
		this.adID = adID;
	}
}
