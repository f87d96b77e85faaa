package com.ralnoria.p2p;

// A connected socket descriptor handed up by the native library.
public class P2P_Socket {
	private int mSocket;

	public P2P_Socket(int sock) {
		mSocket = sock;
	}

	public int GetSocket() {
		return mSocket;
	}
}
