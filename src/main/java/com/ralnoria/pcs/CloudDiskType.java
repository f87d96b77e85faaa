package com.ralnoria.pcs;

public class CloudDiskType {
	private int typeID;
	private String typeName;
	private String typeDiscriptor;
	private String typeLogo;
	public int getTypeID() {
		return typeID;
	}
	public void setTypeID(int typeID) {
		this.typeID = typeID;
	}
	public String getTypeName() {
		return typeName;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	public String getTypeDiscriptor() {
		return typeDiscriptor;
	}
	public void setTypeDiscriptor(String typeDiscriptor) {
		this.typeDiscriptor = typeDiscriptor;
	}
	public String getTypeLogo() {
		return typeLogo;
	}
	public void setTypeLogo(String typeLogo) {
		this.typeLogo = typeLogo;
	}
}
