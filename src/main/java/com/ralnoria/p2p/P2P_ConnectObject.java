package com.ralnoria.p2p;

/**
 * One native connect socket made by P2P_Client.NewConnectObject (which loads the library). Connect
 * starts an attempt; its outcome arrives through the ClientCallback.
 */
public class P2P_ConnectObject {
	private native static int native_P2PConnectObject_Connect(long handle, CONNECTION_CTX ctx);
	private native static int native_P2PConnectObject_Close(long handle);

	private long mHandle;
	private ClientCallback mCallback;

	P2P_ConnectObject(long handle, ClientCallback call_back) {
		mHandle = handle;
		mCallback = call_back;
	}

	// 0 when the attempt was started
	public int Connect(CONNECTION_CTX ctx) {
		return native_P2PConnectObject_Connect(mHandle, ctx);
	}

	public int Close() {
		return native_P2PConnectObject_Close(mHandle);
	}

	void notify_p2p_connected(P2P_Socket sock, String addr, int err_code) {
		mCallback.OnP2PConnected(sock, addr, err_code);
	}

	void notify_p2p_broken(P2P_Socket sock, int err_code) {
		mCallback.OnP2PConnectionBroken(sock, err_code);
	}
}
