package com.ralnoria.p2p;

// What P2P_ConnectObject.Connect hands to the native library for one connection attempt.
public class CONNECTION_CTX {
	public String device_id;
	public int nConnectionID;
	public int nTimeout; // seconds
	public byte[] device_pass;
}
