package my.fun.cam.account_wiseye;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ralnoria.p2p.ClientCallback;
import com.ralnoria.p2p.P2P_Socket;

/**
 * Hands the P2P connect result to the video screen's handler: what P2P_MSG_SOCKET_CONNECTED, arg2
 * the error code (0 when connected), obj the P2P_Socket.
 */
public class ClientConnectCallback implements ClientCallback {
	public static final int P2P_MSG_SOCKET_CONNECTED = 621001;

	private Handler mHandler;

	public ClientConnectCallback(Handler handler) {
		mHandler = handler;
	}

	@Override
	public void OnP2PConnected(P2P_Socket sock, String addr, int err_code) {
		Log.i("P2P-Android", "P2P connected " + addr + " err:" + err_code);
		Message msg = mHandler.obtainMessage(P2P_MSG_SOCKET_CONNECTED, 0, err_code, sock);
		mHandler.sendMessage(msg);
	}

	@Override
	public void OnP2PConnectionBroken(P2P_Socket sock, int err_code) {
		Log.i("P2P-Android", "P2P connection broken " + sock.GetSocket() + " err:" + err_code);
	}
}
