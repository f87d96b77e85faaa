/*
 * Finds cameras on the local network by listening for UDP broadcasts, and tracks which ones are
 * still sending. One shared instance owns the bound socket. StartDetect launches a reader thread
 * and a timer that fires every 30 seconds. Each packet is parsed into a CameraInfo, which is then
 * added, replaced if its IP changed, or counted. On each timer tick, cameras with no packets since
 * the previous tick are removed. The two lists are index-aligned and are changed only while
 * holding mCameraList's lock, and INotification callbacks run on the reader or timer thread inside
 * that lock.
 */
package com.ValtaBex.Core;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Timer;
import java.util.TimerTask;

public class CameraDetect {
	
	private static final int DETECT_PORT                          = 51010;
	private static final int DETECT_TIME_INTERVAL                 = 1000 * 30;
	/** Size of the fields read by ProcessBoardCastPacket. */
	private static final int BROADCAST_PACKET_LENGTH              = 68;
	private DatagramSocket mSocket;
	private volatile Thread mReaderThread;
	private List<CameraInfo> mCameraList;
	/**
	 * Packets seen per camera since the last timer tick, stored at the same index as the camera in
	 * mCameraList.
	 */
	private List<Integer> mCameraBRcounts; 
	private boolean mStopped = true;
	private INotification mNotification = null;
	private static CameraDetect instance = null;
	
	static final String LOG_TAG 								  = "CameraDetect";
	Timer timer;
	
	/**
	 * setReuseAddress only takes effect before bind, which is why the socket is created unbound
	 * with null and bound afterwards.
	 */
	private CameraDetect() throws SocketException, UnknownHostException{
		mSocket = new DatagramSocket(null);
    	mSocket.setReuseAddress(true);
		InetSocketAddress mInetAddress = new InetSocketAddress(DETECT_PORT);
		mSocket.bind(mInetAddress);
		// A synchronizedList locks on itself, so the synchronized(mCameraList) blocks below also
		// exclude the list's own methods. The counts list is guarded through mCameraList's lock.
		mCameraList = Collections.synchronizedList(new ArrayList<CameraInfo>());
		mCameraBRcounts = Collections.synchronizedList(new ArrayList<Integer>());	
	}
	
	public interface INotification {
		void OnNewCameraDetected(CameraInfo info);
		void OnCameraLost(CameraInfo info);
	}
	
	public void SetCameraNofity(INotification noti){
		mNotification = noti;
	}
	
	/**
	 * Returns null if the socket could not be created or bound. Because instance stays null, a
	 * later call tries again.
	 */
	public static synchronized CameraDetect getInstance() {
		if (instance == null) {
			try {
				instance = new CameraDetect();
			} catch (SocketException e) {
				e.printStackTrace();
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
		}
		return instance;
	}

	protected void finalize() {
		mSocket.close();
	}

	/**
	 * Clears the lists on every call, even while running, so known cameras are reported as new
	 * again. The reader thread and timer are only created when detection is stopped.
	 */
	public int StartDetect() {
		Log.i("camera", "camera startdetect");
		synchronized (mCameraList) {
			mCameraList.clear();
			mCameraBRcounts.clear();
		}
		if (mStopped) {
			mStopped = false;
			mReaderThread = new BoardcastReader();
			mReaderThread.start();
			timer = new Timer();
			TimerTask task = new CameraTimerTask();
			timer.schedule(task, DETECT_TIME_INTERVAL, DETECT_TIME_INTERVAL);
		}

		return 0;
	}

	/**
	 * The socket stays open. The reader only sees mStopped after its blocking receive returns, so
	 * it may still handle one more packet.
	 */
	public void StopDetect() {
		
		synchronized (mCameraList) {
			mCameraList.clear();
			mCameraBRcounts.clear();
		}
		if (!mStopped) {
			mStopped = true;
			if (timer != null) {
				timer.cancel();
			}
		}
	}
	
	public CameraInfo FindCamera(long CameraID) {
		CameraInfo Info = null;
		for (ListIterator<CameraInfo> iterator = mCameraList.listIterator(); iterator.hasNext(); ){
			Info = iterator.next();
			// Returns the first entry with a matching ID, or null if none matches.
			if (Info.mCameraID == (CameraID)) {
				return Info;
			}
		}
		return null;
	}
	
	public int FindCameraPosition(long CameraID) {
		CameraInfo Info = null;
		int i= 0;
		for (ListIterator<CameraInfo> iterator = mCameraList.listIterator(); 
			iterator.hasNext(); i++) {
			Info = iterator.next();
			if (Info.mCameraID == CameraID) {
				return i;
			}
		}
		return -1;
	}
	
	
	
	class CameraTimerTask extends TimerTask {

		@Override
		public void run() {
			synchronized (mCameraList) {
			// Example of the timing: a camera last heard just after a tick still has count 1 at
			// the next tick, so its count is reset to 0. If it stays silent it is dropped one tick
			// later, so its loss is reported 30 to 60 seconds after its last packet.
			for (int i=0; i<mCameraBRcounts.size(); i++){
				int c = mCameraBRcounts.get(i);
				if (c == 0){
					if (null != mNotification) {
						mNotification.OnCameraLost(mCameraList.get(i));
					}
					
					CameraInfo info = mCameraList.get(i);
					Log.i("camera", "cameradetect id:" + info.mCameraID + " ip: " + CameraInfo.IntToIP(info.mIpAddress0) + " lost");
					
					
					mCameraBRcounts.remove(i);
					mCameraList.remove(i);
					// Stepping back keeps the element that shifted into position i from being
					// skipped.
					--i;
				}else{
					mCameraBRcounts.set(i, 0);
				}
			}			
			}
		}
		
	}
	
	class BoardcastReader extends Thread {
		private byte[] buf = new byte[1400];
		private DatagramPacket packet = new DatagramPacket(buf, buf.length);

		public BoardcastReader(){;}
		
	    public void stopTread()
	    {;
	    	mStopped = true;
	    }
			
		public void run() {
			// The stream reads directly from buf, which receive fills from offset 0. reset returns
			// the stream to its default mark at 0, so each packet is parsed from its start.
			ByteArrayInputStream ByteArrayStream = new ByteArrayInputStream(buf);
			DataInputStream Stream = new DataInputStream(ByteArrayStream);			
			while (!mStopped) {
				try {
					mSocket.receive(packet);
				} catch (IOException e) {
					e.printStackTrace();
					Log.d(LOG_TAG, "[BoardcastReader]:" + "Socket Receive Error");
					break;
				}

				if (mReaderThread != this) {
					// A newer reader has taken over after a restart.
					break;
				}

				if (packet.getLength() >= BROADCAST_PACKET_LENGTH) {
					ProcessBoardCastPacket(Stream);
				}
				
				try {
					Stream.reset();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void ProcessBoardCastPacket(DataInputStream Stream) {
		CameraInfo Info = new CameraInfo();
		Info.mLocal = 0;
		byte TempBuffer[] = new byte[6];
		try {
			Info.mCameraType = Short.reverseBytes(Stream.readShort());
			Stream.readByte(); //reserved
			Stream.readByte(); //reserved
			Stream.read(TempBuffer, 0, 6);
			Stream.read(TempBuffer, 0, 6);
			Info.mIpAddress0 = Integer.reverseBytes(Stream.readInt());
			Stream.readInt();//IP netmask 0
			Stream.readInt();//IP gateway 0
			Info.mIpAddress1 = Stream.readInt();//IP address 1
			Stream.readInt();//IP netmask 1
			Stream.readInt();//IP gateway 1
			Info.mCameraID = Long.reverseBytes(Stream.readLong());
			Stream.readInt();//VIS port
			Stream.readInt();//WEB port
			Stream.readInt();//working mode
			Stream.readInt();//map url
			Stream.readInt();//dns ip
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		synchronized (mCameraList) {
		// If the ID is new, the camera is appended with count 1. If the ID is known but
		// mIpAddress0 differs, the entry is replaced and listeners get a loss for the old entry
		// before a detection for the new one. Otherwise only the count rises.
		int Position = FindCameraPosition(Info.mCameraID);
		CameraInfo Cinfo = null;
		if (Position !=-1){
			Cinfo = mCameraList.get(Position);
		}

		if (null == Cinfo) {			
			mCameraList.add(Info);
			mCameraBRcounts.add(1);
			Log.i("camera", "cameradetect new camera ID:" + Info.mCameraID + " ip : " + CameraInfo.IntToIP(Info.mIpAddress0));
			if (null != mNotification) {
				mNotification.OnNewCameraDetected(Info);
			}
			
		}else {
			  if(Cinfo.mIpAddress0 != Info.mIpAddress0) {
				  Log.i("camera", "camera ip changed id : " + Info.mCameraID + "old ip : " + CameraInfo.IntToIP(Cinfo.mIpAddress0)  + 
						  "new ip: " + CameraInfo.IntToIP(Info.mIpAddress0));
				  mCameraList.set(Position, Info);
				  mCameraBRcounts.set(Position, 1);
				  if (null != mNotification) {
					 mNotification.OnCameraLost(Cinfo);
					 mNotification.OnNewCameraDetected(Info);
				 }
			  }
			  else {
				  int c = mCameraBRcounts.get(Position);
				  mCameraBRcounts.set(Position, c+1);
			  }
			
		}
		}
	}
}
