package com.ralnoria.p2p;

// Events of one P2P_ConnectObject, called on the native library's thread.
public interface ClientCallback {
	void OnP2PConnected(P2P_Socket sock, String addr, int err_code);
	void OnP2PConnectionBroken(P2P_Socket sock, int err_code);
}
