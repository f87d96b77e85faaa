package com.ValtaBex.Core;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Singleton thread that reads framed records from a filesystem local socket and reconnects
 * whenever the stream ends. Each record starts with a 4-byte little-endian mode; modes 0 and 1 are
 * followed by a 4-byte little-endian length and that many payload bytes.
 */
public class MediaDataRouter extends Thread {

	static final String LOG_TAG = "MediaDataRouter";
	static private MediaDataRouter instance = null;
	private LocalSocket mSocket;
	private boolean mStopFlag = false;
	private String SOCKET_NAME_DATA = "/data/data/m.m/data_sock";

	/**
	 * Payload buffer; a record longer than 230400 bytes is not read (readAVData returns -2).
	 */
	byte[] mbuffer = new byte[230400];

	private MediaDataRouter() {

	}

	public  synchronized static MediaDataRouter getInstance() {
		if (instance == null) {
			instance = new MediaDataRouter();
		}
		return instance;
	}

	public void run() {

		mStopFlag = false;
		int socket_retry_count = 0;
		
		// Outer loop reconnects until CloseRouter sets the flag; a failed connect waits 4 seconds
		// so a missing socket file does not spin the thread.
		while (!mStopFlag) {
			LocalSocket socket = null;
			Log.d(LOG_TAG, "start connecting...");
			try {
				 	socket = new LocalSocket();
					LocalSocketAddress address = new LocalSocketAddress(
							SOCKET_NAME_DATA, LocalSocketAddress.Namespace.FILESYSTEM);
					socket.connect(address);
					socket_retry_count = 0;
				
			} catch (IOException ex) {
				if(socket!=null)	
					try {
						socket.close();
					} catch (IOException e2) {
						e2.printStackTrace();
					}
					try {
						Thread.sleep(4000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					socket_retry_count++;
				continue;
			} 

			mSocket = socket;
			
			Log.d(LOG_TAG, "connect to "+SOCKET_NAME_DATA+"socket");
			
			InputStream is = null;
			try {
				is = mSocket.getInputStream();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Left only when readDataMode returns negative, which is how end of stream, including
			// the one caused by CloseRouter, reaches the outer loop.
			while (true) {
				int ret;
				
				int data_mode = readDataMode(is);
				if (data_mode == 0 || data_mode == 1) {
					ret = readAVData(is, mbuffer);
					Log.d(LOG_TAG,"Read data mode is "+data_mode+"length is "+ret);
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					// a negative mode means the socket hit end of stream: reconnect
					if(data_mode<0){
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						break;
					}
					Log.d(LOG_TAG,"invalidate data mode" + data_mode);
					
				}

			}
		}
	}
	/***
	 * 
	 * @param is
	 * @param buf
	 * @return 大于0，表示读出的数据长度。 小于0，表示出错。-1，表示远端关闭。-2，buf的长度不够
	 */
	private int readAVData(InputStream is, byte[] buf) {
		int ret = 0;
		int offset = 0;
		byte[] data_length_buf = new byte[4];
		int read_wanted = 4;

		do {
			try {
				ret = is.read(data_length_buf, offset, read_wanted);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			if (ret < 0) {
				return -1;
			}
			offset += ret;
			read_wanted -= ret;
		} while (read_wanted > 0);

		// Little-endian: bytes 00 84 03 00 give 0x00038400 = 230400, exactly the buffer size.
		int data_length = ((((int) data_length_buf[3]) & 0xff) << 24)
				| ((((int) data_length_buf[2]) & 0xff) << 16)
				| ((((int) data_length_buf[1]) & 0xff) << 8)
				| (((int) data_length_buf[0] & 0xff));

		offset = 0;
		read_wanted = data_length;
		// Checked before reading so the payload can never overrun buf.
		if (data_length > buf.length) {

			return -2;
		}
		do {
			try {
				ret = is.read(buf, offset, read_wanted);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (ret < 0) {
				Log.e("kvtm-phone", "hit eos reading...2 " + ret);
				return -1;
			}
			offset += ret;
			read_wanted -= ret;
		} while (read_wanted > 0);
		return data_length;

	}

	/**
	 * Reads one little-endian int; -1 means end of stream, and any mode with its top bit set also
	 * comes back negative and is handled the same way.
	 */
	private int readDataMode(InputStream is) {
		int ret = 0;
		int offset = 0;
		byte[] data_length_buf = new byte[4];
		int read_wanted = 4;

		do {
			try {
				ret = is.read(data_length_buf, offset, read_wanted);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			if (ret < 0) {
			
				Log.e("kvtm-localsocket","hit eos reading"+ret);
				return -1;
			}
			offset += ret;
			read_wanted -= ret;
		} while (read_wanted > 0);

		int data_length = ((((int) data_length_buf[3]) & 0xff) << 24)
				| ((((int) data_length_buf[2]) & 0xff) << 16)
				| ((((int) data_length_buf[1]) & 0xff) << 8)
				| (((int) data_length_buf[0] & 0xff));

		return data_length;
	}

	public void CloseRouter() {
		// Set before shutting input so the run loop stops instead of reconnecting once the blocked
		// read returns.
		mStopFlag = true;
		if(mSocket!=null){
				try {
					mSocket.shutdownInput();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

}
