package com.ValtaBex.Core;

/**
 * One camera (NVT) known to an NVS. NVSConnection.ParseNVTList fills it from a 144-byte record
 * and reads mac_address and TicketUser to their full length, so their sizes (8 and 20) are part
 * of that record.
 */
public class NVTInfo {
	public int NVTid = 0;
	public String NVTname = "";
	public String NVTsn = "";
	public String GroupName = "";
	public short NVTType = 0;
	public short NVTStatus = 0;
	public int LocalIp = 0;
	public int ExternalIp = 0;
	public int flag = 0;
	public int mnc = 0;
	public int mcc = 0;
	public int lac = 0;
	public int cid = 0;
	public int latitude = 0;
	public int longitude = 0;
	public byte[] mac_address = new byte[8];
	public byte[] TicketUser = new byte[20];
	public long nNVSId = 0;
	public String AssociationGroup = "";
	public long LoginTime = 0;
}
