package com.ralnoria.usersysclient;

public class IPLocation {
	private int result;
	private String country;
	private String province;
	private String city;
	private String isp;
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public void setIsp(String isp) {
		this.isp = isp;
	}
}
